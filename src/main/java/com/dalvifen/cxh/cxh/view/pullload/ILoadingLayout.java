package com.dalvifen.cxh.cxh.view.pullload;

/**
 * 加载视图的接口
 */
public interface ILoadingLayout {
	public enum State {
		/**
		 * 初始化默认状态
		 */
		NONE,
		/**
		 * 复位状态，为下次刷新做准备
		 */
		RESET,
		/**
		 * 上拉，松开加载更多的状态
		 */
		PULL_TO_REFRESH,
		/**
		 * 准备刷新状态
		 */
		RELEASE_TO_REFRESH,
		/**
		 * 刷新过程中状态
		 */
		REFRESHING,
		/**
		 * 准备加载状态
		 */
		@Deprecated
		LOADING,
		/**
		 * 没有更多数据
		 */
		NO_MORE_DATA,
		/**
		 * 各个状态
		 */
		State;
	}

	void setState(State currentState);

	State getState();

	/**
	 * list 移动的bufferview 大小
	 * @return
     */
	int getContentSize();

	/**
	 * MotionEvent.ACTION_MOVE的时候执行，也就是说刷新布局如何动，层级关系如何表现
	 * @param scale
     */
	void onPull(float scale);

}
