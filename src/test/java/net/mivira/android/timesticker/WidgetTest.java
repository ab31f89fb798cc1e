/*
 * Checks the home-screen widgets as drawn by the update path: text, style, size and colour from
 * each widget's prefs, alarm scheduling and the smashed look once an alarm has passed, the tap
 * that opens configuration, and deletion of prefs. Widgets are created in ShadowAppWidgetManager,
 * their prefs stored, and the host's broadcasts sent and then delivered by idling the main looper.
 */
package net.mivira.android.timesticker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import net.mivira.android.timesticker.activity.TimeStickerActivity;
import net.mivira.android.timesticker.receiver.AlarmReceiver;
import net.mivira.android.timesticker.util.WidgetPrefs;
import net.mivira.android.timesticker.widget.TimeStickerWidget;
import net.mivira.android.timesticker.widget.TimeStickerWidget1x1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/**
	 * Colour index 2 and bold on; alarm flag and date come from the caller.
	 */
	private static WidgetPrefs sticker(String text, boolean alarmSet, long date) {
		WidgetPrefs wp = new WidgetPrefs();
		wp.stickerText = text;
		wp.color = 2;
		wp.bold = true;
		wp.alarmSet = alarmSet;
		wp.stickerDate = date;
		return wp;
	}

	/** The host's update broadcast for every widget of that provider. */
	private void hostUpdates(Class<?> provider, int... ids) {
		// The broadcast goes to the given provider only, with the listed ids; idling delivers it.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(context, provider))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateDrawsBothSizesFromTheirPrefs() {
		int big = widgets.createWidget(TimeStickerWidget.class, R.layout.widget_layout);
		int small = widgets.createWidget(TimeStickerWidget1x1.class, R.layout.widget_layout);
		sticker("Call\nMom", false, 0).store(context, big);
		sticker("Tiny", false, 0).store(context, small);
		// Only the 1x1 provider gets the update, yet the big widget is checked too, because one
		// update redraws every sticker widget.
		hostUpdates(TimeStickerWidget1x1.class, small);

		View view = widgets.getViewFor(big);
		TextView text = view.findViewById(R.id.widget_text);
		// The stored newline still shows as a line break, and the bold flag arrives as a
		// StyleSpan.
		assertEquals("Call\nMom", text.getText().toString());
		Spanned spanned = (Spanned) text.getText();
		assertEquals(Typeface.BOLD,
				spanned.getSpans(0, spanned.length(), StyleSpan.class)[0].getStyle());
		// "Call\nMom" has 8 characters, which falls in the step from 7 and gives 24.
		assertEquals(TimeStickerActivity.getFontSize(8), text.getTextSize(), 0.01);
		assertEquals(context.getResources().getIntArray(R.array.colors_arr)[2],
				((ColorDrawable) view.findViewById(R.id.widget_back).getBackground()).getColor());
		// Without an alarm the time is hidden and the background is plain white.
		assertEquals(View.GONE, view.findViewById(R.id.widget_time).getVisibility());
		assertEquals(R.drawable.white, shadowOf(view.findViewById(R.id.widget_bg_image).getBackground()).getCreatedFromResId());
		assertEquals("Tiny", ((TextView) widgets.getViewFor(small).findViewById(R.id.widget_text)).getText().toString());
	}

	@Test
	public void futureAlarmIsScheduledAndPassedOneSmashedAndCancelled() {
		int id = widgets.createWidget(TimeStickerWidget.class, R.layout.widget_layout);
		long future = System.currentTimeMillis() + 3_600_000;
		sticker("Meeting", true, future).store(context, id);
		hostUpdates(TimeStickerWidget.class, id);

		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_time).getVisibility());
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm fires exactly at the stored date, and its broadcast carries the widget id to
		// AlarmReceiver.
		assertEquals(future, alarm.triggerAtTime);
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getIntExtra(TimeStickerActivity.WIDGET_ID, -1));

		// A date a minute in the past makes the update cancel the alarm instead of scheduling it,
		// and draws the smashed background.
		sticker("Meeting", true, System.currentTimeMillis() - 60_000).store(context, id);
		hostUpdates(TimeStickerWidget.class, id);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(R.drawable.smashed_bg, shadowOf(widgets.getViewFor(id).findViewById(R.id.widget_bg_image)
				.getBackground()).getCreatedFromResId());
	}

	@Test
	public void tapOpensConfigurationForThatWidget() {
		// Two widgets, so the click must carry the tapped widget's id and not the other's.
		int other = widgets.createWidget(TimeStickerWidget.class, R.layout.widget_layout);
		int id = widgets.createWidget(TimeStickerWidget.class, R.layout.widget_layout);
		sticker("Not me", false, 0).store(context, other);
		sticker("Tap me", false, 0).store(context, id);
		hostUpdates(TimeStickerWidget.class, other, id);

		widgets.getViewFor(id).findViewById(R.id.l_widget).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TimeStickerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void deletedWidgetLosesOnlyItsPrefs() {
		// Prefs stored for ids 1 and 2 without creating widgets; only widget 1 is named in the
		// deletion.
		sticker("gone", false, 0).store(context, 1);
		sticker("kept", false, 0).store(context, 2);
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setComponent(new ComponentName(context, TimeStickerWidget1x1.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new WidgetPrefs().load(context, 1));
		assertTrue(new WidgetPrefs().load(context, 2));
	}
}
