/*
 * Singleton front end for ConfigService. initConfig starts and binds the service through the
 * application context. On connection, a background task fetches the configuration, saves it,
 * starts polling, and then notifies the listener on the main thread. Each accessor throws
 * UninitializedConfigException until the service is bound, and all but setConfig lock on this
 * manager. Two configs are kept: the current master config and an old one that records the module
 * versions already downloaded. hasNewVersion compares the two, and updateComplete copies a
 * module's version from current to old and persists both.
 */
package com.evsavo.zippackage.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;

import com.evsavo.zippackage.CacheInit;
import com.evsavo.zippackage.config.model.MasterConfig;
import com.evsavo.zippackage.config.model.SubModule;
import com.evsavo.zippackage.exception.UninitializedConfigException;
import com.evsavo.zippackage.file.FileDir;
import com.evsavo.zippackage.file.util.SerializeUtil;

import java.util.List;
import java.util.Map;

/**
 * 类名: ConfigManager 描述:配置信息管理器
 */
public class ConfigManager {

    /**
     * Listener given to initConfig; notified after the first fetch that follows a service
     * connection.
     */
    private ConfigListener mConfigListener;
    private Context mContext;
    /**
     * Null until onServiceConnected; every accessor below checks it before use.
     */
    private ConfigService mConfigService;
    private ConfigServiceConnection mConfigServiceConnection;

    private ConfigManager() {
    }

    private static class SingletonFactory {
        private static ConfigManager instance = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return SingletonFactory.instance;
    }

