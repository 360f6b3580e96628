/*
 * Turns a JSON string into the master configuration. The configuration holds a version, a list of
 * whitelisted domains, the raw text of a "config" object, an Options holder and a map of
 * sub-modules keyed by module id. The object is Serializable so it can be stored as a whole. Each
 * entry in "modules" is turned back into text and parsed again by SubModule's string constructor.
 * Parsing is best effort: missing keys fall back to defaults and a JSONException is only printed.
 */
package com.evsavo.zippackage.config.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterConfig implements Serializable {
    /**
     * Key 版本
     */
    public static final transient String KEY_VERSION = "version";
    /**
     * Key 选项
     */
    public static final transient String KEY_OPTIONS = "options";
    /**
     * Key 数据
     */
    public static final transient String KEY_CONFIG = "config";
    /**
     * Key 子模块列表
     */
    public static final transient String KEY_MODULES = "modules";
    /**
     * Key 白名单
     */
    public static final transient String KEY_WHITE_DOMAINS = "whiteDomains";
    /**
     * Key 子模块版本
     */
    public static final transient String KEY_MODULE_VERSION = "moduleVersion";

    private static final long serialVersionUID = 1L;
    /**
     * 当前版本
     */
    private long version;
    /**
     * 选项
     */
    private Options options;
    /**
     * 白名单
     */
    private List<String> whiteDomains = new ArrayList<String>();
    /**
     * 子模块列表
     */
    private Map<String, SubModule> subModuleMap = new HashMap<String, SubModule>();
    /**
     * 数据
     */
    private String config;

    /**
     * Passes null to the parsing constructor, so every field keeps its default: version 0, an
     * empty whitelist and module map, and a null config and options.
     */
    public MasterConfig() {
        this(null);
    }

    /**
     * A null or empty string skips all parsing and leaves the defaults in place.
     */
    public MasterConfig(String remoteConfigStr) {
        if (remoteConfigStr != null && remoteConfigStr.length() > 0) {
            try {
                JSONObject remoteConfig = new JSONObject(remoteConfigStr);
                // optLong returns 0 when "version" is missing or is not a number.
                this.version = remoteConfig.optLong(KEY_VERSION);
                // 获取并解析白名单
                JSONArray whiteDomains = remoteConfig.optJSONArray(KEY_WHITE_DOMAINS);
                // A missing or non-array "whiteDomains" leaves the list empty, and optString turns
                // each element into its text form.
                if (whiteDomains != null) {
                    for (int i = 0; i < whiteDomains.length(); i++) {
                        this.whiteDomains.add(whiteDomains.optString(i));
                    }
                }
                // 获取并解析数据
                JSONObject config = remoteConfig.optJSONObject(KEY_CONFIG);
                if (config != null) {
                    // Only an object value is kept, and it is stored as its JSON text; any other
                    // type under "config" leaves the field null.
                    this.config = config.toString();
                }
                // 获取并解析选项
                JSONObject options = remoteConfig.optJSONObject(KEY_OPTIONS);
                if (options != null) {
                    // getOptions creates the holder on first use, and optInt gives 0 when the key
                    // is absent; the int is then widened to the long field.
                    getOptions().setUpdateConfigInterval(options.optInt(Options.KEY_UPDATE_CONFIG_INTERVAL));
                }
                // 获取并解析子模块列表
                JSONArray modules = remoteConfig.optJSONArray(KEY_MODULES);
                if (modules != null) {
                    for (int i = 0; i < modules.length(); i++) {
                        JSONObject module = modules.optJSONObject(i);
                        // Entries are keyed by their "id", which optString makes "" when the id is
                        // missing, and a later entry with the same id replaces an earlier one.
                        subModuleMap.put(module.optString(SubModule.KEY_ID), new SubModule(module.toString()));
                    }
                }
            } catch (JSONException e) {
                // A malformed input string is only reported on stderr, and the object keeps
                // whatever was assigned before the failure.
                e.printStackTrace();
            }
        }
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * Creates the holder lazily, so this getter never returns null, even after setOptions(null).
     */
    public Options getOptions() {
        if (options == null) {
            options = new Options();
        }
        return options;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    /**
     * Returns the live map, so changes made by callers change this configuration.
     */
    public Map<String, SubModule> getSubModuleMap() {
        return subModuleMap;
    }

    public void setSubModuleMap(Map<String, SubModule> subModuleMap) {
        this.subModuleMap = subModuleMap;
    }

    public List<String> getWhiteDomains() {
        return whiteDomains;
    }

    public void setWhiteDomains(List<String> whiteDomains) {
        this.whiteDomains = whiteDomains;
    }

    /**
     * Options is a non-static inner class, so each instance keeps a reference to its MasterConfig,
     * and that reference is serialized along with it.
     */
    public class Options implements Serializable {
        /**
         * Key 间隔更新时间
         */
        public static final transient String KEY_UPDATE_CONFIG_INTERVAL = "updateConfigInterval";

        /**
         * 间隔更新时间
         */
        private long updateConfigInterval;

        public long getUpdateConfigInterval() {
            return updateConfigInterval;
        }

        public void setUpdateConfigInterval(long updateConfigInterval) {
            this.updateConfigInterval = updateConfigInterval;
        }
    }
}
