/*
 * Runs the mail services with the exchange protocol against the portal's mail API. Each test
 * starts the portal, loads its modules and stops it afterwards. One test goes through verify,
 * folders, list, full content, attachment download and send, then reads the sent mail back. The
 * other expires the portal's tokens and expects the controller's asynchronous send and folder
 * calls to fail.
 */
package com.galdatec.fieldandroid.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
import portal.PortalServer;
import support.Portal;

/** Exchange mail goes through the portal's mail API. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeServiceTest {
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		// The portal must be running before its modules are loaded.
		portal = Portal.start();
		Portal.loadModules();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void exchangeReadsFoldersMailsAttachmentsAndSends() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AccountIncoming in = new AccountIncoming();
		// Setting exchange on both the incoming and outgoing sides makes the factory hand back the
		// exchange implementations.
		in.setIncomingProtocol("exchange");
		AccountOutgoing out = new AccountOutgoing();
		out.setOutgoingProtocol("exchange");
		Account account = new Account(in, out);
		account.setAccount("demo");
		account.setPassword("secret");

		InCommingService exchange = MailServiceFactory.getInCommingServiceInstance(app, account);
		assertTrue(exchange.VerifyAccountConfig(account).result);
		List<FolderEntity> folders = exchange.getFolders(account);
		assertEquals("Inbox", folders.get(0).getName());
		// The range 0 to 9 is asked for, but the inbox holds only two mails.
		List<EmailEntity> inbox = exchange.getMailList(account, 0, 9, folders.get(0));
		assertEquals(2, inbox.size());
		assertEquals("Budget 2027", inbox.get(0).getSubject());

		EmailEntity full = exchange.getMessageContent(account, inbox.get(0));
		assertEquals("li.wei@example.com", full.getFrom()[0].getAddress());
		assertEquals("Zhang Min", full.getTo()[1].getPersonal());
		assertEquals("wang.fang@example.com", full.getCc()[0].getAddress());
		// Exchange attachments are keyed by the portal's file id, not by a position number.
		assertEquals("handbook.txt", full.getAttachments().get("f1"));

		final String[] saved = new String[1];
		// The callback gets the saved file's name, and the test checks the file by the start of
		// its contents.
		exchange.downloadAttachment(account, full, "f1", app.getFilesDir().getPath(), new SaveFileCallback() {
			@Override
			public void onFinish(String fileName) {
				saved[0] = fileName;
			}
		});
		assertTrue(new String(Files.readAllBytes(new File(saved[0]).toPath()), StandardCharsets.UTF_8)
				.startsWith("Employee handbook"));

		OutGoingService send = MailServiceFactory.getOutGoingServiceInstance(app, account);
		// The arguments are the To list, the Cc list, subject, body and no attachments; the call
		// answers true when the portal accepts the mail.
		assertTrue(send.sendMessage(account, new String[] { "li.wei@example.com" }, new String[] { "wang.fang@example.com" },
				"Re: Budget 2027", "Agreed.", null));
		// The portal stores the new mail as m3, the id after its two existing mails.
		assertEquals("li.wei@example.com", portal.mail("m3").get("receiverAddresses").getAsString());
		assertEquals("Re: Budget 2027", portal.mail("m3").get("subject").getAsString());
		EmailEntity sent = new EmailEntity();
		sent.setMsgNum("m3");
		// Reading m3 back through the service shows the Cc address survived the round trip.
		assertEquals("wang.fang@example.com", exchange.getMessageContent(account, sent).getCc()[0].getAddress());
	}

	@Test
	public void aRefusedTokenFailsTheMailCalls() {
		// From here on the portal refuses every token, so both controller calls should end in
		// onFail.
		portal.expireTokens();
		Account account = new Account(new AccountIncoming(), new AccountOutgoing());
		account.getAccountIncoming().setIncomingProtocol("exchange");
		account.getAccountOutgoing().setOutgoingProtocol("exchange");
		account.setAccount("demo");
		MailController controller = new MailController(RuntimeEnvironment.getApplication());
		final Object[] answers = new Object[2];
		controller.sendMessage(account, new String[] { "li.wei@example.com" }, "Hello", "Hi", new MailSendHandler() {
			public void onSuccess() {
				answers[0] = "sent";
			}

			public void onFail(Throwable throwable) {
				answers[0] = throwable;
			}
		});
		controller.getFolders(account, new MailFolderHandler() {
			public void onSuccess(List<FolderEntity> list) {
				answers[1] = list;
			}

			public void onFail(Throwable throwable) {
				answers[1] = throwable;
			}
		});
		// Both calls run asynchronously, so the test waits until each handler has stored
		// something.
		assertTrue(Host.runUntil(() -> answers[0] != null && answers[1] != null));
		assertTrue(answers[0] instanceof Throwable);
		assertTrue(answers[1] instanceof Throwable);
		// Nothing was stored under m3, because the portal throws when asked for it.
		org.junit.Assert.assertThrows(IllegalArgumentException.class, () -> portal.mail("m3"));
	}
}
