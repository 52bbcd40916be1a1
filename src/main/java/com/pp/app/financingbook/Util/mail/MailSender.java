/*
 * Logs in to a POP3 mailbox, opens the inbox read-only and turns each message into a Row through
 * toRow, which uses MailMessageReader for the subject, id, body and attachments. Host, port, user
 * and password come from system properties with built-in defaults, so setting those properties
 * before the call redirects it to another server. A message that fails to convert is logged and
 * skipped. A failure to connect or to list the inbox empties the whole result.
 */
package com.pp.app.financingbook.Util.mail;

import android.os.Environment;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.entity.Row;

import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

/**
 * 读取通知邮箱（POP3），每封邮件生成一个 Row，供 MainEnterActivity.showNotice 显示。
 *
 * 服务器由系统属性指定，默认是代码原来用的服务器：
 *   financingbook.mail.pop3.host（默认 pop3.163.com）、financingbook.mail.pop3.port（默认 110）。
 * 邮箱账号由 financingbook.mail.pop3.user / financingbook.mail.pop3.password 指定，默认为 mailuser。
 *
 * 邮件 → Row 的对应关系（通知由管理员发到通知邮箱）：
 *   label    主题的第一个词：ImgNotice / TextNotice（系统通知）或 TextReply（给某个用户的回复）；
 *            其他主题的邮件 showNotice 不显示。
 *   value    主题第一个词之后的部分（去掉首尾空白，没有则为 ""）：TextReply 时填用户的 guid，
 *            可以写多个；showNotice 只给 guid 出现在其中的用户显示。
 *   text     Message-ID（没有时为 主题|发送日期）：通知的标识，showNotice 存入设置 1002 / 1004，
 *            用来区分新通知和已显示过的通知。
 *   category 正文文字（纯文本，没有则为 HTML 正文），去掉 "Link:" 行，去掉首尾空白；为空时为 null。
 *   note     正文中以 "Link:"（不分大小写）开头的第一行后面的链接；没有时为 null。
 *   extra    第一个附件的文件名（如图片），附件存到 外部存储/FinanceBook/Attach/；没有附件时为 null。
 * 列表按邮箱中的顺序（先到的在前），showNotice 取每类的最后一封。
 */
public class MailSender {
    private static final String USER = "mailuser";
    private static final String PASSWORD = "POP3_PASSWORD";
    /**
     * Used as both the connect timeout and the read timeout of the POP3 session, 15 seconds each.
     */
    private static final String TIMEOUT_MS = "15000";

    /** 读不到邮箱（连不上、认证失败等）时返回空列表 */
    public static ArrayList<Row> fetchNotices() {
        ArrayList<Row> rows = new ArrayList<Row>();
        String host = System.getProperty("financingbook.mail.pop3.host", "pop3.163.com");
        String port = System.getProperty("financingbook.mail.pop3.port", "110");
        // The attachment directory sits under the external storage root; this path is built even
        // when no message has attachments.
        String attachPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FinanceBook/Attach";

        Properties props = new Properties();
        props.put("mail.pop3.connectiontimeout", TIMEOUT_MS);
        props.put("mail.pop3.timeout", TIMEOUT_MS);
        // 指明 android-mail 自带的 POP3 实现：类路径上若有别的邮件库（如测试用的 jakarta.mail），
        // 它的 META-INF/javamail.providers 会先把 pop3 登记成自己的类，javax.mail 就用不了
        props.put("mail.pop3.class", "com.sun.mail.pop3.POP3Store");
        Store store = null;
        Folder folder = null;
        try {
            Session session = Session.getInstance(props);
            store = session.getStore("pop3");
            // A non-numeric port property makes Integer.parseInt throw, which ends in the outer
            // catch and returns an empty list.
            store.connect(host, Integer.parseInt(port), System.getProperty("financingbook.mail.pop3.user", USER),
                    System.getProperty("financingbook.mail.pop3.password", PASSWORD));
            folder = store.getFolder("INBOX");
            // READ_ONLY leaves the mailbox as it is; reading notices deletes or flags nothing.
            folder.open(Folder.READ_ONLY);
            for (Message message : folder.getMessages()) {
                try {
                    // The cast expects the store to hand out MimeMessage objects; a
                    // ClassCastException is caught like any other per-message error.
                    rows.add(toRow((MimeMessage) message, attachPath));
                } catch (Exception e) {
                    GG_FinancingAPP.logDebug("fetchNotices", "skip message: " + e);
                }
            }
        } catch (Exception e) {
            GG_FinancingAPP.logDebug("fetchNotices", "cannot read " + host + ":" + port + ": " + e);
            // Rows built before the failure are discarded, so callers get either every readable
            // message or none.
            rows.clear();
        } finally {
            try {
                // close(false) does not expunge. Errors while closing are swallowed, so the rows
                // collected so far are still returned.
                if (folder != null && folder.isOpen()) folder.close(false);
                if (store != null) store.close();
            } catch (Exception e) {
                // 关闭失败不影响已读到的内容
            }
        }
        return rows;
    }

    private static Row toRow(MimeMessage message, String attachPath) throws Exception {
        MailMessageReader reader = new MailMessageReader(message);
        String subject = reader.getSubject().trim();
        // The trimmed subject is split on runs of whitespace with a limit of 2. "TextReply  g1 g2"
        // gives label "TextReply" and value "g1 g2". An empty subject gives a single empty word,
        // so label and value are both empty.
        String[] words = subject.split("\\s+", 2);

        Row row = new Row();
        row.setLabel(words[0]);
        row.setValue(words.length > 1 ? words[1] : "");
        String id = reader.getMessageId();
        // Without a Message-ID the id becomes subject|date in the reader's default
        // minute-precision format, so two id-less mails with the same subject sent in the same
        // minute get the same text.
        row.setText(id != null ? id : subject + "|" + reader.getSentDate());

        // The message is itself the root Part, so the whole tree is read into the reader's
        // buffers.
        reader.getMailContent(message);
        StringBuilder text = new StringBuilder();
        String link = null;
        for (String line : reader.getBodyText().split("\r?\n")) {
            // link also marks whether a Link: line has been seen. Once the first Link: line is
            // consumed, later Link: lines stay in the body text. This holds even for an empty
            // first one, which sets note to null but leaves link as "". Example: "  link:  x " is
            // trimmed, substring(5) gives "  x", and trim leaves "x".
            if (link == null && line.trim().toLowerCase().startsWith("link:")) {
                link = line.trim().substring(5).trim();
                row.setNote(link.length() == 0 ? null : link);
            } else {
                // split drops trailing empty strings and every kept line gets its newline back, so
                // the trim below removes only outer blank lines.
                text.append(line).append("\n");
            }
        }
        String category = text.toString().trim();
        row.setCategory(category.length() == 0 ? null : category);

        // The attach path is set only when an attachment exists; then every attachment is saved
        // and the first file name becomes extra.
        if (reader.isContainAttach(message)) {
            reader.setAttachPath(attachPath);
            row.setExtra(reader.saveAttachment(message));
        }
        return row;
    }
}
