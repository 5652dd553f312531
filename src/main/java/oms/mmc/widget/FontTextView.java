/*
 * TextView that applies an asset font named by the OMSMMCFontText font attribute. The loaded
 * Typeface and its name sit in static fields shared by all instances. Views using the same font
 * reuse one object, and a different name replaces the cached one.
 */
package oms.mmc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RemoteViews;
import android.widget.TextView;

import oms.mmc.R;

@RemoteViews.RemoteView
public class FontTextView extends TextView {
	private static Typeface typeface = null;
	private static String typefaceName = null;

	public FontTextView(Context context) {
		super(context);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.OMSMMCFontText);
		String font = tArray.getString(R.styleable.OMSMMCFontText_font);
		if (font != null && font.length() > 0 && font.trim().length() > 0) {
			if (typeface == null || !font.equals(typefaceName)) {
				typeface = Typeface.createFromAsset(context.getAssets(), font);
				typefaceName = font;
			}
		}

		// Applied only when this view asked for the cached font, so a view without the attribute
		// keeps the default even if another view filled the cache.
		if (typeface != null && font != null && font.equals(typefaceName)) {
			setTypeface(typeface);
		}
		tArray.recycle();
	}
}
