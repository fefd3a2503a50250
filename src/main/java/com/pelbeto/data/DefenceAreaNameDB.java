/*
 * Stores and reads zone-name rows in a SQLite table, keyed by device, group and language flag,
 * each holding a group name plus eight item names. Static helpers produce the create and drop SQL,
 * and an instance works on an already open SQLiteDatabase given to the constructor. Writes go
 * through insert, updataDefenceAreaName or updataDefenceAreaNameByone, which pick rows by deviceID
 * and groups. Both finders also filter on the current language, so they return as DefenceAreaName
 * objects only the rows whose countryflag matches it.
 */
package com.pelbeto.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelbeto.global.MyApp;
import com.pelbeto.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DefenceAreaNameDB {
	/**
	 * Table and column names shared by the schema string, inserts, updates and queries. The group
	 * column is called groups, avoiding the SQL keyword GROUP.
	 */
	public static final String TABLE_NAME = "defencearea_name";
	public static final String COLUMN_ID = "id";
	public static final String DEFENCE_GROUP = "groups";
	public static final String DEFENCE_DEVICEID_AREA_NAME = "deviceID";
	public static final String DEFENCE_AREA_NAME = "defenceareanname";
	public static final String DEFENCE_AREA_NAME_COUNTRYFLG = "countryflag";
	public static final String DEFENCE_AREA_ITEM_NAME1 = "defenceAreaItemName1";
	public static final String DEFENCE_AREA_ITEM_NAME2 = "defenceAreaItemName2";
	public static final String DEFENCE_AREA_ITEM_NAME3 = "defenceAreaItemName3";
	public static final String DEFENCE_AREA_ITEM_NAME4 = "defenceAreaItemName4";
	public static final String DEFENCE_AREA_ITEM_NAME5 = "defenceAreaItemName5";
	public static final String DEFENCE_AREA_ITEM_NAME6 = "defenceAreaItemName6";
	public static final String DEFENCE_AREA_ITEM_NAME7 = "defenceAreaItemName7";
	public static final String DEFENCE_AREA_ITEM_NAME8 = "defenceAreaItemName8";
	/**
	 * Open database handle supplied by the caller; nothing in this class opens or closes it.
	 */
	private SQLiteDatabase myDatabase;

	/**
	 * SQL type text placed after each column name in the create statement. id autoincrements, so
	 * inserts never set it.
	 */
	public static final String COLUMN_ID_DATA_TYPE = "integer PRIMARY KEY AUTOINCREMENT";
	public static final String DEFENCE_GROUP_DATA_TYPE = "integer";
	public static final String DEFENCE_DEVICEID_AREA_NAME_DATA_TYPE = "varchar";
	public static final String DEFENCE_AREA_NAME_DATA_TYPE = "varchar";
	public static final String DEFENCE_AREA_NAME_COUNTRYFLG_DATA_TYPE = "varchar";
	public static final String DEFENCE_AREA_ITEM_NAME_DATA_TYPE1 = "varchar";
	public static final String DEFENCE_AREA_ITEM_NAME_DATA_TYPE2 = "varchar";
	public static final String DEFENCE_AREA_ITEM_NAME_DATA_TYPE3 = "varchar";
	public static final String DEFENCE_AREA_ITEM_NAME_DATA_TYPE4 = "varchar";
	public static final String DEFENCE_AREA_ITEM_NAME_DATA_TYPE5 = "varchar";
	public static final String DEFENCE_AREA_ITEM_NAME_DATA_TYPE6 = "varchar";
	public static final String DEFENCE_AREA_ITEM_NAME_DATA_TYPE7 = "varchar";
	public static final String DEFENCE_AREA_ITEM_NAME_DATA_TYPE8 = "varchar";

	public DefenceAreaNameDB(SQLiteDatabase database) {
		this.myDatabase = database;
	}

	/**
	 * Drop statement for this table, built by SqlHelper from the table name.
	 */
	public static String getDeleteTableSQLString() {
		return SqlHelper.formDeleteTableSqlString(TABLE_NAME);
	}

	/**
	 * Builds the create statement from a name-to-type map covering all thirteen columns, then logs
	 * it.
	 */
	public static String getCreateTableString() {
		HashMap<String, String> columeNameAndType = new HashMap<String, String>();
		columeNameAndType.put(COLUMN_ID, COLUMN_ID_DATA_TYPE);
		columeNameAndType.put(DEFENCE_GROUP, DEFENCE_GROUP_DATA_TYPE);
		columeNameAndType.put(DEFENCE_DEVICEID_AREA_NAME, DEFENCE_DEVICEID_AREA_NAME_DATA_TYPE);
		columeNameAndType.put(DEFENCE_AREA_NAME, DEFENCE_AREA_NAME_DATA_TYPE);
		columeNameAndType.put(DEFENCE_AREA_NAME_COUNTRYFLG, DEFENCE_AREA_NAME_COUNTRYFLG_DATA_TYPE);
		columeNameAndType.put(DEFENCE_AREA_ITEM_NAME1, DEFENCE_AREA_ITEM_NAME_DATA_TYPE1);
		columeNameAndType.put(DEFENCE_AREA_ITEM_NAME2, DEFENCE_AREA_ITEM_NAME_DATA_TYPE2);
		columeNameAndType.put(DEFENCE_AREA_ITEM_NAME3, DEFENCE_AREA_ITEM_NAME_DATA_TYPE3);
		columeNameAndType.put(DEFENCE_AREA_ITEM_NAME4, DEFENCE_AREA_ITEM_NAME_DATA_TYPE4);
		columeNameAndType.put(DEFENCE_AREA_ITEM_NAME5, DEFENCE_AREA_ITEM_NAME_DATA_TYPE5);
		columeNameAndType.put(DEFENCE_AREA_ITEM_NAME6, DEFENCE_AREA_ITEM_NAME_DATA_TYPE6);
		columeNameAndType.put(DEFENCE_AREA_ITEM_NAME7, DEFENCE_AREA_ITEM_NAME_DATA_TYPE7);
		columeNameAndType.put(DEFENCE_AREA_ITEM_NAME8, DEFENCE_AREA_ITEM_NAME_DATA_TYPE8);
		String createTableSql = SqlHelper.formCreateTableSqlString(TABLE_NAME, columeNameAndType);
		Log.i("dxsnamedb",createTableSql);
		return createTableSql;
	}

	public long insert(DefenceAreaName name , String deviceId) {
		// Returns the new row id. It returns -1 when name is null or when a constraint violation
		// is caught; other SQL errors are not caught here.
		long isResut = -1;
		if (name!= null)
        {
            Log.i("dxsnamedb", "name.groupname"+name.defenceAreaName+"----"+name.group);
            ContentValues contentValues = new ContentValues();
            // deviceId comes from the argument, not from name, and id is left for SQLite to
            // assign. None of the column types above makes deviceID plus groups unique, so
            // inserting the same pair twice gives two rows.
            contentValues.put(DEFENCE_DEVICEID_AREA_NAME, deviceId);
            contentValues.put(DEFENCE_GROUP, name.group);
            contentValues.put(DEFENCE_AREA_NAME, name.defenceAreaName);
            // countryflag defaults to en in DefenceAreaName. A caller that never sets it stores an
            // en row, which the finders return only when the current language string equals en.
            contentValues.put(DEFENCE_AREA_NAME_COUNTRYFLG, name.countryflag);
            contentValues.put(DEFENCE_AREA_ITEM_NAME1, name.defenceAreaItemName1);
            contentValues.put(DEFENCE_AREA_ITEM_NAME2, name.defenceAreaItemName2);
            contentValues.put(DEFENCE_AREA_ITEM_NAME3, name.defenceAreaItemName3);
            contentValues.put(DEFENCE_AREA_ITEM_NAME4, name.defenceAreaItemName4);
            contentValues.put(DEFENCE_AREA_ITEM_NAME5, name.defenceAreaItemName5);
            contentValues.put(DEFENCE_AREA_ITEM_NAME6, name.defenceAreaItemName6);
            contentValues.put(DEFENCE_AREA_ITEM_NAME7, name.defenceAreaItemName7);
            contentValues.put(DEFENCE_AREA_ITEM_NAME8, name.defenceAreaItemName8);
			try
            {
                isResut = myDatabase.insertOrThrow(TABLE_NAME, null,contentValues);
            } catch (SQLiteConstraintException ex)
            {
                ex.printStackTrace();
            }
        }
        return isResut;
	}
	
	public long updataDefenceAreaName(DefenceAreaName name,String deviceId)
	{
		// Returns the number of rows changed. That is 0 when no row matches, and -1 for a null
		// name or a caught constraint violation.
		long isResut = -1;
		if (name != null)
		{
			ContentValues values = new ContentValues();
			// 限定更新行
			String[] whereArgs = { deviceId,String.valueOf(name.group)};
			values.put(DEFENCE_AREA_NAME, name.defenceAreaName);
			values.put(DEFENCE_AREA_ITEM_NAME1 , name.defenceAreaItemName1);
			values.put(DEFENCE_AREA_ITEM_NAME2 , name.defenceAreaItemName2);
			values.put(DEFENCE_AREA_ITEM_NAME3, name.defenceAreaItemName3);
			values.put(DEFENCE_AREA_ITEM_NAME4 , name.defenceAreaItemName4);
			values.put(DEFENCE_AREA_ITEM_NAME5 , name.defenceAreaItemName5);
			values.put(DEFENCE_AREA_ITEM_NAME6, name.defenceAreaItemName6);
			values.put(DEFENCE_AREA_ITEM_NAME7, name.defenceAreaItemName7);
			values.put(DEFENCE_AREA_ITEM_NAME8 , name.defenceAreaItemName8);
			try
			{
				isResut = myDatabase.update(TABLE_NAME, values, DEFENCE_DEVICEID_AREA_NAME + "=? and " + DEFENCE_GROUP + "=?", whereArgs);
			} catch (SQLiteConstraintException ex) {
				ex.printStackTrace();
			}
		}
		return isResut;
	}
	/**
	 * Changes one name in the rows for deviceId and groupposition. Position 0 sets the group name,
	 * and positions 1 to 8 set item names 1 to 8, one higher than the 0-based index
	 * DefenceAreaName.getItemName takes. For example, item index 2 is position 3, column
	 * defenceAreaItemName3.
	 */
	public long updataDefenceAreaNameByone(String name,String deviceId,int position,int groupposition)
	{
		long isResut = -1;
		if (name != null)
		{
			ContentValues values = new ContentValues();
			// 限定更新行
			String[] whereArgs = { deviceId,String.valueOf(groupposition)};
			switch (position)
			{
			case 0:
				values.put(DEFENCE_AREA_NAME, name);
				break;
			case 1:
				values.put(DEFENCE_AREA_ITEM_NAME1 , name);
				break;
			case 2:
				values.put(DEFENCE_AREA_ITEM_NAME2 , name);
				break;
			case 3:
				values.put(DEFENCE_AREA_ITEM_NAME3, name);
				break;
			case 4:
				values.put(DEFENCE_AREA_ITEM_NAME4 , name);
				break;
			case 5:
				values.put(DEFENCE_AREA_ITEM_NAME5 , name);
				break;
			case 6:
				values.put(DEFENCE_AREA_ITEM_NAME6, name);
				break;
			case 7:
				values.put(DEFENCE_AREA_ITEM_NAME7, name);
				break;
			case 8:
				values.put(DEFENCE_AREA_ITEM_NAME8 , name);
				break;
			}
			try
			{
				// Like updataDefenceAreaName it ignores countryflag, so all language rows for the
				// device and group change. It returns the affected row count, or -1 as above.
				isResut = myDatabase.update(TABLE_NAME, values, DEFENCE_DEVICEID_AREA_NAME + "=? and " + DEFENCE_GROUP + "=?", whereArgs);
			} catch (SQLiteConstraintException ex) {
				ex.printStackTrace();
			}
		}
		return isResut;
	}
	
	/**
	 * Returns every row for the device and group whose countryflag equals the current language, or
	 * an empty list when none match.
	 */
	public List<DefenceAreaName> findDefenceAreaNameByGroup(int group, String deviceId)
	{
		// Language string from Utils.getLanguage for the app instance. It must equal the stored
		// countryflag exactly, or the row is skipped.
		String shardCountry =Utils.getLanguage( MyApp.app);
		List<DefenceAreaName> lists = new ArrayList<DefenceAreaName>();
		Cursor cursor = myDatabase.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + DEFENCE_DEVICEID_AREA_NAME + "=? and " + DEFENCE_GROUP + "=? and "+DEFENCE_AREA_NAME_COUNTRYFLG+"=?",
                new String[]
                { deviceId, String.valueOf(group),shardCountry });
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				// Columns are looked up by name on each row, so the column order of the create
				// statement does not matter here.
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
				String name = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_NAME));
				int groups = cursor.getInt(cursor.getColumnIndex(DEFENCE_GROUP));
				String counry = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_NAME_COUNTRYFLG));
				String Itemname1 = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_ITEM_NAME1));
				String Itemname2 = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_ITEM_NAME2));
				String Itemname3 = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_ITEM_NAME3));
				String Itemname4 = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_ITEM_NAME4));
				String Itemname5 = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_ITEM_NAME5));
				String Itemname6 = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_ITEM_NAME6));
				String Itemname7 = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_ITEM_NAME7));
				String Itemname8 = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_ITEM_NAME8));
				DefenceAreaName data = new DefenceAreaName();
				data.id = id;
				data.defenceAreaName = name;
				data.countryflag = counry;
				data.defenceAreaItemName1 = Itemname1;
				data.defenceAreaItemName2 = Itemname2;
				data.defenceAreaItemName3 = Itemname3;
				data.defenceAreaItemName4 = Itemname4;
				data.defenceAreaItemName5 = Itemname5;
				data.defenceAreaItemName6 = Itemname6;
				data.defenceAreaItemName7 = Itemname7;
				data.defenceAreaItemName8 = Itemname8;
				// The deviceID column has no field in DefenceAreaName, so its value is not carried
				// into the result.
				data.group = groups;
				lists.add(data);
			}
			cursor.close();
		}
		return lists;
	}
	

	/**
	 * Same as findDefenceAreaNameByGroup without the group filter. It returns the current-language
	 * rows of all groups for the device, in whatever order SQLite yields them, since there is no
	 * ORDER BY.
	 */
	public List<DefenceAreaName> findAllDefenceAreaName(String deviceId) {
		List<DefenceAreaName> lists = new ArrayList<DefenceAreaName>();
		String shardCountry =Utils.getLanguage( MyApp.app);
		Cursor cursor = myDatabase.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE "+ DEFENCE_DEVICEID_AREA_NAME + "=? and "+DEFENCE_AREA_NAME_COUNTRYFLG+"=?", new String[]
				{deviceId,shardCountry});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
				String defenceAreaName = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_NAME));
				int group = cursor.getInt(cursor.getColumnIndex(DEFENCE_GROUP));
				String counry = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_NAME_COUNTRYFLG));
				String Itemname1 = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_ITEM_NAME1));
				String Itemname2 = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_ITEM_NAME2));
				String Itemname3 = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_ITEM_NAME3));
				String Itemname4 = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_ITEM_NAME4));
				String Itemname5 = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_ITEM_NAME5));
				String Itemname6 = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_ITEM_NAME6));
				String Itemname7 = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_ITEM_NAME7));
				String Itemname8 = cursor.getString(cursor.getColumnIndex(DEFENCE_AREA_ITEM_NAME8));
				DefenceAreaName data = new DefenceAreaName();
				data.id = id;
				data.defenceAreaName = defenceAreaName;
				data.countryflag = counry;
				data.defenceAreaItemName1 = Itemname1;
				data.defenceAreaItemName2 = Itemname2;
				data.defenceAreaItemName3 = Itemname3;
				data.defenceAreaItemName4 = Itemname4;
				data.defenceAreaItemName5 = Itemname5;
				data.defenceAreaItemName6 = Itemname6;
				data.defenceAreaItemName7 = Itemname7;
				data.defenceAreaItemName8 = Itemname8;
				data.group = group;
				lists.add(data);
			}
			cursor.close();
		}
		return lists;
	}
	
	/**
	 * Removes every row whose deviceID matches, across all groups and language flags, and returns
	 * how many were deleted.
	 */
	public int deleteByContactId(String deviceId)
	{
		return myDatabase.delete(TABLE_NAME, DEFENCE_DEVICEID_AREA_NAME + "=?", new String[]
		{ deviceId });
	}

}
