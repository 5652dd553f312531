/*
 * Button that applies a font from assets when its XML sets the OMSMMCFontText font attribute to a
 * non-blank path; each instance loads its own Typeface, and the code-only constructor keeps the
 * default font.
 */
package oms.mmc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import oms.mmc.R;

public class FontButton extends Button {

	public FontButton(Context context) {
		super(context);
	}

	public FontButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.OMSMMCFontText);
		String font = tArray.getString(R.styleable.OMSMMCFontText_font);
		if (font != null && font.length() > 0 && font.trim().length() > 0) {
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), font);
			setTypeface(typeface);
		}
		tArray.recycle();
	}
}
