/*
 * Mutable holder for one local reminder: when it fires as month, day, hour and minute, a flags
 * value, and the text.
 */
package oms.mmc.fu.core.module.push;

/**
 * 一条本地提醒消息
 */
public class PushMessage {
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int flags;
	public String content;

	@Override
	public String toString() {
		return "PushMessage [month=" + month + ", day=" + day + ", hour=" + hour + ", minute=" + minute
				+ ", flags=" + flags + ", content=" + content + "]";
	}
}
