/*
 * Configures one home-screen sticker widget and redraws every placed sticker. The activity reads
 * the widget id from its launch intent and loads that widget's WidgetPrefs into the text, color,
 * size, style and alarm controls. Listener callbacks then keep the preview and fields in sync as
 * the user edits. Pressing OK copies the fields back into WidgetPrefs, stores them, returns
 * RESULT_OK and calls updateAllWidgets. That method rebuilds RemoteViews for both widget providers
 * and schedules or cancels each widget's alarm broadcast, while getFontSize maps text length to
 * the size used when a stored size of 0 selects automatic sizing.
 */
package net.mivira.android.timesticker.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import net.mivira.android.homeadv.HomeAdv;
import net.mivira.android.timesticker.R;
import net.mivira.android.timesticker.dialog.DatePickerFragment;
import net.mivira.android.timesticker.dialog.TimePickerFragment;
import net.mivira.android.timesticker.receiver.AlarmReceiver;
import net.mivira.android.timesticker.util.WidgetPrefs;
import net.mivira.android.timesticker.widget.TimeStickerWidget;
import net.mivira.android.timesticker.widget.TimeStickerWidget1x1;

/**
 * Acts as its own listener for seek bars, check boxes, buttons and text edits, so each callback
 * switches on the view id to find which control changed.
 */
