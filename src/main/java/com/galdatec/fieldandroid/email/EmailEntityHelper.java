package com.galdatec.fieldandroid.email;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * Reads a MIME message into the fields of an EmailEntity: sender and receivers, subject, date,
 * the body (the HTML part where there is one, else the plain text) and the attachments, which are
 * numbered "0", "1", ... in the order they stand in the message.
 */
public class EmailEntityHelper {

	private final MimeMessage mimeMessage;
	private String bodyText;
	private String plainText;
	private final List<Part> attachments = new ArrayList<Part>();

	/**
	 * The whole message is walked once, here. If there is no HTML part the plain text is used, and
	 * with neither the body is "".
	 */
	public EmailEntityHelper(MimeMessage mimeMessage) throws Exception {
		this.mimeMessage = mimeMessage;
		readPart(mimeMessage);
		if (bodyText == null) {
			bodyText = plainText == null ? "" : plainText;
		}
	}

	/**
	 * The attachment test runs first, so a text or multipart part marked as an attachment is kept
	 * as a file and not read as body. Only the first HTML part and the first plain-text part, in
	 * depth-first order, are kept.
	 */
	private void readPart(Part part) throws Exception {
		if (isAttachment(part)) {
			attachments.add(part);
		} else if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				readPart(multipart.getBodyPart(i));
			}
		} else if (part.isMimeType("message/rfc822")) {
			// An enclosed message is walked into. Its attachments join this message's list, and
			// its text can become the body if none was found before it.
			readPart((Part) part.getContent());
		} else if (part.isMimeType("text/html") && bodyText == null) {
			bodyText = part.getContent().toString();
		} else if (part.isMimeType("text/plain") && plainText == null) {
			plainText = part.getContent().toString();
		}
	}

	/**
	 * The top-level message is not a BodyPart, so it counts as an attachment only through its
	 * disposition.
	 */
	private static boolean isAttachment(Part part) throws MessagingException {
		String disposition = part.getDisposition();
		return Part.ATTACHMENT.equalsIgnoreCase(disposition)
				|| (Part.INLINE.equalsIgnoreCase(disposition) && part.getFileName() != null)
				|| (part instanceof BodyPart && part.getFileName() != null && !part.isMimeType("multipart/*"));
	}

	public String getSubject() throws MessagingException {
		String subject = mimeMessage.getSubject();
		return subject == null ? "" : subject;
	}

	public Date getSentDate() throws MessagingException {
		return mimeMessage.getSentDate();
	}

	public String getBodyText() {
		return bodyText;
	}

	/** The addresses of one kind of receiver; none gives an empty array. */
	public InternetAddress[] getMailAddressArray(Message.RecipientType type) throws MessagingException {
		// The header can be absent, which gives null. Every address must be an InternetAddress,
		// since any other Address kind makes the cast throw.
		javax.mail.Address[] addresses = mimeMessage.getRecipients(type);
		if (addresses == null) {
			return new InternetAddress[0];
		}
		InternetAddress[] result = new InternetAddress[addresses.length];
		for (int i = 0; i < addresses.length; i++) {
			result[i] = (InternetAddress) addresses[i];
		}
		return result;
	}

	public boolean isContainAttach(Message message) {
		return !attachments.isEmpty();
	}

	/** Attachment id to its file name. */
	public HashMap<String, String> getAttachmentList() throws Exception {
		HashMap<String, String> list = new HashMap<String, String>();
		for (int i = 0; i < attachments.size(); i++) {
			// The id is the part's index as a string, which saveAttachment parses back.
			list.put(Integer.toString(i), fileName(attachments.get(i)));
		}
		return list;
	}

	private static String fileName(Part part) throws Exception {
		String name = part.getFileName();
		// Names may be MIME-encoded words and are decoded here. Parts without a name all map to
		// "attachment", so they save to the same file name.
		return name == null ? "attachment" : MimeUtility.decodeText(name);
	}

	/**
	 * Writes the attachment with the given id into the folder path under its own name and returns
	 * the file's full name, or null when the message has no such attachment.
	 */
	public String saveAttachment(Message message, String attachId, String path, SaveFileCallback callback)
			throws Exception {
		// An id that is not a number throws NumberFormatException. An id out of range returns null
		// before any callback.
		int index = Integer.parseInt(attachId);
		if (index < 0 || index >= attachments.size()) {
			return null;
		}
		Part part = attachments.get(index);
		File dir = new File(path);
		dir.mkdirs();
		File file = new File(dir, fileName(part));
		// getSize can be -1 when unknown, and it may count the encoded bytes. So total can be -1,
		// or can differ from the bytes actually written.
		int total = part.getSize();
		callback.onStart(file.getName());
		InputStream in = part.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int count;
			int current = 0;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
				current += count;
				callback.onDownloading(total, current);
			}
		} finally {
			out.close();
			in.close();
		}
		callback.onFinish(file.getAbsolutePath());
		return file.getAbsolutePath();
	}
}
