package com.evsavo.zippackage.test;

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
	protected void onCreateFragment(DIALHybridFragment rootFragment) {
		mFragment = new TestHybridFragment();
		super.onCreateFragment(mFragment);
	}

}
