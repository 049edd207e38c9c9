/*
 * A Serializable record of a portal mail or folder. Sender, receivers and copy receivers are each
 * kept as a names string and an addresses string, with the subject, content, send time and
 * attachment list beside them. Most fields have plain accessor pairs without checks.
 */
package com.galdatec.fieldandroid.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A mail of the portal's own mail box, or one of its folders (title and node id).
 */
public class EmailItem implements Serializable {
	private static final long serialVersionUID = 33143693007825L;

	/**
	 * Only getters exist for title and nodeId, so no method in this class assigns them, and they
	 * are null in a freshly constructed object.
	 */
	private String title;
	private String nodeId;
	private String mailId;
	private String senderName;
	/**
	 * Names and addresses are each one String, and nothing in this class splits them.
	 */
	private String senderAddresses;
	private String receiverNames;
	private String receiverAddresses;
	private String copyToNames;
	private String copyToAddresses;
	private String subject;
	private String content;
	private Date sendTime;
	/**
	 * A Boolean, so null stays distinct from false. Nothing in this class keeps it consistent with
	 * attachFiles.
	 */
	private Boolean hasAttachments;
	/**
	 * The getter returns this list itself, so callers share it.
	 */
	private ArrayList<Attachment> attachFiles;

	public String getTitle() {
		return title;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getMailId() {
		return mailId;
	}

	public void setMailId(String mailId) {
		this.mailId = mailId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderAddresses() {
		return senderAddresses;
	}

	public void setSenderAddresses(String senderAddresses) {
		this.senderAddresses = senderAddresses;
	}

	public String getReceiverNames() {
		return receiverNames;
	}

	public void setReceiverNames(String receiverNames) {
		this.receiverNames = receiverNames;
	}

	public String getReceiverAddresses() {
		return receiverAddresses;
	}

	public void setReceiverAddresses(String receiverAddresses) {
		this.receiverAddresses = receiverAddresses;
	}

	public String getCopyToNames() {
		return copyToNames;
	}

	public void setCopyToNames(String copyToNames) {
		this.copyToNames = copyToNames;
	}

	public String getCopyToAddresses() {
		return copyToAddresses;
	}

	public void setCopyToAddresses(String copyToAddresses) {
		this.copyToAddresses = copyToAddresses;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public Boolean getHasAttachments() {
		return hasAttachments;
	}

	public void setHasAttachments(Boolean hasAttachments) {
		this.hasAttachments = hasAttachments;
	}

	public ArrayList<Attachment> getAttachFiles() {
		return attachFiles;
	}

	public void setAttachFiles(ArrayList<Attachment> attachFiles) {
		this.attachFiles = attachFiles;
	}
}
