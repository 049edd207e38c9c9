package com.galdatec.fieldandroid.email;

/**
 * 验证账号配置接口
 *
 */
public interface IVerifyAccountConfig {
	 /**
     * 验证邮箱配置
     * @param account 配置信息
     */
	 VerifyAccountResult VerifyAccountConfig(Account account);
}
