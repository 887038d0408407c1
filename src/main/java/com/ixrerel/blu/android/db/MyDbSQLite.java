/*
 * Stores the app's local data in SQLite through SQLiteOpenHelper, in three tables: users, a
 * single-row settings table created with default values, and favorite (user id, content id) pairs.
 * Insert methods first run a lookup query and insert only when no matching row exists, so
 * duplicates are avoided by checking, not by constraints. The settings update and read methods
 * have no WHERE clause and depend on the settings table holding exactly the one row that onCreate
 * inserts. Any change of version makes onUpgrade drop all three tables and rebuild them, which
 * discards stored users, favorites and settings.
 */
package com.ixrerel.blu.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixrerel.blu.android.models.User;

public class MyDbSQLite extends SQLiteOpenHelper {

	/**
	 * Raising this value triggers onUpgrade, which drops all tables and their data.
	 */
	public static final int DATABASE_VERSION = 1;
	public static String DATABASE_NAME = "db_IxrerelBLU";

	// Users
	public static final String USERS_TABLE = "users";
	public static final String USER_NAME = "name";
	public static final String USER_SURNAME = "surname";
	public static final String USER_EMAIL = "email";
	public static final String USER_PASSWORD = "password";
	/**
	 * Same column name as FAVORITE_USER_ID, but each lives in its own table.
	 */
	public static final String USER_QUARK_USER_ID = "user_id";
	public static final String USER_PACKAGE_NAME = "package_name";
	public static final String USER_SESSION_ID = "session_id";
	public static final String USER_CUSTOMER_TYPE = "customer_type";

	// Settings
	// Video quality
	public static final String SETTING_TABLE = "setting";
	public static final String SETTING_VIDEO_QUALITY = "video_quality";
	// 3G connection mode
	public static final String SETTING_3G_CONNECTION_MODE = "connection_mode";

	// Favorite
	public static final String FAVORITE_TABLE = "favorite";
	public static final String FAVORITE_USER_ID = "user_id";
	public static final String FAVORITE_CONTENT_ID = "quark_id";


