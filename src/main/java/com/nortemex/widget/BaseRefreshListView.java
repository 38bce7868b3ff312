/*
 * Subclasses call initHead and initFoot with their layout ids and wrap their listeners through
 * setRefreshAction and setLoadMoreAction. Until a head and a refresh action exist, touches go
 * straight to ListView, and without a load action nothing starts a load. onTouchEvent moves the
 * header through the state constants via changeState, which redraws it and resizes the HeaderBox.
 * onScroll and footer clicks share canLoadMore and startLoadMore, driven by the page counters that
 * setDateLoadMore raises and onRefreshComplete clears.
 */
package com.nortemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多列表的公共实现（ZYNRefreshListView 与 ZYNRefreshListView2 只是头尾布局不同）
 *
 * 刷新：列表在顶部时按下并向下拖动，头部露出的高度（手指位移 / RATIO）达到头部内容高度后松开，
 * 进入"正在刷新..."并回调 onRefresh，直到调用 onRefreshComplete。
 * 加载更多：每加载完一页，调用方先 setDateLoadMore(totalPage) 再 onLoadMoreComplete()。
 * 已加载页数小于 totalPage、没有正在加载、也没有正在刷新时，尾部一露出（onScroll）或点击尾部
 * 就回调 onLoadMore；上一页失败（列表行数没有增加）时 onScroll 不再自动重试，只在点击尾部时重试。
 * onRefreshComplete 把页数清零，重新从第一页计数。
 */
