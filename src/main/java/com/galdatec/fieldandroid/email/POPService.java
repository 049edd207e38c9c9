package com.galdatec.fieldandroid.email;

/**
 * Reads mail over POP3 the way IMAPService does over IMAP. POP3 has a single folder, INBOX, and
 * its message numbers hold only while a connection lasts, which each call here opens anew.
 */
public class POPService extends IMAPService {

	@Override
	protected String protocol() {
		return "pop3";
	}
}
