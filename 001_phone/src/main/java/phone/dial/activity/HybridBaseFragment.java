/*
 * Holds the state shared by the hybrid fragments: the bridge-app singleton, a root RelativeLayout
 * with a light grey background, an optional tab id and a list of router actions to release later.
 * Creating the view initialises these and registers the fragment with the bridge app under its
 * class name. Destroying it releases every queued action by its own key and then unregisters the
 * fragment. Tab fragments register again each time they are shown.
 */
package phone.dial.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import phone.dial.bridge.HybridBridgeApp;
import phone.dial.router.base.BaseRouterAction;

/**
 * 继承关系：
 * HybridBaseFragment <-- WebViewFragment <-- DIALHybridFragment
 * 
 * 此Fragment主要存放全局变量
 *
 */
public class HybridBaseFragment extends Fragment {

	// Hybrid应用
	private HybridBridgeApp mHybridBridgeApp;

	// RelativeLayout对象
	protected RelativeLayout mRootLayout;
	
	// 释放操作
	private List<BaseRouterAction> releaseActionList;
	
	// 标签Id(为null则为非TabFragment)
	protected String tabId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Subclasses build and return their own view; DIALHybridFragment ignores this return
		// value.
		View view = super.onCreateView(inflater,container,savedInstanceState);
		
		// init must run before the push below, because it is where mHybridBridgeApp is assigned.
		init();//页面初始化
		loadView();//页面加载
		
		mHybridBridgeApp.pushHybridFragment(this, this.getClass().getName());//添加至容器
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//回收操作
		Iterator<BaseRouterAction> iterator = releaseActionList.iterator();
		while (iterator.hasNext()) {
			BaseRouterAction routerAction = iterator.next();
			routerAction.releaseRouterAction(routerAction.getActionKey());
		}
		
		mHybridBridgeApp.popHybridFragment(this);//从容器移除
	}

	/**
	 * TabFragment重新显示时再次添加至容器
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only fragments with a non-empty tabId register again; a plain page is pushed only once,
		// in onCreateView.
		if (!hidden && tabId!=null && tabId.length() > 0) {
			mHybridBridgeApp.pushHybridFragment(this, this.getClass().getName());//添加至容器
		}
	}

	/**
	 * 页面初始化
	 */
	private void init() {
		mHybridBridgeApp = HybridBridgeApp.getSingletonInstance();
		// The list exists only after onCreateView has run, so addReleaseAction works only from
		// then on.
		releaseActionList = new ArrayList<>();
	}

	/**
	 * 页面加载
	 */
	private void loadView() {
		mRootLayout = new RelativeLayout(this.getActivity());
		mRootLayout.setBackgroundColor(Color.parseColor("#EFEFF4")); //默认背景颜色
	}

	// ==========================添加各类回收操作===========================
	/**
	 * 添加一个RouterAction回收
	 * @param routerAction
	 */
	public void addReleaseAction(BaseRouterAction routerAction) {
		releaseActionList.add(routerAction);
	}
	
	// =========================公用属性及方法=============================
	public String getTabId() {
		return this.tabId;
	}
}