	public MyDbSQLite(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		// The column order fixes the indexes that getUser reads: 0 session, 1 name, 2 surname, 3
		// email, 4 password, 5 package, 6 user id, 7 customer type. Reordering columns here breaks
		// getUser.
		String CREATE_USER_TABLE = "CREATE TABLE " + USERS_TABLE + "("
				+ USER_SESSION_ID + " text," + USER_NAME + " text," + USER_SURNAME
				+ " text," + USER_EMAIL 
				+ " text," + USER_PASSWORD + " text,"+ USER_PACKAGE_NAME + " text," 
				+ USER_QUARK_USER_ID + " text,"
				+ USER_CUSTOMER_TYPE + " text)";

		db.execSQL(CREATE_USER_TABLE);

		String CREATE_SETTING_TABLE = "CREATE TABLE " + SETTING_TABLE + "("
				+ SETTING_VIDEO_QUALITY + " integer," 
				+ SETTING_3G_CONNECTION_MODE + " integer)";

		db.execSQL(CREATE_SETTING_TABLE);

		String CREATE_FAVORITE_TABLE = "CREATE TABLE " + FAVORITE_TABLE + "("
				+ FAVORITE_USER_ID + " text," 
				+ FAVORITE_CONTENT_ID + " text)";

		db.execSQL(CREATE_FAVORITE_TABLE);

		// Default settings row
		ContentValues cv = new ContentValues();
		cv.put(SETTING_VIDEO_QUALITY, 3);
		cv.put(SETTING_3G_CONNECTION_MODE, 1);
		db.insert(SETTING_TABLE, null, cv);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + USERS_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + SETTING_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + FAVORITE_TABLE);
		Log.i("x", "upgraded");
		// Recreating also reinserts the default settings row, so the settings getters keep finding
		// a row after an upgrade.
		onCreate(db);
	}

	public void updateDatabase() {

	}

	/**
	 * Inserts only when no row has the same email, so an existing row keeps its old session id and
	 * other fields. For example, a second call with "a@b" and a new session id leaves the table
	 * unchanged. package_name is never set and stays null.
	 */
	public void addUser(String sessionID, String firstName,
			String lastName, String email,  String pw,
			String userId,String customerType) {
		SQLiteDatabase database = this.getWritableDatabase();
		String userlist = "SELECT * FROM " + USERS_TABLE + " WHERE " + USER_EMAIL + " = ?";
		ContentValues cv = new ContentValues();
		cv.put(USER_SESSION_ID, sessionID);
		cv.put(USER_NAME, firstName);
		cv.put(USER_SURNAME, lastName);
		cv.put(USER_EMAIL, email);
		cv.put(USER_PASSWORD, pw);
		cv.put(USER_QUARK_USER_ID, userId);
		cv.put(USER_CUSTOMER_TYPE, customerType);

		Cursor cursor = database.rawQuery(userlist, new String[] { String.valueOf(email) });
		if (!cursor.moveToFirst()) {
			database.insert(USERS_TABLE, null, cv);
		}
		cursor.close();
		database.close();

	}

	/**
	 * This variant also leaves user_id and customer_type null.
	 */
	public void addUser(String sessionID, String firstName,
			String lastName, String email,  String pw) {
		SQLiteDatabase database = this.getWritableDatabase();
		String userlist = "SELECT * FROM " + USERS_TABLE + " WHERE " + USER_EMAIL + " = ?";
		ContentValues cv = new ContentValues();
		cv.put(USER_SESSION_ID, sessionID);
		cv.put(USER_NAME, firstName);
		cv.put(USER_SURNAME, lastName);
		cv.put(USER_EMAIL, email);
		cv.put(USER_PASSWORD, pw);
		Cursor cursor = database.rawQuery(userlist, new String[] { String.valueOf(email) });
		if (!cursor.moveToFirst()) {
			database.insert(USERS_TABLE, null, cv);
		}
		cursor.close();
		database.close();

	}
	
	/**
	 * Removes every user row; because addUser skips emails that already exist, deleting first is
	 * the only shown way to store new details for the same email.
	 */
	public void deleteAllUsers() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(USERS_TABLE, null, null);

	}
	
	
	/**
	 * A new User is built for every row, so the result is the last row read, or null when the
	 * table is empty.
	 */
	public User getUser() {
		User loginedUser = null;
		
		String user = "SELECT * FROM " + USERS_TABLE;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(user, null);
		if (cursor.moveToFirst()) {
			do {
				loginedUser = new User();		
				loginedUser.setSessionId(cursor.getString(0));
				loginedUser.setFirstName(cursor.getString(1));
				loginedUser.setLastName(cursor.getString(2));
				loginedUser.setEmail(cursor.getString(3));
				loginedUser.setPw(cursor.getString(4));
				// Index 5 (package_name) is skipped, so the User never gets a package value from
				// here.
				loginedUser.setUserId(cursor.getString(6));
				loginedUser.setCustomerType(cursor.getString(7));

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return loginedUser;
	}
	public void changeVideoQuality(int qValue){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(SETTING_VIDEO_QUALITY, qValue);
		// Without a WHERE clause every row is updated; with the single default row this sets the
		// one value, and on an empty table nothing changes.
		db.update(SETTING_TABLE, cv, null, null);
	}

	/**
	 * Returns 0 when the table has no row; otherwise the stored integer is read as text and
	 * parsed, so the default 3 comes back as "3" and then 3.
	 */
	public int getVideoQuality() {
		int quality = 0;
		String videoQuality = "SELECT " + SETTING_VIDEO_QUALITY + " FROM " + SETTING_TABLE;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(videoQuality, null);
		if (cursor.moveToFirst()) {
			quality = Integer.parseInt(cursor.getString(0));
		} else {
			cursor.close();
			db.close();
		}
		return quality;

	}

	public void change3GConnectionMode(int mode) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(SETTING_3G_CONNECTION_MODE, mode);
		// Like changeVideoQuality, this updates every row because there is no WHERE clause.
		db.update(SETTING_TABLE, cv, null, null);

	}

	public int get3GConnectionMode() {
		int mode = 0;
		String connectionMode = "SELECT " + SETTING_3G_CONNECTION_MODE + " FROM " + SETTING_TABLE;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(connectionMode, null);
		if (cursor.moveToFirst()) {
			mode = Integer.parseInt(cursor.getString(0));
		} else {
			cursor.close();
			db.close();
		}
		return mode;
	}

	/**
	 * A (user, content) pair is stored at most once; calling twice with ("u1", "c9") leaves one
	 * row.
	 */
	public void addToFavorite(String userId, String contentId) {
		SQLiteDatabase database = this.getWritableDatabase();
		String userlist = "SELECT * FROM " + FAVORITE_TABLE + " WHERE "+FAVORITE_USER_ID + " = ? AND "
				+ FAVORITE_CONTENT_ID + " = ?";
		ContentValues cv = new ContentValues();
		cv.put(FAVORITE_USER_ID, userId);
		cv.put(FAVORITE_CONTENT_ID, contentId);


		Cursor cursor = database.rawQuery(userlist,
				new String[] { String.valueOf(userId), String.valueOf(contentId) });
		if (!cursor.moveToFirst()) {
			database.insert(FAVORITE_TABLE, null, cv);
			Log.e("#AddToFavorite", userId+" , "+contentId);

		}
		cursor.close();
		database.close();

	}
	public void deleteAllFavorite() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(FAVORITE_TABLE, null, null);

	}
	/**
	 * The table and column names are concatenated into the SQL, and only the two values are bound.
	 * Every row matching both values is deleted.
	 */
	public void deleteSingleFavorite(String tableName,String idTypefield1,String idType1,String idTypefield2,String idType2) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM "+tableName+" WHERE "+idTypefield1+" = ? AND "+idTypefield2+" = ?",
				new Object[] { String.valueOf(idType1), String.valueOf(idType2) });
	}



	 /**
     * Check data is already in database or not.
     * it will return true,if data is already in database 
     */
    public boolean checkIsDataAlreadyInDBorNot(String TableName,
            String dbfield1, String fieldValue1,String dbfield2, String fieldValue2) {
        boolean isAlready;
        SQLiteDatabase sqldb = this.getReadableDatabase();
        // Names are concatenated, so the dbfield arguments must be real column names; the values
        // are bound as parameters.
        String Query = "SELECT * FROM " + TableName + " WHERE " + dbfield1 + " = ? AND "+dbfield2+" = ?";
        Cursor cursor = sqldb.rawQuery(Query,
                new String[] { String.valueOf(fieldValue1), String.valueOf(fieldValue2) });

        // Any matching row makes the result true; for example, checking a pair that addToFavorite
        // has stored returns true.
        if(cursor.getCount() <= 0){
            isAlready = false;
            Log.e("#IsInFavorite", "false");
        }
        else{
            isAlready = true;
            Log.e("#IsInFavorite", "true");
        }
        return isAlready;
    }








}
