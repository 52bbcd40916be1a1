package com.pp.app.financingbook.dao;

import android.Manifest;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pp.app.financingbook.GG.LogTable;
import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.entity.EnumItem;
import com.pp.app.financingbook.entity.FinancingOrg;
import com.pp.app.financingbook.entity.Platform;
import com.pp.app.financingbook.entity.SysInfo;

// Database helper. Holds the upgrade steps that seed enum and financing data,
// add columns and rebuild tables for later schema versions.
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;
	private static final int PERMISSION_REQUEST_CODE = 1008;
	private static String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Forces the query to run by calling getCount, so an SQL error surfaces here rather than at
	 * the caller's first cursor move. Any exception is rethrown unchanged.
	 */
	private Cursor runQuery(SQLiteDatabase db, String SelectSql) {
		Cursor RtnCursor = null;
		try {
			RtnCursor = db.rawQuery(SelectSql, null);
		} catch (Exception e) {
			throw e;
		}
		// 触发查询执行
		RtnCursor.getCount();
		return RtnCursor;
	}
	
	private void UpgradeDbByStepC(SQLiteDatabase db) {
		
	}

	/**
	 * Existing users get a null logindate. Running this step again fails, because the column
	 * already exists.
	 */
	private void UpgradeDbByStepE(SQLiteDatabase db) {
		// Bas_User 表添加 logindate 字段
		db.execSQL("ALTER TABLE Bas_User ADD logindate DATETIME");
	}

	private void UpgradeDbByStepF(SQLiteDatabase db) {
		// One transaction covers the enum seed, the table rebuild and the per-user inserts, so
		// they commit together. The cursor is closed only after the transaction ends.
		db.beginTransaction();
		db.execSQL(EnumItem.createTableSql()); // 创建 Bas_EnumItem 表
		db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risktype','101','highrisk',101)");
		db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risktype','102','mediumrisk',102)");
		db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risktype','103','lowrisk',103)");
		db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risktype','104','other',104)");
		db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','201','R1',201)");
		db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','202','R2',201)");
		db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','203','R3',201)");
		db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','204','R4',201)");
		db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','205','R5',201)");
		db.execSQL("Insert into Bas_EnumItem (enumtype,code,itemvalue,sort) values('risklevel','206','RN',201)");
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

	private void UpgradeDbByStepG(SQLiteDatabase db) {
		db.execSQL(SysInfo.createTableSql()); // 创建 SysInfo 表
		// The backup-date row is seeded for user 1 only, with a null value.
		db.execSQL("Insert into Bas_SysInfo (userid,code,name,itemvalue) values(1,'1001','数据库备份日期',null)");
		db.execSQL("ALTER TABLE BE_Project ADD timestamp TIMESTAMP");
		db.execSQL("ALTER TABLE BE_OutInRecord ADD timestamp TIMESTAMP");
		db.execSQL("ALTER TABLE Bas_User ADD guid VARCHAR(50)"); // 添加GUID字段
		// One UUID is generated and written to user 1 only. Other users keep a null guid.
		String sqlUpGuid = "Update Bas_User SET GUID='" + CommonUtils.randomUuid() + "' Where id=1";
		db.execSQL(sqlUpGuid);
		db.execSQL(LogTable.getCreateTableSql()); // 【日志表】
	}

	private void UpgradeDbByStepH(SQLiteDatabase db) {
		Cursor tCursor = runQuery(db, "Select id from Bas_User");
		String userid = "";
		// A transaction is begun only when at least one user exists. Each user gets two date rows,
		// 1002 and 1003, both set to the current date.
		if (tCursor.moveToFirst()) {
			db.beginTransaction();
			do {
				userid = tCursor.getString(tCursor.getColumnIndex("id"));
				db.execSQL("Insert into Bas_SysInfo (userid,code,name,itemvalue) values(" + userid + ",'1002','通知信息发布日期','" + CommonUtils.currentDate() + "')");
				db.execSQL("Insert into Bas_SysInfo (userid,code,name,itemvalue) values(" + userid + ",'1003','通知信息访问日期','" + CommonUtils.currentDate() + "')");
			} while (tCursor.moveToNext());
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		tCursor.close();
	}

	private void UpgradeDbByStepI(SQLiteDatabase db) {
		Cursor tCursor = runQuery(db, "Select id from Bas_User");
		if (tCursor.moveToFirst()) {
			db.beginTransaction();
			String userid;
			do {
				userid = tCursor.getString(tCursor.getColumnIndex("id"));
				// This step adds only code 1004, one row per user.
				db.execSQL("Insert into Bas_SysInfo (userid,code,name,itemvalue) values(" + userid + ",'1004','回复信息访问日期','" + CommonUtils.currentDate() + "')");
			} while (tCursor.moveToNext());
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		tCursor.close();
	}

	private void UpgradeDbByStepJ(SQLiteDatabase db) {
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
	
	private void UpgradeDbByStepK(SQLiteDatabase db) {
		
	}
	
	private void UpgradeDbByStepL(SQLiteDatabase db) {
		// With DEFAULT 0, existing rows read 0 instead of null in the new column.
		db.execSQL("ALTER TABLE BE_OutInRecord ADD floatinterest DECIMAL(18,2) DEFAULT 0");
		db.execSQL("ALTER TABLE Rpt_Captial ADD floatinterest DECIMAL(18,2) DEFAULT 0");
		db.execSQL("ALTER TABLE Bas_FinancingOrg ADD financingtype VARCHAR(10)");
		db.execSQL("ALTER TABLE BE_Project ADD platformid INTEGER");
		db.execSQL(Platform.createTableSql());
		// Every user but id 1 is deleted along with their rows in the tables below. The seed loop
		// after the rebuild therefore inserts organisations for user 1 alone.
		String tSql = "Delete from Bas_User Where id!=1";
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
		Cursor tCursor = runQuery(db, "Select id from Bas_User");
		if (tCursor.moveToFirst()) {
			db.beginTransaction();
			String userId;
			do {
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
		// 将用户 1 项目的旧机构编号映射到重建后的机构编号
		tSql = "UPDATE BE_Project SET orgid=13 WHERE userid=1 and orgid=8";
		db.execSQL(tSql);
		tSql = "UPDATE BE_Project SET orgid=8 WHERE userid=1 and orgid=7";
		db.execSQL(tSql);
		tSql = "UPDATE BE_Project SET orgid=7 WHERE userid=1 and orgid=6";
		db.execSQL(tSql);
		tSql = "UPDATE BE_Project SET orgid=11 WHERE userid=1 and orgid=5";
		db.execSQL(tSql);
	}
	
	private void UpgradeDbByStepD(SQLiteDatabase db) {
		
	}
	
	private void UpgradeDbByStepM(SQLiteDatabase db) {
		
	}
}
