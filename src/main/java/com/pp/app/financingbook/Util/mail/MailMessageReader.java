/*
 * Wraps one received MimeMessage and turns its headers, readable body text and attachments into
 * plain values. Header getters read the message directly and return an empty string where the
 * message lacks a value, except getMessageId. The body and attachment methods take a Part and walk
 * nested multiparts recursively. getMailContent appends into the two per-instance buffers, so it
 * must run before getBodyText, and running it twice on one reader doubles the text. setAttachPath
 * must be called before saveAttachment, because the default path is empty.
 */
package com.pp.app.financingbook.Util.mail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * 读取一封收到的邮件：主题、发送日期、发件人/收件人、回执要求、已读标记、Message-ID、
 * 正文文字（getMailContent 之后由 getBodyText 取得），以及把附件存到 setAttachPath 指定的目录。
 */
public class MailMessageReader {
    /**
     * Every getter reads from this message; only the body buffers below hold state between calls.
     */
    private final MimeMessage mimeMessage;
    /**
     * Pattern used by getSentDate; changing it affects only later calls.
     */
    private String dateFormat = "yyyy-MM-dd HH:mm";
    private String attachPath = "";
    /**
     * getMailContent fills these buffers in tree order with no separator between parts: every
     * text/plain part goes to plainText and every text/html part to htmlText.
     */
    private final StringBuilder plainText = new StringBuilder();
    private final StringBuilder htmlText = new StringBuilder();

    public MailMessageReader(MimeMessage mimeMessage) {
        this.mimeMessage = mimeMessage;
    }

    public void setDateFormat(String format) {
        this.dateFormat = format;
    }

    public void setAttachPath(String attachPath) {
        this.attachPath = attachPath;
    }

    /** 发件人，形如 "名字<地址>" */
    public String getFrom() throws MessagingException {
        Address[] from = mimeMessage.getFrom();
        // Only the first From address is used; a message with no From header, or an empty list,
        // yields the empty string.
        return from == null || from.length == 0 ? "" : formatAddress(from[0]);
    }

    /** type 为 "to"、"cc" 或 "bcc"；多个地址以逗号分隔，没有则为空串 */
    public String getMailAddress(String type) throws MessagingException {
        Message.RecipientType recipientType;
        if ("to".equalsIgnoreCase(type)) {
            recipientType = Message.RecipientType.TO;
        } else if ("cc".equalsIgnoreCase(type)) {
            recipientType = Message.RecipientType.CC;
        } else if ("bcc".equalsIgnoreCase(type)) {
            recipientType = Message.RecipientType.BCC;
        } else {
            // Any other type throws instead of returning an empty string, so a misspelt type
            // surfaces at the call.
            throw new IllegalArgumentException("unknown address type: " + type);
        }
        Address[] addresses = mimeMessage.getRecipients(recipientType);
        StringBuilder sb = new StringBuilder();
        if (addresses != null) {
            for (Address address : addresses) {
                // The comma goes before every address but the first, so two recipients, the second
                // without a display name, give "Name<...>,<...>".
                if (sb.length() > 0) sb.append(",");
                sb.append(formatAddress(address));
            }
        }
        return sb.toString();
    }

    private static String formatAddress(Address address) {
        if (address instanceof InternetAddress) {
            InternetAddress ia = (InternetAddress) address;
            String personal = ia.getPersonal();
            // A missing display name leaves only the address in angle brackets.
            return (personal == null ? "" : personal) + "<" + ia.getAddress() + ">";
        }
        // Addresses that are not InternetAddress fall back to their own toString form.
        return address.toString();
    }

    /** 已解码的主题，没有主题时为空串 */
    public String getSubject() throws MessagingException {
        String subject = mimeMessage.getSubject();
        return subject == null ? "" : subject;
    }

    /** 按 setDateFormat 的格式输出发送日期，没有日期时为空串 */
    public String getSentDate() throws MessagingException {
        Date date = mimeMessage.getSentDate();
        // A new formatter is made on every call, so a pattern changed by setDateFormat takes
        // effect and no SimpleDateFormat instance, which is not thread-safe, is shared.
        return date == null ? "" : new SimpleDateFormat(dateFormat).format(date);
    }

    /** 发件人是否要求阅读回执（Disposition-Notification-To 头） */
    public boolean getReplySign() throws MessagingException {
        // Only the presence of the header counts; its value is not read.
        return mimeMessage.getHeader("Disposition-Notification-To") != null;
    }

    /** 是否已读（SEEN 标记；POP3 一般不保存此标记） */
    public boolean hasRead() throws MessagingException {
        return mimeMessage.getFlags().contains(Flags.Flag.SEEN);
    }

    public String getMessageId() throws MessagingException {
        return mimeMessage.getMessageID();
    }

    /** 收集 part 中的正文文字，之后用 getBodyText 取 */
    public void getMailContent(Part part) throws MessagingException, IOException {
        // Any part with a file name counts as an attachment, even a text one, so an attached text
        // file never ends up in the body.
        if (isAttachment(part)) {
            return;
        }
        if (part.isMimeType("text/plain")) {
            plainText.append(part.getContent().toString());
        } else if (part.isMimeType("text/html")) {
            htmlText.append(part.getContent().toString());
        } else if (part.isMimeType("multipart/*")) {
            // Children are visited in order, so the text of several plain parts is joined in the
            // order they appear.
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                getMailContent(multipart.getBodyPart(i));
            }
        } else if (part.isMimeType("message/rfc822")) {
            // An embedded message is itself a Part, so its body is merged into the same buffers as
            // the outer message.
            getMailContent((Part) part.getContent());
        }
    }

    /** 正文：有纯文本用纯文本，否则用 HTML 正文 */
    public String getBodyText() {
        // Plain text wins as soon as any plain part had content. HTML is returned raw, tags
        // included. The result is an empty string when neither kind was found.
        return plainText.length() > 0 ? plainText.toString() : htmlText.toString();
    }

    public boolean isContainAttach(Part part) throws MessagingException, IOException {
        if (isAttachment(part)) {
            return true;
        }
        // Only multipart children are searched, so a part is found only through a chain of
        // multiparts or by carrying a file name itself.
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                if (isContainAttach(multipart.getBodyPart(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 把 part 中的附件存到 attachPath 目录（同名覆盖）；返回第一个附件的文件名，没有附件时为 null */
    public String saveAttachment(Part part) throws MessagingException, IOException {
        if (isAttachment(part)) {
            // decodeText turns an encoded-word file name into readable text, and getName keeps
            // only its last path segment, so a name that carries directories is still written
            // directly into attachPath.
            String fileName = new File(MimeUtility.decodeText(part.getFileName())).getName();
            saveFile(fileName, part.getInputStream());
            return fileName;
        }
        String first = null;
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                // Every attachment in the tree is saved, but only the first non-null name is kept
                // for the return value.
                String saved = saveAttachment(multipart.getBodyPart(i));
                if (first == null) first = saved;
            }
        }
        return first;
    }

    /** 带文件名的部分算作附件 */
    private static boolean isAttachment(Part part) throws MessagingException {
        return part.getFileName() != null;
    }

    private void saveFile(String fileName, InputStream in) throws IOException {
        File dir = new File(attachPath);
        // The result of mkdirs is ignored; a directory that cannot be created shows up as a
        // failure when the FileOutputStream is opened.
        dir.mkdirs();
        // An existing file with the same name is truncated and overwritten.
        OutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
