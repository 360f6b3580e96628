/*
 * Supplies the edge checks PullRefreshBase needs for list views. A pull down may start only when
 * the first item's top sits at or below the top padding. A pull up may start only when the last
 * adapter item's bottom is within the bottom padding.
 */
package phone.dial.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * 以AbsListView为可刷新视图的上下拉刷新布局
 */
public abstract class PullRefreshAdapterViewBase<T extends AbsListView> extends PullRefreshBase<T> {

	public PullRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullRefreshAdapterViewBase(Context context, int mode) {
		super(context, mode);
	}

	public PullRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isFirstItemVisible() {
		Adapter adapter = mRefreshableView.getAdapter();
		// A missing or empty adapter counts as being at the edge, so both pulls are allowed.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View firstChild = mRefreshableView.getChildAt(0);
		return mRefreshableView.getFirstVisiblePosition() == 0 && firstChild != null
				&& firstChild.getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isLastItemVisible() {
		Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastPosition = mRefreshableView.getLastVisiblePosition();
		// Child indexes are relative to the first visible position. With positions 10 to 14
		// visible, the last item is child 14 - 10 = 4.
		View lastChild = mRefreshableView.getChildAt(lastPosition - mRefreshableView.getFirstVisiblePosition());
		return lastPosition == adapter.getCount() - 1 && lastChild != null
				&& lastChild.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}
}
