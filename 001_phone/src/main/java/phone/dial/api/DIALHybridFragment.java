/*
 * Builds the page screen around the registered web view. The layout is either a default one, with
 * a native navigation bar (a title plus left and right buttons) above the web view, or a layout
 * supplied by the caller. Constructors store the URL, an optional tab id and the formatted JS call
 * before the view exists. On view creation the parent chain runs first, then loadView lays out the
 * screen, and bindEvent wires button clicks and pull-to-refresh to DIALBridgeCallback objects that
 * report to the page as JSON. Three annotated methods forward page requests to the router chains.
 */
package phone.dial.api;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.activity.WebViewFragment;
import phone.dial.api.annotation.DIALHybridControllerTag;
import phone.dial.api.annotation.DIALHybridControllerType;
import phone.dial.api.annotation.DIALHybridWebViewTag;
import phone.dial.api.annotation.DIALRouterMethodTag;
import phone.dial.api.inter.DIALHybridControllerResult;
import phone.dial.bridge.HybridBridgeApp;
import phone.dial.router.action.ControllerRouterAction;
import phone.dial.router.base.RouterActionManager;
import phone.dial.util.DeviceInfoUtil;
import phone.dial.view.pullrefresh.PullRefreshBase;

/**
 * 继承关系：
 * HybridBaseFragment <-- WebViewFragment <-- DIALHybridFragment
 * 此Fragment主要实现组合定制
 *
 */
@DIALHybridControllerTag(type = DIALHybridControllerType.BASE)
public class DIALHybridFragment extends WebViewFragment {

    // NavBar按钮点击标识
    public static final int NAVBAR_LEFT_BTN_CLICK = 0;
    public static final int NAVBAR_RIGHT_BTN_CLICK = 1;

    // 加载网页
    @DIALHybridWebViewTag
    public DIALWebView mWebView;

    // 页面返回接收
    protected DIALHybridControllerResult mHybridControllerResult;

    // NavBat初始化
    protected RelativeLayout mNavBarView;
    protected TextView mNavBarTitle;
    protected Button mNavBarLeftBtn;
    protected Button mNavBarRightBtn;

    // 上拉刷新回调
    private DIALBridgeCallback mPullRefreshCallback;
    // NavBar回调
    private DIALBridgeCallback mNavBarBtnCallback;

    public DIALHybridFragment() {
        // With no arguments, the URL and JS call come from the activity intent in
        // WebViewFragment.init.
        super();
    }

    /**
     * Stores the URL only; jsFunc stays null, so the JS extra in the activity intent is used if
     * present.
     */
    public DIALHybridFragment(String htmlUrl) {
        super();
        this.installIntent(htmlUrl, null);
    }

    /**
     * The JS call is built by DIALIntent.formatJsFunc from the name and params.
     */
    public DIALHybridFragment(String htmlUrl, String jsFuncName, String... params) {
        super();
        this.installIntent(htmlUrl, DIALIntent.formatJsFunc(jsFuncName, params));
    }

    // 构建TabFragment
    public DIALHybridFragment(String htmlUrl, String tabId) {
        // A non-empty tabId makes the fragment register with the bridge app again whenever it is
        // shown.
        super();
        this.tabId = tabId;
        this.installIntent(htmlUrl, null);
    }