    /**
     * 功 能：初始化配置环境
     */
    public void initConfig(Context context, ConfigListener configListener) {
        mContext = context;
        this.mConfigListener = configListener;
        // A new connection is created on each call, and stopConfigService later unbinds it.
        mConfigServiceConnection = new ConfigServiceConnection();
        Intent configServiceIntent = new Intent(context,
                ConfigService.class);
        // The service is started as well as bound, so under Android rules it keeps running after
        // unbinding until stopService is called.
        mContext.getApplicationContext().startService(configServiceIntent);
        mContext.getApplicationContext().bindService(configServiceIntent,
                mConfigServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 功 能：设置配置信息
     *
     * @throws UninitializedConfigException
     */
    public void setConfig(String config) throws UninitializedConfigException {
        // Fails until the service is bound; this method does not take the manager lock.
        if (mConfigService == null) {
            throw new UninitializedConfigException("请初始化配置环境");
        }
        mConfigService.saveConfig(config);
        // Saving a new configuration immediately starts a download round, which relies on
        // CacheInit.initCache having set its context.
        CacheInit.getInstance().downLoadInitWebCache();
    }

    /**
     * 功 能：获取子配置
     *
     * @throws UninitializedConfigException
     */
    public Map<String, SubModule> getSubModules()
            throws UninitializedConfigException {
        // Every accessor locks on this manager, so reads and updates of the two configs do not
        // interleave through this class.
        synchronized (this) {
            if (mConfigService == null) {
                throw new UninitializedConfigException("请初始化配置环境");
            }
            MasterConfig masterConfig = mConfigService.getMasterConfig();
            if (masterConfig != null) {
                // Null when no configuration has been parsed yet.
                return masterConfig.getSubModuleMap();
            }
            return null;
        }
    }

    /**
     * 功 能：获取域名白名单
     *
     * @throws UninitializedConfigException
     */
    public List<String> getWhiteList() throws UninitializedConfigException {
        synchronized (this) {
            if (mConfigService == null) {
                throw new UninitializedConfigException("请初始化配置环境");
            }
            MasterConfig masterConfig = mConfigService.getMasterConfig();
            if (masterConfig != null) {
                // Domain whitelist of the current configuration, or null when there is none.
                return masterConfig.getWhiteDomains();
            }
            return null;
        }
    }

    /**
     * 功 能：获取子模块
     *
     * @throws UninitializedConfigException
     */
    public SubModule getModule(String moduleId)
            throws UninitializedConfigException {
        // Null when there is no configuration, no module map, or no module with this id.
        synchronized (this) {
            if (mConfigService == null) {
                throw new UninitializedConfigException("请初始化配置环境");
            }
            MasterConfig masterConfig = mConfigService.getMasterConfig();
            if (masterConfig != null) {
                Map<String, SubModule> subModuleMap = masterConfig
                        .getSubModuleMap();
                if (subModuleMap != null) {
                    return subModuleMap.get(moduleId);
                }
            }
            return null;
        }
    }

    /**
     * 功 能：删除模块
     *
     * @throws UninitializedConfigException
     */
    public void deleteModule(String moduleId)
            throws UninitializedConfigException {
        // The id is removed from both the current and the old config, after which hasNewVersion
        // returns false for it. Nothing is written to disk here.
        synchronized (this) {
            if (mConfigService == null) {
                throw new UninitializedConfigException("请初始化配置环境");
            }
            MasterConfig masterConfig = mConfigService.getMasterConfig();
            if (masterConfig != null) {
                Map<String, SubModule> subModuleMap = masterConfig
                        .getSubModuleMap();
                if (subModuleMap != null) {
                    subModuleMap.remove(moduleId);
                }
            }
            MasterConfig oldMasterConfig = mConfigService
                    .getOldMasterConfig();
            if (oldMasterConfig != null) {
                Map<String, SubModule> oldSubModuleMap = oldMasterConfig
                        .getSubModuleMap();
                if (oldSubModuleMap != null) {
                    oldSubModuleMap.remove(moduleId);
                }
            }
        }
    }

    /**
     * 功 能：判断子模块是否需要更新
     *
     * @throws UninitializedConfigException
     */
    public boolean hasNewVersion(String subModuleId)
            throws UninitializedConfigException {

        // Decision order: no current config gives false; no old config gives true; a module
        // missing from the current config gives false; one missing from the old config gives true;
        // a version of 0 on either side gives true; otherwise newer wins. For example 5 against 3
        // is true and 3 against 3 is false.
        synchronized (this) {
            if (mConfigService == null) {
                throw new UninitializedConfigException("请初始化配置环境");
            }

            MasterConfig masterConfig = mConfigService.getMasterConfig();
            MasterConfig oldMasterConfig = mConfigService
                    .getOldMasterConfig();

            if (masterConfig == null) {
                return false;
            }

            // 第一次更新
            if (oldMasterConfig == null) {
                // No record of any download yet, so every module counts as new.
                return true;
            }

            Map<String, SubModule> subModuleMap = masterConfig
                    .getSubModuleMap();
            Map<String, SubModule> oldSubModuleMap = oldMasterConfig
                    .getSubModuleMap();
            SubModule oldSubModule = oldSubModuleMap.get(subModuleId);
            SubModule subModule = subModuleMap.get(subModuleId);

            if (subModule == null) {
                return false;
            }

            if (oldSubModule == null) {
                return true;
            }

            long subModuleVersion = subModule.getVersion();
            long oldSubModuleVersion = oldSubModule.getVersion();

            // A version of 0 forces an update. saveConfig seeds old entries at 0, so modules
            // listed on first start all report new versions.
            if (subModuleVersion == 0 || oldSubModuleVersion == 0) {
                return true;
            }

            return subModuleVersion > oldSubModuleVersion;
        }
    }

    /**
     * 功 能：更新完成
     *
     * @throws UninitializedConfigException
     */
    public void updateComplete(String moduleId)
            throws UninitializedConfigException {
        synchronized (this) {
            if (mConfigService == null) {
                throw new UninitializedConfigException("请初始化配置环境");
            }
            MasterConfig masterConfig = mConfigService.getMasterConfig();
            MasterConfig oldMasterConfig = mConfigService
                    .getOldMasterConfig();
            // When either config is missing nothing is recorded, but both are still written below.
            if (oldMasterConfig != null && masterConfig != null) {
                Map<String, SubModule> subModuleMap = masterConfig
                        .getSubModuleMap();
                Map<String, SubModule> oldSubModuleMap = oldMasterConfig
                        .getSubModuleMap();
                SubModule oldSubModule = oldSubModuleMap.get(moduleId);
                SubModule subModule = subModuleMap.get(moduleId);
                if (subModule == null) {
                    // 新配置已不含该模块：不记录其版本
                } else if (oldSubModule == null) {
                    // A new old-side record carries only the id and the downloaded version.
                    oldSubModule = new SubModule();
                    oldSubModule.setModuleId(subModule.getModuleId());
                    oldSubModule.setVersion(subModule.getVersion());
                    oldSubModuleMap.put(subModule.getModuleId(), oldSubModule);
                } else {
                    oldSubModule.setVersion(subModule.getVersion());
                }
            }
            // Both configs are written to disk on every call, changed or not.
            mConfigService.serializeConfig();
        }
    }

    /**
     * 功 能：停止服务
     */
    public void stopConfigService(Context context) {
        // Both configs are saved before unbinding, so the next onCreate can reload them.
        if (mConfigService != null) {
            SerializeUtil.serialize(mConfigService.getMasterConfig(),
                    FileDir.getMasterConfig());
            SerializeUtil.serialize(mConfigService.getOldMasterConfig(),
                    FileDir.getOldMasterConfig());
        }

        // Unbinds only if initConfig created a connection; the service is then stopped regardless.
        if (mConfigServiceConnection != null) {
            context.getApplicationContext().unbindService(
                    mConfigServiceConnection);
        }
        context.getApplicationContext().stopService(
                new Intent(context.getApplicationContext(), ConfigService.class));
    }

    private class ConfigServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only because the binder comes from ConfigService.onBind in the same
            // process.
            mConfigService = ((ConfigService.ConfigServiceBinder) service)
                    .getService();
            if (mConfigService != null) {
                // The network request runs off the main thread, and onPostExecute then notifies
                // the listener on it.
                new AsyncTask<String, String, Void>() {

                    @Override
                    protected Void doInBackground(String... params) {
                        String config = mConfigService.requestMasterConfig();
                        // A null or empty response leaves the previous configuration in place,
                        // because saveConfig skips it.
                        mConfigService.saveConfig(config);
                        // Polling starts after the first save, so the interval comes from the
                        // freshly saved options.
                        mConfigService.startConfigLooper();
                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        if (mConfigListener != null) {
                            mConfigListener.inited();
                        }

                    }
                }.execute();
            }
        }

        /**
         * Left empty: mConfigService keeps its last value after a disconnect.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
}
