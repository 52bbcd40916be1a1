/*
 * Builds one SMTP message from a MailConfig and sends it. Server settings and optional
 * authentication become session properties. The content becomes a multipart with a text part
 * followed by one part per attached file, and Transport.send delivers it. Every failure, from
 * address parsing to the server refusing, is logged and reported as false rather than thrown.
 */
package com.pp.app.financingbook.Util.mail;

import com.pp.app.financingbook.GG.GG_FinancingAPP;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * 按 MailConfig 用 SMTP 发一封邮件（正文 + 附件）。
 * 会阻塞到服务器应答为止，不要在主线程调用。
 */
public class MailSender2 {
    /**
     * Applied to connect, read and write, so a stalled server makes the send fail instead of
     * waiting without end.
     */
    private static final String TIMEOUT_MS = "15000";

    /**
     * @return true 表示服务器已接收；连不上、认证失败、附件不存在等都返回 false
     */
    public static boolean sendMail(final MailConfig config) {
        Properties props = new Properties();
        props.put("mail.smtp.host", config.getMailServerHost());
        props.put("mail.smtp.port", config.getMailServerPort());
        // This flag must match the Authenticator below: with validation on, the session asks it
        // for credentials; with validation off, no login is attempted.
        props.put("mail.smtp.auth", config.isValidate() ? "true" : "false");
        props.put("mail.smtp.connectiontimeout", TIMEOUT_MS);
        props.put("mail.smtp.timeout", TIMEOUT_MS);
        props.put("mail.smtp.writetimeout", TIMEOUT_MS);

        Authenticator authenticator = null;
        if (config.isValidate()) {
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    // Credentials are read from config when the session authenticates, not when
                    // the Authenticator is created.
                    return new PasswordAuthentication(config.getUserName(), config.getPassword());
                }
            };
        }
        try {
            Session session = Session.getInstance(props, authenticator);
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(config.getFromAddress()));
            // parse accepts a comma-separated list, so one toAddress string can name several
            // recipients; a malformed list throws and the method returns false.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(config.getToAddress()));
            // The subject is encoded as UTF-8 so non-ASCII text survives the headers.
            message.setSubject(config.getSubject(), "UTF-8");
            message.setSentDate(new Date());

            Multipart multipart = new MimeMultipart();
            MimeBodyPart textPart = new MimeBodyPart();
            // A null content still gets an empty text part, so the multipart always has at least
            // one part and the text always comes first.
            textPart.setText(config.getContent() == null ? "" : config.getContent(), "UTF-8");
            multipart.addBodyPart(textPart);

            String[] files = config.getAttachFileNames();
            if (files != null) {
                for (String fileName : files) {
                    File file = new File(fileName);
                    MimeBodyPart filePart = new MimeBodyPart();
                    // FileDataSource does not read the file yet; a missing file fails inside
                    // Transport.send, and the catch turns that into false.
                    filePart.setDataHandler(new DataHandler(new FileDataSource(file)));
                    // Only the last path segment is sent as the name, MIME-encoded when needed,
                    // which MailMessageReader.saveAttachment decodes with decodeText.
                    filePart.setFileName(MimeUtility.encodeText(file.getName(), "UTF-8", null));
                    multipart.addBodyPart(filePart);
                }
            }
            message.setContent(multipart);
            Transport.send(message);
            return true;
        } catch (Exception e) {
            GG_FinancingAPP.logDebug("sendMail", "send failed: " + e);
            return false;
        }
    }
}