    public DIALHybridFragment(String htmlUrl, String tabId, String jsFuncName, String... params) {
        super();
        this.tabId = tabId;
        this.installIntent(htmlUrl, DIALIntent.formatJsFunc(jsFuncName, params));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs the parent classes' init and loadView first, which create mRootLayout and load the
        // page.
        super.onCreateView(inflater, container, savedInstanceState);

        // loadView must come before bindEvent, because bindEvent uses the nav buttons and mWebView
        // that loadView sets up.
        loadView(); //页面加载

        bindEvent();//绑定事件

        // Until the first view has been handed out, the view about to be returned is detached from
        // any parent, since a view can have only one parent.
        if (!isCreatedView) {
            if (customView == null) {//移除缓存中的布局
                ViewGroup parent = (ViewGroup) mRootLayout.getParent();
                if (parent != null) {
                    parent.removeView(mRootLayout);
                }
            } else {
                ViewGroup parent = (ViewGroup) customView.getParent();
                if (parent != null) {
                    parent.removeView(customView);
                }
            }
        }

        // A layout resource is inflated only once and cached in customView; a View passed to
        // setCustomContentView is returned as it is.
        if (customLayout) {//自定义布局
            if (customView == null) {
                customView = inflater.inflate(customLayoutResID, container, false);
            }
            isCreatedView = true;
            return customView;
        }

        isCreatedView = true;
        return mRootLayout;
    }

