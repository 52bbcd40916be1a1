/*
 * Collects a feedback text and mails it on a background thread, then either closes the screen or
 * lets the user try again. onCreate stores the source page once. onSendClick checks the text,
 * builds the MailConfig with buildMail on the UI thread, and disables the send button so a second
 * tap cannot start another mail. It then hands the config to MailSender2.sendMail. The result
 * comes back through runOnUiThread, because the toast, finish and the button must be handled on
 * the UI thread.
 */
package com.pp.app.financingbook.BO;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.Util.mail.MailConfig;
import com.pp.app.financingbook.Util.mail.MailSender2;

/**
 * 意见反馈：用户写下意见，作为邮件发到反馈邮箱，邮件中带上来源页面（extra "requestPage"）和用户 guid。
 * SMTP 服务器由系统属性 financingbook.mail.smtp.host / financingbook.mail.smtp.port 指定，
 * 默认 smtp.qq.com:25；登录账号由 financingbook.mail.smtp.user / financingbook.mail.smtp.password 指定，
 * 默认为内置的发件账号。
 */
public class BO_FeedBack extends AppCompatActivity {
    private static final String FEEDBACK_ADDRESS = "feedback@mail.example";
    private static final String SENDER_ADDRESS = "sender@mail.example";
    private static final String SENDER_PASSWORD = "MAIL_PASSWORD";

    private EditText txtFeedback;
    private TextView btnSend;
    private String requestPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bo_feedback);
        txtFeedback = (EditText) findViewById(R.id.txt_feedback);
        btnSend = (TextView) findViewById(R.id.btn_send);
        requestPage = getIntent().getStringExtra("requestPage");
        if (requestPage == null) {
            // An empty value rather than null keeps "null" out of the subject and the body.
            requestPage = "";
        }
    }

    public void onBackClick(View v) {
        finish();
    }

    public void onSendClick(View v) {
        String text = txtFeedback.getText().toString().trim();
        // The check runs after trimming, so text of only spaces counts as empty.
        if (text.length() == 0) {
            Toast.makeText(this, "请先填写反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        final MailConfig config = buildMail(text);
        btnSend.setEnabled(false);
        // 发信要等网络，不能在主线程
        Thread thread = new Thread() {
            @Override
            public void run() {
                final boolean sent = MailSender2.sendMail(config);
                // A sent mail closes the screen. A failed one re-enables the button, and the typed
                // text stays in place so it can be sent again.
                BO_FeedBack.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sent) {
                            Toast.makeText(BO_FeedBack.this, "反馈已发送，谢谢！", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(BO_FeedBack.this, "反馈发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            btnSend.setEnabled(true);
                        }
                    }
                });
            }
        };
        thread.start();
    }

    private MailConfig buildMail(String text) {
        // With no signed-in user, the mail carries an empty user field instead of failing.
        String guid = GG_FinancingAPP.userInfo == null ? "" : GG_FinancingAPP.userInfo.guid;
        MailConfig config = new MailConfig();
        // The properties are read each time a mail is built, so a value set while the app runs
        // applies to the next send.
        config.setMailServerHost(System.getProperty("financingbook.mail.smtp.host", "smtp.qq.com"));
        config.setMailServerPort(System.getProperty("financingbook.mail.smtp.port", "25"));
        config.setValidate(true);
        config.setUserName(System.getProperty("financingbook.mail.smtp.user", SENDER_ADDRESS));
        config.setPassword(System.getProperty("financingbook.mail.smtp.password", SENDER_PASSWORD));
        config.setFromAddress(SENDER_ADDRESS);
        config.setToAddress(FEEDBACK_ADDRESS);
        config.setSubject("意见反馈 " + requestPage);
        // The page and the guid follow the text after a blank line, so the reader can tell where
        // the feedback came from and who sent it.
        config.setContent(text + "\n\n页面: " + requestPage + "\n用户: " + guid);
        return config;
    }
}
