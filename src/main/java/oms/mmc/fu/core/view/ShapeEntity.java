/*
 * Adds a reset hook and size helpers to the shared shape particle; getScaledHeight multiplies
 * height by the vertical scale stored at scale[1].
 */
package oms.mmc.fu.core.view;

/**
 * 灵符粒子：在祈福的形状基础上加入重置与尺寸计算
 */
public abstract class ShapeEntity extends oms.mmc.fortunetelling.qifu.animation.ShapeEntity {

	/** 重新开始前恢复初始状态 */
	public void resetState() {
	}

	public float getScaledHeight() {
		return height * scale[1];
	}

	public int getMaxDimension() {
		return Math.max(width, height);
	}
}
