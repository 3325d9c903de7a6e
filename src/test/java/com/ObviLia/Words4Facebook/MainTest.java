/*
 * Robolectric tests of the main activity. Each test gets a freshly set-up activity from the field
 * initializers, then clicks views or menu items and checks the screen text, the intents the
 * activity started, the toasts, the clipboard and the use count stored through DataHelper. The
 * banner's "Test ad" text comes from the ad stub, and shows that the activity requested an ad
 * naming test devices.
 */
package com.ObviLia.Words4Facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for every test method, so every test starts from a just-resumed
	 * activity. Use counts start from an empty database because Robolectric gives each test a
	 * fresh application.
	 */
	private final main activity = Robolectric.setupActivity(main.class);

	private String word() {
		return ((TextView) activity.findViewById(R.id.txtWordTitle)).getText().toString();
	}

	private String desc() {
		return ((TextView) activity.findViewById(R.id.txtWordDesc)).getText().toString();
	}

	private String banner() {
		// This cast holds because the layout's adView is the stub AdView, which extends TextView.
		return ((TextView) activity.findViewById(R.id.adView)).getText().toString();
	}

	@Test
	public void startShowsUnderlinedWordWithItsDescriptionAndTestAd() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.ObviLia.Words4Facebook");
		assertEquals(main.class.getName(), launch.getComponent().getClassName());

		HashMap<String, String> dict = main.loadXmlIntoMemory(context);
		// The title must be a key of the parsed dictionary. If it is not, get returns null and the
		// comparison with the description fails.
		assertEquals(dict.get(word()), desc());
		Spanned title = (Spanned) ((TextView) activity.findViewById(R.id.txtWordTitle)).getText();
		// Exactly one underline span must cover the whole word: for "aloof", the span runs from 0
		// to 5.
		UnderlineSpan[] underline = title.getSpans(0, title.length(), UnderlineSpan.class);
		assertEquals(1, underline.length);
		assertEquals(0, title.getSpanStart(underline[0]));
		assertEquals(word().length(), title.getSpanEnd(underline[0]));
		assertEquals("Test ad", banner());
		assertTrue(context.getDatabasePath("stats.db").exists());
	}

	@Test
	public void refreshShowsAnotherWordAndAsksForAnAd() throws Exception {
		HashMap<String, String> dict = main.loadXmlIntoMemory(context);
		String first = word();
		((TextView) activity.findViewById(R.id.adView)).setText("");
		// A refresh can pick the same word again, so the loop clicks up to 100 times and stops at
		// the first change. The test fails only if every click kept the first word.
		for (int i = 0; i < 100 && word().equals(first); i++)
			activity.findViewById(R.id.btnRefresh).performClick();
		assertNotEquals(first, word());
		assertEquals(dict.get(word()), desc());
		assertEquals("Test ad", banner());
	}

	@Test
	public void runRecordsUseStartsTheAppAndCloses() {
		activity.findViewById(R.id.btnRun).performClick();

		// Robolectric records started intents instead of launching them, so the intent can be
		// inspected even though the package is not installed.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.facebook.katana", started.getComponent().getPackageName());
		assertEquals("com.facebook.katana.LoginActivity", started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(activity.isFinishing());
		// The count is 1 while the activity is finishing, so the use is recorded as part of the
		// click, before the activity closes.
		assertEquals(1, new DataHelper(context).getTotalRuns());
	}

	@Test
	public void runWithoutTheAppShowsToastAndKeepsTheUse() {
		// With activity checking on, startActivity throws ActivityNotFoundException when nothing
		// resolves the intent, which is how the app looks when it is not installed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.btnRun).performClick();

		assertEquals("Unable to run facebook, is it installed?", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
		// The use is still counted after the failed start, so recording happens before the launch
		// attempt.
		assertEquals(1, new DataHelper(context).getTotalRuns());
	}

	@Test
	public void tapOnDescriptionLooksUpTheTitleWord() {
		activity.findViewById(R.id.txtWordDesc).performClick();

		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The title must appear as the q parameter followed by another parameter. A word that
		// needs URL encoding would not match this check.
		assertTrue(view.getData().toString().contains("q=" + word() + "&"));
	}

	@Test
	public void longPressCopiesThatViewsTextOnly() {
		// performLongClick returns true only if a listener consumed the press.
		assertTrue(activity.findViewById(R.id.txtWordDesc).performLongClick());

		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(desc(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copied Text to Clipboard", ShadowToast.getTextOfLatestToast());
		// No started intent means the long press did not also fire the description's tap lookup.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shareMenuOffersWordAndDescription() {
		shadowOf(activity).clickMenuItem(R.id.itmShare);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Select an action for sharing", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the real send intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Sharing", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the prefix is checked, so the remainder of the market link is left unchecked.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(word() + ": " + desc() + " - http://market.android.com/"));
	}

	@Test
	public void dictionaryMapsEachWordToItsDescription() throws Exception {
		HashMap<String, String> dict = main.loadXmlIntoMemory(context);
		// Duplicate words in the XML would collapse into one map key, so this also counts distinct
		// words.
		assertEquals(12, dict.size());
		assertEquals("Using very few words.", dict.get("laconic"));
		assertEquals("Cool and distant towards others.", dict.get("aloof"));
	}
}
