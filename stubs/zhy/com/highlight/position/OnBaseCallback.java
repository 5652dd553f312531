// Stand-in for the zhy Highlight guide library (zhy.com.highlight.position.OnBaseCallback):
// base for tip position callbacks, with an extra offset.
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public abstract class OnBaseCallback implements HighLight.OnPosCallback {
	protected float offset;

	@Override
	public abstract void getPosition(float left, float top, RectF rectF, HighLight.MarginInfo marginInfo);
}