    /**
     * 拦截返回结果(所有Activity)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回结果交给mHybridControllerResult处理
        if (mHybridControllerResult != null) {
            // Results for every request code go to the single registered receiver; without one,
            // they reach only the parent implementation.
            mHybridControllerResult.onHybridControllerResult(requestCode, resultCode, data);
        }
    }

    // -----------------------------------初始化方法--------------------------------------
    /**
     * 页面加载
     */
    private void loadView() {
        // Taken from the bridge app registry on first use.
        if (mWebView == null) {
            this.mWebView = HybridBridgeApp.getSingletonInstance().getRegistWebView();
        }

        if (customLayout) {//自定义布局

            // The inner web view is sized to the container's height once layout has given it one.
            // Returning true lets every pre-draw proceed, and the listener removes itself after
            // the first non-zero height.
            mWebView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    if (mWebView.getHeight() != 0) {
                        mWebView.getWebView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                mWebView.getHeight()));
                        mWebView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });

        } else {//非自定义布局

            // 页面导航栏
            mNavBarView = new RelativeLayout(this.getActivity().getApplicationContext());
            // The bar is 7.5% of the screen height, truncated: a 1920-pixel screen gives 144.
            int navBarHeight = (int) (DeviceInfoUtil.getScreenSize(this.getActivity()).y * 0.075F);
            RelativeLayout.LayoutParams headViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, navBarHeight);
            headViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mNavBarView.setLayoutParams(headViewLayoutParams);
            mNavBarView.setBackgroundColor(Color.parseColor("#F7F7F8")); //默认背景颜色
            // The bar is added before the web view, which is later pushed below it by a top margin
            // rather than by a layout rule.
            mRootLayout.addView(mNavBarView);

            // 网页标题
            mNavBarTitle = new TextView(this.getActivity().getApplicationContext());
            mNavBarTitle.setTextColor(Color.BLACK); //default text color
            mNavBarTitle.setTextSize(18); //default text size
            RelativeLayout.LayoutParams headTitleLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            headTitleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mNavBarTitle.setLayoutParams(headTitleLayoutParams);
            mNavBarView.addView(mNavBarTitle);

            //左边按钮
            mNavBarLeftBtn = new Button(this.getActivity().getApplicationContext());
            mNavBarLeftBtn.setTextColor(Color.parseColor("#007AFF")); //default text color
            mNavBarLeftBtn.setTextSize(16); //default text size
            mNavBarLeftBtn.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams leftBtnLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            leftBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The left button sits 12 pixels from the left edge and is vertically centred; the
            // right button mirrors it on the right edge.
            leftBtnLayoutParams.leftMargin = 12;
            mNavBarLeftBtn.setLayoutParams(leftBtnLayoutParams);
            mNavBarView.addView(mNavBarLeftBtn);

            //右边按钮
            mNavBarRightBtn = new Button(this.getActivity().getApplicationContext());
            mNavBarRightBtn.setTextColor(Color.parseColor("#007AFF")); //default text color
            mNavBarRightBtn.setTextSize(16); //default text size
            mNavBarRightBtn.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams rightBtnLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rightBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rightBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightBtnLayoutParams.rightMargin = 12;
            mNavBarRightBtn.setLayoutParams(rightBtnLayoutParams);
            mNavBarView.addView(mNavBarRightBtn);

            RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // 网页内容
            mRootLayout.addView(mWebView);
            mRootLayout.setLayoutParams(rootLayoutParams);

            // The bar starts hidden when the web view's flag says so or when the launching intent
            // asks for it. Otherwise it is shown with a blank title, blank buttons and no click
            // callback.
            if (mWebView.getWebView().isNavigationBarHidden()
                    || this.getActivity().getIntent().getBooleanExtra(ControllerRouterAction.HYBRID_CONTROLLER_ROUTER_NAV_HIDDEN, false)) {
                this.hiddenNavBar();
            } else {
                this.setNavBar(null, null, null, null);
            }
        }
    }

    // ----------------------------自定义布局---------------------------------------------------
    //是否自定义布局
    private boolean customLayout;
    //自定义布局ID
    private int customLayoutResID;
    //自定义布局
    private View customView;
    //是否填充布局
    private boolean isCreatedView;

    /**
     * 自定义布局
     *
     * @param layoutResID 布局ID
     */
    public void setCustomContentView(int layoutResID) {
        // Must be called before the view is created, since onCreateView, loadView and bindEvent
        // all branch on customLayout.
        customLayout = true;
        customLayoutResID = layoutResID;
    }

    /**
     * 自定义布局
     *
     * @param view 布局
     */
    public void setCustomContentView(View view) {
        customLayout = true;
        customView = view;
    }

    //------------------------------------绑定事件方法---------------------------------------------
    // 绑定NavBar按钮(非自定义布局)及刷新事件
    private void bindEvent() {
        // Nav buttons exist only in the default layout, so custom layouts skip their listeners.
        if (!customLayout) {
            mNavBarLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNavBarBtnCallback != null) {
                        JSONObject responseJson = new JSONObject();
                        try {
                            // The left button sends {"clickBtn":0} and the right sends
                            // {"clickBtn":1}, through the callback last given to setNavBar.
                            responseJson.put("clickBtn", NAVBAR_LEFT_BTN_CLICK);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mNavBarBtnCallback.callback(responseJson.toString());
                    }
                }
            });

            mNavBarRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNavBarBtnCallback != null) {
                        JSONObject responseJson = new JSONObject();
                        try {
                            responseJson.put("clickBtn", NAVBAR_RIGHT_BTN_CLICK);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mNavBarBtnCallback.callback(responseJson.toString());
                    }
                }
            });
        }

        // Each refresh sends the scroll direction, under the key "dirction", to the callback from
        // setPullRefresh if one is set.
        mWebView.setOnRefreshListener(new PullRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(View view, int scrollDirction) {
                if (mPullRefreshCallback != null) {
                    JSONObject responseJson = new JSONObject();
                    try {
                        responseJson.put("dirction", scrollDirction);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mPullRefreshCallback.callback(responseJson.toString());
                }
            }
        });
    }

    // ------------------------------------PullRefresh部分------------------------------------
    /**
     * 设置上拉刷新
     *
     * @param mode                刷新模式
     * @param pullRefreshCallback 刷新回调
     */
    public void setPullRefresh(int mode, DIALBridgeCallback pullRefreshCallback) {
        // The callback is replaced on every call, but enabling and the mode are applied only while
        // refresh is still off, so later calls keep the first mode.
        this.mPullRefreshCallback = pullRefreshCallback;
        if (!mWebView.isPullToRefreshEnabled()) {
            mWebView.setPullToRefreshEnabled(true);
            mWebView.setPullToRefreshMode(mode);
        }
    }

    /**
     * 设置上拉刷新时，封锁下拉 - 无数据
     */
    public void setPullRefreshNoData(boolean noData) {
        // Has an effect only after setPullRefresh has enabled refreshing.
        if (mWebView.isPullToRefreshEnabled()) {
            mWebView.setPullRefreshNoData(noData);
        }
    }

    /**
     * 刷新完成
     */
    public void setRefreshComplete() {
        mWebView.onRefreshComplete();
    }

    // -----------------------------------NavBar标题方法部分------------------------------------------
    /**
     * 显示NavBar并设置标题、按钮文字及回调
     */
    public void setNavBar(String navBarTitle, String navBarLeftBtnText, String navBarRightBtnText, DIALBridgeCallback navBarBtnCallback) {
        // Needs the default layout, because mNavBarView is created only when no custom layout is
        // set.
        mNavBarView.setVisibility(View.VISIBLE);

        int navBarHeight = (int) (DeviceInfoUtil.getScreenSize(this.getActivity()).y * 0.075F);
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The web view starts one pixel below the bar.
        webViewLayoutParams.topMargin = navBarHeight + 1;
        mWebView.setLayoutParams(webViewLayoutParams);
        // The inner height is the screen height minus the status bar, nav bar and tab bar: for a
        // 1920 screen with a 72 status bar, a 144 nav bar and a 0 tab bar, it is 1704.
        mWebView.getWebView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceInfoUtil.getScreenSize(this.getActivity()).y - DeviceInfoUtil.getStatusBar(this.getActivity())
                        - navBarHeight - tabBarHeight));

        //按钮回调
        mNavBarBtnCallback = navBarBtnCallback;

        // Null texts leave the title and buttons blank.
        mNavBarTitle.setText(navBarTitle);
        mNavBarLeftBtn.setText(navBarLeftBtnText);
        mNavBarRightBtn.setText(navBarRightBtnText);

        //H5页面导航条隐藏状态
        mWebView.getWebView().setNavigationBarHidden(false);
    }

    //TAB高度
    protected int tabBarHeight;

    /**
     * 隐藏NavBar
     */
    public void hiddenNavBar() {
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        mNavBarView.setVisibility(View.GONE);

        // With the bar gone, the web view sits 1 pixel from the top and gains the bar's height:
        // 1920 - 72 - 0 = 1848 in the same example.
        webViewLayoutParams.topMargin = 1;
        mWebView.setLayoutParams(webViewLayoutParams);
        mWebView.getWebView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceInfoUtil.getScreenSize(this.getActivity()).y - DeviceInfoUtil.getStatusBar(this.getActivity()) - tabBarHeight));
        // loadView reads this flag, so a view created again with this web view starts with the bar
        // hidden.
        mWebView.getWebView().setNavigationBarHidden(true);
    }

    // ---------------------------------------组合定制器方法------------------------------------------
    /**
     * 添加返回响应到控制器(Core-API)
     *
     * @param hybridControllerResult DIALHybridControllerResult接口
     */
    public void setHybridControllerResult(DIALHybridControllerResult hybridControllerResult) {
        mHybridControllerResult = hybridControllerResult;
    }

    // ================================路由方法===============================
    @DIALRouterMethodTag(methodName = "Action", routerName = "ComponentRouter")
    public void componentRouter(String requestJson, DIALBridgeCallback bridgeCallback) {
        // Each router method passes this fragment, the page's request JSON and its callback to the
        // matching RouterActionManager chain. The three methods differ only in the routerName of
        // their annotation and the chain they call.
        RouterActionManager.componentRouterChainExec(this, requestJson, bridgeCallback);
    }

    @DIALRouterMethodTag(methodName = "Action", routerName = "LocalRouter")
    public void localRouter(String requestJson, DIALBridgeCallback bridgeCallback) {
        RouterActionManager.localRouterChainExec(this, requestJson, bridgeCallback);
    }

    @DIALRouterMethodTag(methodName = "Action", routerName = "NetWorkRouter")
    public void networkRouter(String requestJson, DIALBridgeCallback bridgeCallback) {
        RouterActionManager.netWorkRouterChainExec(this, requestJson, bridgeCallback);
    }
}
