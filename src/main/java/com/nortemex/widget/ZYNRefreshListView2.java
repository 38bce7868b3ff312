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

	private OnRefreshListViewListener refreshListener;
	private OnLoadMoreListViewListener loadMoreListener;

	public ZYNRefreshListView2(Context context) {
		super(context);
		init();
	}

	public ZYNRefreshListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		initHead(R.layout.xlistview_header, R.id.xlistview_header_arrow,
				R.id.xlistview_header_progressbar, R.id.xlistview_header_hint_textview,
				R.id.xlistview_header_time);
		initFoot(R.layout.xlistview_footer, R.id.xlistview_footer_progressbar,
				R.id.xlistview_footer_hint_textview);
	}

	public void setOnRefreshListViewListener(OnRefreshListViewListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadMoreListViewListener(OnLoadMoreListViewListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	boolean hasRefreshListener() {
		return refreshListener != null;
	}

	@Override
	void dispatchRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	boolean hasLoadMoreListener() {
		return loadMoreListener != null;
	}

	@Override
	void dispatchLoadMore() {
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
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
