/*
 * Handles an alarm broadcast by holding a wake lock while it opens the alarm activity for the
 * widget id carried in the intent, then releasing the lock.
 */
package net.mivira.android.timesticker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import net.mivira.android.timesticker.activity.AlarmActivity;
import net.mivira.android.timesticker.activity.TimeStickerActivity;
import net.mivira.android.timesticker.util.WakeLocker;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        //This broadcast receiver is essentially common to all widgets

		WakeLocker.acquire(context);

        // A missing id falls back to 0.
        int widgetId = intent.getIntExtra(TimeStickerActivity.WIDGET_ID, 0);

        //now launch fancy alarm activity
		try {
			Intent intentAct = new Intent(context, AlarmActivity.class);
			// Needed because a receiver's context has no task to start an activity in.
			intentAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentAct.putExtra(TimeStickerActivity.WIDGET_ID, widgetId);
            context.startActivity(intentAct);
		} catch(Exception e) {
			Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		// Runs after both success and a caught failure.
		WakeLocker.release();
	}
}
