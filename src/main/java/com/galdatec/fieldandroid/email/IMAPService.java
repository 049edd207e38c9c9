/*
 * Reads mail from an IMAP server through JavaMail: it lists folders, lists a range of messages,
 * loads full content, deletes messages, saves attachments and checks account settings. Each public
 * operation builds a fresh Session and Store with getStore, connects, opens the named folder and
 * closes the store on the success path. A list entry is found again later by the folder name and
 * the message-number string that getMailList stores on each EmailEntity.
 */
package com.galdatec.fieldandroid.email;

import android.util.Log;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class IMAPService implements InCommingService {

	public List<EmailEntity> getMailList(Account account,
			int numRecentMails, int numFarthestMails, FolderEntity folder)
			throws Exception {

		List<EmailEntity> emails = new ArrayList<EmailEntity>();
		Message[] list = null;
		Store store = null;
		try {
			store = getStore(account);

			openConnect(account, store);
			Folder mailBox = store.getFolder(folder.getName());
			mailBox.open(Folder.READ_ONLY);
			list = mailBox.getMessages();

			// Indices run from newest to oldest. With 10 messages, numRecentMails 3 and
			// numFarthestMails 5, numFrom is 10-3-1 = 6 and numTo is 10-5-1 = 4, so indices 6, 5
			// and 4 are read. numRecentMails 0 starts at the newest index, 9. A numRecentMails at
			// least the message count makes numFrom negative, so nothing is read.
			int numFrom = 0, numTo = 0;

			if (numRecentMails != 0) {
				numFrom = list.length - numRecentMails - 1;
			} else {
				numFrom = list.length - 1;
			}

			// A numFarthestMails past the message count would make numTo negative, so it is
			// clamped to 0, the oldest index.
			if (list.length - numFarthestMails -1 < 0) {
				numTo = 0;
			} else {
				numTo = list.length - numFarthestMails-1;
			}

			// 由新到旧遍历指定范围的邮件
			for (int i = numFrom; i >= numTo; i--) {

				EmailEntity email = new EmailEntity();
				// A message that fails while being read is printed and skipped, so the rest of the
				// range is still returned.
				try {

					if (list[i].getFrom() != null && list[i].getFrom().length > 0) {
						email.setFrom((InternetAddress[]) list[i].getFrom());
					}
					email.setSendDate(list[i].getSentDate());
					email.setSubject(list[i].getSubject());
					// The message number is kept as a string so later calls can reach this message
					// again through getMessage.
					email.setMsgNum(Integer.toString(list[i].getMessageNumber()));
					email.setFolder(folder.getName());
					// Only whether attachments exist is read here; body text and recipients are
					// filled by getMessageAbstract or getMessageContent.
					EmailEntityHelper emailEntityHelper = new EmailEntityHelper(
							(MimeMessage) list[i]);
					email.setHasAttachments(emailEntityHelper
							.isContainAttach(list[i]));
					emails.add(email);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			store.close();
			return emails;
		} catch (Exception e) {
			Log.e(MailServiceFactory.TAG_EMAIL, String.format("获得[%s]邮件列表错误",
					folder.getName()), e);
			throw e;
		}
	}

	public List<FolderEntity> getFolders(Account account) {
		try {
			List<FolderEntity> folders = new ArrayList<FolderEntity>();
			Store store = getStore(account);
			openConnect(account, store);
			Folder folder = store.getDefaultFolder();
			Folder[] list = folder.list();
			for (int i = 0; i < list.length; i++) {

				FolderEntity folderEntity = new FolderEntity();
				// A folder whose name or count cannot be read is dropped silently instead of
				// failing the whole listing.
				try {
					folderEntity.setName(list[i].getFullName());
					folderEntity.setMessageCount(list[i].getMessageCount());
					folders.add(folderEntity);
				} catch (Exception ex) {
				}
			}

			// The store is closed only after folder names and counts are read from the listed
			// Folder objects.
			store.close();
			return folders;
		} catch (Exception ex) {
			Log.e(MailServiceFactory.TAG_EMAIL, "获得邮件目录错误", ex);
			return null;
		}
	}

	public boolean deleteMessage(Account account, EmailEntity message)
			throws Exception {
		try {
			Store store = getStore(account);
			openConnect(account, store);

			Folder mailBox = store.getFolder(message.getFolder());
			// READ_WRITE is needed to change flags, and the deletion takes effect only when
			// close(true) expunges the folder.
			mailBox.open(Folder.READ_WRITE);
			Flags flag = new Flags(Flags.Flag.DELETED);
			// The same number is passed as start and end, so exactly one message is flagged.
			mailBox.setFlags(Integer.parseInt(message.getMsgNum()),
					Integer.parseInt(message.getMsgNum()), flag, true);
			mailBox.close(true);
			store.close();

			return true;
		} catch (Exception ex) {
			Log.e(MailServiceFactory.TAG_EMAIL, String.format("删除[%s]邮件错误", message.getSubject()), ex);
			throw ex;
		}
	}

	/**
	 * Fills the given entity in place from the message, which must be a MimeMessage for the cast,
	 * and returns it. Subject and send date are overwritten with the helper's values; body, CC, To
	 * and attachments are added.
	 */
	private EmailEntity fillEmailEntity(EmailEntity entity, Message message)
			throws Exception {
		EmailEntityHelper emailEntityHelper = new EmailEntityHelper(
				(MimeMessage) message);
		entity.setBodyText(emailEntityHelper.getBodyText());
		entity.setSubject(emailEntityHelper.getSubject());
		entity.setSendDate(emailEntityHelper.getSentDate());
		entity.setCc(emailEntityHelper
				.getMailAddressArray(Message.RecipientType.CC));
		entity.setTo(emailEntityHelper
				.getMailAddressArray(Message.RecipientType.TO));
		entity.setAttachments(emailEntityHelper.getAttachmentList());

		return entity;
	}

	public EmailEntity getMessageContent(Account account, EmailEntity entity)
			throws Exception {
		try {

			Store store = getStore(account);
			openConnect(account, store);

			Folder mailBox = store.getFolder(entity.getFolder());
			mailBox.open(Folder.READ_ONLY);

			Message message = mailBox.getMessage(Integer.parseInt(entity
					.getMsgNum()));

			if (message == null)
				return null;

			entity = fillEmailEntity(entity, message);
			store.close();

			return entity;
		} catch (Exception ex) {
			Log.e(MailServiceFactory.TAG_EMAIL, String.format("获得[%s]邮件失败", entity.getSubject()), ex);
			throw ex;
		}
	}

	public HashMap<String, EmailEntity> getMessageAbstract(
			Account account, int numRecentMails, int numFarthestMails,
			FolderEntity folder) throws Exception {
		HashMap<String, EmailEntity> hash = new HashMap<String, EmailEntity>();

		Message[] list = null;
		try {

			Store store = getStore(account);
			store.connect(account.getAccountIncoming()
					.getIncomingServer(), account.getAccountIncoming()
					.getIncomingPort(), account.getAccountIncoming()
					.getIncomingUsername(), account.getAccountIncoming()
					.getIncomingPassword());
			Folder mailBox = store.getFolder(folder.getName());
			mailBox.open(Folder.READ_ONLY);
			list = mailBox.getMessages();

			int numFrom = 0, numTo = 0;

			if (numRecentMails != 0) {
				numFrom = list.length - numRecentMails - 1;
			} else {
				numFrom = list.length - 1;
			}

			if (list.length - numFarthestMails -1 < 0) {
				numTo = 0;
			} else {
				numTo = list.length - numFarthestMails-1;
			}

			// 由新到旧遍历指定范围的邮件
			for (int i = numFrom; i >= numTo; i--) {

				// Uses the same index range as getMailList, but with no per-message catch, so one
				// unreadable message fails the whole call. Keys are message-number strings,
				// matching the msgNum of the getMailList entities.
				EmailEntity entity = new EmailEntity();
				entity.setMsgNum(Integer.toString(list[i].getMessageNumber()));
				entity = fillEmailEntity(entity, list[i]);
				hash.put(entity.getMsgNum(), entity);
			}

			store.close();
			return hash;
		} catch (Exception ex) {
			Log.e(MailServiceFactory.TAG_EMAIL, String.format("获得[%s]邮件列表错误",
					folder.getName()), ex);
			throw ex;
		}
	}

	/**
	 * Returns the saved file name from saveAttachment, or null when the message number finds no
	 * message.
	 */
	public String downloadAttachment(Account account, EmailEntity entity,
			String attachId, String path, SaveFileCallback callback)
			throws Exception {

		try {

			Store store = getStore(account);
			openConnect(account, store);

			Folder mailBox = store.getFolder(entity.getFolder());
			mailBox.open(Folder.READ_ONLY);

			Message message = mailBox.getMessage(Integer.parseInt(entity
					.getMsgNum()));
			if (message == null) {
				return null;
			}

			EmailEntityHelper helper = new EmailEntityHelper(
					(MimeMessage) message);
			String filename = helper.saveAttachment(message,
					attachId, path, callback);
			store.close();
			return filename;
		} catch (Exception ex) {
			Log.e(MailServiceFactory.TAG_EMAIL, String.format("获得[%s]邮件附件失败", entity.getSubject()), ex);
			throw ex;
		}
	}

	private Store getStore(Account account) throws NoSuchProviderException {
		Session session;
		Properties props = new Properties();
		// SSL settings are added only when the security type is exactly "SSL", case-sensitive; any
		// other value connects with default socket settings.
		if (account.getAccountIncoming().getIncomingSecurityType()
				.equals("SSL")) {
			// Keys are built from protocol(), for example mail.imap.socketFactory.port, so they
			// match the store requested below. Fallback false stops a retry over a plain socket.
			props.put("mail." + protocol() + ".socketFactory.port", account
					.getAccountIncoming().getIncomingPort());
			props.put("mail." + protocol() + ".socketFactory.fallback", "false");
			props.put("mail." + protocol() + ".socketFactory.class",
					"javax.net.ssl.SSLSocketFactory");
			// The server's certificate must name the host connected to.
			props.put("mail." + protocol() + ".ssl.checkserveridentity", "true");

		}

		// getInstance creates a new Session on each call, so settings from one account do not
		// carry over to another.
		session = Session.getInstance(props);
		return session.getStore(protocol());

	}

	/** The JavaMail store protocol this service reads mail with. */
	protected String protocol() {
		return "imap";
	}

	private void openConnect(Account account, Store store)
			throws MessagingException {
		store.connect(account.getAccountIncoming().getIncomingServer(),
				account.getAccountIncoming().getIncomingPort(), account
						.getAccountIncoming().getIncomingUsername(),
				account.getAccountIncoming().getIncomingPassword());
	}

	/**
	 * Reports whether the store can connect, with a code in message: 1 connected, 3 no provider, 2
	 * unknown host or a non-mail exception, 4 any other mail failure.
	 */
	public VerifyAccountResult VerifyAccountConfig(Account account) {
		VerifyAccountResult verifyAccountResult = new VerifyAccountResult();
		try {
			Store store = getStore(account);
			openConnect(account, store);
			verifyAccountResult.result = true;
			verifyAccountResult.message = 1;
		} catch (javax.mail.NoSuchProviderException ex) {
			verifyAccountResult.result = false;
            verifyAccountResult.message=3;
		} catch (javax.mail.MessagingException ex) {
			// An unknown host appears as the nested cause of the MessagingException, not as the
			// exception itself.
			if(ex.getNextException() instanceof UnknownHostException){
                verifyAccountResult.message=2;
            }else {
				verifyAccountResult.message=4;
            }
			verifyAccountResult.result = false;
        } catch (Exception ex) {
            verifyAccountResult.message=2;
            verifyAccountResult.result = false;
        } catch (Throwable throwable) {

        }
        // A Throwable that is not an Exception leaves the result as it was constructed.
        return verifyAccountResult;
	}

}
