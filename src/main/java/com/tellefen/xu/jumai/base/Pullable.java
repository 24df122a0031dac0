package com.tellefen.xu.jumai.base;

/**
 * Pull-and-Refresh工具
 */
public interface Pullable {
	/**
	 * 判断View是否可以再上拉
	 * 
	 * @return true 可以再上拉，false不可以再上拉
	 */
	boolean canPullUp();

	/**
	 * 判断View是否可以再下拉
	 * 
	 * @return true 可以再下拉，false 不可以再下拉
	 */
	boolean canPullDown();
}
