package com.evlevio.enterprisecontact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;

/**
 * 下拉（头部）和上拉（尾部）刷新的容器，包住一个列表：
 * 列表在顶部时下拉超过头部高度松开，回调OnHeaderRefreshListener；
 * 列表在底部时上拉超过尾部高度松开，回调OnFooterRefreshListener。
 * 刷新结束后由调用者调用onHeaderRefreshComplete / onFooterRefreshComplete收起。
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	private TextView mHeaderView;
	private TextView mFooterView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private AdapterView<?> mAdapterView;

	private int mLastMotionY;
	private int mTouchSlop;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState = PULL_DOWN_STATE;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		mHeaderViewHeight = (int) (50 * density);
		mFooterViewHeight = mHeaderViewHeight;
		mHeaderView = newStateView(R.string.chat_pull_to_refresh, mHeaderViewHeight);
		addView(mHeaderView, 0, headerParams(-mHeaderViewHeight));
	}

	private TextView newStateView(int textId, int height) {
		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER);
		view.setTextColor(0xFF616161);
		view.setText(textId);
		view.setHeight(height);
		return view;
	}

	private LayoutParams headerParams(int topMargin) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = topMargin;
		return params;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 头部之后的子控件就是列表，尾部放在最后
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
			}
		}
		mFooterView = newStateView(R.string.chat_pull_up_to_refresh, mFooterViewHeight);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return true;
		}
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			break;
		}
		return true;
	}

	/** 是否该由本控件处理滑动：列表在顶部下拉，或在底部上拉 */
	private boolean isRefreshViewScroll(int deltaY) {
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mAdapterView == null) {
			return false;
		}
		if (deltaY > 0) {
			View child = mAdapterView.getChildAt(0);
			if (child == null || (mAdapterView.getFirstVisiblePosition() == 0 && child.getTop() >= 0)) {
				mPullState = PULL_DOWN_STATE;
				return true;
			}
		} else if (deltaY < 0) {
			View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			if (lastChild != null && lastChild.getBottom() <= mAdapterView.getHeight()
					&& mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderView.setText(R.string.chat_release_to_refresh);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && newTopMargin > -mHeaderViewHeight) {
			mHeaderView.setText(R.string.chat_pull_to_refresh);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight
				&& mFooterState != RELEASE_TO_REFRESH) {
			mFooterView.setText(R.string.chat_release_to_refresh);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight) {
			mFooterView.setText(R.string.chat_pull_up_to_refresh);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/** 按手指移动距离的一半移动头部 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		float newTopMargin = params.topMargin + deltaY * 0.5f;
		if (deltaY > 0 && mPullState == PULL_UP_STATE && Math.abs(params.topMargin) <= mHeaderViewHeight) {
			return params.topMargin;
		}
		if (deltaY < 0 && mPullState == PULL_DOWN_STATE && Math.abs(params.topMargin) >= mHeaderViewHeight) {
			return params.topMargin;
		}
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
		return params.topMargin;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderView.setText(R.string.chat_refreshing);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterView.setText(R.string.chat_refreshing);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * 头部刷新结束，收起头部，并显示最近更新的提示
	 * @param lastUpdated 提示文字
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderView.setText(lastUpdated);
		mHeaderState = PULL_TO_REFRESH;
	}

	/** 尾部刷新结束，收起尾部 */
	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterView.setText(R.string.chat_pull_up_to_refresh);
		mFooterState = PULL_TO_REFRESH;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/** 下拉刷新的回调 */
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	/** 上拉刷新的回调 */
	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
