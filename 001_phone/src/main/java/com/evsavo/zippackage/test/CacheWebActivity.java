/*
 * Switches on the offline cache and prepares it before the base controller builds its fragment,
 * hosts a TestHybridFragment in place of the default root fragment, and stops the config service
 * when the activity is destroyed.
 */
package com.evsavo.zippackage.test;

import android.os.Bundle;

import com.evsavo.zippackage.CacheInit;
import com.evsavo.zippackage.config.ConfigManager;
import com.evsavo.zippackage.protocol.ProtocolConfig;

import phone.dial.api.DIALHybridController;
import phone.dial.api.DIALHybridFragment;
import phone.dial.test.TestHybridFragment;

/**
 * 
 * 本地缓存WebView
 * 指定初始化界面
 *
 */
public class CacheWebActivity extends DIALHybridController{

	private TestHybridFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//开启离线化缓存，页面创建前初始化缓存环境
		ProtocolConfig.CACHE_ON = true;
		// Must run before super.onCreate, because that call creates and commits the root fragment
		// that loads the page.
		CacheInit.getInstance().initCache(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConfigManager.getInstance().stopConfigService(this);
	}
	
	@Override
	protected void onCreateFragment(DIALHybridFragment rootFragment) {
		mFragment = new TestHybridFragment();
		// The rootFragment argument is ignored and the test fragment is committed in its place.
		super.onCreateFragment(mFragment);
	}

}
