/*
 * Keeps contacts in a local SQLite table keyed by username; the helper creates that table the
 * first time contacts.db is opened.
 */
package org.dorraren.mamafan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 本地保存的环信好友 */
public class UserDao {
	private final SQLiteOpenHelper helper;

	public UserDao(Context context) {
		helper = new SQLiteOpenHelper(context, "contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** 删除一个联系人 */
	public void deleteContact(String username) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("contacts", "username = ?", new String[] { username });
		// After closing, the next getWritableDatabase call opens the file again.
		db.close();
	}
}
