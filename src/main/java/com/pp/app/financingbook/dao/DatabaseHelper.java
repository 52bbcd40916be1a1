/*
 * Creates, seeds and migrates the app's SQLite database, kept as a file under external storage.
 * SQLiteOpenHelper calls onCreate on a new file, which builds every table and then seeds types,
 * enums, platforms, a backup date and stock rows. On an older file it calls onUpgrade, which runs
 * one migration step per version number. Most steps share one pattern: read every Bas_User id,
 * then insert rows for each user. seedNewUser reuses those per-user helpers for a first user.
 * SQLiteOpenHelper runs onCreate and onUpgrade inside its own transaction, so the begin/end pairs
 * inside the steps nest within it.
 */
package com.pp.app.financingbook.dao;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import com.pp.app.financingbook.GG.LogTable;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.Util.FileUtil;
import com.pp.app.financingbook.entity.EnumItem;
import com.pp.app.financingbook.entity.FinancingOrg;
import com.pp.app.financingbook.entity.FinancingType;
import com.pp.app.financingbook.entity.Platform;
import com.pp.app.financingbook.entity.SysInfo;
import com.pp.app.financingbook.entity.User;
import com.pp.app.financingbook.sync.CapitalReport;
import com.pp.app.financingbook.sync.OutInRecord;
import com.pp.app.financingbook.sync.Project;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    // 数据库保存路径
    private final static String databaseDirectory=Environment.getExternalStorageDirectory().getAbsolutePath()+"/ABUOO";
    private final static String databaseFileName="FinanceBook.db";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file. If the stored version is
     * lower, onUpgrade replays every step above it up to this value. Raising this number is what
     * makes a new case in onUpgrade run on existing installs.
     */
    private final static int DB_VERSION=1008;

    // 权限
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Only write permission is checked, but both read and write are requested together. When write
     * is already granted, nothing is shown. The answer comes back asynchronously, so this call
     * does not block until the user responds.
     */
    public static void requestStoragePermission(Activity activity) {
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS,
                        PERMISSION_REQUEST_CODE
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needed by insertInitialData to open the raw stock resource and to build a StockDao.
     */
    private Context context=null;

    public DatabaseHelper(Context context) {
        // Passing an absolute path as the name makes SQLiteOpenHelper open that exact file. No
        // file is opened here; the first getWritableDatabase or getReadableDatabase call does that
        // and triggers onCreate or onUpgrade.
        super(context, databaseDirectory + "/" + databaseFileName, null, DB_VERSION);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //初始化创建基础表
        db.execSQL(FinancingOrg.createTableSql());
        db.execSQL(FinancingType.createTableSql());
        db.execSQL(User.createTableSql());
        db.execSQL(EnumItem.createTableSql());
        db.execSQL(Platform.createTableSql());
        db.execSQL(Project.getCreateSQL());
        db.execSQL(OutInRecord.getCreateSQL());
        db.execSQL(SysInfo.createTableSql());
        db.execSQL(LogTable.getCreateTableSql());
        db.execSQL(CapitalReport.getCreateSQL());

        // 初始化数据
        insertInitialData(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    // 依次执行从旧版本到新版本之间的每一步升级
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a file at 1005 opened with version 1008 runs cases 1006, 1007 and 1008 in that
        // order. Versions without a case, such as 1001, are passed over without work. Each step
        // assumes the schema left by the steps before it.
        for (int i=oldVersion+1;i<=newVersion;i++){
            switch (i){
                case 1002:
                    addLoginDateColumn(db);
                    break;
                case 1003:
                    seedEnumAndFinancingOrgs(db);
                    break;
                case 1004:
                    seedSysInfoAndBackupDate(db);
                    break;
                case 1005:
                    seedNotifyPublishDate(db);
                    break;
                case 1006:
                    seedReplyAccessDate(db);
                    break;
                case 1007:
                    seedCurrentVersion(db);
                    break;
                case 1008:
                    rebuildFinancingOrgs(db);
                    break;
                case 1009:
                    upgradeToVersion1009(db);
                    break;
                case 1010:
                    upgradeToVersion1010(db);
                    break;
                case 1011:
                    upgradeToVersion1011(db);
                    break;
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 不支持降级
        throw new SQLiteException("ERROR:1001");
    }

    //region private method
    // 插入初始化数据
    private void insertInitialData(SQLiteDatabase db){
        // One object is reused for all five inserts. Only its code and name are read, and they are
        // concatenated into the SQL.
        FinancingType financingType=new FinancingType();

        //region 理财类型
        // 定期
        financingType.code="1001";
        financingType.name="定期";
        db.execSQL("Insert into Bas_FinancingType (code,name) values('"+financingType.code+"','"+financingType.name+"')");

        // 活期
        financingType.code="1002";
        financingType.name="活期";
        db.execSQL("Insert into Bas_FinancingType (code,name) values('"+financingType.code+"','"+financingType.name+"')");

        // 整存零取
        financingType.code="1003";
        financingType.name="整存零取";
        db.execSQL("Insert into Bas_FinancingType (code,name) values('"+financingType.code+"','"+financingType.name+"')");

        // 基金
        financingType.code="1004";
        financingType.name="基金";
        db.execSQL("Insert into Bas_FinancingType (code,name) values('"+financingType.code+"','"+financingType.name+"')");

        // 股票
        financingType.code="1005";
        financingType.name="股票";
        db.execSQL("Insert into Bas_FinancingType (code,name) values('"+financingType.code+"','"+financingType.name+"')");
        //endregion 理财类型

        //region 风险类型
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risktype','101','highrisk',101)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risktype','102','mediumrisk',102)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risktype','103','lowrisk',103)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risktype','104','other',104)");
        //endregion 风险类型

        //region 风险等级
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','201','R1',201)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','202','R2',202)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','203','R3',203)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','204','R4',204)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','205','R5',205)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','206','RN',206)");
        //endregion 风险等级

        seedPlatforms(db);

        // Unlike the upgrade step for 1004, which writes user 1 with a null value, a new file gets
        // this row under userid -1 with the current local time.
        db.execSQL("Insert into Bas_SysInfo (userid,code,name,itemvalue) values(-1,'1001','数据库备份日期',datetime('now','localtime'))");

        // Each line of the raw resource is run as one complete SQL statement, so the file must
        // hold one statement per line.
        ArrayList<String> listDB_Update = FileUtil.readLines(context.getResources().openRawResource(R.raw.stockinfo));
        // The stock lines are run in one nested transaction, so they commit or roll back together
        // with the surrounding onCreate.
        db.beginTransaction();

        for (int i = 0; i < listDB_Update.size(); i++) {
            db.execSQL(listDB_Update.get(i));
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Runs on the same open db after the stock rows are written, because it works on those
        // rows.
        new StockDao(context).fillStockPinyin(db);
    }

    /**
     * Forces the query to run by calling getCount, so an SQL error surfaces here rather than at
     * the caller's first cursor move. Any exception is rethrown unchanged.
     */
    private Cursor runQuery(SQLiteDatabase db, String SelectSql) {
        Cursor RtnCursor = null;
        try {
            // Rethrowing unchanged means a bad SQL string fails this call, which aborts the
            // upgrade step that called it.
            RtnCursor = db.rawQuery(SelectSql, null);
        } catch (Exception e) {
            throw e;
        }
        // 触发查询执行
        RtnCursor.getCount();
        return RtnCursor;
    }
    
    private void upgradeToVersion1009(SQLiteDatabase db) {
        
    }

    /**
     * Existing users get a null logindate. Running this step again fails, because the column
     * already exists.
     */
    private void addLoginDateColumn(SQLiteDatabase db) {
        // Bas_User 表添加 logindate 字段
        db.execSQL("ALTER TABLE Bas_User ADD logindate DATETIME");
    }

    private void seedEnumAndFinancingOrgs(SQLiteDatabase db) {
        // One transaction covers the enum seed, the table rebuild and the per-user inserts, so
        // they commit together. The cursor is closed only after the transaction ends.
        db.beginTransaction();
        // Step 1003 creates the enum table and fills it with the same risk types and levels that
        // onCreate writes.
        db.execSQL(EnumItem.createTableSql()); // 创建 Bas_EnumItem 表
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risktype','101','highrisk',101)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risktype','102','mediumrisk',102)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risktype','103','lowrisk',103)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risktype','104','other',104)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','201','R1',201)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','202','R2',202)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','203','R3',203)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','204','R4',204)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','205','R5',205)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','206','RN',206)");
        // Dropping the table discards every existing organisation row before the per-user seed
        // below.
        db.execSQL("DROP TABLE IF EXISTS Bas_FinancingOrg");
        db.execSQL(FinancingOrg.createTableSql()); // 重新创建 Bas_FinancingOrg 表
        // 添加理财机构初始化数据
        Cursor cursor;
        try {
            cursor = db.rawQuery("select id from Bas_User", null);
        } catch (Exception e) {
            throw e;
        }
        // With no users the rebuilt Bas_FinancingOrg stays empty, but the enum rows are still
        // inserted.
        if (cursor.moveToFirst()) {
            int userId;
            do { // 遍历每个用户做初始化
                // The column index is looked up again for every row. Its value is the same each
                // time.
                userId = cursor.getInt(cursor.getColumnIndex("id"));
                // Each user gets the same eight organisations. The numeric id is concatenated
                // unquoted into the SQL.
                db.execSQL("Insert into Bas_FinancingOrg (userid,name,risktype,risklevel) values(" + userId + ",'其他','other','RN')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,name,risktype,risklevel) values(" + userId + ",'银行存款','lowrisk','R1')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,name,risktype,risklevel) values(" + userId + ",'理财产品','mediumrisk','R3')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,name,risktype,risklevel) values(" + userId + ",'P2P','other','RN')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,name,risktype,risklevel) values(" + userId + ",'股票','highrisk','R5')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,name,risktype,risklevel) values(" + userId + ",'基金','highrisk','R4')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,name,risktype,risklevel) values(" + userId + ",'货币基金','lowrisk','R1')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,name,risktype,risklevel) values(" + userId + ",'国债','lowrisk','R1')");
            } while (cursor.moveToNext());
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        cursor.close();
    }

    private void seedSysInfoAndBackupDate(SQLiteDatabase db) {
        db.execSQL(SysInfo.createTableSql()); // 创建 SysInfo 表
        // The backup-date row is seeded for user 1 only, with a null value.
        db.execSQL("Insert into Bas_SysInfo (userid,code,name,itemvalue) values(1,'1001','数据库备份日期',null)");
        // Adds timestamp columns to the project and in/out record tables. Rows that already exist
        // get null.
        db.execSQL("ALTER TABLE BE_Project ADD timestamp TIMESTAMP");
        db.execSQL("ALTER TABLE BE_OutInRecord ADD timestamp TIMESTAMP");
        db.execSQL("ALTER TABLE Bas_User ADD guid VARCHAR(50)"); // 添加GUID字段
        // One UUID is generated and written to user 1 only. Other users keep a null guid.
        String sqlUpGuid = "Update Bas_User SET GUID='" + CommonUtils.randomUuid() + "' Where id=1";
        db.execSQL(sqlUpGuid);
        // The log table first appears in step 1004. rebuildFinancingOrgs later deletes rows from
        // GG_Log, so this step must have run before it.
        db.execSQL(LogTable.getCreateTableSql()); // 【日志表】
    }

    private void seedNotifyPublishDate(SQLiteDatabase db) {
        Cursor tCursor = runQuery(db, "Select id from Bas_User");
        String userid = "";
        // A transaction is begun only when at least one user exists. Each user gets two date rows,
        // 1002 and 1003, both set to the current date.
        if (tCursor.moveToFirst()) {
            db.beginTransaction();
            do {
                // The id is read as a string and concatenated unquoted, so SQLite stores it as a
                // number.
                userid = tCursor.getString(tCursor.getColumnIndex("id"));
                db.execSQL("Insert into Bas_SysInfo (userid,code,name,itemvalue) values(" + userid + ",'1002','通知信息发布日期','" + CommonUtils.currentDate() + "')");
                db.execSQL("Insert into Bas_SysInfo (userid,code,name,itemvalue) values(" + userid + ",'1003','通知信息访问日期','" + CommonUtils.currentDate() + "')");
            } while (tCursor.moveToNext());
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        tCursor.close();
    }

    private void seedReplyAccessDate(SQLiteDatabase db) {
        Cursor tCursor = runQuery(db, "Select id from Bas_User");
        if (tCursor.moveToFirst()) {
            db.beginTransaction();
            String userid;
            do {
                // Example: with users 1 and 3, two rows are inserted, (1,'1004',date) and
                // (3,'1004',date).
                userid = tCursor.getString(tCursor.getColumnIndex("id"));
                // This step adds only code 1004, one row per user.
                db.execSQL("Insert into Bas_SysInfo (userid,code,name,itemvalue) values(" + userid + ",'1004','回复信息访问日期','" + CommonUtils.currentDate() + "')");
            } while (tCursor.moveToNext());
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        tCursor.close();
    }

    private void seedCurrentVersion(SQLiteDatabase db) {
        Cursor tCursor = runQuery(db, "Select id from Bas_User");
        if (tCursor.moveToFirst()) {
            db.beginTransaction();
            String userid;
            do {
                userid = tCursor.getString(tCursor.getColumnIndex("id"));
                // Every user gets code 1005 with the value '1001'.
                db.execSQL("Insert into Bas_SysInfo (userid,code,name,itemvalue) values(" + userid + ",'1005','当前版本号','1001')");
            } while (tCursor.moveToNext());
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        tCursor.close();
    }
    
    private void upgradeToVersion1010(SQLiteDatabase db) {
        
    }
    
    private void rebuildFinancingOrgs(SQLiteDatabase db) {
        // With DEFAULT 0, existing rows read 0 instead of null in the new column.
        db.execSQL("ALTER TABLE BE_OutInRecord ADD floatinterest DECIMAL(18,2) DEFAULT 0");
        db.execSQL("ALTER TABLE Rpt_Captial ADD floatinterest DECIMAL(18,2) DEFAULT 0");
        db.execSQL("ALTER TABLE BE_Project ADD platformid INTEGER");
        // Bas_Platform must exist before seedPlatforms runs below.
        db.execSQL(Platform.createTableSql());
        // Every user but id 1 is deleted along with their rows in the tables below. The seed loop
        // after the rebuild therefore inserts organisations for user 1 alone.
        String tSql = "Delete from Bas_User Where id!=1";
        // Users are deleted first, so the seed helpers called later, which loop over Bas_User, see
        // only user 1.
        db.execSQL(tSql);
        tSql = "Delete from Bas_FinancingOrg Where userid!=1";
        db.execSQL(tSql);
        tSql = "Delete from BE_OutInRecord Where userid!=1";
        db.execSQL(tSql);
        tSql = "Delete from BE_Project Where userid!=1";
        db.execSQL(tSql);
        tSql = "Delete from Bas_SysInfo Where userid!=1";
        db.execSQL(tSql);
        tSql = "Delete from GG_Log Where userid!=1";
        db.execSQL(tSql);

        // Rebuilding the table drops user 1's old organisation rows too, so BE_Project.orgid
        // values are remapped at the end of this step.
        tSql = "Drop Table Bas_FinancingOrg";
        db.execSQL(tSql);
        db.execSQL(FinancingOrg.createTableSql()); // 重新创建 Bas_FinancingOrg 表
        seedFinancingOrgs(db);
        // 用户 1 得到默认平台, 旧项目都放到该平台
        seedPlatforms(db);
        // The subquery takes the lowest platform id owned by user 1, which after seedPlatforms
        // includes the default platform. Every project of user 1 is pointed at it, whatever
        // platformid it had before.
        db.execSQL("UPDATE BE_Project SET platformid=(Select min(id) from Bas_Platform Where userid=1) WHERE userid=1");
        // 将用户 1 项目的旧机构编号映射到重建后的机构编号
        tSql = "UPDATE BE_Project SET orgid=11 WHERE userid=1 and orgid=8";
        db.execSQL(tSql);
        tSql = "UPDATE BE_Project SET orgid=8 WHERE userid=1 and orgid=7";
        db.execSQL(tSql);
        tSql = "UPDATE BE_Project SET orgid=7 WHERE userid=1 and orgid=6";
        db.execSQL(tSql);
        tSql = "UPDATE BE_Project SET orgid=10 WHERE userid=1 and orgid=5";
        db.execSQL(tSql);
    }

    // 为每个用户写入理财机构初始化数据
    private void seedFinancingOrgs(SQLiteDatabase db) {
        // runQuery throws on a bad query, so the transaction below is started only after the user
        // list has been read.
        Cursor tCursor = runQuery(db, "Select id from Bas_User");
        if (tCursor.moveToFirst()) {
            db.beginTransaction();
            String userId;
            do {
                // Each user gets twelve rows grouped by type code: 1001 (three), 1002 (two), 1004
                // (three) and 1005 (three). The first row has an empty type. No row uses code
                // 1003.
                userId = tCursor.getString(tCursor.getColumnIndex("id"));
                // This catch-all entry gets an empty financingtype, while every other entry
                // carries a type code.
                db.execSQL("Insert into Bas_FinancingOrg (userid,financingtype,name,risktype,risklevel) values(" + userId + ",'','其它','other','RN')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,financingtype,name,risktype,risklevel) values(" + userId + ",'1001','银行存款','lowrisk','R1')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,financingtype,name,risktype,risklevel) values(" + userId + ",'1001','金融理财','mediumrisk','R3')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,financingtype,name,risktype,risklevel) values(" + userId + ",'1001','P2P','other','RN')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,financingtype,name,risktype,risklevel) values(" + userId + ",'1002','银行存款','lowrisk','R1')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,financingtype,name,risktype,risklevel) values(" + userId + ",'1002','金融理财','mediumrisk','R3')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,financingtype,name,risktype,risklevel) values(" + userId + ",'1004','股票型','highrisk','R4')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,financingtype,name,risktype,risklevel) values(" + userId + ",'1004','货币型','lowrisk','R2')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,financingtype,name,risktype,risklevel) values(" + userId + ",'1004','混合型','mediumrisk','R3')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,financingtype,name,risktype,risklevel) values(" + userId + ",'1005','股票','highrisk','R5')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,financingtype,name,risktype,risklevel) values(" + userId + ",'1005','国债','lowrisk','R1')");
                db.execSQL("Insert into Bas_FinancingOrg (userid,financingtype,name,risktype,risklevel) values(" + userId + ",'1005','企业债','mediumrisk','R3')");
            } while (tCursor.moveToNext());
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        tCursor.close();
    }

    // 为每个用户写入一个默认平台
    private void seedPlatforms(SQLiteDatabase db) {
        // Unlike the other seed helpers, this one starts no transaction of its own. It binds
        // userid and name as arguments instead of concatenating them into the SQL.
        Cursor tCursor = runQuery(db, "Select id from Bas_User");
        if (tCursor.moveToFirst()) {
            do {
                // getInt is used here, while the other loops use getString; both yield the same
                // id.
                db.execSQL("Insert into Bas_Platform (userid,name) values(?,?)", new Object[]{tCursor.getInt(tCursor.getColumnIndex("id")), "默认平台"});
            } while (tCursor.moveToNext());
        }
        tCursor.close();
    }

    /**
     * First start: gives the new (only) user the rows that the upgrade steps write for every user:
     * orgs, a platform and the Bas_SysInfo codes 1002 to 1005.
     */
    public void seedNewUser() {
        // getWritableDatabase may run onCreate or onUpgrade first, so the schema is current before
        // the seeds run. Each seed helper loops over every Bas_User row, so any user already
        // present would be given the rows again.
        SQLiteDatabase db = getWritableDatabase();
        // The calls follow the upgrade order: organisations, platform, then SysInfo codes 1002 and
        // 1003, 1004 and 1005.
        seedFinancingOrgs(db);
        seedPlatforms(db);
        seedNotifyPublishDate(db);
        seedReplyAccessDate(db);
        seedCurrentVersion(db);
        // The database is closed here. Later callers get a new connection from getWritableDatabase
        // or getReadableDatabase.
        db.close();
    }
    
    private void upgradeToVersion1011(SQLiteDatabase db) {
        
    }
    //endregion private method
}
