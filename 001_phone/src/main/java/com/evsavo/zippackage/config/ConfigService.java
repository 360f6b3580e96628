/*
 * Android Service holding the current and old master configs, both loaded from disk in onCreate.
 * requestMasterConfig posts the config version and the per-module downloaded versions to the
 * configured URL, and returns the response's "data" string when the code is 200. saveConfig parses
 * that string, seeds the old config on first use, copies the top-level fields into it, and
 * persists both. startConfigLooper runs the fetch, save and download round on a repeating Timer.
 * Fetching and saving lock on the service instance.
 */
package com.evsavo.zippackage.config;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.evsavo.zippackage.CacheInit;
import com.evsavo.zippackage.config.model.MasterConfig;
import com.evsavo.zippackage.config.model.SubModule;
import com.evsavo.zippackage.exception.UninitializedConfigException;
import com.evsavo.zippackage.file.FileDir;
import com.evsavo.zippackage.file.util.SerializeUtil;
import com.evsavo.zippackage.protocol.ProtocolConfig;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigService extends Service {
	/** 默认间隔时间10分钟 **/
	private final static long DEFAULT_UPDATE_CONFIG_INTERVAL = 10 * 60 * 1000;
	/**
	 * Latest configuration parsed from server data; null until one is loaded or saved.
	 */
	private MasterConfig mMasterConfig;
	/**
	 * Downloaded version per module, plus copies of the top-level fields from the current config.
	 */
	private MasterConfig mOldMasterConfig;
	/**
	 * Created by startConfigLooper and cancelled in onDestroy.
	 */
	private Timer configTimer;
	private TimerTask configTimerTask;

	public class ConfigServiceBinder extends Binder {
		public ConfigService getService() {
			return ConfigService.this;
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// A new binder is returned per bind, and each one hands back this same service instance.
		return new ConfigServiceBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Either config may be absent here; later code checks both for null.
		mMasterConfig = (MasterConfig) SerializeUtil.deserialize(FileDir
				.getMasterConfig());
		mOldMasterConfig = (MasterConfig) SerializeUtil.deserialize(FileDir
				.getOldMasterConfig());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (configTimer != null) {
			configTimer.cancel();
		}
	}

	/**
	 * 功 能：请求主配置信息
	 */
	public String requestMasterConfig() {
		synchronized (this) {
			AjaxParams params = new AjaxParams();
			// Version 0 is sent when nothing is stored. Module versions are sent only when the
			// stored version is above 0 and the old config has entries. For example, modules a at
			// 2 and b at 0 give {"a":2,"b":0}.
			if (mMasterConfig == null) {
				params.put(MasterConfig.KEY_VERSION, Long.toString(0));
			} else {
				long configVersion = mMasterConfig.getVersion();
				params.put(MasterConfig.KEY_VERSION, Long.toString(configVersion));
				if (configVersion > 0 && mOldMasterConfig != null) {
					Map<String, SubModule> subModuleMap = mOldMasterConfig
							.getSubModuleMap();
					if (subModuleMap != null && subModuleMap.size() > 0) {
						JSONObject moduleVersion = new JSONObject();
						Iterator<Map.Entry<String, SubModule>> subModuleIterator = subModuleMap
								.entrySet().iterator();
						while (subModuleIterator.hasNext()) {
							Map.Entry<String, SubModule> entry = subModuleIterator
									.next();
							SubModule subModule = entry.getValue();
							try {
								moduleVersion.put(subModule.getModuleId(),
										subModule.getVersion());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						params.put(MasterConfig.KEY_MODULE_VERSION, moduleVersion.toString());
					}
				}
			}
			String urlString = ProtocolConfig.CACHE_CONFIG_URL;
			// With no URL configured, no request is made and the result is null.
			if (urlString != null && urlString.length() > 0) {
				Object responseObj;
				try {
					// Synchronous POST made while holding the service lock, so a concurrent
					// saveConfig waits for it.
					responseObj = new FinalHttp().postSync(urlString, params);
					JSONObject responseStrJson = new JSONObject(
							(String) responseObj);
					// Only a code of 200 yields data; any other code, a parse error or a network
					// error gives null.
					if (responseStrJson.optInt("code") == 200) {
						return responseStrJson.getString("data");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 功 能：保存配置文件
	 */
	public void saveConfig(String config) {
		synchronized (this) {
			// Null or empty input keeps the previous config, but the old config is still refreshed
			// and saved.
			if (config != null && config.length() > 0) {
				mMasterConfig = new MasterConfig(config);
			}

			if (mMasterConfig == null) {
				return;
			}

			// First save: each module gets an old record at version 0, so hasNewVersion reports
			// all of them as needing a download.
			if (mOldMasterConfig == null) {
				mOldMasterConfig = new MasterConfig();
				Map<String, SubModule> oldSubModuleMap = mOldMasterConfig
						.getSubModuleMap();
				Map<String, SubModule> subModuleMap = mMasterConfig
						.getSubModuleMap();
				Iterator<Map.Entry<String, SubModule>> subModuleIterator = subModuleMap
						.entrySet().iterator();
				while (subModuleIterator.hasNext()) {
					Map.Entry<String, SubModule> entry = subModuleIterator.next();
					SubModule oldSubModule = new SubModule();
					String oldModuleId = entry.getKey();
					oldSubModule.setModuleId(oldModuleId);
					oldSubModule.setVersion(0);
					oldSubModuleMap.put(oldModuleId, oldSubModule);
				}
			}

			// Only top-level fields are copied here; old module versions change only through
			// ConfigManager.updateComplete and deleteModule.
			mOldMasterConfig.setVersion(mMasterConfig.getVersion());
			mOldMasterConfig.setWhiteDomains(mMasterConfig.getWhiteDomains());
			mOldMasterConfig.setOptions(mMasterConfig.getOptions());
			mOldMasterConfig.setConfig(mMasterConfig.getConfig());
			serializeConfig();
		}
	}

	/***
	 * 功 能：序列化配置文件
	 */
	public void serializeConfig() {
		// Each config is written only if it exists.
		if (mMasterConfig != null) {
			SerializeUtil.serialize(mMasterConfig, FileDir.getMasterConfig());
		}
		if (mOldMasterConfig != null) {
			SerializeUtil.serialize(mOldMasterConfig,
					FileDir.getOldMasterConfig());
		}
	}

	/**
	 * 功 能：开启轮询配置文件
	 */
	public void startConfigLooper() {
		// Any earlier timer is cancelled, so only one polling loop runs at a time.
		if (configTimer != null) {
			configTimer.cancel();
		}
		configTimer = new Timer();
		configTimerTask = new TimerTask() {

			// Runs on the Timer's thread: fetch, save, then a download round.
			@Override
			public void run() {
				String config = requestMasterConfig();
				saveConfig(config);
				try {
					CacheInit.getInstance().downLoadInitWebCache();
				} catch (UninitializedConfigException e) {
					e.printStackTrace();
				}
			}
		};
		// The interval comes from the config options, with 0 or a missing config meaning the
		// 10-minute default (600000 ms). The first run waits one full interval.
		long updateConfigInterval = 0;
		if (mMasterConfig != null) {
			updateConfigInterval = mMasterConfig.getOptions()
					.getUpdateConfigInterval();
			if (updateConfigInterval == 0) {
				updateConfigInterval = DEFAULT_UPDATE_CONFIG_INTERVAL;
			}
		} else {
			updateConfigInterval = DEFAULT_UPDATE_CONFIG_INTERVAL;
		}
		configTimer.schedule(configTimerTask, updateConfigInterval,
				updateConfigInterval);
	}

	/**
	 * 获取当前主配置
	 * 
	 * @return 当前主配置对象
	 */
	public MasterConfig getMasterConfig() {
		return mMasterConfig;
	}

	public MasterConfig getOldMasterConfig() {
		return mOldMasterConfig;
	}
}
