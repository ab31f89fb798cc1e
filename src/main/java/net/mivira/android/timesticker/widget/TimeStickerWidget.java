package net.mivira.android.timesticker.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import net.mivira.android.timesticker.activity.TimeStickerActivity;
import net.mivira.android.timesticker.util.WidgetPrefs;

/**
 * The sticker widget. Drawing and alarms for every sticker widget live in
 * TimeStickerActivity.updateAllWidgets; a removed widget's prefs are deleted here.
 */
public class TimeStickerWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		TimeStickerActivity.updateAllWidgets(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			WidgetPrefs.delete(context, appWidgetId);
		}
	}
}
