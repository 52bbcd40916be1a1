/*
 * A plain holder of one mail's settings, filled through setters and read through getters with no
 * checks in between, so a null value stays null. Only two fields start with values, the port as
 * the text "25" and authentication turned off, so a caller that sets neither of them gets these.
 */
package com.pp.app.financingbook.Util.mail;

/**
 * 一次发信的设置：SMTP 服务器、是否认证、账号、发件人、收件人、主题、正文、附件。
 * MailSender2.sendMail 读取这些值。
 */
public class MailConfig {
    private String mailServerHost;
    /**
     * The port is kept as text, the same form callers pass it in.
     */
    private String mailServerPort = "25";
    private boolean validate = false;
    private String userName;
    private String password;
    private String fromAddress;
    private String toAddress;          // 可用逗号分隔多个收件人
    private String subject;
    private String content;
    /**
     * This stays null unless set.
     */
    private String[] attachFileNames;  // 附件的完整路径

    public String getMailServerHost() { return mailServerHost; }
    public void setMailServerHost(String mailServerHost) { this.mailServerHost = mailServerHost; }

    public String getMailServerPort() { return mailServerPort; }
    public void setMailServerPort(String mailServerPort) { this.mailServerPort = mailServerPort; }

    public boolean isValidate() { return validate; }
    public void setValidate(boolean validate) { this.validate = validate; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getFromAddress() { return fromAddress; }
    public void setFromAddress(String fromAddress) { this.fromAddress = fromAddress; }

    public String getToAddress() { return toAddress; }
    public void setToAddress(String toAddress) { this.toAddress = toAddress; }

    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    /**
     * The same array that was set is handed out, so changes made to it show through.
     */
    public String[] getAttachFileNames() { return attachFileNames; }
    public void setAttachFileNames(String[] attachFileNames) { this.attachFileNames = attachFileNames; }
}
