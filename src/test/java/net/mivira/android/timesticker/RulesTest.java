/*
 * Checks the plain rules behind a sticker: the font size chosen for a text length, the HTML built
 * from line breaks, bold and italic, and WidgetPrefs storing, loading and deleting values per
 * widget id.
 */
package net.mivira.android.timesticker;

import static org.junit.Assert.*;

import android.content.Context;

import net.mivira.android.timesticker.activity.TimeStickerActivity;
import net.mivira.android.timesticker.util.WidgetPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void fontSizeStepsDownWithLength() {
		// Each pair: the first length of a step and its size.
		int[][] steps = { { 0, 35 }, { 3, 35 }, { 4, 28 }, { 7, 24 }, { 11, 21 }, { 21, 18 },
				{ 31, 15 }, { 41, 14 }, { 51, 13 }, { 61, 12 }, { 71, 11 }, { 81, 10 }, { 300, 10 } };
		for (int[] step : steps) {
			assertEquals("length " + step[0], step[1], TimeStickerActivity.getFontSize(step[0]));
		}
		// A length between two pairs takes the lower pair's size: 6 lies in the step from 4 and
		// gets 28, 80 in the step from 71 and gets 11.
		assertEquals(28, TimeStickerActivity.getFontSize(6));
		assertEquals(11, TimeStickerActivity.getFontSize(80));
	}

	@Test
	public void boldNestsInsideItalicAfterLineBreaks() {
		// Italic wraps the outside and bold the inside; every newline, a trailing one too, becomes
		// <br>, and false flags leave the text otherwise unchanged.
		assertEquals("<i><b>a<br>b</b></i>", TimeStickerActivity.addItalicTag(true,
				TimeStickerActivity.addBoldTag(true, TimeStickerActivity.replaceNewLine("a\nb"))));
		assertEquals("a<br>b<br>", TimeStickerActivity.addItalicTag(false,
				TimeStickerActivity.addBoldTag(false, TimeStickerActivity.replaceNewLine("a\nb\n"))));
	}

	@Test
	public void prefsStoreLoadAndDeletePerWidget() {
		Context context = RuntimeEnvironment.getApplication();
		WidgetPrefs fresh = new WidgetPrefs();
		// load returns false for an id with nothing stored and keeps the defaults.
		assertFalse(fresh.load(context, 3));
		assertEquals(WidgetPrefs.TEXT_DEFAULT, fresh.stickerText);
		assertEquals(0, fresh.stickerDate);

		WidgetPrefs wp = new WidgetPrefs();
		wp.stickerText = "one\ntwo";
		wp.color = 9;
		wp.textSize = 14;
		wp.bold = true;
		wp.italic = true;
		wp.alarmSet = true;
		wp.stickerDate = 1234567L;
		wp.ringtone = TimeStickerActivity.SNULL;
		wp.store(context, 3);
		wp.stickerText = "other";
		// The same object stored under 4 with other text checks that keys are per widget.
		wp.store(context, 4);

		WidgetPrefs back = new WidgetPrefs();
		assertTrue(back.load(context, 3));
		assertEquals("one\ntwo", back.stickerText);
		assertEquals(9, back.color);
		assertEquals(14, back.textSize);
		assertTrue(back.bold);
		assertTrue(back.italic);
		assertTrue(back.alarmSet);
		assertEquals(1234567L, back.stickerDate);
		assertEquals(TimeStickerActivity.SNULL, back.ringtone);

		WidgetPrefs.delete(context, 3);
		assertFalse(new WidgetPrefs().load(context, 3));
		// The filter relies on each key ending in the widget id.
		assertEquals(0, context.getSharedPreferences(WidgetPrefs.PREFS_KEY, Context.MODE_PRIVATE)
				.getAll().keySet().stream().filter(key -> key.endsWith("3")).count());
		assertTrue(back.load(context, 4));
		assertEquals("other", back.stickerText);
	}
}
