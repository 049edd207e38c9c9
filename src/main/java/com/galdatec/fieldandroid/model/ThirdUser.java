package com.galdatec.fieldandroid.model;

public class ThirdUser {
	/**
	 * The trailing comments give the server-side type; every value is held here as a String.
	 */
	public String id;// LONG
	public String userId;// FK
	public String name;// STRING
	public String password;// STRING
	public String thirdServiceTypeId;// LONG
	public String thirdUserId;// LONG
	public String thirdServiceTypeName;// STRING
	public boolean sameAccount;// BOOLEAN

}
