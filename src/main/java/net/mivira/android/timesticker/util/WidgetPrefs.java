/*
 * Stores per-widget display and alarm settings in one private shared preferences file, suffixing
 * each key with the widget id so many widgets share the file. An instance is a plain holder: load
 * fills its public fields from the file, store writes them back, and the static delete removes one
 * widget's keys. Fields start with defaults, so a store without a prior load writes those
 * defaults.
 */
package net.mivira.android.timesticker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.util.Calendar;

public class WidgetPrefs {

    private static final String TAG = "WidgetPrefs";

    //preference keys; the widget id is appended to each of them
    public static final String PREFS_KEY = "TimeStickerWidget";
    /**
     * These key prefixes are private, so other classes reach these values only through an
     * instance's fields.
     */
    private static final String SIZE_KEY = "SizeKey";
    private static final String COLOR_KEY = "ColorKey";
    private static final String BOLD_KEY = "BoldKey";
    private static final String ITALIC_KEY = "ItalicKey";
    public static final String SHOW_LABEL_KEY = "ShowLabel";
    public static final String STICKER_TIME = "StickerTime";
    public static final String ALARM_SET = "AlarmSet";
    public static final String RINGTONE_URI = "RingtoneUri";
    public static final String WIDGET_COLOR = "WidgetColor";
    public static final String WIDGET_PRESENT_KEY = "WidgetPresent";

    public static final int DEF_FONT = 0;
    public static final int DEF_COLOR = 0x11;
    public static final int DEF_SIZE = 0;
    public static final boolean DEF_ITALIC = false;
    public static final boolean DEF_BOLD = false;
    public static final boolean WIDGET_PRESENT_DEFAULT = false;

    public static final String TEXT_DEFAULT = "Empty";

    public WidgetPrefs() {

    }

    /**
     * Returns false only when no preferences object is available; otherwise every field is
     * overwritten, with defaults for absent keys, and the result is the widget's presence flag.
     */
    public boolean load(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (prefs == null) {
            return false;
        }

        Log.i(TAG, "loading widget " + widgetId);
        // For widget 7 this reads key "ShowLabel7"; the label goes to stickerText, defaulting to
        // "Empty".
        stickerText = prefs.getString(SHOW_LABEL_KEY + String.valueOf(widgetId), TEXT_DEFAULT);
        ringtone = prefs.getString(RINGTONE_URI + String.valueOf(widgetId), Settings.System.DEFAULT_RINGTONE_URI.toString());
        color = prefs.getInt(COLOR_KEY + String.valueOf(widgetId), DEF_COLOR);
        alarmSet = prefs.getBoolean(ALARM_SET + String.valueOf(widgetId), false);
        textSize = prefs.getInt(SIZE_KEY + String.valueOf(widgetId), DEF_SIZE);
        bold = prefs.getBoolean(BOLD_KEY + String.valueOf(widgetId), DEF_BOLD);
        italic = prefs.getBoolean(ITALIC_KEY + String.valueOf(widgetId), DEF_ITALIC);
        // A missing time loads as 0, unlike the field's initial value of the current time.
        stickerDate = prefs.getLong(STICKER_TIME + String.valueOf(widgetId), 0);

        // Store sets this flag and delete removes it, so a widget never stored reads as absent.
        return prefs.getBoolean(WIDGET_PRESENT_KEY + String.valueOf(widgetId), WIDGET_PRESENT_DEFAULT);
    }

    public void store(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }

        //overwrite any existing values for this widget
        SharedPreferences.Editor prefsEd = prefs.edit();
        if (prefsEd != null) {
            prefsEd.putString(SHOW_LABEL_KEY + String.valueOf(widgetId), stickerText);
            prefsEd.putString(RINGTONE_URI + String.valueOf(widgetId), ringtone);
            prefsEd.putInt(COLOR_KEY + String.valueOf(widgetId), color);
            prefsEd.putBoolean(ALARM_SET + String.valueOf(widgetId), alarmSet);
            prefsEd.putInt(SIZE_KEY + String.valueOf(widgetId), textSize);
            // Marks the widget present so a later load returns true.
            prefsEd.putBoolean(WIDGET_PRESENT_KEY + String.valueOf(widgetId), true);
            prefsEd.putBoolean(BOLD_KEY + String.valueOf(widgetId), bold);
            prefsEd.putBoolean(ITALIC_KEY + String.valueOf(widgetId), italic);
            prefsEd.putLong(STICKER_TIME + String.valueOf(widgetId), stickerDate);

            // commit writes synchronously, so the values are saved when store returns.
            prefsEd.commit();
        }
    }

    /**
     * Removes the same nine keys store writes, so a later load for this id sees only defaults and
     * returns false.
     */
    public static void delete(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }

        SharedPreferences.Editor prefsEd = prefs.edit();

        Log.i(TAG, "deleting widget " + widgetId);
        if (prefsEd != null) {
            prefsEd.remove(SHOW_LABEL_KEY + String.valueOf(widgetId));
            prefsEd.remove(RINGTONE_URI + String.valueOf(widgetId));
            prefsEd.remove(COLOR_KEY + String.valueOf(widgetId));
            prefsEd.remove(ALARM_SET + String.valueOf(widgetId));
            prefsEd.remove(SIZE_KEY + String.valueOf(widgetId));
            prefsEd.remove(WIDGET_PRESENT_KEY + String.valueOf(widgetId));
            prefsEd.remove(BOLD_KEY + String.valueOf(widgetId));
            prefsEd.remove(ITALIC_KEY + String.valueOf(widgetId));
            prefsEd.remove(STICKER_TIME + String.valueOf(widgetId));

            prefsEd.commit();
        }
    }

    /**
     * Public state read and written directly by callers; stickerText holds the label stored under
     * SHOW_LABEL_KEY.
     */
    public String stickerText = "";
    public long stickerDate = Calendar.getInstance().getTimeInMillis();
    public int color = WidgetPrefs.DEF_COLOR;
    public int textSize = WidgetPrefs.DEF_SIZE;
    public boolean bold = WidgetPrefs.DEF_BOLD;
    public boolean italic = WidgetPrefs.DEF_ITALIC;
    public boolean alarmSet = false;
    /**
     * Defaults to the system's default ringtone URI as a string.
     */
    public String ringtone = Settings.System.DEFAULT_RINGTONE_URI.toString();

}
