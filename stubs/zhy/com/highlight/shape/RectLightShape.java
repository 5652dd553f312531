// Stand-in for the zhy Highlight guide library (zhy.com.highlight.shape.RectLightShape):
// cuts a rectangle out of the mask around the highlighted view.
package zhy.com.highlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public class RectLightShape implements HighLight.LightShape {
	@Override
	public void shape(Canvas canvas, RectF rect, Paint paint) {
		canvas.drawRect(rect, paint);
	}
}
