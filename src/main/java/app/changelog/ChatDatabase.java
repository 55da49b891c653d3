package app.changelog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import model.ChatMessage2;

/**
 * The app's local database. Tables (columns TEXT unless said; TIME is "dd/MM/yyyy HH:mm:ss";
 * READ INTEGER is 0 while unread, 1 once read; rows keep their insertion order through ID):
 * <ul>
 * <li>APPS(PACKAGE_NAME PRIMARY KEY, MONITOR INTEGER): apps chosen for capture, MONITOR 1 = on.</li>
 * <li>W_CHAT_RECORD(ID INTEGER PRIMARY KEY AUTOINCREMENT, ORIGINAL_NAME, MESSAGE, TIME, FLAG,
 * READ INTEGER): WhatsApp messages by sender (a group's messages under the group name).</li>
 * <li>SENDER_RECORD(ORIGINAL_NAME PRIMARY KEY, GROUP_FLAG INTEGER, AVATAR BLOB, TIME): one row per
 * WhatsApp sender, GROUP_FLAG 1 for a group, AVATAR the notification's large icon as PNG, TIME of
 * the last message.</li>
 * <li>O_CHAT_RECORD(ID INTEGER PRIMARY KEY AUTOINCREMENT, ORIGINAL_NAME, PACKAGE_NAME, MESSAGE,
 * TIME, READ INTEGER): messages of the other monitored apps.</li>
 * <li>CONTACTS(ORIGINAL_NAME PRIMARY KEY, NUMBER): default reply number per sender.</li>
 * <li>EXCEPTIONS(ID INTEGER PRIMARY KEY AUTOINCREMENT, EXCEPTION, TIME): the error log.</li>
 * </ul>
 * Callers may open their own handle into database or db; each method here opens and closes its
 * own.
 */
public class ChatDatabase extends SQLiteOpenHelper {
    public SQLiteDatabase database;
    public SQLiteDatabase db;

    public ChatDatabase(Context context) {
        super(context, "chatbin.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE APPS(PACKAGE_NAME TEXT PRIMARY KEY, MONITOR INTEGER)");
        db.execSQL("CREATE TABLE W_CHAT_RECORD(ID INTEGER PRIMARY KEY AUTOINCREMENT, ORIGINAL_NAME TEXT, MESSAGE TEXT, TIME TEXT, FLAG TEXT, READ INTEGER)");
        db.execSQL("CREATE TABLE SENDER_RECORD(ORIGINAL_NAME TEXT PRIMARY KEY, GROUP_FLAG INTEGER, AVATAR BLOB, TIME TEXT)");
        db.execSQL("CREATE TABLE O_CHAT_RECORD(ID INTEGER PRIMARY KEY AUTOINCREMENT, ORIGINAL_NAME TEXT, PACKAGE_NAME TEXT, MESSAGE TEXT, TIME TEXT, READ INTEGER)");
        db.execSQL("CREATE TABLE CONTACTS(ORIGINAL_NAME TEXT PRIMARY KEY, NUMBER TEXT)");
        db.execSQL("CREATE TABLE EXCEPTIONS(ID INTEGER PRIMARY KEY AUTOINCREMENT, EXCEPTION TEXT, TIME TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertException(String exception, String time) {
        ContentValues values = new ContentValues();
        values.put("EXCEPTION", exception);
        values.put("TIME", time);
        SQLiteDatabase d = getWritableDatabase();
        d.insert("EXCEPTIONS", null, values);
        d.close();
    }

    /**
     * Stores one unread message: for com.whatsapp in W_CHAT_RECORD and the sender's SENDER_RECORD
     * row (avatar kept when null is passed), for any other package in O_CHAT_RECORD.
     */
    public void insertChat(String name, String packageName, boolean group, String message, String time, byte[] avatar) {
        SQLiteDatabase d = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ORIGINAL_NAME", name);
        values.put("MESSAGE", message);
        values.put("TIME", time);
        values.put("READ", 0);
        if ("com.whatsapp".equals(packageName)) {
            d.insert("W_CHAT_RECORD", null, values);
            ContentValues sender = new ContentValues();
            sender.put("GROUP_FLAG", group ? 1 : 0);
            sender.put("TIME", time);
            if (avatar != null) {
                sender.put("AVATAR", avatar);
            }
            if (d.update("SENDER_RECORD", sender, "ORIGINAL_NAME = ?", new String[]{name}) == 0) {
                sender.put("ORIGINAL_NAME", name);
                d.insert("SENDER_RECORD", null, sender);
            }
        } else {
            values.put("PACKAGE_NAME", packageName);
            d.insert("O_CHAT_RECORD", null, values);
        }
        d.close();
    }

    /**
     * The packages in APPS with MONITOR = 1.
     */
    public ArrayList<String> getMonitoredPackageList() {
        ArrayList<String> packages = new ArrayList<String>();
        SQLiteDatabase d = getReadableDatabase();
        Cursor c = d.rawQuery("SELECT PACKAGE_NAME FROM APPS WHERE MONITOR = ?", new String[]{"1"});
        while (c.moveToNext()) {
            packages.add(c.getString(0));
        }
        c.close();
        d.close();
        return packages;
    }

    /**
     * A WhatsApp sender's messages, oldest first.
     */
    public ArrayList<ChatMessage2> getChatMessages(String name) {
        return messages("SELECT MESSAGE, TIME FROM W_CHAT_RECORD WHERE ORIGINAL_NAME = ? ORDER BY ID", name);
    }

    /**
     * Another app's sender's messages, oldest first.
     */
    public ArrayList<ChatMessage2> getChatMessagesByPackage(String name, String packageName) {
        return messages("SELECT MESSAGE, TIME FROM O_CHAT_RECORD WHERE ORIGINAL_NAME = ? AND PACKAGE_NAME = ? ORDER BY ID", name, packageName);
    }

    /**
     * The stored reply number, or null when none is stored.
     */
    public String getContactNumber(String name) {
        return text("SELECT NUMBER FROM CONTACTS WHERE ORIGINAL_NAME = ?", name);
    }

    public boolean hasContact(String name) {
        return count("SELECT COUNT(*) FROM CONTACTS WHERE ORIGINAL_NAME = ?", name) > 0;
    }

    public void insertContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("ORIGINAL_NAME", name);
        values.put("NUMBER", number);
        SQLiteDatabase d = getWritableDatabase();
        d.insert("CONTACTS", null, values);
        d.close();
    }

