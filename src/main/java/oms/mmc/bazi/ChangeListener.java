package oms.mmc.bazi;

/**
 * 设置改变监听
 */
public
interface ChangeListener {
	/**
	 * 当设置项改变了
	 *
	 * @param change 改变了的是否
	 */
	void onChanged(boolean change);
}
