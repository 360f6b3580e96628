/*
 * Exercises the zip-package web cache end to end under Robolectric. Each test uses CacheFixture to
 * build a server folder of module zips and a config JSON, starts the hybrid page at an l1cache or
 * l2cache URL, and then checks three things: the unzipped files, the request counts the server
 * recorded, and what the page's WebViewClient answers from shouldInterceptRequest. The shared
 * config covers a normal download, a lazyInit module that must be skipped, and both a whole module
 * and a single file marked with opt d for deletion. HybridPage.waitFor is used wherever background
 * downloads, unzips or deletions must feed the main looper before a check.
 */
package com.evsavo.zippackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.evsavo.zippackage.config.ConfigManager;
import com.evsavo.zippackage.config.ConfigService;
import com.evsavo.zippackage.config.model.SubModule;
import com.evsavo.zippackage.file.FileDir;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import phone.dial.HybridPage;
import stubs.ConfigServer;

/**
 * The zip-package web cache as CacheWebActivity starts it against the config server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheWebActivityTest {

    /**
     * Gives each test a fresh folder for the server's zips and config.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Rebuilt in serveModules before each test and closed in stop after it.
     */
    private CacheFixture cache;
    /**
     * The l1cache URL of mod1's page on the server; most tests start the page here.
     */
    private String page;

    @Before
    public void serveModules() throws IOException {
        cache = new CacheFixture(tmp.newFolder("server"));
        // mod1's zip holds two entries, so tests can fetch both the page and a second file from
        // the cache.
        cache.zip("mod1.zip", "web/mod1/index.html", "<html>mod1</html>", "web/mod1/style.css", "body{}");
        cache.zip("lazy.zip", "web/lazy/index.html", "<html>lazy</html>");
        // Version 1 config. mod1 also lists web/mod1/old.css with opt d, lazy is marked lazyInit,
        // and the bare entry gone carries opt d at module level, so one start should delete a
        // single file and a whole module folder.
        cache.config("{\"version\":1,\"whiteDomains\":[\"http://127.0.0.1\"],\"modules\":["
                + cache.module("mod1", 1, ",\"files\":[{\"fileUrl\":\"web/mod1/old.css\",\"opt\":\"d\"}]") + ","
                + cache.module("lazy", 1, ",\"lazyInit\":1") + ","
                + "{\"id\":\"gone\",\"opt\":\"d\",\"path\":\"web\"}]}");
        // The tests expect this URL to be rewritten onto the white-listed domain with module and
        // folder swapped, from /mod1/web/index.l1cache to /web/mod1/index.l1cache.
        page = cache.server.url("/mod1/web/index.l1cache");
    }

    @After
    public void stop() {
        cache.close();
    }

    /**
     * Reads the whole response stream into a UTF-8 string, stopping on a read of 0 or -1, and
     * closes the stream afterwards.
     */
    private static String body(WebResourceResponse response) throws IOException {
        InputStream in = response.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Calls the client the page installed on its web view, as the engine would for each resource;
     * a null answer means the request is not served from the cache.
     */
    private static WebResourceResponse request(HybridPage page, String url) {
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        return client.shouldInterceptRequest(page.webView, url);
    }

    @Test
    public void startDownloadsAndUnzipsModulesOnceAndClearsDeletedOnes() throws IOException {
        // Both files are planted before the start so their removal can be seen; gone loses its
        // whole folder, which the wait below checks through getParentFile.
        final File gone = cache.cacheFile("web/gone/index.html");
        final File oldCss = cache.cacheFile("web/mod1/old.css");
        CacheFixture.write(gone, "old");
        CacheFixture.write(oldCss, "old");

        cache.start(page);
        assertEquals("<html>mod1</html>", CacheFixture.read(cache.cacheFile("web/mod1/index.html")));
        assertEquals(1, cache.requests("GET /mod1.zip"));
        assertEquals("a lazy module is not fetched", 0, cache.requests("GET /lazy.zip"));
        // Deletion may finish after start returns, so this polls the main looper for up to 10 s.
        HybridPage.waitFor(() -> !gone.getParentFile().exists() && !oldCss.exists());

        // The second start posts the config again, but mod1's recorded version 1 matches, so the
        // counts become two config posts and still one zip fetch.
        cache.start(page);
        assertEquals(2, cache.requests("POST /config"));
        assertEquals("the recorded version is not fetched again", 1, cache.requests("GET /mod1.zip"));
    }

    @Test
    public void l1PageAndItsFilesAreServedFromTheCache() throws IOException {
        // Started twice so the second start finds mod1 already unzipped.
        cache.start(page);
        HybridPage cached = cache.start(page);
        assertEquals("http://127.0.0.1/web/mod1/index.l1cache", cached.lastUrl());
        assertEquals("<html>mod1</html>", body(request(cached, "http://127.0.0.1/web/mod1/index.l1cache")));
        assertEquals("body{}", body(request(cached, "http://127.0.0.1/web/mod1/style.css")));

        // Each of these gets null: a host off the white list, a page that is not l1cache, and a
        // path with no file name.
        assertNull("off the white list", request(cached, "http://other.example/web/mod1/style.css"));
        assertNull("a plain page", request(cached, "http://127.0.0.1/mod1/web/index.html"));
        assertNull("a path with no file name", request(cached, "http://127.0.0.1/web/mod1"));
        // A module the config does not name keeps its URL unchanged and gets nothing from the
        // cache.
        HybridPage unknown = cache.start(cache.server.url("/nomod/web/index.l1cache"));
        assertEquals(cache.server.url("/nomod/web/index.l1cache"), unknown.lastUrl());
        assertNull(request(unknown, "http://127.0.0.1/web/nomod/index.l1cache"));
    }

    @Test
    public void l2PageIsHeldByItsWebViewAndReturnsFromTheLruCache() throws IOException {
        // Downloads mod1 first so the l2cache start finds its files.
        cache.start(page);
        String l2Page = cache.server.url("/mod1/web/index.l2cache");
        HybridPage first = cache.start(l2Page);
        assertEquals("<html>mod1</html>", body(request(first, "http://127.0.0.1/web/mod1/index.l2cache")));
        // Deleting the file shows that the second answer comes from the held page, not from disk.
        assertTrue(cache.cacheFile("web/mod1/index.html").delete());
        assertEquals("held after the file is gone", "<html>mod1</html>", body(request(first, "http://127.0.0.1/web/mod1/index.l2cache")));

        // The activity finishes and is destroyed, yet the next start at the same l2cache URL gets
        // the very same web view back, compared by identity.
        first.activity.finish();
        first.close();
        HybridPage again = cache.start(l2Page);
        assertSame(first.webView, again.webView);
    }

    @Test
    public void pollFetchesAtTheConfiguredIntervalAndSetConfigFetchesItsModules() throws IOException {
        // updateConfigInterval 1000 makes the page poll the config, so the version 2 written after
        // the start is picked up without a new start.
        cache.config("{\"version\":1,\"whiteDomains\":[\"http://127.0.0.1\"],\"options\":{\"updateConfigInterval\":1000},\"modules\":["
                + cache.module("mod1", 1, "") + "]}");
        cache.start(page);
        cache.zip("mod2.zip", "web/mod2/index.html", "<html>mod2</html>");
        cache.config("{\"version\":2,\"whiteDomains\":[\"http://127.0.0.1\"],\"options\":{\"updateConfigInterval\":1000},\"modules\":["
                + cache.module("mod1", 1, "") + "," + cache.module("mod2", 1, "") + "]}");
        // mod2 appears only once a poll has read version 2, hence at least two config posts.
        HybridPage.waitFor(() -> cache.cacheFile("web/mod2/index.html").exists());
        assertTrue(cache.requests("POST /config") >= 2);

        cache.zip("mod3.zip", "web/mod3/index.html", "<html>mod3</html>");
        try {
            // setConfig takes the config as a string with no server round trip and still downloads
            // the modules it names; its checked exceptions fail the test.
            ConfigManager.getInstance().setConfig("{\"version\":3,\"modules\":[" + cache.module("mod3", 1, "") + "]}");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        HybridPage.waitFor(() -> cache.cacheFile("web/mod3/index.html").exists());
    }

    @Test
    public void aModuleThatANewerConfigDropsWhileItUnzipsRecordsNoVersion() throws Exception {
        // The server config names only shop. setConfig then installs version 2, adding news at
        // version 4, and later version 3, which holds only maps, while news is still completing.
        cache.config("{\"version\":1,\"modules\":[" + cache.module("shop", 1, "") + "]}");
        cache.zip("shop.zip", "web/shop/index.html", "<html>shop</html>");
        cache.zip("news.zip", "web/news/index.html", "<html>news</html>");
        cache.zip("maps.zip", "web/maps/index.html", "<html>maps</html>");
        cache.start(page);
        ConfigManager.getInstance().setConfig("{\"version\":2,\"modules\":[" + cache.module("shop", 1, "") + "," + cache.module("news", 4, "") + "]}");
        // The main looper is stepped one task at a time, and only while news's file is missing, so
        // work queued after the file appears stays pending.
        final ShadowLooper main = shadowOf(Looper.getMainLooper());
        final File news = cache.cacheFile("web/news/index.html");
        // A task queued before the file is seen missing is not news's completion, which comes after the file.
        HybridPage.waitFor(news::exists, () -> {
            if (!main.isIdle() && !news.exists()) {
                main.runOneTask();
            }
        });
        // Waits, running nothing, until a task is queued, so news's completion is still pending
        // when version 3 arrives.
        HybridPage.waitFor(() -> !main.isIdle(), () -> { });

        // Version 3 drops news before its pending completion runs. Once maps is recorded, news
        // must still be absent from the recorded map.
        ConfigManager.getInstance().setConfig("{\"version\":3,\"modules\":[" + cache.module("maps", 2, "") + "]}");
        // Module versions recorded after unzipping live in the old master config's module map.
        final Map<String, SubModule> recorded = cache.configService.get().getOldMasterConfig().getSubModuleMap();
        HybridPage.waitFor(() -> recorded.containsKey("maps"));
        assertEquals("<html>maps</html>", CacheFixture.read(cache.cacheFile("web/maps/index.html")));
        assertFalse(recorded.containsKey("news"));
    }

    @Test
    public void stopWritesBothConfigsAndTheNextStartReadsThemBack() {
        HybridPage started = cache.start(page);
        // Both files are removed after the start, so finding them after close proves the stop
        // wrote them.
        new File(FileDir.getMasterConfig()).delete();
        new File(FileDir.getOldMasterConfig()).delete();
        started.close();
        assertTrue(new File(FileDir.getMasterConfig()).isFile());
        assertTrue(new File(FileDir.getOldMasterConfig()).isFile());
        // Closing the page is expected to stop ConfigService and unbind from it.
        assertEquals(ConfigService.class.getName(), shadowOf(cache.app).getNextStoppedService().getComponent().getClassName());
        assertFalse(shadowOf(cache.app).getUnboundServiceConnections().isEmpty());

        // A fresh ConfigService reads back what the stop wrote: master version 1, mod1 present,
        // and mod1's recorded version 1.
        ConfigService next = cache.newConfigService();
        assertEquals(1, next.getMasterConfig().getVersion());
        assertNotNull(next.getMasterConfig().getSubModuleMap().get("mod1"));
        assertEquals(1, next.getOldMasterConfig().getSubModuleMap().get("mod1").getVersion());
    }

    @Test
    public void aFailedConfigRequestOrUnzipStillCompletesTheStart() throws IOException {
        // With the config file gone, the config request fails, yet the start must still complete.
        File config = new File(cache.serverDir, ConfigServer.CONFIG_FILE);
        String json = CacheFixture.read(config);
        assertTrue(config.delete());
        cache.start(page);

        CacheFixture.write(config, json);
        // A readable config with a corrupt zip: the start completes and no page is unzipped.
        CacheFixture.write(new File(cache.serverDir, "mod1.zip"), "not a zip");
        cache.start(page);
        assertFalse(cache.cacheFile("web/mod1/index.html").exists());
    }
}
