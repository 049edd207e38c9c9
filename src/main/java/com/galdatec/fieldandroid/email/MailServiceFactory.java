/*
 * Picks the mail service implementation from the account's configured protocol string and returns
 * a new instance on each call. Only Exchange receives the Context.
 */
package com.galdatec.fieldandroid.email;

import android.content.Context;
import android.util.Log;

public class MailServiceFactory {

    public static final String TAG_EMAIL = "Email";
    /**
     * 获得邮件接收服务实例
     */
	public static InCommingService getInCommingServiceInstance(Context context, Account account)
			throws Exception {
        // The name must match exactly and case-sensitively: "pop", "imap" or "exchange". Any other
        // value is logged and thrown as an Exception, and a null protocol throws
        // NullPointerException.
        String type = account.getAccountIncoming().getIncomingProtocol();
		InCommingService inCommingService;
		
		if (type.equals("pop")) {
			inCommingService = new POPService();
		} else if (type.equals("imap")) {
			inCommingService = new IMAPService();
		} else if (type.equals("exchange")) {
			inCommingService = new ExchangeService(context);
		} else {
            String errorMsg = "未知邮件接收服务";
            Exception ex = new Exception(errorMsg);
			Log.e(TAG_EMAIL, errorMsg, ex);
			throw ex;
		}
		return inCommingService;
	}

    /**
     * 获得邮件发送服务实例
     */
	public static OutGoingService getOutGoingServiceInstance(Context context,
			Account account) throws Exception {
		OutGoingService outGoingService;
		String type = account.getAccountOutgoing().getOutgoingProtocol();
		// Outgoing mail accepts only "smtp" or "exchange", with the same log-and-throw path for
		// anything else.
		if (type.equals("smtp")) {
			outGoingService = new SMTPService();
		} else if (type.equals("exchange")) {
			outGoingService = new ExchangeService(context);
		} else {
			String errorMsg = "未知邮件发送服务";
            Exception ex = new Exception(errorMsg);
			Log.e(TAG_EMAIL, errorMsg, ex);
            throw ex;
		}
		return outGoingService;
	}
}
