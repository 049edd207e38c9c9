/*
 * Holds one mail account: its label, user name, login address, password, type and default flag,
 * plus separate incoming and outgoing server settings, and names the table and columns used to
 * store it. Serializing it requires the incoming and outgoing settings objects to be serializable
 * as well. getAccountTest builds a sample account with fixed IMAP and SMTP settings and, when the
 * incoming security type is exchange, also logs in through the remote field client.
 */
package com.galdatec.fieldandroid.email;

import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;

/**
 * 邮件帐号对象
 *
 */
public class Account implements Serializable {
    /**
     * Table and column names for stored accounts; renaming a constant changes the name that
     * storage code looks up, so it must match any existing schema.
     */
    public static final String TABLE_NAME = "account_table";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_ACCOUNTNAME = "accountname";
    public static final String COLUMN_NAME_USERNAME = "username";
    public static final String COLUMN_NAME_ACCOUNT = "account";
    public static final String COLUMN_NAME_PASSWORD = "password";
    public static final String COLUMN_NAME_DEFAULTACCOUNT = "defaultaccount";
    public static final String COLUMN_NAME_ACCOUNTTYPE = "accounttype";

    /**
     * Fixed so that serialized accounts still deserialize after compatible class changes; changing
     * it makes earlier serialized data fail to load.
     */
    private static final long serialVersionUID = 7972761367922045889L;

    /**
     * Server settings are set only through the constructor or the setters, and nothing here checks
     * them for null.
     */
    private AccountIncoming accountIncoming;
    private AccountOutgoing accountOutgoing;
    private String accountType;
    private String account;
    private String password;
    private String accountName;
    private String username;
    /**
     * Stays false until setDefaultAccount is called.
     */
    private boolean defaultAccount;

    /**
     * 构造方法
     *
     * @param accountIncoming 接收服务器设置
     * @param accountOutgoing 发送服务器设置
     */
    public Account(AccountIncoming accountIncoming, AccountOutgoing accountOutgoing) {
        // Only the server settings are taken here; the other fields stay null or false until their
        // setters run.
        this.accountIncoming = accountIncoming;
        this.accountOutgoing = accountOutgoing;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 获得标签名
     *
     * @return 标签名
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * 设置帐号标签
     *
     * @param accountName 标签
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * 获得用户名
     *
     * @return 用户名
     */
    public String getUsername() {
        return username;
    }

    /**
     * 设置用户名
     *
     * @param username 用户名
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isDefaultAccount() {
        return defaultAccount;
    }

    public void setDefaultAccount(boolean defaultAccount) {
        this.defaultAccount = defaultAccount;
    }

    /**
     * 获得Incoming栏位详细信息
     *
     * @return Incoming栏位设置对象
     */
    public AccountIncoming getAccountIncoming() {
        return accountIncoming;
    }

    /**
     * 设置Incoming栏位详细信息
     *
     * @param accountIncoming Incoming栏位设置对象
     */
    public void setAccountIncoming(AccountIncoming accountIncoming) {
        this.accountIncoming = accountIncoming;
    }

    /**
     * 获得Outgoing栏位详细信息
     *
     * @return Outgoing栏位设置对象
     */
    public AccountOutgoing getAccountOutgoing() {
        return accountOutgoing;
    }

    /**
     * 设置Outgoing栏位详细信息
     *
     * @param accountOutgoing Outgoing栏位设置对象
     */
    public void setAccountOutgoing(AccountOutgoing accountOutgoing) {
        this.accountOutgoing = accountOutgoing;
    }

    /**
     * 模拟帐号信息
     *
     * @return 帐号对象
     */
    public static Account getAccountTest() {

        // Outgoing settings for the sample: SMTP on port 25, with login required and an empty
        // security type.
        AccountOutgoing accountOutgoing = new AccountOutgoing();
        accountOutgoing.setOutgoingServer("smtp.163.com");
        accountOutgoing.setOutgoingUsername("testuser");
        accountOutgoing.setOutgoingPassword("<password>");
        accountOutgoing.setOutgoingPort(25);
        accountOutgoing.setOutgoingSecurityType("");
        accountOutgoing.setOutgoingProtocol("smtp");
        accountOutgoing.setOutgoingRequireLogin(true);

        // Incoming settings use IMAP on port 143 with an empty security type, which is the value
        // the check below compares.
        AccountIncoming accountIncoming = new AccountIncoming();
        accountIncoming.setIncomingServer("imap.163.com");
        accountIncoming.setIncomingUsername("testuser");
        accountIncoming.setIncomingPassword("<password>");
        accountIncoming.setIncomingPort(143);
        accountIncoming.setIncomingSecurityType("");
        accountIncoming.setIncomingProtocol("imap");

        Account account = new Account(accountIncoming, accountOutgoing);
        account.setAccount("testuser@163.com");
        account.setAccountName("测试用户的163邮箱");
        account.setUsername("测试用户");
        account.setPassword("<password>");

        // Only an incoming security type equal to exchange triggers a login through the shared
        // field client; equals is called on the getter's result, so that value must not be null.
        if (account.accountIncoming.getIncomingSecurityType().equals("exchange")) {
            FieldClient fieldClient = FieldClient.getInstance(null);
            // The login parameters carry the sample name and password with a fixed device token
            // and MAC value.
            RequestParams requestParams = new RequestParams();
            requestParams.put("name", "testuser");
            requestParams.put("password", "<password>");
            requestParams.put("deviceToken", "");
            requestParams.put("mac", "00:00:00:00:00:00");
            // The login runs with empty success and failure handlers, so its outcome does not
            // change the account that is returned.
            fieldClient.login(requestParams, new FieldClientCallBack(null) {
                @Override
                public void fieldClientSuccess(Object obj) {

                }

                @Override
                public void fieldClientFailed(Object obj) {

                }
            });

        }

        // Returned without waiting for any login request to finish.
        return account;
    }
}
