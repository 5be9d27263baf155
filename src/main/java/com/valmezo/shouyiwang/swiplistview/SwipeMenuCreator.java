/*
 * Callback that receives a SwipeMenu to fill.
 */
package com.valmezo.shouyiwang.swiplistview;

public interface SwipeMenuCreator {

	public void create(SwipeMenu menu);
}
