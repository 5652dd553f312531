/*
 * Abstract contract for turning a code and a display name into a span object.
 */
package oms.mmc.bazi;

public abstract class SpanCreator {
	public abstract Object createSpan( String code,  String fuzhouName);
}
