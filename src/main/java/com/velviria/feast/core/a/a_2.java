package com.velviria.feast.core.a;

/**
 * 节日计算的配置（FeastCalculator.c() 给出默认值）
 */
public class a_2 {
	/** 冲煞（节日计算不用） */
	public boolean a = true;
	/** 显示节日 */
	public boolean b = true;
	/** 宜忌（节日计算不用） */
	public boolean c = true;
	/** 吉神方位（节日计算不用） */
	public boolean d = true;
	/** 黄历（节日计算不用） */
	public boolean e = true;
}
