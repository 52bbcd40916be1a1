/*
 * Runs the home screen of an investment ledger. It shows totals for four financing types, a risk
 * pie chart and two capital/interest column charts, and it displays notices in an embedded web
 * view. onCreate binds views and raises needsNoticeRefresh. Each onResume starts a worker thread
 * that fetches notices once per activity instance, then posts the three refresh methods through
 * the static handler after 500 ms. Notices are checked against stored settings 1002–1004, written
 * to a local HTML file and loaded from that file. The pie listener and nineClick share one tap
 * counter that unlocks hidden actions after nine quick taps.
 */
package com.pp.app.financingbook.BO;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.Rpt.Rpt_ProjectList;
import com.pp.app.financingbook.Rpt.Rpt_Sum;
import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.Util.FileUtil;
import com.pp.app.financingbook.Util.mail.MailConfig;
import com.pp.app.financingbook.Util.mail.MailMessageReader;
import com.pp.app.financingbook.Util.mail.MailSender;
import com.pp.app.financingbook.Util.mail.MailSender2;
import com.pp.app.financingbook.dao.DatabaseHelper;
import com.pp.app.financingbook.dao.ProjectDao;
import com.pp.app.financingbook.dao.ReportDao;
import com.pp.app.financingbook.dao.SysInfoDao;
import com.pp.app.financingbook.entity.EnumItem;
import com.pp.app.financingbook.entity.Row;
import com.pp.app.financingbook.sync.CapitalReport;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

public class MainEnterActivity extends Activity {

    /**
     * Title text; the bottom navigation listener replaces it with the selected tab's title.
     */
    private TextView m_message;
    /**
     * Home content; hidden when the dashboard tab is chosen and shown again for the home tab.
     */
    private ScrollView home_ScrollView;
    private ScrollView dashboard_ScrollView;
    private ImageView btnBack;
    private ImageView btnFeedBack;
    private Button action_button;
    /**
     * Container around the notice web view. A notice page makes it visible once loaded, and
     * onCloseNoticeClick hides it again.
     */
    private RelativeLayout m_devnotice;
    /**
     * Written by the fetch thread in getNotice and read by showNotice on the UI thread. The
     * runOnUiThread hand-off makes the read happen after the write.
     */
    ArrayList<Row> notices;

