package com.gardanex.hpad.zlibrary.ui.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.gardanex.hpad.zlibrary.core.config.ZLConfig;

/**
 * The option store of the application: a table of (group, name, value) in the database
 * config.db of the application's private storage.
 */
public final class ZLSQLiteConfig extends ZLConfig {
	private final SQLiteDatabase myDatabase;
	private final SQLiteStatement myGetStatement;
	private final SQLiteStatement mySetStatement;
	private final SQLiteStatement myUnsetStatement;
	private final SQLiteStatement myRemoveGroupStatement;

	public ZLSQLiteConfig(Context context) {
		myDatabase = context.openOrCreateDatabase("config.db", Context.MODE_PRIVATE, null);
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS config (groupName VARCHAR, name VARCHAR, value VARCHAR, PRIMARY KEY(groupName, name))");
		myGetStatement = myDatabase.compileStatement("SELECT value FROM config WHERE groupName = ? AND name = ?");
		mySetStatement = myDatabase.compileStatement("INSERT OR REPLACE INTO config (groupName, name, value) VALUES (?, ?, ?)");
		myUnsetStatement = myDatabase.compileStatement("DELETE FROM config WHERE groupName = ? AND name = ?");
		myRemoveGroupStatement = myDatabase.compileStatement("DELETE FROM config WHERE groupName = ?");
	}

	@Override
	public synchronized String getValue(String group, String name, String defaultValue) {
		myGetStatement.bindString(1, group);
		myGetStatement.bindString(2, name);
		try {
			return myGetStatement.simpleQueryForString();
		} catch (SQLiteDoneException e) {
			return defaultValue;
		}
	}

	@Override
	public synchronized void setValue(String group, String name, String value) {
		mySetStatement.bindString(1, group);
		mySetStatement.bindString(2, name);
		mySetStatement.bindString(3, value);
		mySetStatement.execute();
	}

	@Override
	public synchronized void unsetValue(String group, String name) {
		myUnsetStatement.bindString(1, group);
		myUnsetStatement.bindString(2, name);
		myUnsetStatement.execute();
	}

	@Override
	public synchronized void removeGroup(String group) {
		myRemoveGroupStatement.bindString(1, group);
		myRemoveGroupStatement.execute();
	}
}
