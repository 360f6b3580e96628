/*
 * A vertical LinearLayout that stacks a hidden header text, a subclass-made refreshable view and a
 * hidden footer text, and turns vertical drags at either end into refresh requests. Touch handling
 * decides when a drag starts, pullEvent updates the state and shown text as the finger moves, and
 * releaseEvent either enters REFRESHING and calls the listener or resets. The state stays
 * REFRESHING until the owner calls onRefreshComplete. Nothing reacts until
 * setPullToRefreshEnabled(true).
 */
package phone.dial.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 上下拉刷新布局：头部、可刷新视图、底部纵向排列
 */
public abstract class PullRefreshBase<T extends View> extends LinearLayout {

	// 刷新模式
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	/**
	 * The modes are bit flags, and MODE_BOTH is the OR of the other two.
	 */
	public static final int MODE_BOTH = 0x3;

	// 状态，亦为提示文字下标
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int NO_DATA = 3;

	/**
	 * Indexed by the state constants, so the order must stay pull, release, refreshing, no data.
	 */
	private static final String[] DEFAULT_TITLES = { "Pull to refresh", "Release to refresh", "Refreshing...", "No more data" };

	// 触发刷新的拉动距离(dp)
	private static final int REFRESH_THRESHOLD_DP = 60;

	protected T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;

	/**
	 * Cloned so setPullToRefreshLayout changes only this instance's titles, never the shared
	 * defaults.
	 */
	private String[] mTitles = DEFAULT_TITLES.clone();
	/**
	 * Index 0 is the pulling icon and index 1 the refreshing icon; -1 means no icon.
	 */
	private int[] mIconIds = { -1, -1 };

	private int mMode = MODE_PULL_DOWN_TO_REFRESH;
	/**
	 * The end the current drag started from, which chooses header or footer in showLoadingView.
	 */
	private int mCurrentMode;
	private int mState = PULL_TO_REFRESH;
	private boolean mPullToRefreshEnabled;
	/**
	 * When true, touches are consumed while refreshing, so the inner view cannot scroll.
	 */
	private boolean mDisableScrollingWhileRefreshing = true;
	private boolean mNoData;
	private boolean mBeingDragged;
	private float mDownY;
	private int mTouchSlop;
	private int mRefreshThreshold;

	private OnRefreshListener mOnRefreshListener;

	public interface OnRefreshListener {
		void onRefresh(View view, int scrollDirction);
	}

	public PullRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullRefreshBase(Context context, int mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	public PullRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, for example 120 px at density 2.0.
		mRefreshThreshold = (int) (REFRESH_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);

		mHeaderView = createLoadingView(context);
		addView(mHeaderView);
		// Runs from this class's constructor, before subclass field initializers, so
		// createRefreshableView must not rely on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// Added between header and footer so the texts appear above and below the content.
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mFooterView = createLoadingView(context);
		addView(mFooterView);
	}

	private TextView createLoadingView(Context context) {
		TextView loadingView = new TextView(context);
		loadingView.setGravity(Gravity.CENTER);
		loadingView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		loadingView.setVisibility(View.GONE);
		return loadingView;
	}

	/**
	 * 创建可刷新视图
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 第一项是否完全可见(可下拉)
	 */
	protected abstract boolean isFirstItemVisible();

	/**
	 * 最后一项是否完全可见(可上拉)
	 */
	protected abstract boolean isLastItemVisible();

