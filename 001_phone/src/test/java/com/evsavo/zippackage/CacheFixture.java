/*
 * Test fixture that runs a local config server over a folder, points the cache's config URL at it,
 * and binds a fresh ConfigService the way the host app would. Tests write config JSON and zip
 * packages into the folder and open pages with start. start blocks until the cache broadcasts its
 * init-complete action. Tests then inspect server request counts and files in the web cache
 * folder. close must be called afterwards, since ProtocolConfig fields are static and would leak
 * into later tests.
 */
package com.evsavo.zippackage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evsavo.zippackage.config.ConfigManager;
import com.evsavo.zippackage.config.ConfigService;
import com.evsavo.zippackage.file.FileDir;
import com.evsavo.zippackage.protocol.ProtocolConfig;
import com.evsavo.zippackage.test.CacheWebActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import phone.dial.HybridPage;
import phone.dial.api.DIALIntent;
import stubs.ConfigServer;

/**
 * The config server stand-in serving a folder, a ConfigService as the host binds it, and cache starts.
 */
public class CacheFixture {

    public final Application app = RuntimeEnvironment.getApplication();
    public final File serverDir;
    public final ConfigServer server;
    public ServiceController<ConfigService> configService;
    /**
     * Counts init-complete broadcasts; start compares against it to wait for the next one.
     */
    public int initCompletes;
    private final List<HybridPage> pages = new ArrayList<HybridPage>();

    public CacheFixture(File serverDir) throws IOException {
        this.serverDir = serverDir;
        server = new ConfigServer(serverDir, 0);
        server.start();
        // A static field, so it stays set until something overwrites it.
        ProtocolConfig.CACHE_CONFIG_URL = server.url(ConfigServer.CONFIG_PATH);
        FileDir.initDir(app);
        // Drops any service left from an earlier test, forcing the manager to bind again.
        ReflectionHelpers.setField(ConfigManager.getInstance(), "mConfigService", null);
        newConfigService();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initCompletes++;
            }
        }, new IntentFilter(CacheInit.ACTION_INIT_COMPLETE));
    }

    /** A config service as a new process would create it. */
    public ConfigService newConfigService() {
        configService = Robolectric.buildService(ConfigService.class).create();
        // Robolectric answers bindService for this component with the new service's binder, so a
        // later bind reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConfigService.class),
                configService.get().onBind(null));
        return configService.get();
    }

    public void config(String json) throws IOException {
        write(new File(serverDir, ConfigServer.CONFIG_FILE), json);
    }

    public String module(String id, long version, String extra) {
        // extra is appended raw inside the object, so it must begin with a comma, for example
        // ,"lazyInit":1.
        return "{\"id\":\"" + id + "\",\"version\":" + version + ",\"path\":\"web\",\"packageUrl\":\"" + server.url("/" + id + ".zip") + "\"" + extra + "}";
    }

    public void zip(String name, String... entriesAndContents) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(serverDir, name)));
        // Arguments alternate entry name and text; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < entriesAndContents.length; i += 2) {
            out.putNextEntry(new ZipEntry(entriesAndContents[i]));
            out.write(entriesAndContents[i + 1].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
    }

    /** Opens CacheWebActivity on the url and waits until the cache reports its start complete. */
    public HybridPage start(String url) {
        // Read before opening, so a broadcast sent while the page opens still counts as new.
        final int before = initCompletes;
        HybridPage page = HybridPage.open(new DIALIntent(app, CacheWebActivity.class, url));
        pages.add(page);
        HybridPage.waitFor(() -> initCompletes > before);
        return page;
    }

    public int requests(String request) {
        int count = 0;
        for (String made : server.requests()) {
            // Counts exact matches among the requests the server recorded.
            count += made.equals(request) ? 1 : 0;
        }
        return count;
    }

    public File cacheFile(String path) {
        return new File(FileDir.getWebCacheDir(), path);
    }

    public void close() {
        for (HybridPage page : pages) {
            // Pages a test already closed are skipped.
            if (!page.activity.isDestroyed()) {
                page.close();
            }
        }
        configService.destroy();
        server.stop();
        // Switches caching back off so the next test starts without it.
        ProtocolConfig.CACHE_ON = false;
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
