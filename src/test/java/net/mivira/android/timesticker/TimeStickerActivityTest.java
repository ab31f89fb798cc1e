/*
 * Exercises the widget configuration screen, TimeStickerActivity, by opening it with a configure
 * intent for a widget id, changing its views as a user would and then pressing OK, Cancel or Back.
 * OK saves, after which saved reads the stored WidgetPrefs back; the tests compare on-screen
 * state, stored values, the activity result and the redrawn widget. Time, date and ringtone
 * pickers are driven through Robolectric shadows, and the main looper is idled wherever a dialog
 * fragment or its result must arrive before the next step.
 */
package net.mivira.android.timesticker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import net.mivira.android.timesticker.activity.TimeStickerActivity;
import net.mivira.android.timesticker.util.WidgetPrefs;
import net.mivira.android.timesticker.widget.TimeStickerWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TimeStickerActivityTest {

	/**
	 * Widget id for tests that need no real widget; prefs still store under it.
	 */
	private static final int ID = 7;
	private ActivityController<TimeStickerActivity> controller;
	private TimeStickerActivity activity;

	/**
	 * Uses the same configure action and id extra a launcher sends, and keeps the controller so a
	 * test can recreate the screen.
	 */
	private void open(int widgetId) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		controller = Robolectric.buildActivity(TimeStickerActivity.class, intent).setup();
		activity = controller.get();
	}

	/**
	 * The unchecked cast lets a caller assign the view straight to its own type; a wrong type
	 * fails at that assignment.
	 */
	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	/**
	 * Fails here when nothing was stored for the widget.
	 */
	private WidgetPrefs saved(int widgetId) {
		WidgetPrefs wp = new WidgetPrefs();
		assertTrue(wp.load(RuntimeEnvironment.getApplication(), widgetId));
		return wp;
	}

	private WidgetPrefs save() {
		view(R.id.btn_ok).performClick();
		return saved(ID);
	}

	/**
	 * The timer text format the screen is expected to use: short time, a comma, then medium date,
	 * both in the default locale.
	 */
	private static String shown(Date date) {
		return DateFormat.getTimeInstance(DateFormat.SHORT).format(date) + ", "
				+ DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}

	private int color(int index) {
		return activity.getResources().getIntArray(R.array.colors_arr)[index];
	}

	/** Picks a time and a date through the real picker dialogs, as a user does. */
	private void pick(int hour, int minute, int year, int month, int day) {
		view(R.id.btn_time).performClick();
		// Idling lets the DialogFragment show, so dialog can find it by tag.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) dialog("timePicker");
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		view(R.id.btn_date).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog date = (DatePickerDialog) dialog("datePicker");
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The last idle lets the picked date reach the timer text.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The picker fragments are found by their tags, "timePicker" and "datePicker".
	 */
	private Dialog dialog(String tag) {
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	@Test
	public void saveStoresPrefsReturnsIdAndRedrawsWidgets() {
		int widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
				.createWidget(TimeStickerWidget.class, R.layout.widget_layout);
		open(widgetId);
		((EditText) view(R.id.sticker_text)).setText("Buy milk");
		view(R.id.btn_ok).performClick();

		WidgetPrefs wp = saved(widgetId);
		assertEquals("Buy milk", wp.stickerText);
		// Untouched, the colour is the default and textSize is 0, the value for automatic sizing.
		assertEquals(WidgetPrefs.DEF_COLOR, wp.color);
		assertEquals(0, wp.textSize);
		assertFalse(wp.alarmSet);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// A configure screen hands back RESULT_OK with the same widget id.
		assertEquals(widgetId, shadowOf(activity).getResultIntent()
				.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(activity.isFinishing());
		// The widget is redrawn at once from the saved prefs.
		View widget = shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(widgetId);
		assertEquals("Buy milk", ((TextView) widget.findViewById(R.id.widget_text)).getText().toString());
	}

	@Test
	public void reopeningShowsStoredSettings() {
		WidgetPrefs wp = new WidgetPrefs();
		wp.stickerText = "Dentist";
		wp.color = 3;
		wp.textSize = 20;
		wp.bold = true;
		wp.alarmSet = true;
		wp.stickerDate = 1893456000000L;
		wp.ringtone = "content://media/internal/audio/media/5";
		wp.store(RuntimeEnvironment.getApplication(), ID);
		open(ID);

		assertEquals("Dentist", ((EditText) view(R.id.sticker_text)).getText().toString());
		// "Dentist" has 7 characters, so the counter shows 300 minus 7.
		assertEquals("293", ((TextView) view(R.id.sim_left)).getText().toString());
		assertEquals(color(3), ((ColorDrawable) view(R.id.sticker_back).getBackground()).getColor());
		// A stored non-zero size means a fixed size, so the auto box starts unchecked and the text
		// uses 20.
		assertFalse(((CheckBox) view(R.id.size_check)).isChecked());
		assertEquals(20f, ((EditText) view(R.id.sticker_text)).getTextSize(), 0.01);
		assertEquals(Typeface.BOLD, ((EditText) view(R.id.sticker_text)).getTypeface().getStyle());
		assertTrue(((CheckBox) view(R.id.alarm_check)).isChecked());
		assertTrue(view(R.id.btn_time).isEnabled());
		assertEquals(shown(new Date(wp.stickerDate)), ((TextView) view(R.id.timer_text)).getText().toString());

		// Saving unchanged settings must keep every stored value, ringtone and alarm date
		// included.
		WidgetPrefs again = save();
		assertEquals(wp.ringtone, again.ringtone);
		assertEquals(wp.stickerDate, again.stickerDate);
		assertEquals(20, again.textSize);
		assertEquals(3, again.color);
		assertTrue(again.bold);
	}

	@Test
	public void textCountsLeftFollowsAutoSizeAndClears() {
		open(ID);
		EditText text = view(R.id.sticker_text);
		text.setText("Twelve chars");
		// 300 minus the 12 characters of "Twelve chars"; auto size follows getFontSize(12).
		assertEquals("288", ((TextView) view(R.id.sim_left)).getText().toString());
		assertEquals(TimeStickerActivity.getFontSize(12), text.getTextSize(), 0.01);
		view(R.id.btn_clear).performClick();
		assertEquals("", text.getText().toString());
		assertEquals("300", ((TextView) view(R.id.sim_left)).getText().toString());
		// Empty text gives getFontSize(0), which is 35.
		assertEquals(35f, text.getTextSize(), 0.01);
	}

	@Test
	public void colourBarPaintsPreviewAndIsStored() {
		open(ID);
		// A fresh screen previews colors_arr entry 17; the bar's progress is the stored colour
		// index.
		assertEquals(color(17), ((ColorDrawable) view(R.id.sticker_back).getBackground()).getColor());
		((SeekBar) view(R.id.color_seek)).setProgress(5);
		assertEquals(color(5), ((ColorDrawable) view(R.id.sticker_back).getBackground()).getColor());
		assertEquals(5, save().color);
	}

	@Test
	public void sizeBarSetsFixedSizeAndAutoStoresZero() {
		open(ID);
		SeekBar size = view(R.id.size_seek);
		// The size bar stays disabled while the auto box is checked.
		assertFalse(size.isEnabled());
		((CheckBox) view(R.id.size_check)).setChecked(false);
		assertTrue(size.isEnabled());
		size.setProgress(8);
		// Progress 8 is expected to give 18.
		assertEquals(18f, ((EditText) view(R.id.sticker_text)).getTextSize(), 0.01);
		assertEquals(18, save().textSize);

		open(ID);
		((CheckBox) view(R.id.size_check)).setChecked(true);
		// Re-checking auto stores 0 whatever size was set before.
		assertEquals(0, save().textSize);
	}

	@Test
	public void boldAndItalicSetTypefaceAndAreStored() {
		open(ID);
		((CheckBox) view(R.id.bold_check)).setChecked(true);
		((CheckBox) view(R.id.italic_check)).setChecked(true);
		assertEquals(Typeface.BOLD_ITALIC, ((EditText) view(R.id.sticker_text)).getTypeface().getStyle());
		((CheckBox) view(R.id.bold_check)).setChecked(false);
		assertEquals(Typeface.ITALIC, ((EditText) view(R.id.sticker_text)).getTypeface().getStyle());
		WidgetPrefs wp = save();
		assertFalse(wp.bold);
		assertTrue(wp.italic);
	}

	@Test
	public void eachPanelButtonShowsOnlyItsPanel() {
		open(ID);
		int[][] buttonAndPanel = { { R.id.btn_color, R.id.colors_layout },
				{ R.id.btn_text_size, R.id.text_size_layout },
				{ R.id.btn_style, R.id.text_style_layout }, { R.id.btn_timer, R.id.timer_layout } };
		for (int[] pressed : buttonAndPanel) {
			view(pressed[0]).performClick();
			for (int[] other : buttonAndPanel) {
				// other == pressed compares the row arrays by identity, true only for the row
				// whose button was just pressed.
				assertEquals(other == pressed ? View.VISIBLE : View.GONE, view(other[1]).getVisibility());
			}
		}
	}

	@Test
	public void alarmEnablesPickersWhichSetTimeAndRingtone() {
		open(ID);
		assertFalse(view(R.id.btn_time).isEnabled());
		assertEquals(View.GONE, view(R.id.timer_text).getVisibility());
		((CheckBox) view(R.id.alarm_check)).setChecked(true);
		assertTrue(view(R.id.btn_time).isEnabled());
		assertTrue(view(R.id.btn_date).isEnabled());
		assertTrue(view(R.id.btn_ringtone).isEnabled());
		assertEquals(View.VISIBLE, view(R.id.timer_text).getVisibility());

		// Next year keeps the picked date in the future whenever the test runs.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		pick(21, 45, year, Calendar.MARCH, 14);
		Calendar picked = Calendar.getInstance();
		// picked keeps the current seconds and milliseconds, so it is compared through shown,
		// which goes only to the minute.
		picked.set(year, Calendar.MARCH, 14, 21, 45);
		assertEquals(shown(picked.getTime()), ((TextView) view(R.id.timer_text)).getText().toString());

		Uri bell = Uri.parse("content://media/internal/audio/media/9");
		view(R.id.btn_ringtone).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// Delivers the picker's result as if this tone had been chosen.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, bell));
		WidgetPrefs wp = save();
		assertTrue(wp.alarmSet);
		assertEquals(shown(picked.getTime()), shown(new Date(wp.stickerDate)));
		assertEquals(bell.toString(), wp.ringtone);

		// Re-opened, the picker starts at the stored ringtone; choosing silence stores SNULL.
		open(ID);
		view(R.id.btn_ringtone).performClick();
		picker = shadowOf(activity).getNextStartedActivity();
		// The stored ringtone is offered to the picker as the existing choice.
		assertEquals(bell, picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
		// A result without a picked URI stands for silence and stores SNULL.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
		assertEquals(TimeStickerActivity.SNULL, save().ringtone);
	}

	@Test
	public void cancelBackAndMissingIdStoreNothing() {
		open(ID);
		((EditText) view(R.id.sticker_text)).setText("draft");
		view(R.id.btn_cancel).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		open(ID);
		((EditText) view(R.id.sticker_text)).setText("draft");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// Neither Cancel nor Back stored the draft.
		assertFalse(new WidgetPrefs().load(activity, ID));

		// Without a widget id the screen finishes at once.
		controller = Robolectric.buildActivity(TimeStickerActivity.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void recreatedScreenKeepsUnsavedEditsAndAlarmTime() {
		open(ID);
		((EditText) view(R.id.sticker_text)).setText("Keep me");
		((SeekBar) view(R.id.color_seek)).setProgress(4);
		((CheckBox) view(R.id.italic_check)).setChecked(true);
		((CheckBox) view(R.id.alarm_check)).setChecked(true);
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		pick(21, 45, year, Calendar.MARCH, 14);
		Calendar picked = Calendar.getInstance();
		picked.set(year, Calendar.MARCH, 14, 21, 45);

		// Recreation rebuilds the screen from its saved state, so unsaved edits must come back;
		// "Keep me" has 7 characters, so 293 is left.
		activity = controller.recreate().get();
		assertEquals("Keep me", ((EditText) view(R.id.sticker_text)).getText().toString());
		assertEquals("293", ((TextView) view(R.id.sim_left)).getText().toString());
		assertEquals(color(4), ((ColorDrawable) view(R.id.sticker_back).getBackground()).getColor());
		assertEquals(Typeface.ITALIC, ((EditText) view(R.id.sticker_text)).getTypeface().getStyle());
		assertTrue(view(R.id.btn_date).isEnabled());
		assertEquals(shown(picked.getTime()), ((TextView) view(R.id.timer_text)).getText().toString());
		WidgetPrefs wp = save();
		assertEquals("Keep me", wp.stickerText);
		assertEquals(4, wp.color);
		assertEquals(shown(picked.getTime()), shown(new Date(wp.stickerDate)));
	}
}