    /**
     * Static, so one handler is shared by every instance. It takes the looper of the thread that
     * loads this class, and the delayed view refreshes in onResume run there.
     */
    private static Handler handler = new Handler();
    /**
     * Set only when a notice page has been written and loaded. onResume treats a non-null value as
     * a page to resume and reload.
     */
    private WebView m_webview;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        // Returning true marks the item as selected, and false for an unknown id leaves the
        // selection as it was. The notifications case changes only the title and leaves
        // home_ScrollView as it was.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    m_message.setText(R.string.title_home);
                    home_ScrollView.setVisibility(View.VISIBLE);
                    return true;
                case R.id.navigation_dashboard:
                    m_message.setText(R.string.title_dashboard);
                    home_ScrollView.setVisibility(View.GONE);
                    return true;
                case R.id.navigation_notifications:
                    m_message.setText(R.string.title_notifications);
                    return true;
            }
            return false;
        }

    };

    /**
     * Fills a MailConfig with server, port, authentication, sender, recipient, subject, body and
     * one attachment, then hands it to MailSender2. The result is whatever MailSender2.sendMail
     * reports.
     */
    private boolean sendFeedbackMail() {
        //发送邮件
        MailConfig config = new MailConfig();
        config.setMailServerHost("smtp.qq.com");  //服务器
        config.setMailServerPort("25");             //端口
        config.setValidate(true);         //是否需要认证
        // User name and password come from JVM system properties when those are set; otherwise the
        // literal fallbacks passed here are used.
        config.setUserName(System.getProperty("financingbook.mail.smtp.user", "sender@mail.example"));           //用户名
        config.setPassword(System.getProperty("financingbook.mail.smtp.password", "MAIL_PASSWORD"));           //密码
        config.setFromAddress("sender@mail.example");           //发件人
        config.setToAddress("recipient@mail.example");          //收件人
        config.setSubject("邮件3：带附件");   //主题
        config.setContent("按同学记录的总结纪要，我们进行了结合流程、执行等的细化梳理和分析，请各位参考");               //内容
        // The attachment is the ledger database file in the FinanceBook folder on external
        // storage, the same folder that holds the generated HTML pages.
        String strAttach = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FinanceBook/FinanceBook.db";
        config.setAttachFileNames(new String[]{strAttach});  //附件
        return MailSender2.sendMail(config);
    }

    private void showHtmlPage() {

        WebView webView = (WebView)findViewById(R.id.webview);

        // 默认显示
        webView.setVisibility(View.VISIBLE);

        String strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FinanceBook/";
        String strFile = "file://" +  strPath + "Noname1.html";
        String html = "<html>\n" + "<body bgcolor=" + "#C0C0C0" + " leftmargin=0 topmargin=0>" + "\n";
        html += "<a arget=" + "\"_blank\"" + " href=" + "http://www.w3school.com.cn" + ">" + "\n";
        html += "<img src=" + "Attach\\bbb.jpg " + " height=100% width=100% alt=" + "\"zz\"" + " />" + "\n" + "</a>" + "\n" + "</body>" + "\n" + "</html>";

        // The page is only loaded if the write succeeded. The web view was already made visible
        // above, so after a failed write it stays visible with its earlier content.
        if(FileUtil.writeFile(html, strPath, "Noname1.html"))
        {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setLoadWithOverviewMode(true);

            webView.loadUrl(strFile);
        }
    }

    /**
     * Logs on over POP3, opens INBOX read-only and, for each message, prints its headers and body
     * through MailMessageReader. It then saves the message's attachments under FinanceBook/Attach.
     */
    private void receiveMail() {
        String host = "smtp.163.com";
        final String from = System.getProperty("financingbook.mail.pop3.user", "mailuser");
        final String passWord = System.getProperty("financingbook.mail.pop3.password", "POP3_PASSWORD");

        // Get system properties
        Properties properties = System.getProperties();

        // Setup mail server
        properties.put("mail.smtp.host", host);

        // Get the default Session object.
        try{
            // System.getProperties returns the live process-wide properties object, so these puts
            // also change what every later reader of system properties sees.
            properties.put("mail.smtp.auth", "true");
            //use the default session and not create a new session
            Session mailsession = Session.getDefaultInstance(properties, null);
            //use the POP3 protocol
            Store store = mailsession.getStore(new URLName("pop3", "pop3.163.com",110,null,from,passWord));
            //connect to the mailbox
            store.connect();
            //get the inbox folder object
            Folder folder = store.getFolder("INBOX");
            //open the folder in READ/ONLY mode
            folder.open(Folder.READ_ONLY);

            //get messages from the folder
            Message[] message = folder.getMessages();
            //iterate through the array of messages and display the message on the console
            System.out.println("Messages's length: " + message.length);
            for (int x = 0; x < message.length; x++) {
                // A message's folder may report closed at this point; it is reopened read-only so
                // the message content can still be read.
                if (!message[x].getFolder().isOpen()) {
                    message[x].getFolder().open(Folder.READ_ONLY);
                }

                System.out.println("======================");

                MailMessageReader reader = new MailMessageReader((MimeMessage)message[x]);

                // 主题
                String subject = reader.getSubject();
                reader.isContainAttach(message[x]);
                System.out.println("Message " + x + " subject: " + subject);
                System.out.println("Message " + x + " sentdate: "+ reader.getSentDate());
                System.out.println("Message " + x + " replysign: "
                        + reader.getReplySign());
                System.out.println("Message " + x + " hasRead: "
                        + reader.hasRead());
                System.out.println("Message " + x + "  containAttachment: "
                        + reader.isContainAttach(message[x]));
                System.out.println("Message " + x + " form: " + reader.getFrom());
                String address = reader.getMailAddress("to");
                System.out.println("Message " + x + " to: " + address);

                address = reader.getMailAddress("cc");
                System.out.println("Message " + x + " cc: " + address);

                address = reader.getMailAddress("bcc");
                System.out.println("Message " + x + " bcc: " + address);

                // Changing the reader's date pattern and printing the sent date again shows the
                // same date in both formats.
                reader.setDateFormat("yy年MM月dd日 HH:mm");
                System.out.println("Message " + x + " sentdate: "+ reader.getSentDate());

                System.out.println("Message " + x + " Message-ID: " + reader.getMessageId());

                // 获取邮件正文内容
                reader.getMailContent(message[x]);
                // getMailContent is called on the message before the body text is printed.
                System.out.println("Message " + x + " bodycontent: \r\n" + reader.getBodyText());

                // The attachment folder is the Attach directory that the generated pages point
                // their relative image paths into.
                String strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FinanceBook/Attach";
                reader.setAttachPath(strPath);
                reader.saveAttachment(message[x]);
            }
            }catch(Exception e){
                // Any exception ends the whole loop. Messages handled before the failure stay
                // printed and saved, later ones are skipped, and the error is only printed, not
                // rethrown.
                System.out.println(e.toString());
        }

        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only binds views here; data and charts are filled in onResume, so they are refreshed
        // every time the screen comes back.
        setContentView(R.layout.activity_main_enter);
        m_message = (TextView) findViewById(R.id.message);
        home_ScrollView = (ScrollView) findViewById(R.id.portal_scrollview_home);
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // The navigation bar is hidden, so its listener only acts if something shows the bar
        // again.
        navigation.setVisibility(View.GONE);

        // The notice pages and mail attachments live on external storage, hence the storage
        // permission request.
        DatabaseHelper.requestStoragePermission(this);

        btnBack = (ImageView)findViewById(R.id.btn_back);
        btnFeedBack = (ImageView)findViewById(R.id.btn_feedback);
        btnBack.setImageResource(R.mipmap.about);
        btnBack.setBackground(null);

        m_devnotice = (RelativeLayout) findViewById(R.id.dev_web_notice);

        // Makes the first onResume fetch notices. Nothing in the shown code sets it to true again,
        // so notices are fetched once per activity instance.
        needsNoticeRefresh = true;
    }

    /**
     * Called from the worker thread in onResume and starts another thread for the network fetch.
     * showNotice is marshalled back with runOnUiThread because it writes files and touches views.
     */
    public void getNotice()
    {
        GG_FinancingAPP.logDebug("getNotice", "enter getNotice");
        Thread thread = new Thread(){
            @Override
            public void run() {
                notices = MailSender.fetchNotices();
                GG_FinancingAPP.logDebug("getNotice", "has getNotice " + notices.size() + " item");
                //call show notice
                MainEnterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //顺序运行在Activity中
                        showNotice();
                    }
                });
            }
        };
        thread.start();
    }

    //notices
    private void showNotice() {

        //首先判断更新日志是否更新
        boolean bShowSys = false;
        // A null or empty list shows nothing and leaves the stored settings unchanged.
        if(notices != null && notices.size() != 0){
            //取最新日志，比对
            //如果更新日志没有更新，如果更新日志在3天内，也显示
            //如果更新日志更新了，显示并覆盖库内参数值
            //更新本地参数
            Row LastSys = null;
            Row LastUser = null;
            Row row = null;
            // Keeps the last row of each kind and ignores rows with other labels. For example,
            // [TextNotice A, ImgNotice B, TextReply C] gives LastSys = B and LastUser = C.
            for (int i = 0; i < notices.size(); i++)
            {
                row = notices.get(i);
                if(row.getLabel().equals("ImgNotice") || row.getLabel().equals("TextNotice")){
                    LastSys = row;
                    continue;
                }
                if(row.getLabel().equals("TextReply")){
                    LastUser = row;
                    continue;
                }
            }
            GG_FinancingAPP.logDebug("getNotice.ShowNotice", "has enter ShowNotice,get msg type");
            // Setting 1002 holds the text of the last system notice shown and 1003 the date it was
            // stored. New text is shown and both values are overwritten, even if the page fails to
            // load.
            if(LastSys != null){
                //判断是否有更新
                    if(!GG_FinancingAPP.settings.get("1002").equals(LastSys.getText())){//判断是否相同，不相同，显示
                        GG_FinancingAPP.logDebug("ShowNotice", "this is a new sys notice");
                        bShowSys = showSysNotice(LastSys);
                        SysInfoDao.updateSysValue("1002", LastSys.getText());
                        SysInfoDao.updateSysValue("1003", CommonUtils.currentDate());
                    }else if(CommonUtils.daysBetween(GG_FinancingAPP.settings.get("1003"), CommonUtils.currentDate()) <= 3){//判断天数，显示的天数
                        GG_FinancingAPP.logDebug("ShowNotice", "this is not a new sys notice");
                        bShowSys = showSysNotice(LastSys);
                    }
            }
            // A system notice that loaded suppresses the user notice for this fetch. Because
            // notices are fetched once per activity instance, the user notice waits until the
            // activity is created again.
            if(bShowSys){
                //如果更新了，显示后，不再显示其他通知，针对有更新的用户
                return;
            }
            if(LastUser != null){
                //判断是否有针对用户信息
                    if(LastUser.getValue().indexOf(GG_FinancingAPP.userInfo.guid) != -1 && !GG_FinancingAPP.settings.get("1004").equals(LastUser.getText())){//判断信息内是否包含本用户标识
                        GG_FinancingAPP.logDebug("ShowNotice", "this is not a new user notice");
                        showUserNotice(LastUser);
                        SysInfoDao.updateSysValue("1004", LastUser.getText());
                    }
            }
        }
    }
    /**
     * Maps the row as note → link, category → text and extra → attachment file name. It renders
     * them into SysNotice.html and returns true only when the file was written and loading
     * started.
     */
    private boolean showSysNotice(Row row)
    {
        boolean bLodWeb = false;

        String Notice_LINK = row.getNote();
        String Notice_TEXT = row.getCategory();
        String Notice_ATTACH = row.getExtra();

        //链接缺少协议时补上 http://
       if((Notice_LINK !=null) && (Notice_LINK.toLowerCase().trim().indexOf("http://")!=0) && (Notice_LINK.toLowerCase().trim().indexOf("https://")!=0)){
          Notice_LINK =  "http://" + Notice_LINK;
       }
        //邮件中的文字、链接和附件名转义后写入页面，只作文字显示
        if (Notice_TEXT != null) Notice_TEXT = TextUtils.htmlEncode(Notice_TEXT);
        if (Notice_LINK != null) Notice_LINK = TextUtils.htmlEncode(Notice_LINK);
        if (Notice_ATTACH != null) Notice_ATTACH = TextUtils.htmlEncode(Notice_ATTACH);
        String strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FinanceBook/";
        String strFile = "file://" + strPath + "SysNotice.html";
        String html = "<style>.divcss-margin{margin:10px 5px 5px 5px}" + "</style>\n";
        html += "<html>\n" + "<body bgcolor=" + "#FFFFCC"  + " leftmargin=0 topmargin=0>\n";
        //判断是否有LINK链接和文本
        //创建DIV，整齐输出
        if (Notice_TEXT != null)
        {
            html += "<div class=divcss-margin>\n" + Notice_TEXT  + "</div>\n";
        }


        // Four layouts: link and attachment give an image wrapped in the link; link alone gives a
        // text link; attachment alone gives a bare image. With neither, only the text div is
        // written.
        if ((Notice_LINK != null)&&(Notice_ATTACH != null))
        {
            html += "<a arget=_blank href=\"" + Notice_LINK + "\">\n";
            // The image path is relative to the page in the FinanceBook folder, pointing into
            // Attach, where receiveMail saves attachments.
            html += "<img src=\"Attach\\" + Notice_ATTACH + "\"  height=100% width=100% alt=" + "信息发布" + " /></a>" + "\n";
        }
        else if ((Notice_LINK != null)&&(Notice_ATTACH == null))
        {
            html += "<div class=divcss-margin>\n";
            html += "<a arget=_blank href=\"" + Notice_LINK + "\">" + Notice_LINK  + "</a>" +"\n";
            html += "</div>\n";
        }
        else if ((Notice_LINK == null)&&(Notice_ATTACH != null))
        {
            html += "<img src=\"Attach\\" + Notice_ATTACH + "\"  height=100% width=100% alt=" + "信息发布" + " />" + "\n";
        }
        html += "</body>" + "\n" + "</html>";

        if(FileUtil.writeFile(html, strPath, "SysNotice.html"))
        {
            bLodWeb = true;
            GG_FinancingAPP.logDebug("ShowSys", "Attach:" + Notice_ATTACH);
            //加载WEBVIEW
            m_webview = (WebView)findViewById(R.id.webview);
            m_webview.getSettings().setJavaScriptEnabled(true);
            m_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            m_webview.getSettings().setLoadWithOverviewMode(true);

            m_webview.loadUrl(strFile);
            m_devnotice.setVisibility(View.VISIBLE);
            GG_FinancingAPP.logDebug("ShowSys", "Set Show WebView");

        }
        return bLodWeb;
    }
    /**
     * Builds UserNotice.html from the row's category as text and its note as a link. The visible
     * link text is the address itself. It returns true only when the file was written and loading
     * started.
     */
    private boolean showUserNotice(Row row)
    {
        boolean bLodWeb = false;

        String Notice_LINK = row.getValue();
        String Notice_TEXT = row.getCategory();
        String Notice_ATTACH = row.getNote();

        //链接缺少协议时补上 http://
        if((Notice_ATTACH !=null) && (Notice_ATTACH.toLowerCase().trim().indexOf("http://")!=0) && (Notice_ATTACH.toLowerCase().trim().indexOf("https://")!=0)){
            Notice_ATTACH =  "http://" + Notice_ATTACH;
        }
        //邮件中的文字和链接转义后写入页面，只作文字显示
        if (Notice_TEXT != null) Notice_TEXT = TextUtils.htmlEncode(Notice_TEXT);
        if (Notice_ATTACH != null) Notice_ATTACH = TextUtils.htmlEncode(Notice_ATTACH);
        String strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FinanceBook/";
        String strFile = "file://" + strPath + "UserNotice.html";
        String html = "<style>.divcss-margin{margin:10px 5px 5px 5px}" + "</style>\n";
        html += "<html>\n" + "<body bgcolor=" + "#FFFFCC"  + " leftmargin=0 topmargin=0>\n";
        //判断是否有LINK链接和文本
        //创建DIV，整齐输出
        html += "<div class=divcss-margin>\n";
        if (Notice_TEXT != null)
        {
            html += Notice_TEXT  + "\n";
        }


        if ((Notice_ATTACH != null))
        {
            html += "<a arget=_blank href=\"" + Notice_ATTACH + "\">" + Notice_ATTACH  + "</a>" +"\n";
        }

        html += "</div>\n";
        html += "</body>" + "\n" + "</html>\n";

        if(FileUtil.writeFile(html, strPath, "UserNotice.html"))
        {
            bLodWeb = true;
            //加载WEBVIEW
            m_webview = (WebView)findViewById(R.id.webview);
            m_webview.getSettings().setJavaScriptEnabled(true);
            m_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            m_webview.getSettings().setLoadWithOverviewMode(true);

            m_webview.loadUrl(strFile);
            m_devnotice.setVisibility(View.VISIBLE);
        }
        return bLodWeb;
    }

    /**
     * Hides only the container. m_webview keeps its page, so onResume still resumes and reloads
     * it, but the container stays hidden until a new notice loads.
     */
    public void onCloseNoticeClick(View v)
    {
        m_devnotice.setVisibility(View.GONE);
    }

    /**
     * Reads per-type summaries from ProjectDao, keyed by type code 1001, 1002, 1004 and 1005. Each
     * entry holds sum_count, sum_banlancemoney, sum_banlanceinterest and avg_rate. Each present
     * type fills its card; a missing type shows "--" placeholders and the add button instead of
     * the details.
     */
    private void refreshPortalTotals()
    {
        TextView regularCountLabel = (TextView)findViewById(R.id.portal_regular_count);
        TextView regularUnit = (TextView)findViewById(R.id.portal_regular_unit);
        TextView regularCapital = (TextView)findViewById(R.id.portal_regular_capital);
        TextView regularCapitalRate = (TextView)findViewById(R.id.portal_regular_capital_rate);
        TextView regularInterest = (TextView)findViewById(R.id.portal_regular_interest);
        TextView regularRate = (TextView)findViewById(R.id.portal_regular_rate);
        ImageView regularOpenButton = (ImageView)findViewById(R.id.portal_regular_add);
        LinearLayout regularDetailLabel = (LinearLayout)findViewById(R.id.portal_regular_data);
        TextView demandCountLabel = (TextView)findViewById(R.id.portal_demand_count);
        TextView demandUnit = (TextView)findViewById(R.id.portal_demand_unit);
        TextView demandCapital = (TextView)findViewById(R.id.portal_demand_capital);
        TextView demandCapitalRate = (TextView)findViewById(R.id.portal_demand_capital_rate);
        TextView demandInterest = (TextView)findViewById(R.id.portal_demand_interest);
        TextView demandRate = (TextView)findViewById(R.id.portal_demand_rate);
        ImageView demandOpenButton = (ImageView)findViewById(R.id.portal_demand_add);
        LinearLayout demandDetailLabel = (LinearLayout)findViewById(R.id.portal_demand_data);
        TextView stockCountLabel = (TextView)findViewById(R.id.portal_stock_count);
        TextView stockUnit = (TextView)findViewById(R.id.portal_stock_unit);
        TextView stockCapital = (TextView)findViewById(R.id.portal_stock_capital);
        TextView stockCapitalRate = (TextView)findViewById(R.id.portal_stock_capital_rate);
        TextView stockInterest = (TextView)findViewById(R.id.portal_stock_interest);
        TextView stockRate = (TextView)findViewById(R.id.portal_stock_rate);
        ImageView stockOpenButton = (ImageView)findViewById(R.id.portal_stock_add);
        LinearLayout stockDetailLabel = (LinearLayout)findViewById(R.id.portal_stock_data);
        TextView fundCountLabel = (TextView)findViewById(R.id.portal_fund_count);
        TextView fundUnit = (TextView)findViewById(R.id.portal_fund_unit);
        TextView fundCapital = (TextView)findViewById(R.id.portal_fund_capital);
        TextView fundCapitalRate = (TextView)findViewById(R.id.portal_fund_capital_rate);
        TextView fundInterest = (TextView)findViewById(R.id.portal_fund_interest);
        TextView fundRate = (TextView)findViewById(R.id.portal_fund_rate);
        ImageView fundOpenButton = (ImageView)findViewById(R.id.portal_fund_add);
        LinearLayout fundDetailLabel = (LinearLayout)findViewById(R.id.portal_fund_data);

        TextView sumCapital = (TextView)findViewById(R.id.portal_sum_capital);

        ProjectDao prodao = new ProjectDao(this);
        HashMap<String, HashMap<String, Double>> rp = prodao.getSummaryByType(null);

        // Count, interest and rate are scratch values reused for every type. Only the capital
        // values are kept per type because the share percentages below need all four at once.
        Double activeCount  = 0.0;
        Double regularCapitalValue    = 0.0;
        Double regularInterestValue   = 0.0;
        Double regularRateValue       = 0.0;
        Double demandCapitalValue     = 0.0;
        Double fundCapitalValue     = 0.0;
        Double stockCapitalValue     = 0.0;

        Double sumValues    = 0.0;

        // Each present type's capital is added to sumValues; the grand total and the shares are
        // computed from that sum.
        if (rp.containsKey("1001")) {
            activeCount = rp.get("1001").get("sum_count");                        //总数
            regularCapitalValue  = rp.get("1001").get("sum_banlancemoney");       //投资总额
            regularInterestValue = rp.get("1001").get("sum_banlanceinterest");    //总收益
            regularRateValue      = rp.get("1001").get("avg_rate");               //平均收益

            sumValues += regularCapitalValue;

            regularCountLabel.setText(CommonUtils.formatInteger(activeCount));
            regularCapital.setText(CommonUtils.formatMoney(regularCapitalValue, 0));//投资总额
            regularInterest.setText(CommonUtils.formatMoney(regularInterestValue, 0));//预期收益总额
            regularRate.setText(CommonUtils.formatNumber(regularRateValue, 1) + "%");//平均收益率
            // The unit label differs by type: 个 for the regular and demand cards, 支 for fund and
            // stock.
            regularUnit.setText("个");
            regularOpenButton.setVisibility(View.INVISIBLE);
            regularDetailLabel.setVisibility(View.VISIBLE);
        }else{
            regularCountLabel.setText("--");
            regularCapital.setText("--");
            regularInterest.setText("--");
            regularRate.setText("--");
            regularUnit.setText("");
            regularOpenButton.setVisibility(View.VISIBLE);
            regularDetailLabel.setVisibility(View.INVISIBLE);
        }

        if (rp.containsKey("1002")) {
            activeCount = rp.get("1002").get("sum_count");                        //总数
            demandCapitalValue  = rp.get("1002").get("sum_banlancemoney");       //投资总额
            regularInterestValue = rp.get("1002").get("sum_banlanceinterest");    //总收益
            regularRateValue      = rp.get("1002").get("avg_rate");               //平均收益

            sumValues += demandCapitalValue;

            demandCountLabel.setText(CommonUtils.formatInteger(activeCount));
            demandCapital.setText(CommonUtils.formatMoney(demandCapitalValue, 0));//投资总额
            demandInterest.setText(CommonUtils.formatMoney(regularInterestValue, 0));//预期收益总额
            demandRate.setText(CommonUtils.formatNumber(regularRateValue, 1) + "%");//平均收益率
            demandUnit.setText("个");
            demandOpenButton.setVisibility(View.INVISIBLE);
            demandDetailLabel.setVisibility(View.VISIBLE);
        }else{
            demandCountLabel.setText("--");
            demandCapital.setText("--");
            demandInterest.setText("--");
            demandRate.setText("--");
            demandUnit.setText("");
            demandOpenButton.setVisibility(View.VISIBLE);
            demandDetailLabel.setVisibility(View.INVISIBLE);
        }

        if (rp.containsKey("1004")) {
            activeCount = rp.get("1004").get("sum_count");                        //总数
            fundCapitalValue  = rp.get("1004").get("sum_banlancemoney");       //投资总额
            regularInterestValue = rp.get("1004").get("sum_banlanceinterest");    //总收益
            regularRateValue      = rp.get("1004").get("avg_rate");               //平均收益

            sumValues += fundCapitalValue;

            fundCountLabel.setText(CommonUtils.formatInteger(activeCount));
            fundCapital.setText(CommonUtils.formatMoney(fundCapitalValue, 0));//投资总额
            fundInterest.setText(CommonUtils.formatMoney(regularInterestValue, 0));//预期收益总额
            fundRate.setText(CommonUtils.formatNumber(regularRateValue, 1) + "%");//平均收益率
            fundUnit.setText("支");
            fundOpenButton.setVisibility(View.INVISIBLE);
            fundDetailLabel.setVisibility(View.VISIBLE);
        }else{
            fundCountLabel.setText("--");
            fundCapital.setText("--");
            fundInterest.setText("--");
            fundRate.setText("--");
            fundUnit.setText("");
            fundOpenButton.setVisibility(View.VISIBLE);
            fundDetailLabel.setVisibility(View.INVISIBLE);
        }

        if (rp.containsKey("1005")) {
            activeCount = rp.get("1005").get("sum_count");                        //总数
            stockCapitalValue  = rp.get("1005").get("sum_banlancemoney");       //投资总额
            regularInterestValue = rp.get("1005").get("sum_banlanceinterest");    //总收益
            regularRateValue      = rp.get("1005").get("avg_rate");               //平均收益

            sumValues += stockCapitalValue;

            stockCountLabel.setText(CommonUtils.formatInteger(activeCount));
            stockCapital.setText(CommonUtils.formatMoney(stockCapitalValue, 0));//投资总额
            stockInterest.setText(CommonUtils.formatMoney(regularInterestValue, 0));//预期收益总额
            stockRate.setText(CommonUtils.formatNumber(regularRateValue, 1) + "%");//平均收益率
            stockUnit.setText("支");
            stockOpenButton.setVisibility(View.INVISIBLE);
            stockDetailLabel.setVisibility(View.VISIBLE);
        }else{
            stockCountLabel.setText("--");
            stockCapital.setText("--");
            stockInterest.setText("--");
            stockRate.setText("--");
            stockUnit.setText("");
            stockOpenButton.setVisibility(View.VISIBLE);
            stockDetailLabel.setVisibility(View.INVISIBLE);
        }

        // Each share is that type's capital / sumValues × 100, with one decimal. With regular
        // 30000 and demand 10000, the shares are 75.0% and 25.0%, and absent types show "--".
        if (sumValues != 0){
            regularCapitalRate.setText((regularCapitalValue != 0)?CommonUtils.formatNumber(regularCapitalValue / sumValues * 100, 1) + "%":"--");
            demandCapitalRate.setText((demandCapitalValue != 0)?CommonUtils.formatNumber(demandCapitalValue / sumValues * 100, 1) + "%":"--");
            stockCapitalRate.setText((stockCapitalValue != 0)?CommonUtils.formatNumber(stockCapitalValue / sumValues * 100, 1) + "%":"--");
            fundCapitalRate.setText((fundCapitalValue != 0)?CommonUtils.formatNumber(fundCapitalValue / sumValues * 100, 1) + "%":"--");
            sumCapital.setText(CommonUtils.formatMoney(sumValues, 0));
        }else{
            sumCapital.setText("");
        }
    }

    /**
     * Opens the project list on the executing tab, filtered by type. The default branch sends 1005
     * for the stock card and for any other view wired to this handler.
     */
    public void onInvestClick(View v)
    {
        Intent intent = new Intent(MainEnterActivity.this, BO_ProjectMain.class);
        intent.putExtra("TabState", "Executing");

        switch (v.getId()) {
            case R.id.portal_regular:
                intent.putExtra("FinancingType", "1001");
                GG_FinancingAPP.logDao.log("ProjectList", "Query", "financingType=1001");
                break;
            case R.id.portal_demand:
                intent.putExtra("FinancingType", "1002");
                GG_FinancingAPP.logDao.log("ProjectList", "Query", "financingType=1002");
                break;
            case R.id.portal_fund:
                intent.putExtra("FinancingType", "1004");
                GG_FinancingAPP.logDao.log("ProjectList", "Query", "financingType=1004");
                break;
            default:
                intent.putExtra("FinancingType", "1005");
                GG_FinancingAPP.logDao.log("ProjectList", "Query", "financingType=1005");
                break;
        }
        startActivity(intent);
    }

    /**
     * Builds a donut chart of capital per risk level, plus a four-row legend. The chart is filled
     * from ProjectDao.getRiskTypeCapitals, which maps a risk-level key to an Integer amount.
     */
    private void refreshRiskChart() {
        View[] chartSquares = new View[4];
        TextView[] chartLables = new TextView[4];

        chartSquares[0] = (View)findViewById(R.id.risk_chart_square1);
        chartSquares[1] = (View)findViewById(R.id.risk_chart_square2);
        chartSquares[2] = (View)findViewById(R.id.risk_chart_square3);
        chartSquares[3] = (View)findViewById(R.id.risk_chart_square4);

        chartLables[0] = (TextView)findViewById(R.id.risk_chart_value1);
        chartLables[1] = (TextView)findViewById(R.id.risk_chart_value2);
        chartLables[2] = (TextView)findViewById(R.id.risk_chart_value3);
        chartLables[3] = (TextView)findViewById(R.id.risk_chart_value4);

        PieChartView imgRiskPie = (PieChartView)findViewById(R.id.risk_chart);
        RelativeLayout imgRiskPieLayout = (RelativeLayout)findViewById(R.id.img_risk_pie);

        List<SliceValue> values = new ArrayList<SliceValue>();

        ProjectDao prodao = new ProjectDao(this);
        HashMap<String, Integer> rpis = prodao.getRiskTypeCapitals(null);

        // Only the first four risk levels count toward the total, which is the denominator for
        // every percentage below.
        Double totalCapital  = 0.0;
        if (rpis.containsKey(EnumItem.getRiskLevels()[0]))
            totalCapital  += rpis.get(EnumItem.getRiskLevels()[0]);                        //总数
        if (rpis.containsKey(EnumItem.getRiskLevels()[1]))
            totalCapital  += rpis.get(EnumItem.getRiskLevels()[1]);                        //总数
        if (rpis.containsKey(EnumItem.getRiskLevels()[2]))
            totalCapital  += rpis.get(EnumItem.getRiskLevels()[2]);                        //总数
        if (rpis.containsKey(EnumItem.getRiskLevels()[3]))
            totalCapital  += rpis.get(EnumItem.getRiskLevels()[3]);                        //总数

        imgRiskPieLayout.setVisibility(View.INVISIBLE);
        // The empty-data overlay is shown when there is no capital or no entries; the chart itself
        // is still drawn below.
        if (totalCapital == 0 || rpis.size() == 0){
            imgRiskPieLayout.setVisibility(View.VISIBLE);
        }

        // Slices are sorted ascending and then taken in interleaved order. Four entries become
        // indices 0,3,1,2, so small and large slices alternate around the ring.
        List<Map.Entry<String, Integer>> entrys = sortEntriesByValue(rpis);
        int[] entrysLocation = interleaveIndices(entrys.size());

        // With no entries, a single full grey slice with no label keeps the ring from being empty.
        if (entrys.size()==0){
            int color = ContextCompat.getColor(this, R.color.colorPrimary12);
            SliceValue value  = new SliceValue((float)100, color);
            values.add(value.setLabel(""));
        }

        for (int i = 0; i < entrys.size(); i++) {
            String v_TypeName = riskLabel(entrys.get(entrysLocation[i]).getKey());
            Integer vValues = entrys.get(entrysLocation[i]).getValue();
            int vColor = riskColor(entrys.get(entrysLocation[i]).getKey());
            // The percentage here only decides labelling: slices under 5% get an empty label.
            // Integer divided by Double is double division, so 40 of 1000 gives 4.0 and hides the
            // label.
            String vPercent = (totalCapital == 0) ? "100.0" : CommonUtils.formatNumber(vValues / totalCapital * 100, 1);

            SliceValue value  = new SliceValue(vValues, vColor);

            values.add(value.setLabel((Double.valueOf(vPercent)< 5)?"":v_TypeName));
        }

        //初始化标签
        for (int i=0;i<chartSquares.length;i++) {
            int color = ContextCompat.getColor(this, R.color.colorPrimary12);
            chartSquares[i].setBackgroundColor(color);
            chartLables[i].setBackgroundColor(color);
            chartLables[i].setText("");
        }
        int iLabelCounts = 0;
        // Legend rows follow risk-level order, not slice order, and are packed from the top. If
        // only levels 0 and 2 exist, rows 0 and 1 are used.
        for (int i = 0;i< EnumItem.getRiskLevels().length; i++) {
            if (rpis.containsKey(EnumItem.getRiskLevels()[i])) {
                String riskLevel = EnumItem.getRiskLevels()[i];
                String TypeName = riskLabel(riskLevel);
                int color = riskColor(riskLevel);
                Integer vValues = rpis.get(riskLevel);
                String vPercent = (totalCapital == 0) ? "100.0" : CommonUtils.formatNumber(vValues / totalCapital * 100, 1);

                chartSquares[iLabelCounts].setBackgroundColor(color);
                chartLables[iLabelCounts].setBackgroundColor(Color.WHITE);
                // The amount uses the default locale's integer grouping. 12000 out of a total of
                // 48000 shows as "12,000（25.0%）" after the level name.
                chartLables[iLabelCounts].setText(TypeName + " " + NumberFormat.getIntegerInstance(Locale.getDefault()).format(vValues) + "（" + vPercent + "%）");
                iLabelCounts += 1;
            }
        }

        PieChartData data = new PieChartData();
        data.setHasLabels(true);
        data.setValueLabelTextSize(10);
        data.setHasLabelsOnlyForSelected(false);
        data.setHasLabelsOutside(false);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelsTextColor(Color.BLACK);
        data.setHasCenterCircle(true);
        data.setSlicesSpacing(2);

        data.setValues(values);
        data.setCenterCircleColor(Color.WHITE);
        // The white centre circle at 0.3 of the radius turns the pie into a ring.
        data.setCenterCircleScale((float)0.3);
        imgRiskPie.setPieChartData(data);
        imgRiskPie.setValueSelectionEnabled(false);
        imgRiskPie.setAlpha((float)0.9);
        imgRiskPie.setCircleFillRatio(1);
        imgRiskPie.setOnValueTouchListener(new PieChartOnValueSelectListener() {
            // Uses the counters shared with nineClick. A tap counts if it comes within 5 s of the
            // previous counted tap. After a longer gap the count restarts at 1 and the time is
            // cleared, so the next tap makes 2. On the ninth, the project list opens filtered by
            // the tapped slice's risk level, which is recovered from its colour.
            @Override
            public void onValueSelected(int arg0, SliceValue arg1) {
                // 5秒内连续点击9次，打开该风险等级的项目列表
                long l_now= SystemClock.uptimeMillis();

                if ((l_now - lastTapTime) > tapWindowMillis && lastTapTime != 0){
                    tapCount = 1;
                    lastTapTime = 0;
                }
                else {
                    lastTapTime = l_now;
                    tapCount += 1;

                    if (tapCount == maxTapCount) {
                        tapCount = 0;
                        lastTapTime = 0;

                        int v_RiskColor = arg1.getColor();
                        Intent newintent = new Intent(getApplicationContext(), Rpt_ProjectList.class);
                        newintent.putExtra("risktype", riskKeyForColor(v_RiskColor));
                        startActivity(newintent);
                    }
                }
            }
            @Override
            public void onValueDeselected() {
            }
        });

    }

    /**
     * Shared by the pie listener and nineClick. Taps on either add to one count, so mixed taps on
     * both can reach nine together.
     */
    private final int maxTapCount = 9;
    private final int tapWindowMillis = 5000;

    private long lastTapTime = 0;
    private int tapCount = 0;

    /**
     * Sorts the entries ascending by value using the difference of the two Integers.
     * Collections.sort is stable, so equal values keep HashMap iteration order.
     */
    private List<Map.Entry<String, Integer>> sortEntriesByValue(HashMap<String,Integer> oldmap){
        List<Map.Entry<String,Integer>> list = new ArrayList<Map.Entry<String, Integer>>(oldmap.entrySet());

        //通过比较器实现比较排序，按数量升序
        Collections.sort(list,new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> mapping1, Map.Entry<String, Integer> mapping2) {
                return mapping1.getValue() - mapping2.getValue();
            }
        });

        return list;
    }
    /**
     * Risk levels 0, 1 and 2 map to high, medium and low labels. Level 3 and any unknown key get
     * the "other" label.
     */
    private String riskLabel(String riskKey)
    {
        String v_riskLabel = "";
        if (EnumItem.getRiskLevels()[0].equals(riskKey)) {
            v_riskLabel = "高风险";
        }else if (EnumItem.getRiskLevels()[1].equals(riskKey)) {
            v_riskLabel = "中风险";
        }
        else if (EnumItem.getRiskLevels()[2].equals(riskKey)) {
            v_riskLabel = "低风险";
        }else{
            v_riskLabel = "其他";
        }
        return v_riskLabel;
    }
    /**
     * Same level mapping as riskLabel. Level 3 and unknown keys share #CCCCFF. Any colour change
     * must be mirrored in riskKeyForColor.
     */
    private int riskColor(String riskKey)
    {
        int valColor =  Color.parseColor("#CCCCFF");
        if (EnumItem.getRiskLevels()[0].equals(riskKey)) {
            valColor = Color.parseColor("#FF0000");
        }else if (EnumItem.getRiskLevels()[1].equals(riskKey)) {
            valColor = Color.parseColor("#F1DA3D");
        }else if (EnumItem.getRiskLevels()[2].equals(riskKey)) {
            valColor = Color.parseColor("#87EA39");
        }else{
            valColor =  Color.parseColor("#CCCCFF");
        }
        return valColor;
    }
    /**
     * Reverses riskColor. Any colour that is not one of the three named ones, including #CCCCFF
     * and the grey placeholder, maps to level 3.
     */
    private String riskKeyForColor(int riskColor)
    {
        String valKey =  "";
        if (Color.parseColor("#FF0000") == riskColor) {
            valKey = EnumItem.getRiskLevels()[0];
        }else if (Color.parseColor("#F1DA3D") == riskColor) {
            valKey = EnumItem.getRiskLevels()[1];
        }else if (Color.parseColor("#87EA39") == riskColor) {
            valKey = EnumItem.getRiskLevels()[2];
        }else{
            valKey = EnumItem.getRiskLevels()[3];
        }
        return valKey;
    }

    // 首尾交替排列下标，使大小扇区相间
    private int[] interleaveIndices(int size) {
        int[] arrIndex = new int[size];
        int c = 0;
        int i = 0;
        while(i < size){
            arrIndex[i] = c;
            if (i + 1 < size)
                arrIndex[i + 1] = size - c - 1;
            c++;
            i = i + 2;
        }
        return arrIndex;
    }

    /**
     * Draws capital and interest columns per period for "year", "quarter" or "month". The data
     * comes from ReportDao.getCapitalSummary: rows with t1, t2, banlancecapital, interest and
     * floatinterest. No data shows the placeholder overlays instead of the charts.
     */
    private void loadCapitalTrend(String v_type)
    {
        List<Column> fiveBarsY = new ArrayList<Column>();
        List<Column> fiveBarsY1 = new ArrayList<Column>();
        List<AxisValue> axisValuesC2 = new ArrayList<AxisValue>();

        ReportDao rpdao = new ReportDao(this);
        if (v_type.equals("quarter")){
        }

        final ArrayList<HashMap<String, Integer>> rp_data = rpdao.getCapitalSummary(v_type);

        //默认显示
        RelativeLayout imgTrendLayout = (RelativeLayout)findViewById(R.id.img_capital_trend);
        RelativeLayout imgTrendLayout1 = (RelativeLayout)findViewById(R.id.img_interest_trend);
        imgTrendLayout.setVisibility(View.INVISIBLE);
        imgTrendLayout1.setVisibility(View.INVISIBLE);
        if (rp_data == null || rp_data.size() == 0){
            imgTrendLayout.setVisibility(View.VISIBLE);
            imgTrendLayout1.setVisibility(View.VISIBLE);
        }else{

            //只取最近的12期
            final int iStartIndex = (rp_data.size() > 12) ? rp_data.size() - 12 : 0;

            // The first pass finds the raw maxima, used only to pick the display unit. Interest
            // uses interest + floatinterest, the taller of its two subcolumns.
            float max_capital    = 0;
            float max_interest   = 0;
            for (int i=iStartIndex;i<rp_data.size();i++){
                float vBel_capital = rp_data.get(i).get("banlancecapital");
                max_capital  = vBel_capital > max_capital?vBel_capital:max_capital;
                float vBel_interest= rp_data.get(i).get("interest");
                vBel_interest      = vBel_interest + rp_data.get(i).get("floatinterest");
                max_interest       = vBel_interest > max_interest?vBel_interest:max_interest;
            }

            final float maxValue;
            final String maxStrValue;
            // Unit choice: under 1000 the divisor is 1, under 10000 it is 1000, otherwise 10000. A
            // max capital of 25000 divides every value by 10000 and titles the axis with 万.
            // Capital and interest choose their units independently.
            if (max_capital < 1000) {
                maxValue = 1;
                maxStrValue   = "元";
            }else if (max_capital < 10000 ){
                maxValue = 1000;
                maxStrValue   = "千";
            }else {
                maxValue = 10000;
                maxStrValue   = "万";
            }
            String capitalTitle = "投资额." + maxStrValue;

            final float maxInterest;
            final String maxStrValue1;
            if (max_interest < 1000) {
                maxInterest = 1;
                maxStrValue1   = "元";
            }else if (max_interest < 10000 ){
                maxInterest = 1000;
                maxStrValue1   = "千";
            }else {
                maxInterest = 10000;
                maxStrValue1   = "万";
            }
            String interestTitle = "收益." + maxStrValue1;

            // The maxima are reset so the second pass can collect them again in scaled units for
            // the headroom column.
            max_interest    = 0;
            max_capital     = 0;

            // 多出的一期放一根白色隐形柱子，为柱顶的数值留出空间
            for (int i=iStartIndex;i<=rp_data.size();i++){
                List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
                List<SubcolumnValue> values1 = new ArrayList<SubcolumnValue>();
                String axisXLabel = "";

                if (i< rp_data.size()){
                    // t1 is the default label and t2 the period number. For quarter and month,
                    // periods other than 1 are relabelled, e.g. t2=2 gives "Q2" and t2=3 gives
                    // "03". Period 1 and every year row keep t1.
                    axisXLabel = rp_data.get(i).get("t1").toString();
                    String axisXvString = rp_data.get(i).get("t2").toString();

                    if (v_type.equals("year")) {
                        //无需处理
                    }else if (v_type.equals("quarter")) {
                        if (Integer.valueOf(axisXvString) != 1)
                            axisXLabel = "Q" + axisXvString;
                    }else{
                        if (Integer.valueOf(axisXvString) != 1) {
                            if (axisXvString.length() == 1) {
                                axisXLabel = "0" + axisXvString;
                            }else{
                                axisXLabel = axisXvString;
                            }
                        }
                    }
                    float vBel_capital = rp_data.get(i).get("banlancecapital") / maxValue;
                    max_capital      = vBel_capital > max_capital?vBel_capital:max_capital;

                    float vBel_interest = rp_data.get(i).get("interest") / maxInterest;
                    // The second interest subcolumn is cumulative (interest + float), not the
                    // float part alone; the maximum is taken from this sum.
                    float vBel_interest2 = rp_data.get(i).get("floatinterest") / maxInterest + vBel_interest;
                    max_interest     = vBel_interest2 > max_interest?vBel_interest2:max_interest;

                    values.add(new SubcolumnValue(vBel_capital, Color.parseColor("#009BDB")));
                    values1.add(new SubcolumnValue(vBel_interest, Color.parseColor("#85B74F")));
                    values1.add(new SubcolumnValue(vBel_interest2, Color.parseColor("#009BDB")));
                }else{
                    axisXLabel = "";
                    values.add(new SubcolumnValue(max_capital * (float)1.2, Color.parseColor("#FFFFFF")));
                    values1.add(new SubcolumnValue(max_interest * (float)1.2, Color.parseColor("#FFFFFF")));
                    values1.add(new SubcolumnValue(max_interest * (float)1.2, Color.parseColor("#FFFFFF")));
                }
                //首先导入资产图表数据
                Column  aBar  = new Column();
                aBar.setValues(values);
                aBar.setHasLabels(false);
                aBar.setHasLabelsOnlyForSelected(false);
                fiveBarsY.add(aBar);

                //然后导入收益图表数据
                Column  aBar1  = new Column();
                aBar1.setValues(values1);
                aBar1.setHasLabels(false);
                aBar1.setHasLabelsOnlyForSelected(false);
                fiveBarsY1.add(aBar1);
                // X positions start at 0 from iStartIndex, so they match the column index the
                // touch listener receives. Only the lower chart gets this axis.
                axisValuesC2.add(new AxisValue(i - iStartIndex).setLabel(axisXLabel));//底部显示名字
            }

            // 然后把数据导入到图表表示类中
            ColumnChartData columnChartData = new ColumnChartData(fiveBarsY);
            Axis yAxisC1 = new Axis();
            yAxisC1.setHasLines(true);
            TextView tv = (TextView) findViewById(R.id.capital_title);
            tv.setText(capitalTitle);
            // The axis titles go to the separate TextViews above, so the axis name itself is only
            // blank spaces.
            yAxisC1.setName("       ");
            yAxisC1.setHasSeparationLine(true);
            yAxisC1.setHasTiltedLabels(true);
            yAxisC1.setTextColor(Color.parseColor("#000000"));
            yAxisC1.setTextSize(10);
            yAxisC1.setMaxLabelChars(1);
            columnChartData.setAxisYLeft(yAxisC1);
            columnChartData.setFillRatio((float)0.7);
            ColumnChartView columnc = (ColumnChartView) findViewById(R.id.capital_columnchart);  // 柱子图绑定到控件
            columnc.setZoomEnabled(false);         //设置不可以放大缩小
            columnc.setOnValueTouchListener(new ColumnChartOnValueSelectListener() {//做一个监听
                @Override
                public void onValueDeselected() {
                }
                @Override
                public void onValueSelected(int arg0, int arg1, SubcolumnValue arg2) {
                    // The touched column index is offset by iStartIndex to reach the data row, and
                    // the extra headroom column fails the bound check. The rate undoes both
                    // scalings: (interest + float) × 100 / capital. Capital 20000 with interest
                    // 300 and float 100 gives 2.00%.
                    if (iStartIndex + arg0 < rp_data.size()){
                        double capitalvalue = rp_data.get(iStartIndex + arg0).get("banlancecapital") / maxValue;
                        double interestvalue = rp_data.get(iStartIndex + arg0).get("interest") / maxInterest;
                        double interestvalue2 = rp_data.get(iStartIndex + arg0).get("floatinterest") / maxInterest;

                        double rateValue = maxInterest * (interestvalue + interestvalue2) * 100 /(maxValue * capitalvalue);

                        String msgvalue = "当期投资：" + CommonUtils.formatNumber(capitalvalue, 1) + " " + maxStrValue;
                        String msgvalue1 = "实际收益：" + CommonUtils.formatNumber(interestvalue, 2) + " " + maxStrValue1;
                        // The "floating" line shows interest plus float in the interest unit,
                        // followed by the rate computed above.
                        String msgvalue2 = "浮动收益：" + CommonUtils.formatNumber((interestvalue + interestvalue2), 2) + " " + maxStrValue1;
                        msgvalue2 = msgvalue2 + "(" + CommonUtils.formatNumber(rateValue, 2) + "%" + ")";
                        msgvalue = msgvalue + "\n" + msgvalue1 + "\n" + msgvalue2;
                        CommonUtils.showToast(getApplicationContext(), msgvalue, 1688);
                    }
                }});

            columnc.setColumnChartData(columnChartData);
            // 第二个图表的设置
            ColumnChartData columnChartData1 = new ColumnChartData(fiveBarsY1);
            Axis xAxisC2 = new Axis(axisValuesC2).setHasLines(false).setLineColor(Color.parseColor("#000000")).setTextColor(Color.parseColor("#000000"));
            xAxisC2.setTextSize(10);
            xAxisC2.setHasTiltedLabels(true);
            xAxisC2.setMaxLabelChars(2);
            xAxisC2.setHasSeparationLine(false);
            columnChartData1.setAxisXBottom(xAxisC2);
            Axis yAxisC2 = new Axis();
            yAxisC2.setHasLines(true);
            tv = (TextView) findViewById(R.id.capital_title2);
            tv.setText(interestTitle);
            yAxisC2.setName("    ");
            yAxisC2.setHasTiltedLabels(true);
            yAxisC2.setTextColor(Color.parseColor("#000000"));
            yAxisC2.setTextSize(10);
            yAxisC2.setMaxLabelChars(1);
            columnChartData1.setAxisYLeft(yAxisC2);

            columnChartData1.setFillRatio((float)0.7);
            ColumnChartView columnc2 = (ColumnChartView) findViewById(R.id.capital_columnchart2);  // 柱子图绑定到控件
            columnc2.setZoomEnabled(false);         //设置不可以放大缩小
            columnc2.setColumnChartData(columnChartData1);
        }
    }

    public void onCapitalQueryClick(View view)
    {
        // Any other view wired here falls to quarter. The chart reloads even when the type is
        // unchanged, and the choice stays in queryType for the next onResume.
        switch (view.getId()){
            case R.id.btn_query_year:
                if (!queryType.equals("year")){
                    queryType = "year";
                }
                break;
            case R.id.btn_query_month:
                if (!queryType.equals("month")){
                    queryType = "month";
                }
                break;
            default:
                if (!queryType.equals("quarter")){
                    queryType = "quarter";
                }
                break;
        }
        loadCapitalTrend(queryType);
    }
    /**
     * Period type for the trend charts, starting at month; onResume reloads with whatever was last
     * chosen.
     */
    String queryType = "month";

    /**
     * Counts taps with the same rule and counters as the pie listener. On the ninth counted tap,
     * the total label rebuilds all capital reports synchronously on the UI thread, and the summary
     * image opens Rpt_Sum. Any other view only resets the count.
     */
    public void nineClick(View v)
    {
        // 5秒内连续点击9次触发隐藏功能
        long l_now= SystemClock.uptimeMillis();

        if ((l_now - lastTapTime) > tapWindowMillis && lastTapTime != 0){
            tapCount = 1;
            lastTapTime = 0;
        }
        else {
            lastTapTime = l_now;
            tapCount += 1;

            if (tapCount == maxTapCount) {
                tapCount = 0;
                lastTapTime = 0;

                if (v.getId() == R.id.portal_sum_capital) {
                    CapitalReport capitalReport = new CapitalReport(this);
                    capitalReport.rebuildAll();
                }
                if (v.getId() == R.id.portal_sum_img) {
                    Intent newintent = new Intent(this, Rpt_Sum.class);
                    startActivity(newintent);
                }
            }
        }
    }
    /**
     * Raised only in onCreate and cleared by the first onResume worker, so notices are fetched
     * once per activity instance.
     */
    private boolean needsNoticeRefresh;

    @Override protected void onResume()
    {
        // The worker thread starts the notice fetch when the flag is set, then clears the flag.
        // getNotice returns once its own thread has started, not when the fetch is done.
        super.onResume();
        // Do an asynchronous operation to fetch messages.
        Thread thrd = new Thread(new Runnable() {
            @Override
            public void run() {
                if (needsNoticeRefresh) {
                    getNotice();
                    needsNoticeRefresh = false;
                }
                // The refreshes read the database and update views. They are posted to the static
                // handler 500 ms later, so they run on the handler's looper and not on this
                // worker.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshPortalTotals();
                        refreshRiskChart();
                        loadCapitalTrend(queryType);
                    }
                }, 500);
            }
        });
        thrd.start();
        // Runs on the UI thread right away, before the worker. A notice page loaded earlier is
        // resumed and reloaded even if its container was closed.
        if (m_webview !=null){
            m_webview.onResume();
            m_webview.resumeTimers();
            m_webview.reload();
        }
    }

    public void onBackClick(View v)
    {
        // The button handled here shows the about icon set in onCreate and opens the about screen.
        Intent intent = new Intent(this, BO_About.class);
        startActivity(intent);
    }

    public void onFeedBackClick(View v)
    {
        Intent intent = new Intent(this, BO_FeedBack.class);
        // Passes this activity's class name so the feedback screen knows where it was opened from.
        intent.putExtra("requestPage", getLocalClassName());
        startActivity(intent);
    }
}
