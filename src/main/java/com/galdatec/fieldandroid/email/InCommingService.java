package com.galdatec.fieldandroid.email;

import java.util.HashMap;
import java.util.List;

/**
 * 接收邮件服务接口
 *
 */
public interface InCommingService extends IVerifyAccountConfig {
    /**
     * 获得邮件列表
     * @param account 帐号信息
     * @param numRecentMails 最近邮件数
     * @param numFarthestMails 最远邮件数
     * @param folder 邮件目录
     */
	List<EmailEntity> getMailList(Account account,
                                  int numRecentMails, int numFarthestMails, FolderEntity folder)
			throws Exception;

    /**
     * 获得邮箱邮件目录
     */
	List<FolderEntity> getFolders(Account account);

    /**
     * 删除邮件
     */
	boolean deleteMessage(Account account, EmailEntity message)
			throws Exception;


    /**
     * 获得邮件内容
     */
	EmailEntity getMessageContent(Account account, EmailEntity entity)
			throws Exception;


    /**
     * 获得邮件摘要
     */
	HashMap<String,EmailEntity> getMessageAbstract(Account account,
                                                    int numRecentMails, int numFarthestMails, FolderEntity folder)
			throws Exception;


    /**
     * 下载附件
     */
	String downloadAttachment(Account account, EmailEntity entity, String attachId,
                              String path,SaveFileCallback callback) throws Exception;

}
