/*
 * Stores the signed-in user's account data and a local list of books in an SQLite database,
 * through a private SQLiteOpenHelper that creates the user and bookinfo tables and migrates older
 * schema versions. Each public method gets its own database handle from the shared helper, runs
 * one statement or query, and closes the handle in a finally block, so no connection is held
 * between calls and the methods can be called in any order. User rows are written by
 * insertUserInfo and then filled in one column at a time by the update methods, while the reads
 * use only the first row. Book rows are matched by bookid, and their progress, state, part and
 * image columns are changed one at a time. Exceptions are caught inside each method, so a failure
 * shows up as null, zero, an empty or partial list, or an unchanged row.
 */
package com.gardanex.hbookstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataBaseAdapter {

    private static final String DB_NAME = "hbookstore.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs with the
     * stored and the new version; onUpgrade acts only when the new version is 2 or 3, so a further
     * version needs its own branch there.
     */
    private static final int DB_VERSION = 3;
    private static final String DB_USER_TABLE = "user";
    // for table user
    public static final String KEY_ID = "_id";
    public static final String KEY_USER_NAME = "username";
    public static final String KEY_USER_PASSWORD = "userpassword";
    public static final String KEY_DEVICEID = "deviceid";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_OLD_PASSWORD = "oldpwd";
    public static final String KEY_REMEMBER_PWD = "rememberpwd";
    public static final String KEY_AUTO_LOGIN = "aotologin";



    /**
     * Used both by onCreate and by the version 3 rebuild in onUpgrade, so a migrated user table
     * ends up with exactly the columns a fresh install gets; SQLite does not enforce the
     * VARCHAR(50) lengths, they only give the columns text affinity.
     */
    private static final String DB_CREATE_USER_TABLE = "CREATE TABLE " + DB_USER_TABLE + "(" + KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_USER_NAME + " VARCHAR(50)," + KEY_USER_PASSWORD
            + " VARCHAR(50)," + KEY_OLD_PASSWORD + " VARCHAR(50)," + KEY_DEVICEID + " VARCHAR(50)," + KEY_REMEMBER_PWD + " Integer,"
            + KEY_AUTO_LOGIN + " Integer," + KEY_PHONE + " VARCHAR(50),"+ KEY_EMAIL + " VARCHER(50))";

    /**
     * One helper reused by every method; each call asks it for a handle and closes that handle
     * before returning.
     */
    private DBOpenHelper mDBOpenHelper = null;

    public DataBaseAdapter(Context context) {
        mDBOpenHelper = new DBOpenHelper(context);
    }

    /**
     * Adds a user row with name, password, device id and the two flags stored as 1 or 0; phone,
     * email and oldpwd stay NULL until the update methods set them. A second call adds a second
     * row, and getUserInfo reads only the first row returned.
     */
    public void insertUserInfo(UserInfo userInfo) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues(5);
            values.put(KEY_USER_NAME, userInfo.getUserName());
            values.put(KEY_USER_PASSWORD, userInfo.getUserPassword());
            values.put(KEY_DEVICEID, userInfo.getDeviceId());
            values.put(KEY_REMEMBER_PWD, userInfo.isRememberPassword() ? 1 : 0);
            values.put(KEY_AUTO_LOGIN, userInfo.isAutoLogin() ? 1 : 0);
            // KEY_ID is passed as the null-column hack, which matters only if values were empty;
            // _id itself is assigned by SQLite.
            db.insert(DB_USER_TABLE, KEY_ID, values);
        } catch (Exception e) {
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }
    
    /**
     * Sets both the current and the old password on every row whose username equals name; if no
     * row matches, nothing changes and no error is reported. The values are bound as arguments, so
     * quotes inside them need no escaping.
     */
    public void updateUserPassword(String name, String password, String pwdOld) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            String sqlstr = String.format("update %s set %s=? , %s=? where %s=?", DB_USER_TABLE,
                    KEY_USER_PASSWORD, KEY_OLD_PASSWORD, KEY_USER_NAME);
            Object[] args = {password, pwdOld, name};
            db.execSQL(sqlstr, args);
        } catch (Exception e) {
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }
    
    /**
     * Takes only the phone and the user name from userInfo; the other fields of the object are
     * ignored.
     */
    public void updatePhone(UserInfo userInfo) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            String sqlstr = String.format("update %s set %s=? where %s=?", DB_USER_TABLE,
                    KEY_PHONE, KEY_USER_NAME);
            Object[] args = {userInfo.getPhone(), userInfo.getUserName()};
            db.execSQL(sqlstr, args);
        } catch (Exception e) {
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }
    
    /**
     * Same pattern as updatePhone, writing only the email column for rows with the given user
     * name.
     */
    public void updateEmail(UserInfo userInfo) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            String sqlstr = String.format("update %s set %s=? where %s=?", DB_USER_TABLE,
                    KEY_EMAIL, KEY_USER_NAME);
            Object[] args = {userInfo.getEmail(), userInfo.getUserName()};
            db.execSQL(sqlstr, args);
        } catch (Exception e) {
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }
    
    /**
     * Removes every user row, after which getUserInfo and getDeviceId return null.
     */
    public void deleteUserInfo() {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            String sqlstr = String.format("delete  from %s ", DB_USER_TABLE);
            db.execSQL(sqlstr);
        } catch (Exception e) {
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }
    
    /**
     * Returns the device id from the first row the query yields, or null when the table is empty,
     * the stored value is NULL, or the query fails.
     */
    public String getDeviceId() {
        String deviceid = null;
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
        	String sqlstr = String.format("SELECT %s FROM %s", KEY_DEVICEID, DB_USER_TABLE);
        	cursor = db.rawQuery(sqlstr, null);
            if (cursor.moveToNext()) {
            	deviceid = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        
        return deviceid;
    }

    /**
     * Builds a UserInfo from the first row only, reading columns by their position in the SELECT
     * list, so a new column means extending both the list and the indexes. A flag counts as true
     * only when the stored value is exactly 1, so 0 or 2 both give false. Returns null for an
     * empty table or on any exception.
     */
    public UserInfo getUserInfo() {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        UserInfo userInfo = null;
        try {
            String sqlstr = String.format("SELECT %s ,%s, %s,%s,%s,%s,%s,%s FROM %s", KEY_USER_NAME,
                    KEY_USER_PASSWORD, KEY_DEVICEID, KEY_REMEMBER_PWD, KEY_AUTO_LOGIN, KEY_OLD_PASSWORD, KEY_PHONE, KEY_EMAIL, DB_USER_TABLE);
                    
            cursor = db.rawQuery(sqlstr, null);
            if (cursor.moveToNext()) {
                userInfo = new UserInfo();
                userInfo.setUserName(cursor.getString(0));
                userInfo.setUserPassword(cursor.getString(1));
                userInfo.setDeviceId(cursor.getString(2));
                userInfo.setRememberPassword((cursor.getInt(3) == 1));
                userInfo.setAutoLogin(cursor.getInt(4) == 1);
                userInfo.setOldpwd(cursor.getString(5));
                userInfo.setPhone(cursor.getString(6));
                userInfo.setEmail(cursor.getString(7));
            }
        } catch (Exception e) {
            userInfo = null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return userInfo;
    }

    /**
     * Draws the bitmap scaled into a fixed 132 by 209 RGB_565 canvas and returns that copy
     * PNG-encoded, or null when bitmap is null. The aspect ratio is not kept: a 264 by 418 source
     * is halved on both axes, while a 100 by 100 one is stretched more in height than in width.
     * PNG is lossless, so the quality value 100 has no effect.
     */
    private byte[] convertBitMapToByteArray(Bitmap bitmap) {
        byte[] bitmapBytes = null;
        if (null != bitmap && null != bitmap) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                Bitmap.Config config = Bitmap.Config.RGB_565;
                Bitmap bitmapNew = Bitmap.createBitmap(132, 209, config);
                Canvas canvas = new Canvas(bitmapNew);
                Paint paint = new Paint();
                paint.setAntiAlias(true); // 抗锯齿
                canvas.drawBitmap(bitmap,
                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new Rect(0, 0, 132, 209),
                        paint);
                bitmapNew.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bitmapBytes = bos.toByteArray();
                bos.close();
                // Frees the pixels of the scaled copy only; the bitmap that was passed in is not
                // recycled here.
                bitmapNew.recycle();
            } catch (IOException e) {
            }
        }
        return bitmapBytes;
    }

    /**
     * Inserts one bookinfo row with the eleven values bound in the order of the column list; id is
     * left out so SQLite assigns it. bookid has no unique constraint, so adding the same book
     * twice gives two rows, both of which the update and delete methods change, while
     * getBookInfobyBookId returns only one.
     */
    public void addBook(BookInfo bookInfo) {
        String sql = "insert into bookinfo(bookid,name,readposition,filesize,booktype,filepath,downloadsize,downloadstate,partbook,imageUrl,imagePath)values(?,?,?,?,?,?,?,?,?,?,?)";

        Object[] argsObjects = new Object[] {bookInfo.getBookId(),
                bookInfo.getBookName(), bookInfo.getReadposition(),
                bookInfo.getFileSize(), bookInfo.getBookType(),
                bookInfo.getFilePath(), bookInfo.getDownloadSize(),
                bookInfo.getDownloadState(), bookInfo.getBookPart(),
                bookInfo.getImageUrl(), bookInfo.getImagePath()};
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            db.execSQL(sql, argsObjects);
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }
    
    /**
     * bookId is written into the SQL text as a number while the two strings are bound, so only
     * rows with that exact bookid change.
     */
    public void updateBookImage(long bookId, String imageUrl, String imagePath) {
        String sqlstr = "UPDATE bookinfo SET imageUrl=? , imagePath=? WHERE bookid="
                + bookId;
        Object[] args = {imageUrl, imagePath};
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            db.execSQL(sqlstr, args);
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }

    /**
     * Deletes every row carrying this bookid; an unknown id deletes nothing.
     */
    public void deleteBookInfo(long bookId) {

        String sqlstr = "delete from bookinfo WHERE bookid=" + bookId;
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            db.execSQL(sqlstr);
        } catch (Exception e) {

        } finally {
            if (null != db) {
                db.close();
            }
        }

    }

    /**
     * downloadSize here and downloadsize in the schema name the same column, because SQLite
     * matches identifiers without regard to case.
     */
    public void updateBookDownloadSize(long bookId, long downloadSize) {
        String sqlstr = "UPDATE bookinfo SET downloadSize=? WHERE bookid="
                + bookId;

        Object[] args = {downloadSize};
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            db.execSQL(sqlstr, args);
        } catch (Exception e) {

        } finally {
            if (null != db) {
                db.close();
            }
        }

    }
    
    /**
     * Moves every book in downloadstate 5 back to 0 in a single statement and leaves rows in all
     * other states unchanged.
     */
    public void updateWaitingBooks() {
        
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            String sqlstr = String.format("update bookinfo set downloadState=0 where downloadState=5");
            db.execSQL(sqlstr);
        } catch (Exception e) {
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }

    /**
     * Stores any int without checking it; the reads select rows by state 1 in getDownloadingCount
     * and 2 in getAllDownloadedBookInfos, and updateWaitingBooks rewrites 5 to 0.
     */
    public void updateBookDownloadState(long bookId, int downloadState) {
        String sqlstr = "UPDATE bookinfo SET downloadState=?  WHERE bookid="
                + bookId;
        Object[] args = {downloadState};
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            db.execSQL(sqlstr, args);
        } catch (Exception e) {

        } finally {
            if (null != db) {
                db.close();
            }
        }

    }

    /**
     * Changes only partbook; a failure prints its stack trace instead of reaching the caller.
     */
    public void updateBookPart(long bookId, int part) {
        String sqlstr = "UPDATE bookinfo SET partbook=? WHERE bookid=" + bookId;
        Object[] args = {part};
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();

        try {
            db.execSQL(sqlstr, args);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }

    /**
     * fileSize reaches the schema's filesize column because SQLite ignores case in identifiers.
     */
    public void updateFileSize(long bookId, long fileSize) {
        String sqlstr = "UPDATE bookinfo SET fileSize=? WHERE bookid=" + bookId;
        Object[] args = {fileSize};

        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            db.execSQL(sqlstr, args);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }

    /**
     * Collects rows with downloadstate 2, highest id first; since id is an INTEGER PRIMARY KEY,
     * later inserts normally get larger ids, so the most recently added books come first. imageUrl
     * and imagePath are neither selected nor set on the returned objects.
     */
    public List<BookInfo> getAllDownloadedBookInfos() {
        List<BookInfo> textbookList = new ArrayList<BookInfo>();
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sqlstr = String
                    .format("SELECT bookid,name,readposition,filesize,booktype,downloadsize,downloadstate,partbook,filepath from bookinfo where downloadstate=2 order by id desc");
            cursor = db.rawQuery(sqlstr, null);

            // An exception ends this loop, and the books already added are still returned.
            while (cursor.moveToNext()) {
                BookInfo bookInfo = new BookInfo();
                // Fields are filled by column position, so these indexes must follow the SELECT
                // list order exactly.
                bookInfo.setBookId(cursor.getInt(0));
                bookInfo.setBookName(cursor.getString(1));
                bookInfo.setReadposition(cursor.getInt(2));
                bookInfo.setFileSize(cursor.getInt(3));
                bookInfo.setBookType(cursor.getInt(4));
                bookInfo.setDownloadSize(cursor.getInt(5));
                bookInfo.setDownloadState(cursor.getInt(6));
                bookInfo.setBookPart(cursor.getInt(7));
                bookInfo.setFilePath(cursor.getString(8));
                textbookList.add(bookInfo);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return textbookList;
    }

    /**
     * Returns every book row with no ORDER BY, so the order is whatever SQLite yields; filepath
     * and the image columns are not selected.
     */
    public List<BookInfo> getAllBookInfos() {
        List<BookInfo> textbookList = new ArrayList<BookInfo>();
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sqlstr = String
                    .format("SELECT bookid,name,readposition,filesize,booktype,downloadsize,downloadstate,partbook from bookinfo");
            cursor = db.rawQuery(sqlstr, null);

            while (cursor.moveToNext()) {
                BookInfo bookInfo = new BookInfo();
                bookInfo.setBookId(cursor.getInt(0));
                String name = cursor.getString(1);
                // A 20-character name keeps its first 15 characters; a NULL name throws here,
                // which ends the loop and returns only the books collected before it.
                if (name.length() > 15) {
                    name = name.substring(0, 15);
                }
                bookInfo.setBookName(name);
                bookInfo.setReadposition(cursor.getInt(2));
                bookInfo.setFileSize(cursor.getInt(3));
                bookInfo.setBookType(cursor.getInt(4));
                bookInfo.setDownloadSize(cursor.getInt(5));
                bookInfo.setDownloadState(cursor.getInt(6));
                bookInfo.setBookPart(cursor.getInt(7));
                textbookList.add(bookInfo);
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return textbookList;
    }

    /**
     * Counts rows with downloadstate 1 and returns 0 when none match or the query fails; bookInfo
     * matches the bookinfo table because SQLite ignores case in identifiers.
     */
    public int getDownloadingCount() {
        int count = 0;
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sqlstr = String
                    .format("SELECT count(*) FROM bookInfo WHERE downloadstate=1");
            cursor = db.rawQuery(sqlstr, null);

            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return count;
    }

    /**
     * Binds bookId as a string; because bookid has integer affinity, SQLite converts that text to
     * a number before comparing. Only the first matching row is used, and null is returned when
     * nothing matches or reading fails.
     */
    public BookInfo getBookInfobyBookId(long bookId) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        BookInfo bookInfo = null;
        try {
            String sqlstr = String
                    .format("SELECT bookid,name,readposition,filesize,booktype,downloadsize,downloadstate,partbook, filepath from bookinfo where bookid= ?");

            cursor = db.rawQuery(sqlstr,
                    new String[] {String.valueOf(bookId)});

            if (cursor.moveToNext()) {
                bookInfo = new BookInfo();
                bookInfo.setBookId(cursor.getInt(0));
                bookInfo.setBookName(cursor.getString(1));
                bookInfo.setReadposition(cursor.getInt(2));
                bookInfo.setFileSize(cursor.getInt(3));
                bookInfo.setBookType(cursor.getInt(4));
                bookInfo.setDownloadSize(cursor.getInt(5));
                bookInfo.setDownloadState(cursor.getInt(6));
                bookInfo.setBookPart(cursor.getInt(7));
                bookInfo.setFilePath(cursor.getString(8));
            }
        } catch (Exception e) {
            bookInfo = null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return bookInfo;
    }

    /**
     * Empties the whole bookinfo table and leaves the user table untouched.
     */
    public void deleteAllBooks() {

        String sqlstr = "delete from bookinfo";
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        try {
            db.execSQL(sqlstr);
        } catch (Exception e) {

        } finally {
            if (null != db) {
                db.close();
            }
        }
    }

    /**
     * SQLiteOpenHelper calls onCreate when the database file does not exist and onUpgrade when the
     * stored version is lower than DB_VERSION, in both cases the first time a handle is requested.
     */
    private class DBOpenHelper extends SQLiteOpenHelper {
        private final static String COL_TYPE_INT = "INT";
        private final static String COL_TYPE_TEXT = "TEXT";
        private final static String COL_TYPE_BLOB = "BLOB";
        /**
         * In SQLite this makes id an alias of the rowid, so it is filled automatically and gives
         * getAllDownloadedBookInfos its ordering key.
         */
        private final static String COL_TYPE_AUTO_ID = "INTEGER PRIMARY KEY";

        /**
         * Besides configuring the helper, stores the directory that holds the database file in
         * HBookStoreApplication.database, so that static field is set as soon as a DataBaseAdapter
         * is constructed.
         */
        public DBOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            Log.d("db", "DB_VERSION==" + DB_VERSION);
            HBookStoreApplication.database = context.getDatabasePath(
                    DB_NAME).getParent();
        }

        /**
         * Runs only for a new database and builds both tables in their current form, so none of
         * the upgrade steps apply afterwards.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("db", "onCreate==" + DB_VERSION);
            db.execSQL(DB_CREATE_USER_TABLE);
            createBookInfoTable(db);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("db", "oldVersion==" + oldVersion);
            Log.d("db", "newVersion==" + newVersion);
            // Handles only the exact step from 1 to 2: oldpwd is added to user and the two image
            // columns to bookinfo.
            if (oldVersion == 1 && newVersion == 2) {
                db.beginTransaction();
                db.execSQL("ALTER TABLE user ADD COLUMN oldpwd VARCHAR(50)");
                db.execSQL("ALTER TABLE bookinfo ADD COLUMN imageUrl TEXT");
                db.execSQL("ALTER TABLE bookinfo ADD COLUMN imagePath TEXT");
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            
            // Covers old versions 1 and 2. Coming from 1, the block above is skipped because
            // newVersion is 3, so the image columns are added here, while oldpwd needs no ALTER
            // since the user table is recreated with all current columns.
            if (oldVersion < 3 && newVersion == 3) {
                db.beginTransaction();
                if (oldVersion == 1) {
                    db.execSQL("ALTER TABLE bookinfo ADD COLUMN imageUrl TEXT");
                    db.execSQL("ALTER TABLE bookinfo ADD COLUMN imagePath TEXT");
                }
                // Rebuild the user table, copying old rows with empty oldpwd/phone/email
                db.execSQL("ALTER TABLE user RENAME TO _temp_user");
                
                // The old rows now sit in _temp_user, so the current schema can be created under
                // the original name before they are copied back.
                db.execSQL(DB_CREATE_USER_TABLE);
                // _id is copied with its old value, so existing row identities survive; only the
                // six columns present since version 1 are read from the old table.
                db.execSQL("INSERT INTO user(_id,username, userpassword,deviceid,rememberpwd,aotologin,oldpwd,phone,email) SELECT " 
                		                   + "_id,username, userpassword,deviceid,rememberpwd,aotologin,\"\", \"\",\"\"" + " FROM _temp_user");
                db.execSQL("DROP TABLE _temp_user");
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        /**
         * Builds CREATE TABLE from name-to-type pairs, joining them as "name type," and trimming
         * the final comma. With a HashMap the column order in the table follows the map's
         * iteration order rather than the order of put calls, and every query in this class names
         * its columns rather than relying on that order.
         */
        private void createTable(SQLiteDatabase db,
                Map<String, String> columns, String tableName) {

            // For two entries such as id INTEGER PRIMARY KEY and name TEXT this yields CREATE
            // TABLE bookinfo (id INTEGER PRIMARY KEY,name TEXT) with the pairs in map order; an
            // empty map yields CREATE TABLE bookinfo (), which SQLite rejects as a syntax error.
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE " + tableName + " (");

            Iterator<Map.Entry<String, String>> iter = columns.entrySet()
                    .iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                String colstr = new StringBuilder(key.toString()).append(" ")
                        .append(value.toString()).append(",").toString();
                sql.append(colstr);
            }
            // 删除最后一个逗号
            if (sql.lastIndexOf(",") == (sql.length() - 1)) {
                sql.deleteCharAt(sql.length() - 1);
            }

            sql.append(")");
            db.execSQL(sql.toString());
        }

        /**
         * Declares the full bookinfo schema including imageUrl and imagePath, so a fresh install
         * has the same book columns that onUpgrade adds to older databases.
         */
        private void createBookInfoTable(SQLiteDatabase db) {
            HashMap<String, String> columns = new HashMap<String, String>();
            columns.put("id", COL_TYPE_AUTO_ID);
            columns.put("bookid", COL_TYPE_INT);
            columns.put("name", COL_TYPE_TEXT);
            columns.put("readposition", COL_TYPE_INT);
            columns.put("filesize", COL_TYPE_INT);
            columns.put("booktype", COL_TYPE_TEXT);
            columns.put("filepath", COL_TYPE_TEXT);
            columns.put("downloadsize", COL_TYPE_INT);
            columns.put("downloadstate", COL_TYPE_INT);
            columns.put("partbook", COL_TYPE_INT);
            columns.put("imageUrl", COL_TYPE_TEXT);
            columns.put("imagePath", COL_TYPE_TEXT);
            createTable(db, columns, "bookinfo");
        }
    }
}
