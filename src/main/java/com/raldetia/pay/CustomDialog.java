/*
 * Builds a two-state button background from image files in the app's assets, loading both files on
 * each call.
 */
package com.raldetia.pay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;

public class CustomDialog {

	/**
	 * Button background from two asset images: pressed for the pressed state, normal otherwise.
	 */
	public static StateListDrawable setbg(Context context, String normal, String pressed) {
		StateListDrawable bg = new StateListDrawable();
		try {
			bg.addState(new int[] { android.R.attr.state_pressed },
					Drawable.createFromStream(context.getAssets().open(pressed), pressed));
			// The empty state set matches any state and the first matching entry wins, so this
			// entry must follow the pressed one.
			bg.addState(new int[] { },
					Drawable.createFromStream(context.getAssets().open(normal), normal));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bg;
	}
}
