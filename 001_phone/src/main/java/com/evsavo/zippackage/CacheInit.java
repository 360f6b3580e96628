/*
 * Sets up the web cache. initCache stores the context, prepares directories through FileDir, and
 * has ConfigManager start and bind its service with this object as the listener. When the first
 * configuration has been fetched and saved, inited downloads modules and starts a background
 * thread that clears modules. downLoadInitWebCache is also called by ConfigManager.setConfig and
 * by the polling timer in ConfigService. It sends broadcasts through mContext, so initCache must
 * run before the first download round.
 */
package com.evsavo.zippackage;

import android.content.Context;
import android.content.Intent;

import com.evsavo.zippackage.config.ConfigListener;
import com.evsavo.zippackage.config.ConfigManager;
import com.evsavo.zippackage.config.model.SubModule;
import com.evsavo.zippackage.exception.UninitializedConfigException;
import com.evsavo.zippackage.file.FileDir;
import com.evsavo.zippackage.file.FileManager;
import com.evsavo.zippackage.file.listener.FileDownLoadListener;
import com.evsavo.zippackage.protocol.ProtocolConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 类名: CacheInit 描述: 初始化缓存环境
 */
public class CacheInit implements ConfigListener {

    /**
     * Broadcast action sent when a download round finishes, or at once when the round finds
     * nothing to download, so listeners are never left waiting.
     */
    public static final String ACTION_INIT_COMPLETE = "com.evsavo.zippackage.init.complete.action";

    private ConfigManager mConfigManager = ConfigManager.getInstance();
    private FileManager mFileManager = FileManager.getInstance();
    /**
     * Set only by initCache; every broadcast in downLoadInitWebCache goes through it.
     */
    private Context mContext;

    private CacheInit() {
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once.
     */
    private static class SingletonFactory {
        private static CacheInit instance = new CacheInit();
    }

    public static CacheInit getInstance() {
        return SingletonFactory.instance;
    }

    /**
     * 功 能：初始化
     */
    public void initCache(Context context) {
        mContext = context;
        // Directories come before config start because ConfigService.onCreate reads its saved
        // configs from FileDir paths.
        FileDir.initDir(mContext);
        mConfigManager.initConfig(context, this);
    }

    /**
     * Called by ConfigManager on the main thread, after the service has connected and the first
     * fetched configuration has been saved.
     */
    @Override
    public void inited() {
        if (ProtocolConfig.CACHE_ON) {
            // A config error is only logged, so the clearing thread below still starts.
            try {
                downLoadInitWebCache();
            } catch (UninitializedConfigException e) {
                e.printStackTrace();
            }
            // Clearing runs on its own thread at the same time as the downloads started above.
            new Thread(new WebResourceClear()).start();
        }
    }

    /**
     * 功 能：下载初始化Web缓存模块
     *
     * @throws UninitializedConfigException
     */
    public void downLoadInitWebCache() throws UninitializedConfigException {
        // Module id to module for every module that needs a download in this round.
        final Map<String, SubModule> loadMap = new HashMap<String, SubModule>();
        ConfigManager configManager = ConfigManager.getInstance();
        Map<String, SubModule> subModules = configManager.getSubModules();
        if (subModules != null) {
            Iterator<Map.Entry<String, SubModule>> subModulesIterator = subModules
                    .entrySet().iterator();
            while (subModulesIterator.hasNext()) {
                Map.Entry<String, SubModule> entry = subModulesIterator.next();
                SubModule subModule = entry.getValue();

                String packageurl = subModule.getPackageurl();
                // A module is fetched only if it is not lazy (lazyInit 0), hasNewVersion reports
                // it as newer than the recorded download, and it has a non-empty package URL.
                if (subModule.getLazyInit() == 0
                        && configManager.hasNewVersion(subModule.getModuleId())) {
                    if (packageurl != null && packageurl.length() > 0) {
                        loadMap.put(subModule.getModuleId(), subModule);
                    }
                }
            }

            // No module qualifies, so completion is signalled immediately.
            if (loadMap.size() == 0) {
                mContext.sendBroadcast(new Intent(CacheInit.ACTION_INIT_COMPLETE));
                return;
            }
            // Synchronized view over loadMap, so removals made from the download callbacks go
            // through one lock; both names refer to the same entries.
            final Map<String, SubModule> loadDownMap = Collections.synchronizedMap(loadMap);
            Iterator<Map.Entry<String, SubModule>> loadSubModulesIterator = loadMap
                    .entrySet().iterator();
            while (loadSubModulesIterator.hasNext()) {
                Map.Entry<String, SubModule> entry = loadSubModulesIterator.next();
                final SubModule subModule = entry.getValue();
                // One download is started per module. For example, with three modules the
                // broadcast follows the third completion callback.
                mFileManager.downLoadWebCache(subModule.getModuleId(), subModule.getPackageurl(), new FileDownLoadListener() {

                    @Override
                    public void downLoadProgress(int process) {
                    }

                    @Override
                    public void downLoadComplete(boolean success, String msg) {
                        // The entry is removed whether the download succeeded or failed, so a
                        // failure still counts toward completion.
                        loadDownMap.remove(subModule.getModuleId());
                        if (loadDownMap.size() == 0) {
                            mContext.sendBroadcast(new Intent(CacheInit.ACTION_INIT_COMPLETE));
                        }
                    }
                });
            }
        } else {
            // No configuration has been parsed yet, so completion is signalled without downloading
            // anything.
            mContext.sendBroadcast(new Intent(CacheInit.ACTION_INIT_COMPLETE));
        }
    }


    /**
     * Passes every module of the current configuration to FileManager.clearModule; that method
     * decides what is removed.
     */
    class WebResourceClear implements Runnable {
        @Override
        public void run() {
            Map<String, SubModule> subModules = null;
            try {
                subModules = mConfigManager.getSubModules();
                if (subModules != null) {
                    Iterator<Map.Entry<String, SubModule>> subModulesIterator = subModules
                            .entrySet().iterator();
                    while (subModulesIterator.hasNext()) {
                        Map.Entry<String, SubModule> entry = subModulesIterator.next();
                        SubModule subModule = entry.getValue();
                        mFileManager.clearModule(subModule);
                    }
                }
            } catch (UninitializedConfigException e) {
                e.printStackTrace();
            }
        }
    }

}
