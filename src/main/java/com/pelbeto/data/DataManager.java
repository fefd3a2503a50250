package com.pelbeto.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelbeto.global.MyApp;
import com.pelbeto.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: contacts per active user, alarm records, and the defence area names (through
 * DefenceAreaNameDB). One SQLiteOpenHelper, opened once per application.
 */
public class DataManager {
    public static final String DB_NAME = "pelbeto.db";
    /**
     * Raising this runs onUpgrade, which drops all three tables along with their contacts, records
     * and names.
     */
    public static final int DB_VERSION = 1;

    /** Groups of defence areas: 0 is the remote control, 1 to 8 the areas. */
    public static final int DEFENCE_GROUP_COUNT = 9;

    // 联系人(设备)表
    public static final String TABLE_CONTACT = "contact";
    public static final String CONTACT_ID = "id";
    public static final String CONTACT_ACTIVE_USER = "activeUser";
    public static final String CONTACT_CONTACT_ID = "contactId";
    public static final String CONTACT_NAME = "contactName";
    public static final String CONTACT_PASSWORD = "contactPassword";
    public static final String CONTACT_TYPE = "contactType";
    public static final String CONTACT_MESSAGE_COUNT = "messageCount";
    public static final String CONTACT_USER_PASSWORD = "userPassword";

    // 报警记录表
    public static final String TABLE_ALARM_RECORD = "alarm_record";
    public static final String ALARM_ID = "id";
    public static final String ALARM_DEVICE_ID = "deviceId";
    public static final String ALARM_ACTIVE_USER = "activeUser";
    public static final String ALARM_TIME = "alarmTime";
    public static final String ALARM_TYPE = "alarmType";
    public static final String ALARM_IS_CHECK = "isCheck";
    public static final String ALARM_GROUP = "groups";
    public static final String ALARM_ITEM = "item";
    public static final String ALARM_GROUP_NAME = "groupName";
    public static final String ALARM_ITEM_NAME = "alarmItemName";

    /**
     * One helper for the process. Every public method and getDatabase are static synchronized on
     * DataManager, so only one thread at a time goes through them.
     */
    private static DBHelper helper;
    private static Context helperContext;

