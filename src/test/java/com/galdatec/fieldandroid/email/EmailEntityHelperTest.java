/*
 * Checks how EmailEntityHelper reads a parsed MIME message. The message helper builds a message,
 * writes it to bytes and parses it back. The tests then read the chosen body, the numbered
 * attachment names, the subject and the address lists.
 */
package com.galdatec.fieldandroid.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.junit.Test;

/** How a MIME message becomes the fields of an EmailEntity. */
public class EmailEntityHelperTest {
	/**
	 * A session with empty properties is used only to build and parse messages; no server is
	 * contacted.
	 */
	private final Session session = Session.getInstance(new Properties());

	private static MimeBodyPart text(String body, String type) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.setContent(body, type);
		return part;
	}

	/**
	 * A plain-text part that also has a file name and a disposition, attachment or inline.
	 */
	private static MimeBodyPart file(String name, String body, String disposition) throws Exception {
		MimeBodyPart part = text(body, "text/plain");
		part.setFileName(name);
		part.setDisposition(disposition);
		return part;
	}

	private MimeMessage message(MimeMultipart content) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setSubject("Plan");
		message.setRecipients(Message.RecipientType.TO, new InternetAddress[] { new InternetAddress("a@example.com") });
		message.setContent(content);
		message.saveChanges();
		// Serialising and re-parsing gives the helper the message the way a fetched one would
		// look, with encoded headers and boundaries in place.
		return new MimeMessage(session, new java.io.ByteArrayInputStream(toBytes(message)));
	}

	private static byte[] toBytes(MimeMessage message) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		message.writeTo(out);
		return out.toByteArray();
	}

	@Test
	public void theHtmlAlternativeIsTheBodyAndAttachmentsAreNumberedInOrder() throws Exception {
		MimeMultipart alternative = new MimeMultipart("alternative");
		alternative.addBodyPart(text("plain words", "text/plain"));
		alternative.addBodyPart(text("<p>rich words</p>", "text/html"));
		MimeBodyPart body = new MimeBodyPart();
		body.setContent(alternative);
		MimeMultipart mixed = new MimeMultipart("mixed");
		mixed.addBodyPart(body);
		// The file name is sent as a base64 UTF-8 encoded word, and the test expects the helper to
		// decode it.
		mixed.addBodyPart(file(MimeUtility.encodeText("预算.txt", "UTF-8", "B"), "one", MimeBodyPart.ATTACHMENT));
		mixed.addBodyPart(file("logo.png", "two", MimeBodyPart.INLINE));
		EmailEntityHelper helper = new EmailEntityHelper(message(mixed));

		// When a multipart/alternative holds both plain and HTML parts, the HTML part is taken as
		// the body.
		assertEquals("<p>rich words</p>", helper.getBodyText());
		HashMap<String, String> attachments = helper.getAttachmentList();
		// Attachments are keyed "0", "1" and so on in part order, and the inline part is counted
		// too.
		assertEquals("预算.txt", attachments.get("0"));
		assertEquals("logo.png", attachments.get("1"));
		assertTrue(helper.isContainAttach(null));
		assertEquals("Plan", helper.getSubject());
		// A header with no addresses gives an empty array, not null.
		assertEquals(0, helper.getMailAddressArray(Message.RecipientType.CC).length);
		assertEquals("a@example.com", helper.getMailAddressArray(Message.RecipientType.TO)[0].getAddress());
	}

	@Test
	public void aPlainMessageHasItsTextAndNoAttachments() throws Exception {
		MimeMultipart mixed = new MimeMultipart("mixed");
		mixed.addBodyPart(text("only text", "text/plain"));
		EmailEntityHelper helper = new EmailEntityHelper(message(mixed));
		assertEquals("only text", helper.getBodyText());
		assertFalse(helper.isContainAttach(null));
		// Asking to save attachment "0" of a message without attachments returns null.
		assertEquals(null, helper.saveAttachment(null, "0", "/tmp", new SaveFileCallback()));
	}
}
