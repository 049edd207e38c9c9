package com.galdatec.fieldandroid.email;

/**
 * Sending service that also verifies the account; it reports success as a boolean instead of
 * throwing.
 */
public interface OutGoingService extends IVerifyAccountConfig {
    /**
     * @param account 帐号信息
     * @param to 收件人
     * @param cc 抄送
     * @param subject 主题
     * @param bd 内容
     * @param attachs 附件
     */
	boolean sendMessage(final Account account, final String[] to, final String[] cc,
                        final String subject, final String bd, final String[] attachs);
}