    static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONTACT + " ("
                    + CONTACT_ID + " integer PRIMARY KEY AUTOINCREMENT, "
                    + CONTACT_ACTIVE_USER + " varchar, "
                    + CONTACT_CONTACT_ID + " varchar, "
                    + CONTACT_NAME + " varchar, "
                    + CONTACT_PASSWORD + " varchar, "
                    + CONTACT_TYPE + " integer, "
                    + CONTACT_MESSAGE_COUNT + " integer, "
                    + CONTACT_USER_PASSWORD + " varchar)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALARM_RECORD + " ("
                    + ALARM_ID + " integer PRIMARY KEY AUTOINCREMENT, "
                    + ALARM_DEVICE_ID + " varchar, "
                    + ALARM_ACTIVE_USER + " varchar, "
                    + ALARM_TIME + " varchar, "
                    + ALARM_TYPE + " integer, "
                    + ALARM_IS_CHECK + " integer, "
                    + ALARM_GROUP + " integer, "
                    + ALARM_ITEM + " integer, "
                    + ALARM_GROUP_NAME + " varchar, "
                    + ALARM_ITEM_NAME + " varchar)");
            db.execSQL(DefenceAreaNameDB.getCreateTableString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // There is no migration: each table is dropped and then built again, empty, by
            // onCreate.
            db.execSQL(SqlHelper.formDeleteTableSqlString(TABLE_CONTACT));
            db.execSQL(SqlHelper.formDeleteTableSqlString(TABLE_ALARM_RECORD));
            db.execSQL(DefenceAreaNameDB.getDeleteTableSQLString());
            onCreate(db);
        }
    }

    /**
     * The open database of this application; a new application (process) opens it again.
     */
    private static synchronized SQLiteDatabase getDatabase(Context context) {
        // Falls back to the given context when there is no application context.
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        // Compared by identity: a different application context closes the old helper and opens a
        // new one on it.
        if (helper == null || helperContext != app) {
            if (helper != null) {
                helper.close();
            }
            helper = new DBHelper(app);
            helperContext = app;
        }
        // SQLiteOpenHelper keeps the database it opened, so repeated calls return the same one
        // until close.
        return helper.getWritableDatabase();
    }

    /**
     * The where clause on the active user; a null user (no account) matches rows saved without one.
     */
    private static String userWhere(String column, String activeUser) {
        // "column=NULL" matches no row in SQL, hence IS NULL. userArgs then leaves the user out,
        // so the arguments still match the placeholders.
        return activeUser == null ? column + " IS NULL" : column + "=?";
    }

    /**
     * The user comes first because userWhere starts each clause. E.g. userArgs("u", "0") gives
     * {"u", "0"} and userArgs(null, "0") gives {"0"}.
     */
    private static String[] userArgs(String activeUser, String... others) {
        List<String> args = new ArrayList<String>();
        if (activeUser != null) {
            args.add(activeUser);
        }
        for (String other : others) {
            args.add(other);
        }
        return args.toArray(new String[args.size()]);
    }

    /*------------------------ 联系人 ------------------------*/

    private static ContentValues contactValues(Contact contact) {
        // No id is put, so AUTOINCREMENT assigns one.
        ContentValues values = new ContentValues();
        values.put(CONTACT_ACTIVE_USER, contact.activeUser);
        values.put(CONTACT_CONTACT_ID, contact.contactId);
        values.put(CONTACT_NAME, contact.contactName);
        values.put(CONTACT_PASSWORD, contact.contactPassword);
        values.put(CONTACT_TYPE, contact.contactType);
        values.put(CONTACT_MESSAGE_COUNT, contact.messageCount);
        values.put(CONTACT_USER_PASSWORD, contact.userPassword);
        return values;
    }

    /**
     * Saves the contact under its activeUser; returns the new row id (also set as contact.id), -1 on
     * failure.
     */
    public static synchronized long insertContact(Context context, Contact contact) {
        long id = getDatabase(context).insert(TABLE_CONTACT, null, contactValues(contact));
        // SQLiteDatabase.insert returns -1 on failure, and contact.id then keeps its old value.
        if (id != -1) {
            contact.id = (int) id;
        }
        return id;
    }

    /**
     * The user's saved contacts in the order they were added; never null.
     */
    public static synchronized List<Contact> findContactByActiveUser(Context context, String activeUser) {
        List<Contact> lists = new ArrayList<Contact>();
        // With AUTOINCREMENT ids only rise, so ascending id is the order of insertion.
        Cursor cursor = getDatabase(context).query(TABLE_CONTACT, null,
                userWhere(CONTACT_ACTIVE_USER, activeUser), userArgs(activeUser), null, null,
                CONTACT_ID + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.id = cursor.getInt(cursor.getColumnIndex(CONTACT_ID));
                contact.activeUser = cursor.getString(cursor.getColumnIndex(CONTACT_ACTIVE_USER));
                contact.contactId = cursor.getString(cursor.getColumnIndex(CONTACT_CONTACT_ID));
                contact.contactName = cursor.getString(cursor.getColumnIndex(CONTACT_NAME));
                contact.contactPassword = cursor.getString(cursor.getColumnIndex(CONTACT_PASSWORD));
                contact.contactType = cursor.getInt(cursor.getColumnIndex(CONTACT_TYPE));
                contact.messageCount = cursor.getInt(cursor.getColumnIndex(CONTACT_MESSAGE_COUNT));
                String userPassword = cursor.getString(cursor.getColumnIndex(CONTACT_USER_PASSWORD));
                // A row saved without a user password reads as "".
                contact.userPassword = userPassword == null ? "" : userPassword;
                lists.add(contact);
            }
            cursor.close();
        }
        return lists;
    }

    /*------------------------ 报警记录 ------------------------*/

    /**
     * Saves the record (isCheck 0 means not yet seen); returns the new row id, also set as record.id.
     */
    public static synchronized long insertAlarmRecord(Context context, AlarmRecord record) {
        ContentValues values = new ContentValues();
        values.put(ALARM_DEVICE_ID, record.deviceId);
        values.put(ALARM_ACTIVE_USER, record.activeUser);
        values.put(ALARM_TIME, record.alarmTime);
        values.put(ALARM_TYPE, record.alarmType);
        values.put(ALARM_IS_CHECK, record.isCheck);
        values.put(ALARM_GROUP, record.group);
        values.put(ALARM_ITEM, record.item);
        values.put(ALARM_GROUP_NAME, record.groupName);
        values.put(ALARM_ITEM_NAME, record.alarmItemName);
        long id = getDatabase(context).insert(TABLE_ALARM_RECORD, null, values);
        if (id != -1) {
            record.id = (int) id;
        }
        return id;
    }

    /**
     * The user's records not yet checked, newest first, at most max of them; never null.
     */
    public static synchronized List<AlarmRecord> findUncheckAlarmRecordByActiveUser(Context context,
                                                                                  String activeUser, int max) {
        List<AlarmRecord> lists = new ArrayList<AlarmRecord>();
        // The "0" argument is text, and the integer affinity of isCheck turns it into 0 for the
        // comparison. max becomes the SQL LIMIT: 0 returns nothing, and in SQLite a negative limit
        // means no limit.
        Cursor cursor = getDatabase(context).query(TABLE_ALARM_RECORD, null,
                userWhere(ALARM_ACTIVE_USER, activeUser) + " and " + ALARM_IS_CHECK + "=?",
                userArgs(activeUser, "0"), null, null, ALARM_ID + " DESC", String.valueOf(max));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AlarmRecord record = new AlarmRecord();
                record.id = cursor.getInt(cursor.getColumnIndex(ALARM_ID));
                record.deviceId = cursor.getString(cursor.getColumnIndex(ALARM_DEVICE_ID));
                record.activeUser = cursor.getString(cursor.getColumnIndex(ALARM_ACTIVE_USER));
                record.alarmTime = cursor.getString(cursor.getColumnIndex(ALARM_TIME));
                record.alarmType = cursor.getInt(cursor.getColumnIndex(ALARM_TYPE));
                record.isCheck = cursor.getInt(cursor.getColumnIndex(ALARM_IS_CHECK));
                record.group = cursor.getInt(cursor.getColumnIndex(ALARM_GROUP));
                record.item = cursor.getInt(cursor.getColumnIndex(ALARM_ITEM));
                String groupName = cursor.getString(cursor.getColumnIndex(ALARM_GROUP_NAME));
                // A null group name reads as "", while alarmItemName may stay null.
                record.groupName = groupName == null ? "" : groupName;
                record.alarmItemName = cursor.getString(cursor.getColumnIndex(ALARM_ITEM_NAME));
                lists.add(record);
            }
            cursor.close();
        }
        return lists;
    }

    /**
     * Marks the record checked (isCheck 1); returns rows changed.
     */
    public static synchronized int updataAlarmRecord(Context context, AlarmRecord record) {
        // The object is marked checked even when no row has its id; 0 is then returned.
        record.isCheck = 1;
        ContentValues values = new ContentValues();
        values.put(ALARM_IS_CHECK, 1);
        return getDatabase(context).update(TABLE_ALARM_RECORD, values, ALARM_ID + "=?",
                new String[]{String.valueOf(record.id)});
    }

    /*------------------------ 预置点 ------------------------*/

    /**
     * The device's five preset point names: the default names of the current language. Never null.
     */
    public static synchronized Prepoint findPrepointByDevice(Context context, String deviceId) {
        // The names depend only on the language, so every device gets the same ones.
        return new Prepoint(getDefaultPrepointNames(Utils.getLanguage(context)));
    }

    /*------------------------ 防区名称 ------------------------*/

    /**
     * Every group name row of the device in the current language; null when none is stored.
     */
    public static synchronized List<DefenceAreaName> findAllDefenceAreaName(Context context, String deviceId) {
        DefenceAreaNameDB db = new DefenceAreaNameDB(getDatabase(context));
        List<DefenceAreaName> lists = db.findAllDefenceAreaName(deviceId);
        // Unlike the other finders this returns null rather than an empty list, so callers must
        // check for null.
        if (lists.size() == 0) {
            return null;
        }
        return lists;
    }

    /**
     * The names of one group of the device in the current language; when none are stored, the
     * default names of that language are stored and returned. Never null.
     */
    public static synchronized DefenceAreaName findDefenceAreaNameByGroup(Context context, int group,
                                                                        String deviceId) {
        DefenceAreaNameDB db = new DefenceAreaNameDB(getDatabase(context));
        List<DefenceAreaName> lists = db.findDefenceAreaNameByGroup(group, deviceId);
        if (lists.size() > 0) {
            return lists.get(0);
        }
        // The same language as DefenceAreaNameDB's reads, so the stored row is found next time.
        DefenceAreaName name = createDefaultDefenceAreaName(Utils.getLanguage(MyApp.app), group);
        // After a failed insert the default names are still returned, with no id set from a row.
        long id = db.insert(name, deviceId);
        if (id != -1) {
            name.id = (int) id;
        }
        return name;
    }

    /**
     * Sets one name of a group: position 0 is the group name, 1 to 8 the item names. Returns rows
     * changed, -1 on failure.
     */
    public static synchronized long upDataDefenceNameByOne(Context context, String deviceId, String name,
                                                           int position, int group) {
        DefenceAreaNameDB db = new DefenceAreaNameDB(getDatabase(context));
        return db.updataDefenceAreaNameByone(name, deviceId, position, group);
    }

    /**
     * Stores the default names in that language for each group of the device that has none in that
     * language; returns how many groups were stored.
     */
    public static synchronized int insertDefaultDefenceAreaName(Context context, String language, String deviceId) {
        SQLiteDatabase database = getDatabase(context);
        DefenceAreaNameDB db = new DefenceAreaNameDB(database);
        int count = 0;
        // Groups 0 to DEFENCE_GROUP_COUNT - 1, i.e. 0 to 8.
        for (int group = 0; group < DEFENCE_GROUP_COUNT; group++) {
            // Only rows of this group in this language count, so names stored in another language
            // do not stop the defaults.
            Cursor cursor = database.query(DefenceAreaNameDB.TABLE_NAME,
                    new String[]{DefenceAreaNameDB.COLUMN_ID},
                    DefenceAreaNameDB.DEFENCE_DEVICEID_AREA_NAME + "=? and " + DefenceAreaNameDB.DEFENCE_GROUP
                            + "=? and " + DefenceAreaNameDB.DEFENCE_AREA_NAME_COUNTRYFLG + "=?",
                    new String[]{deviceId, String.valueOf(group), language}, null, null, null);
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            // A second call with the same language stores nothing and returns 0.
            if (!exists && db.insert(createDefaultDefenceAreaName(language, group), deviceId) != -1) {
                count++;
            }
        }
        return count;
    }

    /*------------------------ 默认名称 ------------------------*/

    /**
     * The default names of one group in a language ("zh", "zh-tw", else English): the group is
     * the remote control (0) or area N, its items remote N or sensor N.
     */
    public static DefenceAreaName createDefaultDefenceAreaName(String language, int group) {
        String groupName;
        String itemName;
        if ("zh".equals(language)) {
            // E.g. group 3 in English gives the group name "Area 3" and items "Sensor 1" to
            // "Sensor 8".
            groupName = group == 0 ? "遥控" : "防区" + group;
            itemName = group == 0 ? "遥控器" : "探测器";
        } else if ("zh-tw".equals(language)) {
            groupName = group == 0 ? "遙控" : "防區" + group;
            itemName = group == 0 ? "遙控器" : "探測器";
        } else {
            groupName = group == 0 ? "Remote control" : "Area " + group;
            // The trailing space makes "Remote 1". The Chinese names join the number with no
            // space.
            itemName = group == 0 ? "Remote " : "Sensor ";
        }
        DefenceAreaName name = new DefenceAreaName();
        name.group = group;
        name.countryflag = language;
        name.defenceAreaName = groupName;
        // String plus int, e.g. "Sensor " + 1 gives "Sensor 1".
        name.defenceAreaItemName1 = itemName + 1;
        name.defenceAreaItemName2 = itemName + 2;
        name.defenceAreaItemName3 = itemName + 3;
        name.defenceAreaItemName4 = itemName + 4;
        name.defenceAreaItemName5 = itemName + 5;
        name.defenceAreaItemName6 = itemName + 6;
        name.defenceAreaItemName7 = itemName + 7;
        name.defenceAreaItemName8 = itemName + 8;
        return name;
    }

    /**
     * The default names of the five preset points in a language ("zh", "zh-tw", else English).
     */
    public static String[] getDefaultPrepointNames(String language) {
        String prefix;
        if ("zh".equals(language)) {
            prefix = "预置点";
        } else if ("zh-tw".equals(language)) {
            prefix = "預置點";
        } else {
            prefix = "Preset point ";
        }
        String[] names = new String[Prepoint.COUNT];
        for (int i = 0; i < names.length; i++) {
            // Numbering starts at 1, so names[0] is "Preset point 1" in English.
            names[i] = prefix + (i + 1);
        }
        return names;
    }
}
