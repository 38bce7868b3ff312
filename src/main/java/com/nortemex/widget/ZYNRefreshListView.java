/*
 * Sets up a pull-to-refresh list on BaseRefreshListView with the head and load_more layouts. Its
 * two listener setters turn their interfaces into the Runnable actions the base class takes.
 */
package com.nortemex.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.nortemex.R;

/**
 * 下拉刷新列表（头部 R.layout.head，尾部 R.layout.load_more）
 *
 * 列表自己只加一个头部（位置 0），调用方的条目位置要减 1。
 * 刷新与加载更多的触发和页数计算见 BaseRefreshListView。
 */
public class ZYNRefreshListView extends BaseRefreshListView {

	public ZYNRefreshListView(Context context) {
		super(context);
		init();
	}

	public ZYNRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors run this after super, so the header and footer exist whichever constructor
	 * builds the view. Each call passes the layout first, then the ids of the views inside it.
	 */
	private void init() {
		initHead(R.layout.head, R.id.head_arrowImageView, R.id.head_progressBar,
				R.id.head_tipsTextView, R.id.head_lastUpdatedTextView);
		initFoot(R.layout.load_more, R.id.listview_foot_progress, R.id.listview_foot_text);
	}

	/**
	 * A null listener passes null on instead of a wrapper, so the Runnable never calls through a
	 * null reference. Otherwise each run forwards to onRefresh.
	 */
	public void setOnRefreshListViewListener(final OnRefreshListViewListener refreshListener) {
		setRefreshAction(refreshListener == null ? null : new Runnable() {

			@Override
			public void run() {
				refreshListener.onRefresh();
			}
		});
	}

	/**
	 * Same null rule as the refresh setter; each run forwards to onLoadMore.
	 */
	public void setOnLoadMoreListViewListener(final OnLoadMoreListViewListener loadMoreListener) {
		setLoadMoreAction(loadMoreListener == null ? null : new Runnable() {

			@Override
			public void run() {
				loadMoreListener.onLoadMore();
			}
		});
	}

	/**
	 * 下拉刷新监听
	 */
	public interface OnRefreshListViewListener {
		void onRefresh();
	}

	/**
	 * 加载更多监听
	 */
	public interface OnLoadMoreListViewListener {
		void onLoadMore();
	}
}