public class TimeStickerActivity extends FragmentActivity implements
		SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener,
		View.OnClickListener, TextWatcher {

	private static final String TAG = "StickerActivity";
	/**
	 * Multiplier applied to sizes in the branches where landscape is false; at 1.0 it leaves the
	 * size unchanged.
	 */
	private static final float LANDSCAPE_FACTOR = 1.0f;
	/**
	 * Request code for the ringtone picker, matched in onActivityResult.
	 */
	public static final int RINGTONE_ACTIVITY = 1;
	/**
	 * Character budget for the counter, which shows SIMLEFT minus the text length, so 40
	 * characters show 260.
	 */
	public static final int SIMLEFT = 300;

	/**
	 * Id of the widget being configured, taken from the launch intent; it stays
	 * INVALID_APPWIDGET_ID when the extra is absent.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private Button buttonOK;
	private Button buttonCancel;
	private EditText stickerText;
	private TextView simLeft;
	private TextView timerText;
	private SeekBar colorSeek;
	private CheckBox textSizeCheck;
	private SeekBar sizeSeek;
	private View stickerBack;
	private CheckBox italicCheck;
	private CheckBox boldCheck;
	private Button colorsButton;
	private Button sizeButton;
	private Button styleButton;
	private Button timerButton;
	private LinearLayout sizeLayout;
	private LinearLayout styleLayout;
	private LinearLayout timerLayout;
	private RelativeLayout colorsLayout;
	private Button timeButton;
	private Button dateButton;
	private Button ringtoneButton;
	private Date mDate;
	private boolean landscape = false;
	private CheckBox alarmCheck;
	/**
	 * Index into colors_arr, not a color value; the color seek bar's progress is stored here
	 * directly.
	 */
	private int currentColor = WidgetPrefs.DEF_COLOR;
	private Button clearButton;
	/**
	 * Text size in setTextSize units (sp); in stored prefs a value of 0 means the size follows the
	 * text length.
	 */
	private int textSize = 0;
	/**
	 * Null means no ringtone has been chosen; it is written out as the SNULL string.
	 */
	private Uri ringtoneUri = null;
	int[] colorsArr;
	private HomeAdv homeAd;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Locks the activity to the orientation it started in, while the sensor may still flip
		// between that orientation's two directions.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		buttonOK = (Button) findViewById(R.id.btn_ok);
		buttonCancel = (Button) findViewById(R.id.btn_cancel);
		stickerText = (EditText) findViewById(R.id.sticker_text);
		simLeft = (TextView) findViewById(R.id.sim_left);
		timerText = (TextView) findViewById(R.id.timer_text);
		colorSeek = (SeekBar) findViewById(R.id.color_seek);
		sizeSeek = (SeekBar) findViewById(R.id.size_seek);
		stickerBack = findViewById(R.id.sticker_back);
		textSizeCheck = (CheckBox) findViewById(R.id.size_check);
		sizeLayout = (LinearLayout) findViewById(R.id.text_size_layout);
		styleLayout = (LinearLayout) findViewById(R.id.text_style_layout);
		timerLayout = (LinearLayout) findViewById(R.id.timer_layout);
		colorsLayout = (RelativeLayout) findViewById(R.id.colors_layout);
		colorsButton = (Button) findViewById(R.id.btn_color);
		sizeButton = (Button) findViewById(R.id.btn_text_size);
		styleButton = (Button) findViewById(R.id.btn_style);
		timerButton = (Button) findViewById(R.id.btn_timer);
		timeButton = (Button) findViewById(R.id.btn_time);
		dateButton = (Button) findViewById(R.id.btn_date);
		ringtoneButton = (Button) findViewById(R.id.btn_ringtone);
		clearButton = (Button) findViewById(R.id.btn_clear);
		italicCheck = (CheckBox) findViewById(R.id.italic_check);
		boldCheck = (CheckBox) findViewById(R.id.bold_check);
		alarmCheck = (CheckBox) findViewById(R.id.alarm_check);

		// The landscape flag comes from a resource boolean, so resource qualifiers decide it
		// rather than the current rotation.
		if (getResources().getBoolean(R.bool.landscape)) {
			landscape = true;
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			Log.i("onCreate", "There's INVALID_APPWIDGET_ID");
			finish();
		}
		
		sizeSeek.setEnabled(false);
		// Defaults the alarm time to now; the stored time replaces it when prefs load.
		mDate = Calendar.getInstance().getTime();
		WidgetPrefs wp = new WidgetPrefs();
		// load returns false when nothing is stored for this id, leaving the controls at their
		// layout defaults.
		if (wp.load(this, mAppWidgetId)) {
			stickerText.setText(wp.stickerText);
			mDate.setTime(wp.stickerDate);
			this.textSize = wp.textSize;
			// At first we init text size from saved settings
			if (textSize != 0) {
				if (!landscape) {
					stickerText.setTextSize(LANDSCAPE_FACTOR * this.textSize);
				} else {
					stickerText.setTextSize(this.textSize);
				}
				textSizeCheck.setChecked(false);
				sizeSeek.setEnabled(true);
			} else {
				// A stored size of 0 means automatic: the check box is set and the size is derived
				// from the length, so 15 characters give 21.
				textSizeCheck.setChecked(true);
				if (!landscape) {
					stickerText.setTextSize(LANDSCAPE_FACTOR
							* getFontSize(wp.stickerText.length()));
				} else {
					stickerText.setTextSize(getFontSize(wp.stickerText
							.length()));
				}
				// Keeps the derived size so the seek bar below starts at it; 21 gives progress 11.
				textSize = getFontSize(wp.stickerText.length());
			}
			simLeft.setText(String.valueOf(SIMLEFT - wp.stickerText.length()));
			currentColor = wp.color;
		}
		// The string SNULL marks that no ringtone was chosen, matching what onClick and
		// onSaveInstanceState write.
		if (!SNULL.equals(wp.ringtone)) {
			ringtoneUri = Uri.parse(wp.ringtone);
		}
		boldCheck.setChecked(wp.bold);
		italicCheck.setChecked(wp.italic);
		// Exactly one of the four combinations matches, which picks the typeface for the bold and
		// italic flags.
		if (boldCheck.isChecked() && italicCheck.isChecked())
			stickerText.setTypeface(null, Typeface.BOLD_ITALIC);
		if (!boldCheck.isChecked() && italicCheck.isChecked())
			stickerText.setTypeface(null, Typeface.ITALIC);
		if (!boldCheck.isChecked() && !italicCheck.isChecked())
			stickerText.setTypeface(null, Typeface.NORMAL);
		if (boldCheck.isChecked() && !italicCheck.isChecked())
			stickerText.setTypeface(null, Typeface.BOLD);
		timerText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(
				mDate)
				+ ", "
				+ DateFormat.getDateInstance(DateFormat.MEDIUM).format(mDate));
		if (wp.alarmSet) {
			timerText.setVisibility(View.VISIBLE);
		}

		colorsArr = getResources().getIntArray(R.array.colors_arr);
		// Progress values are set before the listeners are attached below, so these calls don't
		// run onProgressChanged.
		colorSeek.setProgress(currentColor);
		// Seek progress is size minus 10; with textSize 0 after a failed load, the value -10 is
		// clamped by the SeekBar to 0.
		sizeSeek.setProgress(textSize - 10);
		stickerBack.setBackgroundColor(colorsArr[currentColor]);
		colorSeek.setOnSeekBarChangeListener(this);
		sizeSeek.setOnSeekBarChangeListener(this);
		textSizeCheck.setOnCheckedChangeListener(this);
		colorsButton.setOnClickListener(this);
		sizeButton.setOnClickListener(this);
		styleButton.setOnClickListener(this);
		timerButton.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		dateButton.setOnClickListener(this);
		ringtoneButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		boldCheck.setOnCheckedChangeListener(this);
		italicCheck.setOnCheckedChangeListener(this);
		alarmCheck.setOnCheckedChangeListener(this);
		
		// The ad view follows the activity lifecycle through the resume, pause and destroy calls
		// in onResume, onPause and onDestroy.
		homeAd = (HomeAdv) findViewById(R.id.adv_layout);
		homeAd.StartAd(" ");
		
		buttonOK.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		stickerText.addTextChangedListener(this);
		// Set after its listener is attached, so a true value fires onCheckedChanged, which
		// enables the time, date and ringtone buttons and shows the timer text.
		alarmCheck.setChecked(wp.alarmSet);
	}
	
	@Override
	public void onDestroy() {
		homeAd.destroy();
		super.onDestroy();
	}

	/**
	 * Scheme for the per-widget data URI set on the click intent in updateAllWidgets.
	 */
	private static final String WIDGET_URI_SCHEME = "SomeText";
	/**
	 * String stored in place of a missing ringtone URI, both in prefs and in the saved instance
	 * state.
	 */
	public static final String SNULL = "null";
	public static final String ALARM_MESSAGE = "alarm_message";
	public static final String ALARM_TIME = "alarm_time";
	public static final String RINGTONE = "ringtone";
	public static final String WIDGET_ID = "widget_id";

	/**
	 * Refreshes every instance of both widget providers from their stored prefs and keeps each
	 * one's alarm in step. It is called after OK with the activity as context, and it touches all
	 * widgets, not just the one being edited.
	 */
	public static void updateAllWidgets(Context context) {
		Log.i(TAG, "updateAllWidgets");

		// Threshold one second ahead of now: alarms before it count as passed and alarms after it
		// get scheduled. A time exactly equal to it does neither, so that widget shows the white
		// background and its alarm is cancelled.
		final long now = new Date().getTime() + 1000;
		

		// Pass 0 handles TimeStickerWidget and pass 1 handles TimeStickerWidget1x1.
		for (int h = 0; h < 2; h++) {
	
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisWidget;
	
			if (h == 0) {
				thisWidget = new ComponentName(context, TimeStickerWidget.class);
			} else {
				thisWidget = new ComponentName(context, TimeStickerWidget1x1.class);
							
			}
			
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			int[] colorsArr = context.getResources().getIntArray(R.array.colors_arr);

			for (int appWidgetId : appWidgetIds) {
				Log.i(TAG,"updating widget " + appWidgetId);
				WidgetPrefs wp = new WidgetPrefs();

	/* Getting Alarm manager to schedule alarm clock */
				Intent sendIntent = new Intent(context, AlarmReceiver.class);
				sendIntent.putExtra(WIDGET_ID, appWidgetId);
				// The widget id serves as request code, so each widget owns a distinct broadcast
				// PendingIntent, and cancelling one leaves the other widgets' alarms in place.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
						appWidgetId, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

				// With no stored prefs the widget isn't redrawn, but any alarm left for its id is
				// cancelled.
				if (wp.load(context, appWidgetId)) {

					RemoteViews rv = new RemoteViews(context.getPackageName(),
							R.layout.widget_layout);
					// Newlines become <br> first, then the bold and italic tags wrap the whole
					// text; for "a\nb" with both flags set this gives <i><b>a<br>b</b></i>.
					rv.setTextViewText(R.id.widget_text, Html.fromHtml(addItalicTag(wp.italic, addBoldTag(wp.bold, replaceNewLine(wp.stickerText)))));
					Date stickerDate = new Date();
					stickerDate.setTime(wp.stickerDate);

					rv.setTextViewText(R.id.widget_time, DateFormat.getTimeInstance(
							DateFormat.SHORT).format(stickerDate)
							+ ", "
							+ DateFormat.getDateInstance(DateFormat.MEDIUM)
									.format(stickerDate));
					if (wp.alarmSet) {
						rv.setInt(R.id.widget_time, "setVisibility", View.VISIBLE);
					} else {
						rv.setInt(R.id.widget_time, "setVisibility", View.GONE);
					}

					Intent intent = new Intent(context, TimeStickerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							appWidgetId);
					// Same size rule as the preview: 0 means derive the size from the text length.
					if (wp.textSize == 0) {
						rv.setFloat(R.id.widget_text, "setTextSize",
								LANDSCAPE_FACTOR
										* getFontSize(wp.stickerText.length()));
					} else {
						rv.setFloat(R.id.widget_text, "setTextSize",
								LANDSCAPE_FACTOR * wp.textSize);
					}
					// wp.color is an index into colors_arr.
					rv.setInt(R.id.widget_back, "setBackgroundColor",
							colorsArr[wp.color]);
					// The data URI differs per widget id, and Intent equality includes data, so
					// the shared request code 0 still yields a separate activity PendingIntent for
					// each widget instead of one being reused.
					intent.setData(Uri.withAppendedPath(Uri.parse(WIDGET_URI_SCHEME
							+ "://widget/id/"), String.valueOf(appWidgetId)));
					PendingIntent pi = PendingIntent.getActivity(context, 0,
							intent, PendingIntent.FLAG_UPDATE_CURRENT);

					// A set alarm whose time has passed shows the smashed background.
					if (wp.alarmSet && wp.stickerDate < now) {
						rv.setInt(R.id.widget_bg_image, "setBackgroundResource",
								R.drawable.smashed_bg);
					} else {
						rv.setInt(R.id.widget_bg_image, "setBackgroundResource",
								R.drawable.white);
					}

					/* if there is alarm clock not in the past */
					if (wp.alarmSet && wp.stickerDate > now) {
						// RTC_WAKEUP uses wall-clock time and wakes the device; AlarmReceiver gets
						// the widget id through the WIDGET_ID extra.
						am.set(AlarmManager.RTC_WAKEUP, wp.stickerDate,
								pendingIntent);
					} else {
						am.cancel(pendingIntent);
					}

					
					rv.setOnClickPendingIntent(R.id.l_widget, pi);
					appWidgetManager.updateAppWidget(appWidgetId, rv);

				} else {
					am.cancel(pendingIntent);
				}


			}
		}
	}

	public static String addBoldTag(boolean bold, String sourceText) {
		if (bold) {
			return "<b>" + sourceText + "</b>";
		} else
			return sourceText;
	}

	public static String addItalicTag(boolean italic, String sourceText) {
		if (italic) {
			return "<i>" + sourceText + "</i>";
		} else
			return sourceText;
	}

	/**
	 * Converts line breaks for Html.fromHtml, which otherwise treats them as plain whitespace.
	 */
	public static String replaceNewLine(String sourceText) {
		return sourceText.replace("\n", "<br>");
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Both seek bars report here. The color bar's progress is the colors_arr index, and the
		// size bar's progress is size minus 10, so progress 8 gives size 18.
		switch (seekBar.getId()) {
		case R.id.color_seek:
			stickerBack.setBackgroundColor(colorsArr[progress]);
			currentColor = progress;
			break;
		case R.id.size_seek:
			if (!landscape) {
				stickerText.setTextSize(LANDSCAPE_FACTOR * (10 + progress));
			} else {
				stickerText.setTextSize(10 + progress);
			}
			textSize = 10 + progress;
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.size_check:
			// Checking auto size disables the seek bar and sizes the text from its current length;
			// setProgress then fires onProgressChanged, which copies the auto size into textSize.
			if (isChecked) {
				this.sizeSeek.setEnabled(false);
				int sizeAuto = getFontSize(stickerText.length());
				if (!landscape) {
					stickerText.setTextSize(LANDSCAPE_FACTOR * sizeAuto);
				}
				stickerText.setTextSize(sizeAuto);
				this.sizeSeek.setProgress(sizeAuto - 10);
			} else {
				// Unchecking re-enables manual sizing, starting from the last textSize.
				this.sizeSeek.setEnabled(true);
				this.sizeSeek.setProgress(textSize - 10);
			}
			
			break;
		case R.id.alarm_check:
			// The time, date and ringtone buttons are usable only while the alarm is on; the
			// chosen time stays in mDate either way.
			timeButton.setEnabled(isChecked);
			dateButton.setEnabled(isChecked);
			ringtoneButton.setEnabled(isChecked);
			
			if (isChecked){
				timerText.setVisibility(View.VISIBLE);				
			} else {
				timerText.setVisibility(View.GONE);				
			}
			
			break;
		case R.id.bold_check:
		case R.id.italic_check:
			if (boldCheck.isChecked() && italicCheck.isChecked())
				stickerText.setTypeface(null, Typeface.BOLD_ITALIC);
			if (!boldCheck.isChecked() && italicCheck.isChecked())
				stickerText.setTypeface(null, Typeface.ITALIC);
			if (!boldCheck.isChecked() && !italicCheck.isChecked())
				stickerText.setTypeface(null, Typeface.NORMAL);
			if (boldCheck.isChecked() && !italicCheck.isChecked())
				stickerText.setTypeface(null, Typeface.BOLD);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// One handler serves every button; each of the four tab buttons shows its settings panel
		// and hides the other three.
		switch (view.getId()) {
		case R.id.btn_clear:
			stickerText.setText("");
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_ok:
			// Builds fresh prefs from the controls; only OK persists anything, while cancel and
			// back just close.
			WidgetPrefs wp = new WidgetPrefs();
			wp.stickerText = stickerText.getText().toString();
			wp.color = currentColor;
			wp.bold = boldCheck.isChecked();
			wp.italic = italicCheck.isChecked();
			wp.stickerDate = mDate.getTime();
			wp.alarmSet = alarmCheck.isChecked();
			if (ringtoneUri != null) {
				wp.ringtone = ringtoneUri.toString();
			} else {
				wp.ringtone = SNULL;
			}
			// Auto sizing is stored as 0 so the widget recomputes the size from the text length.
			if (textSizeCheck.isChecked()) {
				wp.textSize = 0;
			} else {
				wp.textSize = textSize;
			}
			wp.store(this, mAppWidgetId);
			// The result carries the widget id back, as the widget host expects from a
			// configuration activity.
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			updateAllWidgets(this);
			finish();
			break;
		case R.id.btn_style:
			sizeLayout.setVisibility(View.GONE);
			timerLayout.setVisibility(View.GONE);
			colorsLayout.setVisibility(View.GONE);
			styleLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_text_size:
			styleLayout.setVisibility(View.GONE);
			timerLayout.setVisibility(View.GONE);
			colorsLayout.setVisibility(View.GONE);
			sizeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_color:
			sizeLayout.setVisibility(View.GONE);
			styleLayout.setVisibility(View.GONE);
			timerLayout.setVisibility(View.GONE);
			colorsLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_timer:
			sizeLayout.setVisibility(View.GONE);
			styleLayout.setVisibility(View.GONE);
			colorsLayout.setVisibility(View.GONE);
			timerLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_time:
			TimePickerFragment timePickerFragment = new TimePickerFragment();
			// The picker receives mDate, the same object OK later saves; the callback rebuilds the
			// label from mDate rather than from its argument.
			timePickerFragment.setAll(mDate,
					new TimePickerFragment.TimePickerListener() {
						@Override
						public void onTimeSet(Date date) {
							timerText
									.setText(DateFormat
											.getTimeInstance(DateFormat.SHORT)
											.format(mDate)
											+ ", "
											+ DateFormat
													.getDateInstance(
															DateFormat.MEDIUM)
													.format(mDate));
						}
					});
			timePickerFragment.show(getSupportFragmentManager(), "timePicker");
			break;
		case R.id.btn_date:
			DatePickerFragment datePickerFragment = new DatePickerFragment();
			datePickerFragment.setAll(mDate,
					new DatePickerFragment.DatePickerListener() {
						@Override
						public void onDateSet(Date date) {
							timerText
									.setText(DateFormat
											.getTimeInstance(DateFormat.SHORT)
											.format(mDate)
											+ ", "
											+ DateFormat
													.getDateInstance(
															DateFormat.MEDIUM)
													.format(mDate));
						}
					});
			datePickerFragment.show(getSupportFragmentManager(), "datePicker");
			break;
		case R.id.btn_ringtone:
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources()
					.getString(R.string.select_ringtone));
			if (ringtoneUri != null) {
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
						ringtoneUri);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
						ringtoneUri);
			}
			startActivityForResult(intent, RINGTONE_ACTIVITY);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == RINGTONE_ACTIVITY && resultCode == RESULT_OK) {
			// The ringtone picker returns a null URI when silent is chosen, which OK then stores
			// as SNULL.
			ringtoneUri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		simLeft.setText(String.valueOf(SIMLEFT - s.length()));
		// Only in auto mode does typing resize the text; the seek bar follows through size minus
		// 10.
		if (textSizeCheck.isChecked()) {
			int sizeAuto = getFontSize(s.length());
			if (!landscape) {
				stickerText.setTextSize(LANDSCAPE_FACTOR * sizeAuto);
			}
			stickerText.setTextSize(sizeAuto);
			sizeSeek.setProgress(sizeAuto - 10);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onBackPressed() {
		// Finishing without setResult leaves the default cancelled result for the host.
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		homeAd.resume();
		}
	
	@Override
	public void onPause() {
		homeAd.pause();
		super.onPause();
		}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Saves edits that are not yet stored in WidgetPrefs, so a recreated activity keeps them;
		// onRestoreInstanceState reads the same keys back.
		savedInstanceState.putString("stickerText", stickerText.getText().toString());
		savedInstanceState.putBoolean("textSizeCheck", textSizeCheck.isChecked());
		savedInstanceState.putBoolean("italicCheck", italicCheck.isChecked());
		savedInstanceState.putBoolean("boldCheck", boldCheck.isChecked());
		savedInstanceState.putInt("currentColor", currentColor);
		savedInstanceState.putInt("textSize", textSize);
		savedInstanceState.putLong("stickerDate", mDate.getTime());
		savedInstanceState.putBoolean("alarmCheck", alarmCheck.isChecked());
		savedInstanceState.putString("ringtoneUri", ringtoneUri != null ? ringtoneUri.toString() : SNULL);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// setText fires onTextChanged through the watcher added in onCreate, which updates the
		// counter.
		stickerText.setText(savedInstanceState.getString("stickerText"));
		textSizeCheck.setChecked(savedInstanceState.getBoolean("textSizeCheck"));
		italicCheck.setChecked(savedInstanceState.getBoolean("italicCheck"));
		boldCheck.setChecked(savedInstanceState.getBoolean("boldCheck"));
		currentColor = savedInstanceState.getInt("currentColor");
		textSize = savedInstanceState.getInt("textSize");
		if (!landscape) {
			stickerText.setTextSize(LANDSCAPE_FACTOR * textSize);
		} else {
			stickerText.setTextSize(textSize);
		}
		simLeft.setText(String.valueOf(SIMLEFT - savedInstanceState.getString("stickerText").length()));
		colorSeek.setProgress(currentColor);
		sizeSeek.setProgress(textSize - 10);
		mDate.setTime(savedInstanceState.getLong("stickerDate"));
		timerText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(mDate)
				+ ", " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(mDate));
		alarmCheck.setChecked(savedInstanceState.getBoolean("alarmCheck"));
		String savedRingtone = savedInstanceState.getString("ringtoneUri");
		// Converts the SNULL marker back to a null URI.
		ringtoneUri = SNULL.equals(savedRingtone) ? null : Uri.parse(savedRingtone);
	}

	/* Method to get appropriate fontSize */
	public static int getFontSize(int val) {
		// FontSize
		int fs = 21;

		// Thresholds step down as the text grows: fewer than 4 characters give 35, 15 give 21, 75
		// give 11, and 81 or more give 10. Results therefore stay between 10 and 35, and the
		// matching seek progress stays between 0 and 25.
		if (val < 4)
			fs = 35;
		else if (val < 7)
			fs = 28;
		else if (val < 11)
			fs = 24;
		else if (val < 21)
			fs = 21;
		else if (val < 31)
			fs = 18;
		else if (val < 41)
			fs = 15;
		else if (val < 51)
			fs = 14;
		else if (val < 61)
			fs = 13;
		else if (val < 71)
			fs = 12;
		else if (val < 81)
			fs = 11;
		else
			fs = 10;

		return fs;
	}
}
