/*
 * Declares a widget type adding nothing to TimeStickerWidget, inheriting all behavior.
 */
package net.mivira.android.timesticker.widget;

public class TimeStickerWidget1x1 extends TimeStickerWidget {

}
