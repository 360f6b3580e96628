/*
 * Launch activity that turns off the zip-package offline cache, prepares file directories, then
 * opens test/test.html in a hybrid web view driven by TestEshwController.
 */
package com.evsavo.eshw.test;

import android.app.Activity;
import android.os.Bundle;

import com.evsavo.zippackage.file.FileDir;
import com.evsavo.zippackage.protocol.ProtocolConfig;

import phone.dial.api.DIALIntent;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//关闭离线化缓存
		ProtocolConfig.CACHE_ON=false;
		FileDir.initDir(this);
		//启用混合定义webview
		final DIALIntent intent = new DIALIntent(this, TestEshwController.class, "hybrid:test/test.html");
		// This activity never calls finish, so it stays on the back stack under the web view.
		startActivity(intent);
	}

}
