/*
 * Records each use as a timestamped row in a one-table SQLite database and answers counting
 * queries over those rows. The constructor opens or creates the database through the nested helper
 * and compiles the insert once. Callers add rows with insertUseage and must call close when done
 * to release the statements and the connection. Totals, days since the first row, the daily
 * average and the week and month counts each run their own query over the same UTC timestamps
 * written by SQLite's datetime().
 */
package com.ObviLia.Words4Facebook;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class DataHelper {
	private static final String DATABASE_NAME = "stats.db";
	private static final int DATABASE_VERSION = 1;
	
	//Use count table
	private static final String TABLE_NAME_Useage = "Useage";
	private static final String Useage_COLUMN_NAME_ID = "id";
	private static final String Useage_COLUMN_NAME_Date = "timeStamp";
	
	private SQLiteDatabase db;
	private SQLiteStatement insertStmt_Useage;
	private SQLiteStatement getStmt_UseageTotal;
	/**
	 * datetime() with no argument stores the current UTC time as text, and the id is left out so
	 * SQLite assigns it.
	 */
	private static final String INSERT_Useage = "insert into " + TABLE_NAME_Useage
			+ "(" + Useage_COLUMN_NAME_Date + ") VALUES (datetime())";
	private static final String getTotalUses = "select " + Useage_COLUMN_NAME_ID + " from " + TABLE_NAME_Useage;
	
	private Context context;
	
	public DataHelper(Context context) 
	{
		this.context = context;
		OpenHelper openHelper = new OpenHelper(this.context);
		this.db=openHelper.getWritableDatabase();
		this.insertStmt_Useage = this.db.compileStatement(INSERT_Useage);
		this.getStmt_UseageTotal = this.db.compileStatement(getTotalUses);
	}
	
	public void close()
	{
		insertStmt_Useage.close();
		getStmt_UseageTotal.close();
		db.close();
	}
	
	/**
	 * Returns the row id SQLite assigned to the new use.
	 */
	public long insertUseage() 
	{
		return insertStmt_Useage.executeInsert();
	} 
	
	public void deleteAll_Useage() 
	{
		db.delete(TABLE_NAME_Useage, null, null);
	}
	
	public int getTotalRuns()
	{
		// A count query always yields one row, 0 for an empty table, so -1 survives only if that
		// row cannot be read.
		Cursor cursor = db.rawQuery("select count (" + Useage_COLUMN_NAME_ID + ") AS NoIngr FROM " + TABLE_NAME_Useage, null);
		int total = -1;
		if (cursor.moveToFirst()) 
		{     
			total = cursor.getInt(0);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return total;
	}
	
	public int getDaysInstalledFor()
	{
		// The row with id 1 is taken as the first use, since the first row inserted into an empty
		// table gets id 1.
		Cursor cursor = db.rawQuery("select " + Useage_COLUMN_NAME_Date + " FROM " + TABLE_NAME_Useage +  " where " + Useage_COLUMN_NAME_ID +  " = 1", null);
		int days = -1;
		if (cursor.moveToFirst()) 
		{     
			String date = cursor.getString(0);
			// Calendar days in UTC from the first use to today, the first day counting as day 1
			days = (int) DatabaseUtils.longForQuery(db, "select julianday(date('now')) - julianday(date(?)) + 1", new String[] { date });
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return days;
	}
	
	public int getDailyAvg()
	{
		int total = getTotalRuns();
		// Integer division, so 10 runs over 3 days gives 3; the divisor is -1 when no row has id
		// 1.
		return total / getDaysInstalledFor();
	}
	
	public int getWeekCount()
	{
		// A rolling window of seven times 24 hours back from now, not a calendar week.
		return countUseage(Useage_COLUMN_NAME_Date + " >= datetime('now', ?)", "-7 days");
	}
	
	public int getMonthCount()
	{
		// The "+0 months" offset leaves this month's start, so only rows whose UTC year and month
		// match today's are counted.
		return countUseage(MONTH_OF_Useage, "+0 months");
	}
	
	public int getPrevMonthCount()
	{
		// Stepping back from the month's start keeps the result inside the previous month, where
		// stepping back from a 31st could land in the current one.
		return countUseage(MONTH_OF_Useage, "-1 months");
	}
	
	/**
	 * True for the uses in the calendar month that the argument moves to from this month's start.
	 */
	private static final String MONTH_OF_Useage = "strftime('%Y-%m', " + Useage_COLUMN_NAME_Date + ") = strftime('%Y-%m', 'now', 'start of month', ?)";
	
	/**
	 * The where text must hold exactly one ? placeholder, which arg fills; the result is the
	 * number of matching rows.
	 */
	private int countUseage(String where, String arg)
	{
		return (int) DatabaseUtils.longForQuery(db, "select count(" + Useage_COLUMN_NAME_ID + ") FROM " + TABLE_NAME_Useage + " where " + where, new String[] { arg });
	}
	
	private static class OpenHelper extends SQLiteOpenHelper 
	{
		OpenHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// INTEGER PRIMARY KEY makes id the rowid, so SQLite assigns rising ids when an insert
			// leaves it out.
			db.execSQL("CREATE TABLE " + TABLE_NAME_Useage + "(" + Useage_COLUMN_NAME_ID + " INTEGER PRIMARY KEY, " + Useage_COLUMN_NAME_Date + " DATE)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}

	}

}
