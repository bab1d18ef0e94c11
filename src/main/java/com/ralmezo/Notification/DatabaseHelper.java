/*
 * Stores pushed notices in one SQLite table, Notification, with title, content, time, type and a
 * read Flag, where 0 counts as unread. One writable handle is opened in the constructor and reused
 * by every read and write, and the owner releases it with close(). Readers walk the query cursor
 * from the last row back to the first, so lists and counts come out in the reverse of the query's
 * order. Inserts run inside a transaction, so a batch is committed together or not at all.
 */
package com.ralmezo.Notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    private SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        super(context, "PS90HD", null, 1);
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite assigns id, and inserts pass null for it. The other five columns must be given in
        // this declared order.
        db.execSQL("create table Notification(id integer primary key autoincrement, Title text not null, Content text not null, Time text not null, Type text not null, Flag integer not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored notice rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS Notification");
        onCreate(db);
    }

    /**
     * Counts rows with Flag 0, walking back from the last row. When max > 0 it caps the count and
     * stops the walk early; when max <= 0 every row is counted. Example: with max 2 and the last
     * three rows unread, the last row gives 1 and the one before it gives 2, then the loop breaks
     * and 2 is returned.
     */
    public int getNoticeUnReadCount(int max) {
        int result = 0;
        Cursor c = queryTheNotification();
        if (c.getCount() > 0) {
            c.moveToLast();
            if (c.getInt(c.getColumnIndex("Flag")) == 0) {
                result++;
            }
            boolean isContinue = true;
            // The cap is checked here as well as in the loop, so a cap of 1 that the last row
            // already meets skips the walk entirely.
            if (max > 0) {
                isContinue = result < max;
            }
            if (isContinue) {
                while (c.moveToPrevious()) {
                    if(c.getInt(c.getColumnIndex("Flag")) == 0) {
                        result++;
                    }
                    if (max > 0 && result >= max) {
                        break;
                    }
                }
            }
        }
        c.close();

        return result;
    }

    /**
     * Matches on id alone and ignores every other field of nt.
     */
    public void deleteNotification(Notice nt){
        db.delete("Notification", "id= ?", new String[] { String.valueOf(nt.getId()) });
    }

    /**
     * Writes only the Flag column and leaves the other stored fields as they are.
     */
    public void updateNotification(Notice nt){
        ContentValues cv = new ContentValues();
        cv.put("Flag", nt.getIsRead());
        db.update("Notification", cv, "id = ?", new String[]{String.valueOf(nt.getId())});
    }

    public ArrayList<Notice> getNoticeList() {
        ArrayList<Notice> notices = new ArrayList<Notice>();
        Cursor c = queryTheNotification();
        if (c.getCount() > 0) {
            // The last row is read before the loop because moveToPrevious from that row visits the
            // rest. The resulting list holds the rows in reverse of the query's order.
            c.moveToLast();
            Notice noticeLast = new Notice();
            noticeLast.setId(c.getInt(c.getColumnIndex("id")));
            noticeLast.setTitle(c.getString(c.getColumnIndex("Title")));
            noticeLast.setContent(c.getString(c.getColumnIndex("Content")));
            noticeLast.setTime(c.getString(c.getColumnIndex("Time")));
            noticeLast.setIsRead(c.getInt(c.getColumnIndex("Flag")));
            noticeLast.setType(c.getString(c.getColumnIndex("Type")));
            notices.add(noticeLast);
            while (c.moveToPrevious()) {
                Notice notice = new Notice();
                notice.setId(c.getInt(c.getColumnIndex("id")));
                notice.setTitle(c.getString(c.getColumnIndex("Title")));
                notice.setContent(c.getString(c.getColumnIndex("Content")));
                notice.setTime(c.getString(c.getColumnIndex("Time")));
                notice.setIsRead(c.getInt(c.getColumnIndex("Flag")));
                notice.setType(c.getString(c.getColumnIndex("Type")));
                notices.add(notice);
            }
        }
        c.close();

        return notices;
    }

    public Cursor queryTheNotification() {
        // The caller owns the returned cursor and must close it.
        return db.rawQuery("SELECT * FROM Notification", null);
    }

    /**
     * Every row commits together. If any insert throws, endTransaction runs without
     * setTransactionSuccessful and rolls back the whole batch.
     */
    public void addNoticeList(ArrayList<Notice> noticess) {
        db.beginTransaction();
        try {
            for (Notice notice : noticess) {
                // Argument order follows the table's column order: Title, Content, Time, Type,
                // Flag.
                db.execSQL("INSERT INTO Notification VALUES(null, ?, ?, ?, ?, ?)",
                        new Object[] {notice.getTitle(), notice.getContent(), notice.getTime(), notice.getType(), notice.getIsRead()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void addNotice(Notice notice) {
        db.beginTransaction();
        try {
            db.execSQL("INSERT INTO Notification VALUES(null, ?, ?, ?, ?, ?)",
                    new Object[] {notice.getTitle(), notice.getContent(), notice.getTime(), notice.getType(), notice.getIsRead()});

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
