/*
 * Opens an SQLite database through SQLiteOpenHelper and can also replace a database file at a
 * fixed path under the app's data folder with a copy of the isbn.png asset. initDatabase0 deletes
 * that file, makes its folder if needed and streams the asset into it. The helper part creates an
 * isbn table in onCreate and reports the opened database's version.
 */
package com.quarivio.client.shaishufang.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ISBNDatabase extends SQLiteOpenHelper {

	private Context context;
	private static final String TABLE_NAME = "td_isbns";
	private static final int VERSION = 1;

	// 数据库名称
	private String databaseFilename = "/data/data/com.quarivio.client.shaishufang/database/isbn.db";

	public ISBNDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);

		this.context = context;

	}

	/**
	 * Uses version 1 and the default cursor factory.
	 */
	public ISBNDatabase(Context context, String name) {
		this(context, name, VERSION);

	}

	public ISBNDatabase(Context context, String name, int version) {
		this(context, name, null, version);
	}

	/**
	 * 源数据库初始化方法
	 */
	public void initDatabase0(Context context) {

		// 判断程序中是否已经存在同名数据库
		if (new File(databaseFilename).exists()) {
			// 以同名文件覆盖
			new File(databaseFilename).delete();
		}

		File f = new File("/data/data/com.quarivio.client.shaishufang/database");
		if (!f.exists()) {
			f.mkdir();
		}
		File databaseFile = new File(databaseFilename);

		// The file was deleted just above, so this is normally false and the asset is copied on
		// every call.
		boolean success = databaseFile.exists();
		// 若目标数据库不存在
		if (!success) {

			InputStream is = null;
			FileOutputStream fos = null;
			// Any I/O failure is caught and dropped, so the caller gets no sign of whether the
			// copy happened.
			try {
				// 获取输入流和输出流
				is = context.getAssets().open("isbn.png");

				fos = new FileOutputStream(databaseFilename);

				byte[] buffer = new byte[8192];

				int count = 0;

				// 将资源文件中的数据库文件写入到 /data/data/包名文件夹下
				if (is != null && fos != null) {
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				}
				// 关闭输入输出流
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}

	}

	/** The version of the opened database; from 2 on its isbn table keeps each cover's url. */
	public int getDbVersion() {
		return getReadableDatabase().getVersion();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the helper finds no database file under the given name.
		db.execSQL("create table isbn(id int,isbn varchar(20),bid varchar(20),name varchar(20),ifKnown varchar(5),isScan varchar(5))");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
