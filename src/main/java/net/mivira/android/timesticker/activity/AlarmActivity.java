package net.mivira.android.timesticker.activity;

import android.app.Activity;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.mivira.android.timesticker.R;
import net.mivira.android.timesticker.util.WidgetPrefs;

/**
 * Started by AlarmReceiver when a sticker's alarm is due: shows the sticker's text and plays its
 * ringtone until Dismiss is pressed or the screen is left.
 */
public class AlarmActivity extends Activity implements View.OnClickListener {

	private Ringtone ringtone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WidgetPrefs wp = new WidgetPrefs();
		if (!wp.load(this, getIntent().getIntExtra(TimeStickerActivity.WIDGET_ID, 0))) {
			finish();
			return;
		}
		setContentView(R.layout.alarm);
		((TextView) findViewById(R.id.alarm_text)).setText(wp.stickerText);
		findViewById(R.id.btn_dismiss).setOnClickListener(this);
		if (!TimeStickerActivity.SNULL.equals(wp.ringtone)) {
			ringtone = RingtoneManager.getRingtone(this, Uri.parse(wp.ringtone));
			if (ringtone != null) {
				ringtone.play();
			}
		}
		// The alarm has passed now, so the widgets show it.
		TimeStickerActivity.updateAllWidgets(this);
	}

	@Override
	public void onClick(View view) {
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}

	@Override
	public void finish() {
		if (ringtone != null) {
			ringtone.stop();
		}
		super.finish();
	}
}
