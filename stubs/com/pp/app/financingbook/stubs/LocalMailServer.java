/*
 * LocalMailServer: a stand-in for the outside mail hosts the app talks to (pop3.163.com for the
 * notice mailbox, smtp.qq.com for feedback), for local runs and tests. It is not part of the app.
 * It starts GreenMail SMTP and POP3 on 127.0.0.1 (ports settable) with the notice mailbox
 * (POP3 login "mailuser", the box MailSender.fetchNotices reads), the feedback mailbox
 * (feedback@mail.example, where BO_FeedBack sends) and the SMTP account BO_FeedBack logs in with.
 *
 * Start by hand (SMTP and POP3 ports are optional, default 3025 3110; run exec:java on its own,
 * since -Dexec.args would also reach the build's exec step):
 *   mvn -q -B -o test-compile
 *   mvn -q -B -o exec:java -Dexec.classpathScope=test \
 *       -Dexec.mainClass=com.pp.app.financingbook.stubs.LocalMailServer -Dexec.args="3025 3110"
 * then start the app with the -D settings it prints; Ctrl+C stops it.
 */
package com.pp.app.financingbook.stubs;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * Runs local GreenMail SMTP and POP3 servers on the loopback address with a notice account, a
 * feedback account and a sender account, so the app's mail code can run without outside hosts. A
 * test calls start, then pointAppHere to set the app's host and port system properties, seeds the
 * notice box with deliverNotice and reads what the app sent with feedbackMails. Last it calls
 * stop, which shuts the servers and restores the properties pointAppHere first replaced. main does
 * the same by hand and stops through a shutdown hook.
 */
public class LocalMailServer {
    public static final String NOTICE_ADDRESS = "mailuser@mail.example";
    public static final String FEEDBACK_ADDRESS = "feedback@mail.example";
    private static final String HOST = "127.0.0.1";

    private final GreenMail greenMail;
    private final int smtpPort;
    private final int pop3Port;
    /** The settings pointAppHere replaced, put back by stop (null: it was unset). */
    private final Properties replacedSettings = new Properties();

    public LocalMailServer(int smtpPort, int pop3Port) {
        this.smtpPort = smtpPort;
        this.pop3Port = pop3Port;
        greenMail = new GreenMail(new ServerSetup[]{
                new ServerSetup(smtpPort, HOST, ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(pop3Port, HOST, ServerSetup.PROTOCOL_POP3)});
        greenMail.withConfiguration(GreenMailConfiguration.aConfig()
                .withUser(NOTICE_ADDRESS, "mailuser", "POP3_PASSWORD")
                .withUser(FEEDBACK_ADDRESS, "feedback", "feedback")
                .withUser("sender@mail.example", "sender@mail.example", "MAIL_PASSWORD"));
    }

    public LocalMailServer start() {
        greenMail.start();
        return this;
    }

    /** Stops the server and gives back the settings pointAppHere replaced. */
    public void stop() {
        greenMail.stop();
        for (String name : replacedSettings.stringPropertyNames()) {
            String old = replacedSettings.getProperty(name);
            if (old.isEmpty()) System.clearProperty(name); else System.setProperty(name, old);
        }
        replacedSettings.clear();
    }

    /** The system properties that point the app (MailSender, BO_FeedBack) at this server. */
    public String[] appSettings() {
        return new String[]{
                "financingbook.mail.pop3.host=" + HOST, "financingbook.mail.pop3.port=" + pop3Port,
                "financingbook.mail.smtp.host=" + HOST, "financingbook.mail.smtp.port=" + smtpPort};
    }

    /** Sets appSettings() in this JVM, as a test needs; stop() puts the earlier values back. */
    public void pointAppHere() {
        for (String setting : appSettings()) {
            String[] kv = setting.split("=", 2);
            String old = System.setProperty(kv[0], kv[1]);
            if (!replacedSettings.containsKey(kv[0])) replacedSettings.setProperty(kv[0], old == null ? "" : old);
        }
    }

    /** Puts a message into the notice mailbox and returns its Message-ID; attachName may be null. */
    public String deliverNotice(String subject, String body, String attachName, byte[] attachData) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom("admin@mail.example");
        message.setRecipients(MimeMessage.RecipientType.TO, NOTICE_ADDRESS);
        message.setSubject(subject, "UTF-8");
        if (attachName == null) {
            message.setText(body, "UTF-8");
        } else {
            MimeBodyPart text = new MimeBodyPart();
            text.setText(body, "UTF-8");
            MimeBodyPart file = new MimeBodyPart();
            file.setContent(attachData, "application/octet-stream");
            file.setFileName(attachName);
            message.setContent(new MimeMultipart(text, file));
        }
        message.saveChanges(); // gives it a Message-ID
        greenMail.getUserManager().getUserByEmail(NOTICE_ADDRESS).deliver(message);
        return message.getMessageID();
    }

    /** Subject, a newline, then the text parts of each message in the feedback mailbox. */
    public List<String> feedbackMails() throws Exception {
        List<String> mails = new ArrayList<String>();
        for (Object m : greenMail.findReceivedMessages(u -> FEEDBACK_ADDRESS.equals(u.getEmail()), m -> true).toArray()) {
            mails.add(((MimeMessage) m).getSubject() + "\n" + text((MimeMessage) m));
        }
        return mails;
    }

    private static String text(Part part) throws Exception {
        if (part.isMimeType("text/plain")) {
            return part.getContent().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                sb.append(text(multipart.getBodyPart(i)));
            }
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        int smtp = args.length > 0 ? Integer.parseInt(args[0]) : 3025;
        int pop3 = args.length > 1 ? Integer.parseInt(args[1]) : 3110;
        final LocalMailServer server = new LocalMailServer(smtp, pop3).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
        System.out.println("Local mail server: SMTP " + HOST + ":" + smtp + ", POP3 " + HOST + ":" + pop3);
        System.out.println("Notice mailbox " + NOTICE_ADDRESS + " (POP3 login mailuser), feedback mailbox " + FEEDBACK_ADDRESS);
        System.out.println("Point the app here with:");
        StringBuilder flags = new StringBuilder();
        for (String setting : server.appSettings()) {
            flags.append(" -D").append(setting);
        }
        System.out.println(flags.toString().trim());
        System.out.println("Ctrl+C stops it.");
        // A thread joining itself never returns, so the JVM stays up until Ctrl+C runs the
        // shutdown hook.
        Thread.currentThread().join();
    }
}
