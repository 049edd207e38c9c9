package com.galdatec.fieldandroid.email;

/**
 * 邮件接口
 *
 */
public   interface IMailService {
    /**
     * 接收邮件
     */
	javax.mail.Message[] receive();
    /**
     * 删除邮件
     */
	void delete();
    /**
     * 发送邮件
     */
	void send(Account account,javax.mail.Message message);
}
