// Stand-in for the HomeAdv ad banner, an outside ad service that is not rebuilt here: a plain,
// empty view that shows no ad and only takes the calls TimeStickerActivity makes.
package net.mivira.android.homeadv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HomeAdv extends LinearLayout {

	public HomeAdv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void StartAd(String keywords) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
