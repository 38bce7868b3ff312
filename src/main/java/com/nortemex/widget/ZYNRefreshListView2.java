/*
 * Sets up a pull-to-refresh list on BaseRefreshListView with the xlistview_header and
 * xlistview_footer layouts. Its two listener setters turn their interfaces into the Runnable
 * actions the base class takes.
 */
package com.nortemex.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.nortemex.R;

/**
 * 下拉刷新列表（头部 R.layout.xlistview_header，尾部 R.layout.xlistview_footer）
 *
 * 列表自己只加一个头部（位置 0），调用方的条目位置要减 1。
 * 刷新与加载更多的触发和页数计算见 BaseRefreshListView。
 */
public class ZYNRefreshListView2 extends BaseRefreshListView {

	public ZYNRefreshListView2(Context context) {
		super(context);
		init();
	}

	public ZYNRefreshListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors call this after super, so the header and footer are built either way. Each
	 * call takes the layout, then the arrow, progress and text view ids found inside it.
	 */
	private void init() {
		initHead(R.layout.xlistview_header, R.id.xlistview_header_arrow,
				R.id.xlistview_header_progressbar, R.id.xlistview_header_hint_textview,
				R.id.xlistview_header_time);
		initFoot(R.layout.xlistview_footer, R.id.xlistview_footer_progressbar,
				R.id.xlistview_footer_hint_textview);
	}

	/**
	 * A null listener clears the action with null rather than wrapping it, so run never
	 * dereferences a null listener. Otherwise each run calls onRefresh.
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
	 * Same null rule as the refresh setter; each run calls onLoadMore.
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
