/*
 * Tests the mail library against GreenMail's real SMTP, POP3 and IMAP servers on free ports. Each
 * test builds an account whose incoming side uses the chosen protocol and port. Its outgoing side
 * always uses GreenMail's SMTP. The send helper delivers one mail with a text attachment and a Cc
 * copy. The tests then read, download and delete it through the asynchronous MailController or the
 * synchronous services. Other tests check that a wrong password or unknown protocol reaches the
 * failure callbacks. They also check that each send logs in with the account it is given.
 */
package com.galdatec.fieldandroid.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import host.Host;

/** The mail library against real IMAP, POP3 and SMTP servers (GreenMail). */
@RunWith(RobolectricTestRunner.class)
public class MailControllerTest {
	private GreenMail mail;
	private MailController controller;
	private Application app;

	@Before
	public void setUp() {
		// Dynamic ports let each test start its own servers without clashing with fixed ports in
		// use.
		mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3_IMAP));
		mail.start();
		// The mailbox owner logs in with the login and password given here, which are not the
		// email address.
		mail.setUser("li.wei@example.com", "li.wei", "secret");
		app = RuntimeEnvironment.getApplication();
		controller = new MailController(app);
	}

	@After
	public void tearDown() {
		mail.stop();
	}

	/**
	 * Only the incoming protocol, incoming port and password vary. Outgoing always targets
	 * GreenMail's SMTP with login off, and both sides share the same password.
	 */
	private Account account(String protocol, int port, String password) {
		AccountIncoming in = new AccountIncoming();
		in.setIncomingProtocol(protocol);
		in.setIncomingServer("127.0.0.1");
		in.setIncomingPort(port);
		in.setIncomingSecurityType("");
		in.setIncomingUsername("li.wei");
		in.setIncomingPassword(password);
		AccountOutgoing out = new AccountOutgoing();
		out.setOutgoingProtocol("smtp");
		out.setOutgoingServer("127.0.0.1");
		out.setOutgoingPort(mail.getSmtp().getPort());
		out.setOutgoingSecurityType("");
		out.setOutgoingRequireLogin(false);
		out.setOutgoingUsername("li.wei");
		out.setOutgoingPassword(password);
		Account account = new Account(in, out);
		account.setAccount("demo@example.com");
		account.setUsername("Demo");
		return account;
	}

	/** Sends a mail with an attachment to li.wei through the library and waits for delivery. */
	private void send(Account account) throws Exception {
		// The attachment is a small text file written to the app's cache directory before sending.
		File attachment = new File(app.getCacheDir(), "plan.txt");
		Files.write(attachment.toPath(), "the plan".getBytes(StandardCharsets.UTF_8));
		final boolean[] sent = new boolean[1];
		controller.sendMessage(account, new String[] { "li.wei@example.com" }, new String[] { "zhang.min@example.com" },
				"Budget 2027", "<p>See the <b>plan</b>.</p>", new String[] { attachment.getPath() }, new MailSendHandler() {
					@Override
					public void onSuccess() {
						sent[0] = true;
					}

					@Override
					public void onFail(Throwable throwable) {
					}
				});
		// onFail is empty, so a failed send shows up as this wait failing rather than as an
		// exception.
		assertTrue(Host.runUntil(() -> sent[0]));
		// Two deliveries are expected, one copy for the To recipient and one for the Cc recipient.
		assertTrue(mail.waitForIncomingEmail(5000, 2));
	}

	@SuppressWarnings("unchecked")
	private <T> T await(Object[] box) {
		assertTrue(Host.runUntil(() -> box[0] != null));
		return (T) box[0];
	}

	@Test
	public void imapReadsFoldersMessagesContentAttachmentAndDeletes() throws Exception {
		Account account = account("imap", mail.getImap().getPort(), "secret");
		send(account);

		final Object[] verified = new Object[1];
		// A successful check stores "ok"; a refusal would store what onFail received.
		controller.verifyInCommingConfig(account, keep(verified));
		assertEquals("ok", await(verified));

		final Object[] folders = new Object[1];
		controller.getFolders(account, new MailFolderHandler() {
			public void onSuccess(List<FolderEntity> list) {
				folders[0] = list;
			}
		});
		FolderEntity inbox = this.<List<FolderEntity>>await(folders).get(0);
		assertEquals("INBOX", inbox.getName());

		final Object[] messages = new Object[2];
		// The handler is called twice: first with the list, then through messageAbstractCallback.
		controller.getMessages(account, 0, 10, inbox, new MailMessageHandler() {
			public void onSuccess(List<EmailEntity> list) {
				messages[0] = list;
			}

			public void messageAbstractCallback(List<EmailEntity> list) {
				messages[1] = list;
			}
		});
		EmailEntity message = this.<List<EmailEntity>>await(messages).get(0);
		assertEquals("Budget 2027", message.getSubject());
		assertTrue(message.getHasAttachments());
		// The body is checked only after the second callback has come, on the entity from the
		// first list.
		assertTrue(Host.runUntil(() -> messages[1] != null));
		assertEquals("<p>See the <b>plan</b>.</p>", message.getBodyText());

		final Object[] content = new Object[1];
		controller.getMessageContent(account, message, new MailEntityHandler() {
			public void onSuccess(EmailEntity entity) {
				content[0] = entity;
			}
		});
		EmailEntity full = await(content);
		assertEquals("zhang.min@example.com", full.getCc()[0].getAddress());
		// Attachments from IMAP are keyed by position, so the single attachment is "0".
		assertEquals("plan.txt", full.getAttachments().get("0"));

		final Object[] saved = new Object[1];
		// The handler gets the full path of the file written under the files directory.
		controller.downloadAttachment(account, full, "0", app.getFilesDir().getPath(), new MailAttachmentHandler() {
			public void onFinish(String fullFileName) {
				saved[0] = fullFileName;
			}
		});
		String path = await(saved);
		assertEquals("the plan", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

		final Object[] deleted = new Object[1];
		controller.deleteMessage(account, full, new MailDeleteHandler() {
			public void onSuccess(boolean result) {
				deleted[0] = result;
			}
		});
		assertTrue(this.<Boolean>await(deleted));
		// A direct IMAPService call confirms the inbox is empty after the delete.
		assertEquals(0, new IMAPService().getMailList(account, 0, 10, inbox).size());
	}

	@Test
	public void pop3ListsReadsAndDeletesTheInbox() throws Exception {
		// This test calls the POP3 services synchronously through the factory instead of through
		// the controller.
		Account account = account("pop", mail.getPop3().getPort(), "secret");
		send(account);
		InCommingService pop = MailServiceFactory.getInCommingServiceInstance(app, account);
		assertEquals(VerifyAccountResult.EMAIL_VERIFY_SUCCESS, pop.VerifyAccountConfig(account).message);
		FolderEntity inbox = pop.getFolders(account).get(0);
		assertEquals("INBOX", inbox.getName());
		List<EmailEntity> list = pop.getMailList(account, 0, 10, inbox);
		// The login sees only its own mailbox, so just the To copy is listed, not the Cc copy.
		assertEquals(1, list.size());
		EmailEntity full = pop.getMessageContent(account, list.get(0));
		assertEquals("<p>See the <b>plan</b>.</p>", full.getBodyText());
		assertTrue(pop.deleteMessage(account, full));
		assertEquals(0, pop.getMailList(account, 0, 10, inbox).size());
	}

	/** A handler that keeps "ok", or what the refusal gave, in box[0]. */
	private static VerifyAccountConfigHandler keep(final Object[] box) {
		return new VerifyAccountConfigHandler() {
			public void onSuccess(Object result) {
				box[0] = "ok";
			}

			public void onFail(Object result) {
				box[0] = result;
			}
		};
	}

	private Object verifyOutgoing(Account account) {
		final Object[] verified = new Object[1];
		controller.verifyOutCommingConfig(account, keep(verified));
		return await(verified);
	}

	@Test
	public void eachSendLogsInWithItsOwnAccount() throws Exception {
		Account first = account("imap", mail.getImap().getPort(), "secret");
		send(first);
		// SMTPService sends with a null To list and only a Cc address, and still answers true.
		assertTrue("a mail with copies only", new SMTPService().sendMessage(first, null, new String[] { "zhang.min@example.com" }, "Cc", "Hi", null));
		Account second = account("imap", mail.getImap().getPort(), "wrong");
		// The second account has a wrong password and requires login, so the SMTP server refuses
		// it.
		second.getAccountOutgoing().setOutgoingRequireLogin(true);
		// A refused outgoing check hands onFail an Integer code rather than a Throwable.
		assertEquals(VerifyAccountResult.EMAIL_VERIFY_USER_PASSWORD_ERROR, ((Integer) verifyOutgoing(second)).intValue());
		assertFalse(new SMTPService().sendMessage(second, new String[] { "li.wei@example.com" }, null, "Hi", "Hi", null));
		// Correcting the password on the same account object makes both the check and the send
		// succeed. This shows the refusal was not kept between calls.
		second.getAccountOutgoing().setOutgoingPassword("secret");
		assertEquals("ok", verifyOutgoing(second));
		send(second);
	}

	@Test
	public void refusalsReachTheFailureCallbacks() throws Exception {
		Account wrong = account("imap", mail.getImap().getPort(), "wrong");
		final Object[] verified = new Object[1];
		controller.verifyInCommingConfig(wrong, keep(verified));
		assertEquals(VerifyAccountResult.EMAIL_VERIFY_USER_PASSWORD_ERROR, this.<Integer>await(verified).intValue());

		// A protocol the factory does not know makes getFolders end in onFail with a Throwable.
		Account unknown = account("nntp", 1, "secret");
		final Object[] folders = new Object[1];
		controller.getFolders(unknown, new MailFolderHandler() {
			public void onSuccess(List<FolderEntity> list) {
			}

			public void onFail(Throwable throwable) {
				folders[0] = throwable;
			}
		});
		assertNotNull(await(folders));

		// Port 1 is used on both sides, where the test expects nothing to be listening.
		Account noServer = account("imap", 1, "secret");
		noServer.getAccountOutgoing().setOutgoingPort(1);
		final Object[] sent = new Object[1];
		controller.sendMessage(noServer, new String[] { "li.wei@example.com" }, "Hello", "Hi", new MailSendHandler() {
			public void onSuccess() {
				sent[0] = "sent";
			}

			public void onFail(Throwable throwable) {
				sent[0] = throwable;
			}
		});
		assertTrue(await(sent) instanceof Throwable);
		// No mail arrives within 200 ms, confirming the failed send delivered nothing.
		assertFalse(mail.waitForIncomingEmail(200, 1));
	}
}
