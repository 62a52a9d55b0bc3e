/*
 * Contract a view implements to report whether pulling down or up is currently allowed.
 */
package com.view.pulltorefresh;

public interface Pullable {
    /**
     * 判断是否可以下拉刷新
     */
    boolean canPullDown(boolean force);

    /**
     * 判断是否可以上拉加载
     */
    boolean canPullUp(boolean force);
}
