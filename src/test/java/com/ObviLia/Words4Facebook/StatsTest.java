/*
 * Tests DataHelper's counting queries on the Useage table in stats.db. Rows with chosen timestamps
 * are written directly through a second database handle, and the counts and the stats dialog are
 * then compared. Timestamps are relative to SQLite's 'now' in UTC, so each expectation is written
 * to hold on any current date.
 */
package com.ObviLia.Words4Facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final DataHelper data = new DataHelper(context);
	/**
	 * Flags 0 means read-write without create, so this relies on the DataHelper built on the line
	 * above having created stats.db and its Useage table. Field initializers run in declaration
	 * order.
	 */
	private final SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("stats.db").getPath(), null, 0);

	/** Records a use stamped datetime('now', modifiers...), in UTC as SQLite writes it. */
	private void useAt(String... modifiers) {
		// Each modifier becomes a bound parameter. For example, ("-7 days", "+1 minutes") yields
		// values (datetime('now', ?, ?)).
		String stamp = "datetime('now'";
		for (String modifier : modifiers)
			stamp += ", ?";
		db.execSQL("insert into Useage (timeStamp) values (" + stamp + "))", modifiers);
	}

	private String shown(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void menuOpensDialogWithTheRecordedUses() {
		useAt("-70 days"); // before the previous month, whatever today is
		useAt("start of month", "-1 months");
		useAt("start of month");
		data.insertUseage();
		data.insertUseage();
		// This is 1 when the start of the current month lies within the last seven days, which
		// adds that row to the week count, and 0 otherwise.
		long monthStartInWeek = DatabaseUtils.longForQuery(db, "select datetime('now', 'start of month') >= datetime('now', '-7 days')", null);

		main activity = Robolectric.setupActivity(main.class);
		shadowOf(activity).clickMenuItem(R.id.itmStats);

		Dialog dialog = ShadowDialog.getLatestDialog();
		// Days are counted from the earliest use, inclusively: 70 days back gives 71, and 5 / 71
		// in integer division is 0.
		assertEquals("0", shown(dialog, R.id.dlTxtDayAvg)); // 5 uses over 71 days
		assertEquals(String.valueOf(2 + monthStartInWeek), shown(dialog, R.id.dlTxtWeek));
		// The month count is the start-of-month row plus the two uses just inserted. The previous
		// month holds one row, and the 70-day row falls before it.
		assertEquals("3", shown(dialog, R.id.dlTxtMonth));
		assertEquals("1", shown(dialog, R.id.dlTxtPrevMonth));
		assertEquals("5", shown(dialog, R.id.dlTxtTotal));
		assertEquals("Does not include useage from running facebook directly", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void daysInstalledCountFromTheFirstUse() {
		// With no rows, the day count is -1 and the average is 0, not a division by zero.
		assertEquals(-1, data.getDaysInstalledFor());
		assertEquals(0, data.getDailyAvg());

		useAt("-3 days");
		for (int i = 0; i < 7; i++)
			data.insertUseage();
		assertEquals(4, data.getDaysInstalledFor());
		// Three days back gives 4 days, and 8 uses / 4 days = 2.
		assertEquals(2, data.getDailyAvg());

		data.deleteAll_Useage();
		data.insertUseage();
		assertEquals(1, data.getDaysInstalledFor());
		assertEquals(1, data.getTotalRuns());
	}

	@Test
	public void weekAndMonthWindowsKeepTheirEdges() {
		// The row one minute inside the seven-day edge counts toward the week, and the row one
		// minute outside does not.
		useAt("-7 days", "+1 minutes");
		useAt("-7 days", "-1 minutes");
		assertEquals(1, data.getWeekCount());

		data.deleteAll_Useage();
		useAt("start of month");
		// One second before a month start belongs to the earlier month. This leaves 1 row this
		// month and 2 last month: its first second and the last second of this month's
		// predecessor.
		useAt("start of month", "-1 seconds");
		useAt("start of month", "-1 months");
		useAt("start of month", "-1 months", "-1 seconds");
		assertEquals(1, data.getMonthCount());
		assertEquals(2, data.getPrevMonthCount());
	}
}