abstract class BaseRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 头部状态 */
	static final int STATE_DONE = 0;
	/**
	 * PULL means the header is exposed less than its content height, RELEASE means at or past it,
	 * and REFRESHING keeps it fully open until onRefreshComplete.
	 */
	static final int STATE_PULL_TO_REFRESH = 1;
	static final int STATE_RELEASE_TO_REFRESH = 2;
	static final int STATE_REFRESHING = 3;

	/** 手指移动距离与头部露出高度的比例 */
	static final int RATIO = 2;
	/** 头部内容量不出高度时使用的高度(dp) */
	private static final int DEFAULT_HEAD_HEIGHT_DP = 60;

	private LayoutInflater inflater;

	private HeaderBox headBox;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private View footContent;
	private ProgressBar footProgressBar;
	private TextView footTextView;

	private int state = STATE_DONE;
	/**
	 * True while a drag baseline is set; startY holds that touch Y, taken when the gesture begins
	 * or when it reaches the top row.
	 */
	private boolean isRecording;
	private int startY;

	/** 服务器返回的总页数，0 表示还不知道 */
	private int totalPage;
	/** 自上次刷新以来已加载的页数 */
	private int loadedPage;
	private boolean isLoadingMore;
	/** onScroll 上次开始加载更多时列表的行数，-1 表示还没有 */
	private int loadMoreRows = -1;

	private Runnable refreshAction;
	private Runnable loadMoreAction;

	BaseRefreshListView(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		setOnScrollListener(this);
	}

	BaseRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		setOnScrollListener(this);
	}

	/**
	 * 加入下拉刷新头部（列表自己的唯一一个头部，位置 0，不可点击）
	 */
	final void initHead(int layout, int arrowId, int progressId, int tipsId, int lastUpdatedId) {
		headBox = new HeaderBox(getContext());
		// Wrapped in a HeaderBox so the visible height can shrink to zero while the content keeps
		// its natural size.
		View headView = inflater.inflate(layout, headBox, false);
		headBox.addView(headView);
		arrowImageView = (ImageView) headView.findViewById(arrowId);
		headProgressBar = (ProgressBar) headView.findViewById(progressId);
		tipsTextView = (TextView) headView.findViewById(tipsId);
		lastUpdatedTextView = (TextView) headView.findViewById(lastUpdatedId);
		// 60 dp in pixels, e.g. 120 px at density 2.0, used while the content cannot be measured.
		int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DEFAULT_HEAD_HEIGHT_DP, getResources().getDisplayMetrics());
		headBox.setDefaultHeight(defaultHeight);
		headBox.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// As the list's first header it is row 0, so getFirstVisiblePosition() == 0 means the
		// header row is on screen; false keeps it from being selectable.
		addHeaderView(headBox, null, false);

		// Turns the arrow to -180 degrees in 250 ms, and fillAfter keeps it there; the reverse
		// animation turns it back in 200 ms.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		updateLastTime();
		changeHeaderViewByState();
	}

	/**
	 * 加入加载更多尾部（不可作为条目点击，点击尾部本身可加载下一页）
	 */
	final void initFoot(int layout, int progressId, int textId) {
		// The FrameLayout wrapper lets footContent be set GONE, shrinking the footer row to
		// nothing while the footer stays in the list.
		FrameLayout footBox = new FrameLayout(getContext());
		footContent = inflater.inflate(layout, footBox, false);
		footBox.addView(footContent);
		footProgressBar = (ProgressBar) footContent.findViewById(progressId);
		footTextView = (TextView) footContent.findViewById(textId);
		footContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click skips the loadMoreRows check in onScroll, so it is the only way to retry
				// a page that added no rows.
				if (canLoadMore()) {
					startLoadMore();
				}
			}
		});
		addFooterView(footBox, null, false);
		changeFooterViewByState();
	}

	/** 子类把各自的监听接口包装成 Runnable 交给这里 */
	final void setRefreshAction(Runnable refreshAction) {
		this.refreshAction = refreshAction;
	}

	final void setLoadMoreAction(Runnable loadMoreAction) {
		this.loadMoreAction = loadMoreAction;
	}

	/**
	 * 刷新完成：收起头部，已加载页数清零（总页数等下一页返回时再设置）
	 */
	public void onRefreshComplete() {
		state = STATE_DONE;
		// Resetting loadMoreRows lets the next scroll to the end trigger even at the same row
		// count; totalPage 0 keeps canLoadMore false until setDateLoadMore reports the first page.
		isLoadingMore = false;
		loadMoreRows = -1;
		loadedPage = 0;
		totalPage = 0;
		updateLastTime();
		changeHeaderViewByState();
		changeFooterViewByState();
	}

	/**
	 * 一页数据加载完成
	 */
	public void onLoadMoreComplete() {
		// Page counters are not touched here; call setDateLoadMore first, or the footer shows the
		// old counts.
		isLoadingMore = false;
		changeFooterViewByState();
	}

	/**
	 * 每加载成功一页调用一次，传入服务器返回的总页数
	 */
	public void setDateLoadMore(int totalPage) {
		this.totalPage = totalPage;
		// Counts one page per call: with totalPage 3, the first and second calls leave the footer
		// offering more, and the third switches it to the all-loaded text.
		loadedPage++;
		changeFooterViewByState();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// 最后一行（加载更多尾部）可见时加载下一页
		if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount != loadMoreRows && canLoadMore()) {
			// Remembering the row count (header and footer included) stops repeated starts: at 22
			// rows a load begins; if the page adds 20 rows, 42 differs and the next scroll to the
			// end loads again, but if it adds none the count stays 22 and only a footer click
			// retries.
			loadMoreRows = totalItemCount;
			startLoadMore();
		}
	}

	private boolean canLoadMore() {
		// loadedPage > 0 blocks loads before the first page is reported, and a running refresh
		// blocks them as well.
		return loadMoreAction != null && !isLoadingMore && state != STATE_REFRESHING
				&& loadedPage > 0 && loadedPage < totalPage;
	}

	private void startLoadMore() {
		// The flag and the footer are set before the action runs, so an action that finishes
		// synchronously through onLoadMoreComplete still leaves a consistent state, and scroll
		// events during the call cannot start a second load.
		isLoadingMore = true;
		changeFooterViewByState();
		loadMoreAction.run();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshAction != null && headBox != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A baseline is taken only while the top row is visible; otherwise a later MOVE
				// can set it once the list reaches the top.
				if (getFirstVisiblePosition() == 0 && !isRecording) {
					isRecording = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecording && getFirstVisiblePosition() == 0) {
					isRecording = true;
					startY = tempY;
				}
				if (isRecording && state != STATE_REFRESHING) {
					// Header exposure is finger travel divided by RATIO: 180 px down exposes 90
					// px, which with a 120 px content height is PULL; 240 px exposes 120 and
					// becomes RELEASE.
					int offset = (tempY - startY) / RATIO;
					if (offset > 0 && getFirstVisiblePosition() == 0) {
						headBox.setVisibleHeight(offset);
						setSelection(0);
						if (offset >= headBox.getContentHeight()) {
							changeState(STATE_RELEASE_TO_REFRESH);
						} else {
							changeState(STATE_PULL_TO_REFRESH);
						}
					} else if (state != STATE_DONE) {
						// Dragging back above the start point, or the top row leaving the screen,
						// collapses the header to DONE.
						changeState(STATE_DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a real ACTION_UP in RELEASE starts a refresh; a cancelled gesture just
				// collapses the header.
				if (state == STATE_RELEASE_TO_REFRESH
						&& event.getAction() == MotionEvent.ACTION_UP) {
					changeState(STATE_REFRESHING);
					// Runs synchronously on the UI thread; REFRESHING then lasts until
					// onRefreshComplete, and moves during it are ignored.
					refreshAction.run();
				} else if (state != STATE_REFRESHING) {
					changeState(STATE_DONE);
				}
				isRecording = false;
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeState(int newState) {
		// Returning early on an unchanged state keeps each MOVE event from restarting the arrow
		// animation.
		if (state == newState) {
			return;
		}
		int oldState = state;
		state = newState;
		if (arrowImageView != null) {
			// The reverse turn plays only when going back from RELEASE to PULL; entering DONE or
			// REFRESHING clears the animation in changeHeaderViewByState instead.
			if (newState == STATE_RELEASE_TO_REFRESH) {
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(animation);
			} else if (newState == STATE_PULL_TO_REFRESH
					&& oldState == STATE_RELEASE_TO_REFRESH) {
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
			}
		}
		changeHeaderViewByState();
	}

	/**
	 * 根据状态更新头部
	 */
	private void changeHeaderViewByState() {
		if (headBox == null) {
			return;
		}
		switch (state) {
		case STATE_RELEASE_TO_REFRESH:
			setVisibility(arrowImageView, View.VISIBLE);
			setVisibility(headProgressBar, View.GONE);
			setText(tipsTextView, "松开刷新");
			break;
		case STATE_PULL_TO_REFRESH:
			setVisibility(arrowImageView, View.VISIBLE);
			setVisibility(headProgressBar, View.GONE);
			setText(tipsTextView, "下拉刷新");
			break;
		case STATE_REFRESHING:
			// Pins the header at its full content height while refreshing, whatever the finger
			// travel was.
			headBox.setVisibleHeight(headBox.getContentHeight());
			if (arrowImageView != null) {
				arrowImageView.clearAnimation();
			}
			setVisibility(arrowImageView, View.GONE);
			setVisibility(headProgressBar, View.VISIBLE);
			setText(tipsTextView, "正在刷新...");
			break;
		default:
			headBox.setVisibleHeight(0);
			if (arrowImageView != null) {
				arrowImageView.clearAnimation();
			}
			setVisibility(arrowImageView, View.VISIBLE);
			setVisibility(headProgressBar, View.GONE);
			setText(tipsTextView, "下拉刷新");
			break;
		}
	}

	/**
	 * 根据加载状态更新尾部：正在加载 / 加载更多 / 已全部加载（只有一页或还没有数据时隐藏）
	 */
	private void changeFooterViewByState() {
		if (footContent == null) {
			return;
		}
		// The footer shows only once a page has been reported: 1 of 3 loaded offers more, 3 of 3
		// shows the all-loaded text, and 1 of 1 or 0 of 0 hides it.
		if (isLoadingMore) {
			footContent.setVisibility(View.VISIBLE);
			setVisibility(footProgressBar, View.VISIBLE);
			setText(footTextView, "正在加载...");
		} else if (loadedPage > 0 && loadedPage < totalPage) {
			footContent.setVisibility(View.VISIBLE);
			setVisibility(footProgressBar, View.GONE);
			setText(footTextView, "加载更多");
		} else if (loadedPage > 0 && totalPage > 1) {
			footContent.setVisibility(View.VISIBLE);
			setVisibility(footProgressBar, View.GONE);
			setText(footTextView, "没有更多了");
		} else {
			footContent.setVisibility(View.GONE);
		}
	}

	private void updateLastTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		setText(lastUpdatedTextView, "最近更新：" + format.format(new Date()));
	}

	/**
	 * Null-tolerant because findViewById returns null when a layout lacks one of the given ids.
	 */
	private static void setVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	private static void setText(TextView view, String text) {
		if (view != null) {
			view.setText(text);
		}
	}

	/**
	 * 头部容器：高度为露出的高度，内容按自身高度贴底摆放，超出部分被裁掉
	 */
	static class HeaderBox extends ViewGroup {
		/**
		 * visibleHeight is the box's own measured height, contentHeight caches the child's natural
		 * height, and defaultHeight is the fallback until that is known.
		 */
		private int visibleHeight;
		private int contentHeight;
		private int defaultHeight;

		HeaderBox(Context context) {
			super(context);
		}

		void setDefaultHeight(int defaultHeight) {
			this.defaultHeight = defaultHeight;
		}

		/** 完全露出（触发刷新）所需的高度 */
		int getContentHeight() {
			// Measures the child unconstrained when no layout pass has run yet, so the release
			// threshold is known during the first drag.
			if (contentHeight <= 0 && getChildCount() > 0) {
				View child = getChildAt(0);
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				contentHeight = child.getMeasuredHeight();
			}
			return contentHeight > 0 ? contentHeight : defaultHeight;
		}

		void setVisibleHeight(int height) {
			height = Math.max(0, height);
			if (height != visibleHeight) {
				visibleHeight = height;
				requestLayout();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				// A fixed positive layout height is honoured; otherwise the child takes its
				// natural height regardless of the box's height.
				int childHeightSpec = lp != null && lp.height > 0
						? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						childHeightSpec);
				if (child.getMeasuredHeight() > 0) {
					contentHeight = child.getMeasuredHeight();
				}
			}
			// The box reports visibleHeight, not the child's height, so 0 makes the header row
			// take no space.
			setMeasuredDimension(width, visibleHeight);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				int height = b - t;
				// Bottom-aligned: with 50 px visible and a 120 px child, the child spans -70 to 50
				// and its top 70 px are clipped.
				child.layout(0, height - child.getMeasuredHeight(), r - l, height);
			}
		}
	}
}
