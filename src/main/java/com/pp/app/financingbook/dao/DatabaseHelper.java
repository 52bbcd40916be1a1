package com.pp.app.financingbook.dao;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import com.pp.app.financingbook.GG.LogTable;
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

    private final static int DB_VERSION=1;

    // 权限
    private static final int PERMISSION_REQUEST_CODE = 1008;
    private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static void requestStoragePermission(Activity activity) {
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS,
                        DB_VERSION
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Context context=null;

    public DatabaseHelper(Context context) {
        super(context, databaseDirectory + "/" + databaseFileName, null, PERMISSION_REQUEST_CODE);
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
        FinancingType financingOrg=new FinancingType();

        //region 理财类型
        // 定期
        financingOrg.code="1001";
        financingOrg.name="定期";
        db.execSQL("Insert into Bas_FinancingType (code,name) values('"+financingOrg.code+"','"+financingOrg.name+"')");

        // 活期
        financingOrg.code="1002";
        financingOrg.name="活期";
        db.execSQL("Insert into Bas_FinancingType (code,name) values('"+financingOrg.code+"','"+financingOrg.name+"')");

        // 整存零取
        financingOrg.code="1003";
        financingOrg.name="整存零取";
        db.execSQL("Insert into Bas_FinancingType (code,name) values('"+financingOrg.code+"','"+financingOrg.name+"')");

        // 基金
        financingOrg.code="1004";
        financingOrg.name="基金";
        db.execSQL("Insert into Bas_FinancingType (code,name) values('"+financingOrg.code+"','"+financingOrg.name+"')");

        // 股票
        financingOrg.code="1005";
        financingOrg.name="股票";
        db.execSQL("Insert into Bas_FinancingType (code,name) values('"+financingOrg.code+"','"+financingOrg.name+"')");
        //endregion 理财类型

        //region 风险类型
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risktype','101','highrisk',101)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risktype','102','mediumrisk',102)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risktype','103','lowrisk',103)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risktype','104','other',104)");
        //endregion 风险类型

        //region 风险等级
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','201','R1',201)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','202','R2',201)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','203','R3',201)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','204','R4',201)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','205','R5',201)");
        db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','206','RN',201)");
        //endregion 风险等级

        seedPlatforms(db);

        db.execSQL("Insert into Bas_SysInfo (userid,code,name,itemvalue) values(-1,'1001','数据库备份日期',datetime('now','localtime'))");

        ArrayList<String> listDB = new ArrayList<String>();
        ArrayList<String> listDB_Update = FileUtil.readLines("");
        db.beginTransaction();

        for (int i = 0; i < listDB_Update.size(); i++) {
            db.execSQL(listDB_Update.get(i));
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    //endregion private method
}
