/*
 * Carries one mail's data between the mail code and its callers as a Serializable bean. Each field
 * is set and read through a plain pair of accessors without checks. Getters return the held arrays
 * and map themselves, not copies, so a caller that changes them changes the entity.
 */
package com.galdatec.fieldandroid.email;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import javax.mail.internet.InternetAddress;

/**
 * A mail as the library hands it on: the folder and message number that find it again, the header fields, the body and the attachments (attachment id to file name).
 */
public class EmailEntity implements Serializable {
	/**
	 * Must stay unchanged for instances serialized earlier to read back.
	 */
	private static final long serialVersionUID = 20251304265926L;

	private String folder;
	/**
	 * The message number is kept as a String, so callers parse it when they need a number.
	 */
	private String msgNum;
	private InternetAddress[] from;
	private InternetAddress[] to;
	private InternetAddress[] cc;
	private String subject;
	private Date sendDate;
	private String bodyText;
	/**
	 * A Boolean, so null (never set) stays distinct from false.
	 */
	private Boolean hasAttachments;
	/**
	 * Keys in the form getAttachmentList of EmailEntityHelper produces ("0", "1" and so on) can be
	 * passed to saveAttachment, which parses them back into an index.
	 */
	private HashMap<String,String> attachments;

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

	public InternetAddress[] getFrom() {
		return from;
	}

	public void setFrom(InternetAddress[] from) {
		this.from = from;
	}

	public InternetAddress[] getTo() {
		return to;
	}

	public void setTo(InternetAddress[] to) {
		this.to = to;
	}

	public InternetAddress[] getCc() {
		return cc;
	}

	public void setCc(InternetAddress[] cc) {
		this.cc = cc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	public String getBodyText() {
		return bodyText;
	}

	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	public Boolean getHasAttachments() {
		return hasAttachments;
	}

	public void setHasAttachments(Boolean hasAttachments) {
		this.hasAttachments = hasAttachments;
	}

	public HashMap<String,String> getAttachments() {
		return attachments;
	}

	public void setAttachments(HashMap<String,String> attachments) {
		this.attachments = attachments;
	}
}
