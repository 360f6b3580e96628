/*
 * Pull-to-refresh container that hosts an L2CacheWebView and lets a pull start only when the web
 * content is at its top or bottom edge. The caller sets the web view, titles and icons, then calls
 * bindPullRefreshWebView. That call applies the layout, adds a pre-draw listener that updates the
 * edge flags every frame, and moves the web view in here. The two visibility overrides return
 * false unless their flag is set.
 */
package phone.dial.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.evsavo.zippackage.L2CacheWebView;

import phone.dial.view.pullrefresh.PullRefreshAdapterViewBase;

public class DIALWebView extends PullRefreshAdapterViewBase<ListView> {
	
	private L2CacheWebView mWebView;
	private int[] mPullToRefreshIconId;
	private String[] mPullToRefreshTitle;
	private boolean isTop = true;
	private boolean isBottom = false;
	
	public DIALWebView(Context context) {
		super(context);
		this.setDisableScrollingWhileRefreshing(false);
	}

	public DIALWebView(Context context, int mode) {
		super(context, mode);
		this.setDisableScrollingWhileRefreshing(false);
	}
	
	public DIALWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDisableScrollingWhileRefreshing(false);
	}

	@Override
	protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}
	
	public L2CacheWebView getWebView() {
		return mWebView;
	}
	
	public void setWebView(L2CacheWebView webView) {
		this.mWebView = webView;
	}

	public int[] getPullToRefreshIconId() {
		return mPullToRefreshIconId;
	}
	
	public void setPullToRefreshIconId(int[] pullToRefreshIconId) {
		this.mPullToRefreshIconId = pullToRefreshIconId;
	}

	public String[] getPullToRefreshTitle() {
		return mPullToRefreshTitle;
	}

	public void setPullToRefreshTitle(String[] pullToRefreshTitle) {
		this.mPullToRefreshTitle = pullToRefreshTitle;
	}

	@Override
	protected boolean isFirstItemVisible() {
		if(isTop){
			return super.isFirstItemVisible();
		}
		return false;
	}

	@Override
	protected boolean isLastItemVisible() {
		if(isBottom){
			return super.isLastItemVisible();
		}
		return false;
	}
	
	public void bindPullRefreshWebView() {
		setPullToRefreshLayout(mPullToRefreshTitle, mPullToRefreshIconId);
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			@Override
			public boolean onPreDraw() {
				// Rendered height is content height times scale. Example: 1000 at scale 2 gives
				// 2000; a height of 800 plus scrollY 1199 gives 1999, a gap of 1, so isBottom is
				// true. The flags keep their last values until loading completes with non-zero
				// content; at first only isTop is true.
				float webViewContentHeight=mWebView.getContentHeight()*mWebView.getScale();
				float webViewCurrentHeight=(mWebView.getHeight()+mWebView.getScrollY());
				if(mWebView.isLoadComplete()&&webViewContentHeight!=0){
					isTop=mWebView.getScrollY()<=0;
					isBottom=(webViewContentHeight-webViewCurrentHeight)<=2;
				}
				mWebView.setY(0);
				return true;
			}
		});
		// The previous parent loses all of its children, not only this view, before the view is
		// appended here.
		if(mWebView.getParentView()!=null){
			mWebView.getParentView().removeAllViews();
		}
		addView(mWebView, getChildCount());
		mWebView.setParentView(this);
	}

}
