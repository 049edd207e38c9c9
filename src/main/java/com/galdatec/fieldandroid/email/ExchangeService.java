/*
 * Implements the incoming and outgoing mail services by calling the remote field server rather
 * than a mail protocol. Each operation builds RequestParams that carry the module id looked up for
 * the emails URI plus the account's address and password, calls a synchronous FieldClient method,
 * and maps the reply into EmailEntity, FolderEntity or InternetAddress objects. Folders are the
 * children of the root node, message lists are paged per folder node, and message details fill in
 * the sender, recipients and attachments. Attachments are downloaded from their file URL into a
 * given folder.
 */
package com.galdatec.fieldandroid.email;

import android.content.Context;
import android.util.Log;

import com.galdatec.fieldandroid.model.Attachment;
import com.galdatec.fieldandroid.model.DataCenter;
import com.galdatec.fieldandroid.model.EmailItem;
import com.galdatec.fieldandroid.model.ListModel;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class ExchangeService implements InCommingService, OutGoingService {

    private Context mContext;
    /**
     * Shared client fetched once per service; every request below goes through its synchronous
     * methods.
     */
    FieldClient client = FieldClient.getInstance(null);

    public ExchangeService(Context context) {
        mContext = context;
    }

    /**
     * 获得邮件主题列表
     * @param account 帐号
     * @param from 起始结果位置
     * @param to 结束结果为止
     * @param folder 所在的文件夹
     * @return 邮件列表
     */
    @Override
    public List<EmailEntity> getMailList(Account account, int from, int to, FolderEntity folder) {
        List<EmailEntity> list = new ArrayList<EmailEntity>();

        // Turns the inclusive from..to range into a page: from 20 and to 29 give size 10 and page
        // 20/10+1 = 3, and from 0 and to 9 give page 1. A range that is not aligned to its size
        // falls to the page that holds from, so from 5 and to 14 give page 1.
        int size = to - from + 1;
        int pageNumber = (from / size) + 1;
        String moduleId = DataCenter.getInstance().getModuleIdByURIForEmail(mContext, "emails");
        // The folder id produced by getFolders serves as the node id of the list request.
        String nodeId = folder.getId();
        RequestParams requestParams = new RequestParams();
        requestParams.put("moduleId", moduleId);
        requestParams.put("nodeId", nodeId);
        requestParams.put("userName", account.getAccount());
        requestParams.put("password", account.getPassword());
        requestParams.put("search", "");
        requestParams.put("pageNumber", Integer.toString(pageNumber));
        requestParams.put("pageSize", Integer.toString(size));
        requestParams.put("deviceToken", "");

        ListModel<EmailItem> results = client.getMailListSync(requestParams);

        // The list reply supplies only the subject, id, body, send time and attachment flag;
        // addresses are filled in later by getMessageContent.
        for (EmailItem item : results.getContent()) {
            EmailEntity entity = new EmailEntity();
            entity.setSubject(item.getSubject());
            entity.setMsgNum(item.getMailId());
            entity.setBodyText(item.getContent());
            entity.setSendDate(item.getSendTime());
            entity.setHasAttachments(item.getHasAttachments());
            entity.setFolder(folder.getName());
            list.add(entity);
        }
        return list;
    }

    /**
     * 获得文件夹目录
     *
     * @param account 登录帐号
     * @return 文件夹目录
     */
    @Override
    public List<FolderEntity> getFolders(Account account) {

        List<FolderEntity> folderEntities = new ArrayList<FolderEntity>();

        String moduleId = DataCenter.getInstance().getModuleIdByURIForEmail(mContext, "emails");
        // Listing the root node of the emails module yields the folders: each returned item's
        // title and node id become one folder.
        String nodeId = DataCenter.getInstance().getRootIdByURIForEmail(mContext, "emails");
        RequestParams requestParams = new RequestParams();
        requestParams.put("moduleId", moduleId);
        requestParams.put("nodeId", nodeId);
        requestParams.put("userName", account.getAccount());
        requestParams.put("password", account.getPassword());
        requestParams.put("search", "");
        // The request always asks for page 0 with size 10, so the folders are whatever that single
        // page returns.
        requestParams.put("pageNumber", "0");
        requestParams.put("pageSize", "10");
        requestParams.put("deviceToken", "");

        ListModel<EmailItem> results = client.getMailListSync(requestParams);

        for (int i = 0; i < results.getContent().size() ; i++) {
            FolderEntity folder = new FolderEntity();
            folder.setName(results.getContent().get(i).getTitle());
            folder.setId(results.getContent().get(i).getNodeId());
            folderEntities.add(folder);
        }

        return folderEntities;
    }

    @Override
    public boolean deleteMessage(Account account, EmailEntity message) {
        // Always returns false without contacting the server.
        return false;
    }

    /**
     * Pairs comma-separated names and addresses by position: names A,B with addresses a,b give two
     * addresses whose personal names are A and B. An empty address string yields an empty array,
     * and an empty entry leaves a null slot in the array.
     */
    private InternetAddress[] splitAddress(String names, String address) throws AddressException,
            UnsupportedEncodingException {

        String[] nameList = split(names);
        String[] addressList = split(address);
        InternetAddress[] internetAddress = new InternetAddress[addressList.length];

        for (int i = 0; i < addressList.length; i++) {
            if (addressList[i].length() != 0) {
                internetAddress[i] = new InternetAddress(addressList[i]);
                internetAddress[i].setPersonal(nameList[i]);
            }
        }

        return internetAddress;
    }

    /**
     * Returns an empty array for an empty string, instead of the one-element array that
     * String.split gives for it.
     */
    private String[] split(String str) {
        if (str.length() == 0)
            return new String[]{};
        return str.split(",");
    }

    @Override
    public EmailEntity getMessageContent(Account account, EmailEntity message) throws Exception {
        String moduleId = DataCenter.getInstance().getModuleIdByURIForEmail(mContext, "emails");
        String mailId = message.getMsgNum();
        RequestParams requestParams = new RequestParams();
        requestParams.put("moduleId", moduleId);
        requestParams.put("mailId", mailId);
        requestParams.put("userName", account.getAccount());
        requestParams.put("password", account.getPassword());
        requestParams.put("deviceToken", "");

        // The detail reply supplies the body, sender, recipient and copy lists, and the
        // attachments; the message passed in is updated in place and returned.
        EmailItem item = client.getMailDetailSync(requestParams);
        message.setBodyText(item.getContent());
        // The sender's address and name become the single From entry; this constructor can throw
        // UnsupportedEncodingException for the name, and that exception propagates.
        InternetAddress sender = new InternetAddress(item.getSenderAddresses(), item.getSenderName());
        message.setFrom(new InternetAddress[]{sender});
        InternetAddress[] to = splitAddress(item.getReceiverNames(), item.getReceiverAddresses());
        message.setTo(to);
        InternetAddress[] cc = splitAddress(item.getCopyToNames(), item.getCopyToAddresses());
        message.setCc(cc);
        message.setAttachments(getAttrachments(item.getAttachFiles()));
        return message;

    }

    /**
     * Maps each attachment's file id to its file name; a repeated id keeps the last name.
     */
    private HashMap<String, String> getAttrachments(List<Attachment> files) {
        HashMap<String, String> has = new HashMap<String, String>();
        for (Attachment f : files) {
            has.put(f.getFileId(), f.getFileName());
        }
        return has;
    }

    @Override
    public HashMap<String, EmailEntity> getMessageAbstract(Account account, int from, int to, FolderEntity folder)
            throws Exception {

        HashMap<String, EmailEntity> map = new HashMap<String, EmailEntity>();
        // Keys each listed message by its message number, so a duplicate number keeps only the
        // later entry.
        List<EmailEntity> mails = getMailList(account, from, to, folder);

        for (EmailEntity e : mails) {
            map.put(e.getMsgNum(), e);
        }

        return map;

    }

    /**
     * Finds the attachment whose id equals attachId and streams its URL into
     * downloadPath/fileName, reporting the start, each chunk of up to 1 KB with a running total,
     * and the finish to the callback. Any exception inside the download is printed and swallowed,
     * and the method returns an empty string in every case.
     */
    private String downloadFile(EmailItem item, String attachId, String downloadPath,
                                SaveFileCallback callback) throws MalformedURLException {

        List<Attachment> files = item.getAttachFiles();
        Attachment attachment = null;

        for (Attachment a : files) {
            if (a.getFileId().equals(attachId)) {
                attachment = a;
                break;
            }
        }
        if (attachment != null) {

            String filePath = downloadPath + "/" + attachment.getFileName();
            File file = new File(filePath);

            try {
                // Rejects a file name that resolves outside downloadPath, such as one containing
                // ../, before any network access.
                if (!isInsideFolder(new File(downloadPath + "/"), file)) {
                    Log.e("Email", "附件文件名无效");
                    return "";
                }
                // 构造URL
                URL url = new URL(attachment.getFilePath());
                // 打开连接
                URLConnection connection = url.openConnection();
                // Total size taken from the response header; it is -1 when the length is unknown
                // and is passed to onDownloading unchanged.
                int allDataSize = connection.getContentLength();
                // 如果已经存在，删除之前的文件
                if (file.exists()) {
                    // Any earlier file at this path is removed before onStart is called.
                    file.delete();
                }
                // 输入流
                InputStream is = connection.getInputStream();
                // 1K的数据缓冲
                byte[] bs = new byte[1024];
                // 读取到的数据长度
                int len;
                int processLength = 0;
                // 输出流
                callback.onStart(filePath);
                OutputStream os = new FileOutputStream(filePath);
                // 开始读取
                while ((len = is.read(bs)) != -1) {
                    os.write(bs, 0, len);
                    processLength += len;
                    callback.onDownloading(allDataSize, processLength);
                }
                // 完毕，关闭所有链接
                os.close();
                is.close();

                callback.onFinish(filePath);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved; appending the
     * separator keeps a sibling such as /data/dl2 from matching the base /data/dl.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    @Override
    public String downloadAttachment(Account account, EmailEntity message, String attachId, String downloadPath,
                                     SaveFileCallback callback) throws Exception {

        try {

            // 获得邮件详情
            String moduleId = DataCenter.getInstance().getModuleIdByURIForEmail(mContext, "emails");
            String mailId = message.getMsgNum();
            RequestParams requestParams = new RequestParams();
            requestParams.put("moduleId", moduleId);
            requestParams.put("mailId", mailId);
            requestParams.put("userName", account.getAccount());
            requestParams.put("password", account.getPassword());
            requestParams.put("deviceToken", "");

            // A null detail reply returns null without attempting a download.
            EmailItem emailItem = client.getMailDetailSync(requestParams);
            // 从邮件的附件中找到指定附件并下载
            return emailItem == null ? null : downloadFile(emailItem, attachId,
                    downloadPath, callback);

        } catch (Exception ex) {
            // Logs the failure with the message subject and rethrows, so the caller still receives
            // the exception.
            Log.e("Email", String.format("获得[%s]邮件附件失败", message.getSubject(), ex));
            throw ex;
        }
    }

    /**
     * Formats each address as local-part<address> and joins the results with colons, so a@x and
     * b@y give a<a@x>:b<b@y>. Null or empty input gives an empty string, and each entry must
     * contain an @.
     */
    private String addressToString(String[] address) {
        String result = "";

        if (address != null) {
            for (int i = 0; i < address.length; i++) {
                String formatted = String.format("%s<%s>", address[i].substring(0, address[i].indexOf("@")), address[i]);
                result = result + formatted + ":";
            }
            if (result.length() > 0) {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * 发送邮件
     * @param account 发送者账号
     * @param to 发送到的主要接收者
     * @param cc 抄送到的人
     * @param subject 主题
     * @param content 内容
     * @param attachs 附件列表
     * @return 是否发送成功
     */
    @Override
    public boolean sendMessage(Account account, String[] to, String[] cc, String subject, String content, String[] attachs) {

        String moduleId = DataCenter.getInstance().getModuleIdByURIForEmail(mContext, "emails");
        RequestParams requestParams = new RequestParams();
        requestParams.put("moduleId", moduleId);
        requestParams.put("userName", account.getAccount());
        requestParams.put("password", account.getPassword());
        requestParams.put("title", subject);
        requestParams.put("content", content);
        // Recipients are sent as colon-joined name<address> strings built by addressToString.
        requestParams.put("fileIds", "");
        requestParams.put("receiverNames", addressToString(to));
        requestParams.put("copyToNames", addressToString(cc));

        // Returns the client's boolean result directly.
        return client.sendMailSync(requestParams);
    }

    @Override
    public VerifyAccountResult VerifyAccountConfig(Account account) {

        // Sets message 1 with true when the account lists at least one folder, and 2 with false
        // when the list is empty or getFolders throws an Exception; any other Throwable leaves the
        // result as it was constructed.
        VerifyAccountResult result = new VerifyAccountResult();
        try {
            try {
                List<FolderEntity> list = this.getFolders(account);
                if (list.size() > 0) {
                    result.message = 1;
                    result.result = true;
                } else {
                    result.message = 2;
                    result.result = false;
                }

            } catch (Exception e) {
                result.message = 2;
                result.result = false;
            }

        } catch (Throwable e) {
        }
        return result;
    }

}
