/*
 * Callback whose success receives a mail abstract; the default ignores it.
 */
package com.galdatec.fieldandroid.email;

/**
 * 获得邮件摘要回调
 */
public class MailAbstractCallback {
    public void success( String _abstract ){}
}
