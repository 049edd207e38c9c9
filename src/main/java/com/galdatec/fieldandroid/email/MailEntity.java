/*
 * Holds sender, subject and sent date as private strings; declares no methods.
 */
package com.galdatec.fieldandroid.email;

public class MailEntity {
	private String from;

	private String subject;

	private String sentDate;

}
