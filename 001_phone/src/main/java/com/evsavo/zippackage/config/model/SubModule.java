/*
 * Parses the JSON description of one module: its id, lazy-init flag, version, zip package URL,
 * storage path, operation code and config text, plus a list of per-file entries. Each file entry
 * holds a URL, an md5 and its own operation code. FileManager.clearModule compares these codes
 * with OPT_DELETE to remove either the whole module directory or single files. Parsing is
 * tolerant: missing keys become "" or 0, and a JSONException is only printed.
 */
package com.evsavo.zippackage.config.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubModule implements Serializable {
    public static final transient String KEY_ID = "id";
    public static final transient String KEY_VERSION = "version";
    public static final transient String KEY_LAZY_INIT = "lazyInit";
    public static final transient String KEY_PACKAGE_URL = "packageUrl";
    public static final transient String KEY_PATH = "path";

    public static final transient String KEY_FILES = "files";
    public static final transient String KEY_CONFIG = "config";
    public static final transient String KEY_OPT = "opt";

    /**
     * Operation codes are compared with equals, and a missing "opt" key yields "", which matches
     * none of them.
     */
    public static final transient String OPT_ADD = "a";
    public static final transient String OPT_WRITE = "w";
    public static final transient String OPT_DELETE = "d";


    private static final long serialVersionUID = 1L;
    /**
     * 模块的ID，该值为目录名。
     */
    private String moduleId;
    /**
     * 表示布尔值，1表示延迟加载，0表示直接加载。
     */
    private int lazyInit;
    /**
     * 该模块的版本号。
     */
    private long version;
    /**
     * 该模块的数据包地址，格式为zip。
     */
    private String packageurl;
    /**
     * 数据路径，本地存放路径为：path+“/”+模块id
     */
    private String path;
    /**
     * opt为：a时，表示新增，w为修改，d时，表示删除。
     */
    private List<WebFile> files = new ArrayList<WebFile>();
    /**
     * 模块所使用的配置信息或者参数。
     */
    private String config;
    /**
     * d删除该模块，w修改该模块下特定文件
     */
    private String opt;

    public SubModule() {
        this(null);
    }

    /**
     * A null or empty string leaves every field at its default, with an empty file list and null
     * strings.
     */
    public SubModule(String subModuleStr) {
        if (subModuleStr != null && subModuleStr.length() > 0) {
            try {
                JSONObject subModule = new JSONObject(subModuleStr);
                // Every scalar is read with an opt method, so a missing key gives "" or 0 instead
                // of an exception.
                this.moduleId = subModule.optString(KEY_ID);
                this.lazyInit = subModule.optInt(KEY_LAZY_INIT);
                this.version = subModule.optLong(KEY_VERSION);
                this.packageurl = subModule.optString(KEY_PACKAGE_URL);
                this.opt = subModule.optString(KEY_OPT);
                // FileManager uses this as the middle part of the module directory, which is the
                // cache dir, then path, then module id.
                this.path = subModule.optString(KEY_PATH);
                JSONArray fileJSONArray = subModule.optJSONArray(KEY_FILES);
                // A missing or non-array "files" key leaves the list empty.
                if (fileJSONArray != null) {
                    for (int i = 0; i < fileJSONArray.length(); i++) {
                        // Each entry's URL is read from "fileUrl" and its operation from the same
                        // "opt" key the module uses, since WebFile has no operation key of its
                        // own.
                        JSONObject file = fileJSONArray.optJSONObject(i);
                        // WebFile is an inner class, so it is created with an implicit reference
                        // to this SubModule.
                        WebFile webFile = new WebFile();
                        webFile.setFile(file.optString(WebFile.KEY_FILE));
                        webFile.setMd5(file.optString(WebFile.KEY_MD5));
                        webFile.setOpt(file.optString(KEY_OPT));
                        files.add(webFile);
                    }
                }
                JSONObject config = subModule.optJSONObject(KEY_CONFIG);
                // The config object is kept only as JSON text, and a non-object value leaves it
                // null.
                if (config != null) {
                    this.config = config.toString();
                }
            } catch (JSONException e) {
                // A malformed string is only printed; fields assigned before the failure stay set.
                e.printStackTrace();
            }
        }
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public int getLazyInit() {
        return lazyInit;
    }

    public void setLazyInit(int lazyInit) {
        this.lazyInit = lazyInit;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getPackageurl() {
        return packageurl;
    }

    public void setPackageurl(String packageurl) {
        this.packageurl = packageurl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the live list, so changes made by callers alter this module's file entries.
     */
    public List<WebFile> getFiles() {
        return files;
    }

    public void setFiles(List<WebFile> files) {
        this.files = files;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    /**
     * Holds one file entry of a module: the file's URL relative to the cache directory, its md5
     * and its own operation code.
     */
    public class WebFile implements Serializable {
        public static final transient String KEY_FILE = "fileUrl";
        public static final transient String KEY_MD5 = "md5";

        private String file;
        private String md5;
        private String opt;

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getOpt() {
            return opt;
        }

        public void setOpt(String opt) {
            this.opt = opt;
        }
    }
}
