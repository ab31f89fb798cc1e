/*
 * Drives the alarm path under Robolectric, from a scheduled alarm firing through AlarmReceiver to
 * AlarmActivity, then checks what AlarmActivity shows, plays and stops. Each test stores a
 * sticker's prefs with store, opens the alarm screen either with ring or by firing the scheduled
 * alarm, and reads playback through the MediaPlayer objects gathered in players. The @Before step
 * runs first so that BELL can be played at all.
 */
package net.mivira.android.timesticker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.mivira.android.timesticker.activity.AlarmActivity;
import net.mivira.android.timesticker.activity.TimeStickerActivity;
import net.mivira.android.timesticker.receiver.AlarmReceiver;
import net.mivira.android.timesticker.util.WidgetPrefs;
import net.mivira.android.timesticker.widget.TimeStickerWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private static final Uri BELL = Uri.parse("content://media/internal/audio/media/3");
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every MediaPlayer created during a test, in creation order, so its size counts the ringtones
	 * started and get(0) is the first.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void ringable() {
		// Registers BELL as a known source for the shadow player, so a ringtone built from that
		// URI has media to load and play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, BELL), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
	}

	/**
	 * Saves prefs for the widget id with the alarm flag on; ringtone is a URI string, or SNULL for
	 * silence.
	 */
	private static void store(int id, String text, String ringtone, long date) {
		WidgetPrefs wp = new WidgetPrefs();
		wp.stickerText = text;
		wp.ringtone = ringtone;
		wp.alarmSet = true;
		wp.stickerDate = date;
		wp.store(RuntimeEnvironment.getApplication(), id);
	}

	/**
	 * Opens AlarmActivity the way AlarmReceiver does, with the widget id under WIDGET_ID, and runs
	 * it through create, start and resume.
	 */
	private AlarmActivity ring(int id) {
		return Robolectric.buildActivity(AlarmActivity.class,
				new Intent(context, AlarmActivity.class).putExtra(TimeStickerActivity.WIDGET_ID, id)).setup().get();
	}

	@Test
	public void firedAlarmWakesScreenAndOpensAlarmForThatWidget() {
		int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(TimeStickerWidget.class, R.layout.widget_layout);
		// One minute ahead, so updateAllWidgets schedules the alarm instead of treating it as
		// passed.
		store(id, "Wake up", BELL.toString(), System.currentTimeMillis() + 60_000);
		TimeStickerActivity.updateAllWidgets(context);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// fireAlarm only sends the alarm's broadcast; idling the main looper delivers it to
		// AlarmReceiver before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getIntExtra(TimeStickerActivity.WIDGET_ID, -1));
		// NEW_TASK is needed because the receiver starts an activity from a non-activity context.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertNotNull(ShadowPowerManager.getLatestWakeLock());
		// A wake lock was taken for the alarm and has been released again.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// A broadcast with no extras at all falls back to widget id 0.
		new AlarmReceiver().onReceive(context, new Intent());
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getIntExtra(TimeStickerActivity.WIDGET_ID, -1));
	}

	@Test
	public void alarmShowsTextPlaysRingtoneAndDismissStopsIt() {
		int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(TimeStickerWidget.class, R.layout.widget_layout);
		// Dated now, so the alarm counts as passed when the widgets are redrawn.
		store(id, "Take pills", BELL.toString(), System.currentTimeMillis());
		AlarmActivity activity = ring(id);

		assertEquals("Take pills", ((TextView) activity.findViewById(R.id.alarm_text)).getText().toString());
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		// The widgets are redrawn: the stored sticker now shows with its passed alarm.
		TextView widgetText = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id).findViewById(R.id.widget_text);
		assertEquals("Take pills", widgetText.getText().toString());

		// Dismiss goes through finish, which stops the ringtone before closing.
		activity.findViewById(R.id.btn_dismiss).performClick();
		assertFalse(players.get(0).isPlaying());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void silenceLeavingAndMissingPrefs() {
		store(4, "Quiet", TimeStickerActivity.SNULL, System.currentTimeMillis());
		AlarmActivity quiet = ring(4);
		assertEquals("Quiet", ((TextView) quiet.findViewById(R.id.alarm_text)).getText().toString());
		// SNULL means silence, so no player is created.
		assertTrue(players.isEmpty());

		store(5, "Loud", BELL.toString(), System.currentTimeMillis());
		// Pausing and stopping reaches onStop, whose finish call stops the ringtone;
		// players.get(0) is this player because the silent sticker created none.
		Robolectric.buildActivity(AlarmActivity.class, new Intent(context, AlarmActivity.class)
				.putExtra(TimeStickerActivity.WIDGET_ID, 5)).setup().pause().stop();
		assertFalse(players.get(0).isPlaying());

		// Nothing was stored for id 6, so load fails and the activity finishes at once.
		assertTrue(ring(6).isFinishing());
	}
}
