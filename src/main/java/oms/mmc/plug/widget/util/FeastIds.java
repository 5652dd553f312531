/*
 * The counter wraps, so base 3 yields 3001 first, later 3999 then 3000, and ids repeat after 1000
 * calls.
 */
package oms.mmc.plug.widget.util;

/**
 * 自定义节日 ID：base * 1000 + 序号
 */
public class FeastIds {
	private static int sequence = 0;

	public static synchronized int generateId(int base) {
		sequence = (sequence + 1) % 1000;
		return base * 1000 + sequence;
	}
}
