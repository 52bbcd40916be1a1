/*
 * Reads and writes Bas_User rows. queryUsers does two jobs: a login lookup by name and password,
 * and, given a null name, a list of every user. insertUser makes a fresh guid and updateUser
 * rewrites every editable column by id. Each call opens its own database and closes it before
 * returning.
 */
package com.pp.app.financingbook.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.entity.User;

import java.util.ArrayList;

public class UserDao {
	private DatabaseHelper dbHelper;
	
	public UserDao(Context context){
		dbHelper = new DatabaseHelper(context);
	}
	
	public ArrayList<User> queryUsers(String name, String psw){
		ArrayList<User> users = new ArrayList<User>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "SELECT id,guid,name,phone,email,wchat,qq,psw,logindate FROM Bas_User";
		String[] args = null;
		// With a null name no filter or password check applies and every user is returned, most
		// recent login first.
		if(name != null && name != ""){
			// The login name may be any of the user's contact identifiers
			sql += " Where (name=? OR phone=? OR email=? OR wchat=? OR qq=?) AND psw=?";
			// The same name fills all five identifier slots, and the password is the sixth
			// argument.
			args = new String[]{name, name, name, name, name, String.valueOf(psw)};
		}
		// The last one signed in comes first; a login looks for one user only
		sql += " Order by logindate DESC";
		if (args != null) sql += " LIMIT 1";
		
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, args);
		} catch (Exception e) {
			throw e;
		}
		if (cursor.moveToFirst()) {
			do {
				User user = new User();
				user.id = cursor.getInt(cursor.getColumnIndex("id"));
				user.guid = cursor.getString(cursor.getColumnIndex("guid"));
				user.name = cursor.getString(cursor.getColumnIndex("name"));
				user.phone=cursor.getString(cursor.getColumnIndex("phone"));
				user.email=cursor.getString(cursor.getColumnIndex("email"));
				user.wchat=cursor.getString(cursor.getColumnIndex("wchat"));
				user.qq=cursor.getString(cursor.getColumnIndex("qq"));
				user.psw=cursor.getString(cursor.getColumnIndex("psw"));
				user.loginDate=cursor.getString(cursor.getColumnIndex("logindate"));
				users.add(user);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return users;
	}
	
	public ArrayList<User> getAllUsers(){
		return queryUsers(null, null);
	}
	
	/**
	 * The guid is always a new random UUID, and user.id and user.guid are ignored. Returns the new
	 * row id, or -1 if insert fails.
	 */
	public int insertUser(User user){
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("guid", CommonUtils.randomUuid());
		values.put("name", user.name);
		values.put("phone", user.phone);
		values.put("email", user.email);
		values.put("wchat", user.wchat);
		values.put("qq", user.qq);
		values.put("psw", user.psw);
		values.put("logindate", user.loginDate);
		long result = database.insert("Bas_User", null, values);
		database.close();
		return (int)result;
	}
	
	/**
	 * Matches on id and overwrites every listed column, the password and login date included; guid
	 * is left unchanged.
	 */
	public void updateUser(User user){
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", user.name);
		values.put("phone", user.phone);
		values.put("email", user.email);
		values.put("wchat", user.wchat);
		values.put("qq", user.qq);
		values.put("psw", user.psw);
		values.put("logindate", user.loginDate);
        database.update("Bas_User", values, "id=? ", new String[]{String.valueOf(user.id)});
        database.close();
	}
}
