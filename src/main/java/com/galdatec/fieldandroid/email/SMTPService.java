/*
 * Sends HTML mail, with optional CC recipients and file attachments, through an account's outgoing
 * server, and tests those outgoing settings by opening a connection. getSession turns the
 * account's outgoing configuration into JavaMail properties and an optional authenticator, and
 * both send and VerifyAccountConfig start from it. send builds a multipart MimeMessage, connects a
 * Transport with the configured server, port and credentials, and delivers to the TO and CC
 * addresses. VerifyAccountConfig only connects and maps the outcome onto a VerifyAccountResult
 * code.
 */
package com.galdatec.fieldandroid.email;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SMTPService implements OutGoingService {
	/**
	 * Hands the stored outgoing username and password to JavaMail when the session asks for
	 * credentials; getSession installs it only for accounts that require login.
	 */
	public class SmtpAuth extends Authenticator {
		private String username = "";
		private String password = "";

		public SmtpAuth(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(username, password);
		}
	}

	private InternetAddress[] getAddresses(String[] address)
			throws AddressException {
		InternetAddress[] array = new InternetAddress[address.length];
		for (int i = 0; i < address.length; i++) {
			array[i] = new InternetAddress(address[i]);
		}
		return array;
	}

	/**
	 * Returns false when building or sending fails with a MessagingException, which is printed.
	 */
	private boolean send(Account account, String[] to, String[] cc,
			String subject, String content, String[] attachs) {
		Session session = getSession(account);
		// 构造应用程序句柄
		Message msg;
		Transport trans;
		try {
			msg = new MimeMessage(session);
			// 邮件发件人
			Address from_address;
			try {
				// The account address becomes the sender and the account username its display
				// name; if that name can't be encoded, the exception is printed and setFrom is
				// skipped.
				from_address = new InternetAddress(account.getAccount(),
						account.getUsername());
				msg.setFrom(from_address);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 邮件收件人,抄送人
			if (to != null && to.length != 0) {
				msg.setRecipients(Message.RecipientType.TO, getAddresses(to));
			}

			if (cc != null && cc.length != 0) {
				msg.setRecipients(Message.RecipientType.CC, getAddresses(cc));
			}

			msg.setSubject(subject);// 邮件标题
			// 邮件文本
			Multipart mp = new MimeMultipart();
			MimeBodyPart mbp = new MimeBodyPart();
			// The body is a single part sent as HTML in the gb2312 charset, ahead of any
			// attachment parts.
			mbp.setContent(content, "text/html;charset=gb2312");
			mp.addBodyPart(mbp);
			if (attachs != null && attachs.length != 0) {
				for (String filename : attachs) {
					// 邮件附件
					MimeBodyPart attachmentPart = new MimeBodyPart();
					// Each path becomes its own part, and the attachment is named after the file's
					// last path component through FileDataSource.getName.
					FileDataSource fds = new FileDataSource(filename);
					attachmentPart.setDataHandler(new DataHandler(fds));
					attachmentPart.setFileName(fds.getName());
					mp.addBodyPart(attachmentPart);
				}
			}

			// 向邮件添加部件, 包含内容和附件
			msg.setContent(mp);
			// 设置发送日期
			msg.setSentDate(new Date());
			// 保存修改
			msg.saveChanges();

			// 发送邮件
			trans = session.getTransport(account.getAccountOutgoing()
					.getOutgoingProtocol());// "smtp"
			// The transport connects with the explicit server, port and username/password even
			// when the session also has an authenticator, so these values are the ones used to log
			// in.
			trans.connect(account.getAccountOutgoing().getOutgoingServer(),
					account.getAccountOutgoing().getOutgoingPort(), account
							.getAccountOutgoing().getOutgoingUsername(),
					account.getAccountOutgoing().getOutgoingPassword());
			trans.sendMessage(msg, msg.getAllRecipients());
			trans.close();
		} catch (AuthenticationFailedException e) {
			// 用户名或者密码错误
			e.printStackTrace();
			return false;
		} catch (MessagingException e) {
			e.printStackTrace();
			// JavaMail chains the underlying cause, such as a socket or host error, as the next
			// exception, so it is printed as well.
			Exception ex = e.getNextException();
			if (ex != null) {
				ex.printStackTrace();
			}
			return false;
		}
		return true;
	}

	/**
	 * Only mail.smtp.* keys are set here; for a non-SSL account the port reaches the server only
	 * through the explicit connect call, not through these properties.
	 */
	private Session getSession(Account account) {
		Properties props = new Properties();
		props.put("mail.smtp.host", account.getAccountOutgoing()
				.getOutgoingServer());
		// The comparison is exact and case-sensitive, so only "SSL" switches the socket to
		// javax.net.ssl.SSLSocketFactory with no plain-socket fallback and with the server
		// identity checked.
		if (account.getAccountOutgoing().getOutgoingSecurityType()
				.equals("SSL")) {
			props.put("mail.smtp.socketFactory.port", account
					.getAccountOutgoing().getOutgoingPort());
			props.put("mail.smtp.socketFactory.fallback", "false");
			props.put("mail.smtp.socketFactory.class",
					"javax.net.ssl.SSLSocketFactory");
			props.put("mail.smtp.ssl.checkserveridentity", "true");
		}
		Session session;
		if (account.getAccountOutgoing().isOutgoingRequireLogin()) {
			props.put("mail.smtp.auth", "true");
			SmtpAuth auth = new SmtpAuth(account.getAccountOutgoing()
					.getOutgoingUsername(), account.getAccountOutgoing()
					.getOutgoingPassword());
			session = Session.getInstance(props, auth);
		} else {
			props.put("mail.smtp.auth", "false");
			session = Session.getInstance(props, null);
		}
		// 调试输出会带出登录凭据，不在控制台打印
		session.setDebug(false);
		return session;
	}

	@Override
	public boolean sendMessage(Account account, String[] to, String[] cc,
			String subject, String content, String[] attachs) {

		return send(account, to, cc, subject, content, attachs);
	}

	/**
	 * Succeeds once connect returns. NoSuchProviderException, a subclass of MessagingException and
	 * so caught first, means the protocol name has no provider; a failure caused by
	 * UnknownHostException counts as a connection failure, any other MessagingException as a
	 * username or password error, and any other exception as a connection failure.
	 */
	@Override
	public VerifyAccountResult VerifyAccountConfig(Account account) {
		VerifyAccountResult result = new VerifyAccountResult();
		try {
			Session session = getSession(account);
			Transport trans = session.getTransport(account
					.getAccountOutgoing().getOutgoingProtocol());// "smtp"
			trans.connect(account.getAccountOutgoing().getOutgoingServer(),
					account.getAccountOutgoing().getOutgoingPort(), account
							.getAccountOutgoing().getOutgoingUsername(),
					account.getAccountOutgoing().getOutgoingPassword());
			// 密码验证错误或者用sendmessage时会出现javax.mail.AuthenticationFailedException
			result.result = true;
			result.message = VerifyAccountResult.EMAIL_VERIFY_SUCCESS;
		} catch (NoSuchProviderException e) {
			result.result = false;
			result.message = VerifyAccountResult.EMAIL_VERIFY_NO_SUPPORT_PROVIDER;
		} catch (MessagingException ex) {
			if (ex.getNextException() instanceof UnknownHostException) {
				result.message = VerifyAccountResult.EMAIL_VERIFY_CONNECTION_FAIL;
			} else {
				result.message = VerifyAccountResult.EMAIL_VERIFY_USER_PASSWORD_ERROR;
			}
			result.result = false;
		} catch (Exception e) {
			result.message = VerifyAccountResult.EMAIL_VERIFY_CONNECTION_FAIL;
			result.result = false;
		} catch (Throwable e) {
		}
		return result;
	}

}
