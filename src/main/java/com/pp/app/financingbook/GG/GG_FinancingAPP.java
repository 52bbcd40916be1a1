/*
 * Builds process-wide state when the app starts: a shared LogDao, the current user and that user's
 * settings, all held in static fields that other code reads directly. If no user exists, it
 * inserts a default local user, seeds that user's data through DatabaseHelper and reloads the
 * list. Settings are loaded after the user is chosen because they are looked up by userInfo.id.
 * The static helpers write verbose log lines under a prefixed tag and read version fields from the
 * PackageManager.
 */
package com.pp.app.financingbook.GG;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.dao.DatabaseHelper;
import com.pp.app.financingbook.dao.LogDao;
import com.pp.app.financingbook.dao.SysInfoDao;
import com.pp.app.financingbook.dao.UserDao;
import com.pp.app.financingbook.entity.User;
import com.pp.app.financingbook.sync.CapitalReport;

import java.util.ArrayList;
import java.util.HashMap;

public class GG_FinancingAPP extends Application {
    public static LogDao logDao;
    public static HashMap<String, String> settings;
    public static User userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        logDao = new LogDao(this);
        // The returning user is the last one signed in; a first start makes a local user
        UserDao userDao = new UserDao(this);
        ArrayList<User> users = userDao.getAllUsers();
        if (users.isEmpty()) {
            User user = new User();
            user.name = "本地用户";
            user.loginDate = CommonUtils.currentDateTime();
            userDao.insertUser(user);
            new DatabaseHelper(this).seedNewUser();
            users = userDao.getAllUsers();
        }
        // Takes the first entry of the list; get(0) throws if the list is still empty after the
        // insert.
        setUserInfo(users.get(0));
        settings = new SysInfoDao(this).getSysValues(userInfo.id);
        // Runs on every process start, not only the first.
        new CapitalReport(this).extendBalancesToNow();
    }

    public User getUserInfo() {
        return userInfo;
    }

    /**
     * Writes the static field, so every reader of GG_FinancingAPP.userInfo sees the same user.
     */
    public void setUserInfo(User user) {
        userInfo = user;
    }

    public boolean hasUserInfo() {
        return userInfo != null;
    }


    public static void logDebug(String tag, String message) {
        // A tag of "Sync" is logged as "Book_Sync" at verbose level.
        Log.v("Book_" + tag, message);
    }

    public static int getVersionCode(Context cont) {
        // Stays 0 when the package lookup fails.
        int code = 0;
        PackageManager manager = cont.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(cont.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static String getVersionName(Context cont) {
        // Stays null when the lookup fails, so callers must cope with a null name.
        String name = null;
        PackageManager manager = cont.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(cont.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }
}