	// ---------------------------------触摸处理---------------------------------
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Pulling is off by default; until it is enabled, touches pass through to the child.
		if (!mPullToRefreshEnabled) {
			return false;
		}
		if (mState == REFRESHING) {
			// While refreshing, this flag alone decides whether the layout takes the gesture from
			// the child.
			return mDisableScrollingWhileRefreshing;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				checkDragged(event.getY());
				break;
		}
		// Once a drag has started, returning true sends the rest of the gesture to onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mPullToRefreshEnabled) {
			return false;
		}
		if (mState == REFRESHING) {
			return mDisableScrollingWhileRefreshing;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mBeingDragged = false;
				// Claims the gesture so that later MOVE events arrive here.
				return true;
			case MotionEvent.ACTION_MOVE:
				// Distance is measured from the down point, so the slop is included in it.
				if (mBeingDragged || checkDragged(event.getY())) {
					pullEvent(event.getY() - mDownY);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mBeingDragged) {
					mBeingDragged = false;
					releaseEvent();
				}
				return true;
		}
		return false;
	}

	// 拉动起点所在的一端可见且超过滑动阈值时开始拉动
	private boolean checkDragged(float y) {
		float deltaY = y - mDownY;
		// Down is tested first, so with both modes on and both ends visible a downward move wins.
		// With a slop of 8, a move of +10 while the first item is visible starts a pull down.
		if (deltaY > mTouchSlop && (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isFirstItemVisible()) {
			mCurrentMode = MODE_PULL_DOWN_TO_REFRESH;
			mBeingDragged = true;
		} else if (deltaY < -mTouchSlop && (mMode & MODE_PULL_UP_TO_REFRESH) != 0 && isLastItemVisible()) {
			mCurrentMode = MODE_PULL_UP_TO_REFRESH;
			mBeingDragged = true;
		}
		return mBeingDragged;
	}

	private void pullEvent(float deltaY) {
		boolean pullDown = mCurrentMode == MODE_PULL_DOWN_TO_REFRESH;
		// Distance is positive in the pull direction: a pull up with deltaY of -150 gives 150.
		float distance = pullDown ? deltaY : -deltaY;
		// Here mState stays PULL_TO_REFRESH, so releasing only hides the notice and never calls
		// the listener.
		if (!pullDown && mNoData) {
			showLoadingView(NO_DATA);
		} else {
			// At a 120 px threshold, 119 px shows the pull text and 120 px or more the release
			// text.
			mState = distance >= mRefreshThreshold ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
			showLoadingView(mState);
		}
	}

	private void releaseEvent() {
		// Only a drag that last sat beyond the threshold refreshes; pulling back below it before
		// lifting cancels.
		if (mState == RELEASE_TO_REFRESH) {
			mState = REFRESHING;
			showLoadingView(REFRESHING);
			if (mOnRefreshListener != null) {
				// The direction passed is the mode constant: 1 for down, 2 for up.
				mOnRefreshListener.onRefresh(this, mCurrentMode);
			}
		} else {
			onRefreshComplete();
		}
	}

	private void showLoadingView(int titleIndex) {
		TextView loadingView = mCurrentMode == MODE_PULL_DOWN_TO_REFRESH ? mHeaderView : mFooterView;
		loadingView.setText(mTitles[titleIndex]);
		// Every state except REFRESHING uses the pulling icon.
		int iconId = mIconIds[titleIndex == REFRESHING ? 1 : 0];
		// A resource id of 0 clears the left drawable.
		loadingView.setCompoundDrawablesWithIntrinsicBounds(iconId != -1 ? iconId : 0, 0, 0, 0);
		loadingView.setVisibility(View.VISIBLE);
	}

	// ---------------------------------公用方法---------------------------------
	/**
	 * 刷新完成，回到初始状态
	 */
	public void onRefreshComplete() {
		mState = PULL_TO_REFRESH;
		// Hides both ends so the caller need not know which one refreshed.
		mHeaderView.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
	}

	/**
	 * 设置提示文字(下拉、释放、刷新中、无数据)及图标(拉动、刷新中)，-1或null为未设置
	 */
	public void setPullToRefreshLayout(String[] titles, int[] iconIds) {
		// Copies at most four titles. Null entries keep the current text, and extra entries are
		// ignored.
		for (int i = 0; titles != null && i < titles.length && i < mTitles.length; i++) {
			if (titles[i] != null) {
				mTitles[i] = titles[i];
			}
		}
		for (int i = 0; iconIds != null && i < iconIds.length && i < mIconIds.length; i++) {
			// Icon ids are copied as given, so passing -1 clears an icon.
			mIconIds[i] = iconIds[i];
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public boolean isPullToRefreshEnabled() {
		return mPullToRefreshEnabled;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mPullToRefreshEnabled = enabled;
	}

	public void setPullToRefreshMode(int mode) {
		mMode = mode;
	}

	public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		mDisableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}

	/**
	 * 上拉无更多数据：上拉时显示无数据提示，不触发刷新
	 */
	public void setPullRefreshNoData(boolean noData) {
		// Affects pull-up only; pull-down still refreshes.
		mNoData = noData;
	}
}
