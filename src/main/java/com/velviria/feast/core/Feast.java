/*
 * Value holder for one festival, with public mutable fields. toString joins id and name with a
 * colon, for example 1001:name.
 */
package com.velviria.feast.core;

/**
 * 节日
 */
public class Feast {
	/** 类型：普通节日 */
	public static final int TYPE_OTHER = 0;
	/** 类型：传统（农历）节日 */
	public static final int TYPE_TRADITIONAL = 1;
	/** 类型：公众假日，优先于节气显示 */
	public static final int TYPE_HOLIDAY = 2;

	public int id;
	/** 显示优先级，越小越靠前 */
	public int priority;
	/**
	 * Holds one of the TYPE_ constants declared above.
	 */
	public int festivalType;
	/** 0 公历，1 农历 */
	public int calendarType;
	public String name;

	public Feast(int id, int priority, int festivalType, int calendarType, String name) {
		this.id = id;
		this.priority = priority;
		this.festivalType = festivalType;
		this.calendarType = calendarType;
		this.name = name;
	}

	@Override
	public String toString() {
		return id + ":" + name;
	}
}