    public void updateContactNumber(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("NUMBER", number);
        SQLiteDatabase d = getWritableDatabase();
        d.update("CONTACTS", values, "ORIGINAL_NAME = ?", new String[]{name});
        d.close();
    }

    /**
     * The last stored WhatsApp message of a sender, "" when there is none.
     */
    public String getLastChatText(String name) {
        String last = text("SELECT MESSAGE FROM W_CHAT_RECORD WHERE ORIGINAL_NAME = ? ORDER BY ID DESC LIMIT 1", name);
        return last == null ? "" : last;
    }

    /**
     * The last stored message of a sender in another app, "" when there is none.
     */
    public String getLastOtherChatText(String name, String packageName) {
        String last = text("SELECT MESSAGE FROM O_CHAT_RECORD WHERE ORIGINAL_NAME = ? AND PACKAGE_NAME = ? ORDER BY ID DESC LIMIT 1", name, packageName);
        return last == null ? "" : last;
    }

    /**
     * True for an app whose chats are captured and listed: com.whatsapp always, any other app
     * while it is in APPS with MONITOR = 1.
     */
    public boolean isMonitored(String packageName) {
        return "com.whatsapp".equals(packageName)
                || count("SELECT COUNT(*) FROM APPS WHERE PACKAGE_NAME = ? AND MONITOR = 1", packageName) > 0;
    }

    public boolean isGroupSender(String name) {
        return count("SELECT COUNT(*) FROM SENDER_RECORD WHERE ORIGINAL_NAME = ? AND GROUP_FLAG = 1", name) > 0;
    }

    public void markSenderRead(String name, String packageName) {
        SQLiteDatabase d = getWritableDatabase();
        if ("com.whatsapp".equals(packageName)) {
            d.execSQL("UPDATE W_CHAT_RECORD SET READ = 1 WHERE ORIGINAL_NAME = ?", new Object[]{name});
        } else {
            d.execSQL("UPDATE O_CHAT_RECORD SET READ = 1 WHERE ORIGINAL_NAME = ? AND PACKAGE_NAME = ?", new Object[]{name, packageName});
        }
        d.close();
    }

    public void markPackageRead(String packageName) {
        SQLiteDatabase d = getWritableDatabase();
        if ("com.whatsapp".equals(packageName)) {
            d.execSQL("UPDATE W_CHAT_RECORD SET READ = 1");
        } else {
            d.execSQL("UPDATE O_CHAT_RECORD SET READ = 1 WHERE PACKAGE_NAME = ?", new Object[]{packageName});
        }
        d.close();
    }

    /**
     * Unread messages of a package (all WhatsApp senders for com.whatsapp).
     */
    public int getUnreadCount(String packageName) {
        if ("com.whatsapp".equals(packageName)) {
            return count("SELECT COUNT(*) FROM W_CHAT_RECORD WHERE READ = 0");
        }
        return count("SELECT COUNT(*) FROM O_CHAT_RECORD WHERE PACKAGE_NAME = ? AND READ = 0", packageName);
    }

    public int getUnreadCountForSender(String name, String packageName) {
        if ("com.whatsapp".equals(packageName)) {
            return count("SELECT COUNT(*) FROM W_CHAT_RECORD WHERE ORIGINAL_NAME = ? AND READ = 0", name);
        }
        return count("SELECT COUNT(*) FROM O_CHAT_RECORD WHERE ORIGINAL_NAME = ? AND PACKAGE_NAME = ? AND READ = 0", name, packageName);
    }

    private ArrayList<ChatMessage2> messages(String sql, String... args) {
        ArrayList<ChatMessage2> messages = new ArrayList<ChatMessage2>();
        SQLiteDatabase d = getReadableDatabase();
        Cursor c = d.rawQuery(sql, args);
        while (c.moveToNext()) {
            messages.add(new ChatMessage2(c.getString(0), c.getString(1)));
        }
        c.close();
        d.close();
        return messages;
    }

    private String text(String sql, String... args) {
        SQLiteDatabase d = getReadableDatabase();
        Cursor c = d.rawQuery(sql, args);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        d.close();
        return value;
    }

    private int count(String sql, String... args) {
        SQLiteDatabase d = getReadableDatabase();
        Cursor c = d.rawQuery(sql, args);
        int value = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        d.close();
        return value;
    }
}
