/*
 * Unit tests for the rules the offline cache rests on, run under Robolectric against a
 * ConfigService holding one master config with one module. They check config parsing, when a
 * module counts as new, and which URLs pass the white list. They also check how cache-page URLs
 * map into the module folder and onto cache files, and that paths leaving the cache folder are
 * refused. Zip extraction and its failures are covered, as is clearing modules, which deletes only
 * inside the cache folder.
 */
package com.evsavo.zippackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsavo.zippackage.config.ConfigManager;
import com.evsavo.zippackage.config.ConfigService;
import com.evsavo.zippackage.config.model.MasterConfig;
import com.evsavo.zippackage.config.model.SubModule;
import com.evsavo.zippackage.exception.UninitializedConfigException;
import com.evsavo.zippackage.file.FileDir;
import com.evsavo.zippackage.file.FileManager;
import com.evsavo.zippackage.file.util.ZipUtil;
import com.evsavo.zippackage.protocol.UrlProtocolBuilder;
import com.evsavo.zippackage.protocol.model.UrlProtocol;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The rules the cache rests on: URL checks and paths, versions, config parsing, unzip and clearing.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheRulesTest {

    /**
     * One module, mod1, at version 2 under folder web, with one file marked d. The white list
     * holds a loopback http host and an https host. Several tests derive other configs from this
     * one by string replacement.
     */
    private static final String CONFIG = "{\"version\":4,\"whiteDomains\":[\"http://127.0.0.1\",\"https://cdn.example\"],"
            + "\"options\":{\"updateConfigInterval\":60000},\"config\":{\"theme\":\"dark\"},\"modules\":["
            + "{\"id\":\"mod1\",\"version\":2,\"lazyInit\":1,\"packageUrl\":\"http://127.0.0.1/mod1.zip\",\"path\":\"web\",\"opt\":\"w\","
            + "\"config\":{\"k\":1},\"files\":[{\"fileUrl\":\"web/mod1/a.css\",\"md5\":\"abc\",\"opt\":\"d\"}]}]}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConfigService service;

    @Before
    public void loadConfig() {
        FileDir.initDir(RuntimeEnvironment.getApplication());
        service = Robolectric.buildService(ConfigService.class).create().get();
        // Saved before the manager is pointed at the service, so every test starts from this
        // config.
        service.saveConfig(CONFIG);
        // Injected by reflection, skipping the bind the host app would do.
        ReflectionHelpers.setField(ConfigManager.getInstance(), "mConfigService", service);
    }

    @Test
    public void configAndModulesAreParsed() {
        MasterConfig config = new MasterConfig(CONFIG);
        assertEquals(4, config.getVersion());
        // White domains keep their order.
        assertEquals("[http://127.0.0.1, https://cdn.example]", config.getWhiteDomains().toString());
        assertEquals(60000, config.getOptions().getUpdateConfigInterval());
        // Nested config objects are kept as raw JSON text.
        assertEquals("{\"theme\":\"dark\"}", config.getConfig());
        SubModule module = config.getSubModuleMap().get("mod1");
        assertEquals(2, module.getVersion());
        assertEquals(1, module.getLazyInit());
        assertEquals("http://127.0.0.1/mod1.zip", module.getPackageurl());
        assertEquals("web", module.getPath());
        assertEquals("w", module.getOpt());
        assertEquals("{\"k\":1}", module.getConfig());
        assertEquals("web/mod1/a.css", module.getFiles().get(0).getFile());
        assertEquals("d", module.getFiles().get(0).getOpt());
        // Input that is not JSON yields version 0 rather than an exception.
        assertEquals(0, new MasterConfig("not json").getVersion());
    }

    @Test(expected = UninitializedConfigException.class)
    public void setConfigBeforeTheServiceIsBoundIsRefused() throws Exception {
        // With no service bound, the manager refuses to store a config.
        ReflectionHelpers.setField(ConfigManager.getInstance(), "mConfigService", null);
        ConfigManager.getInstance().setConfig(CONFIG);
    }

    @Test
    public void aModuleIsNewUntilItsVersionIsRecorded() throws Exception {
        ConfigManager manager = ConfigManager.getInstance();
        // Before updateComplete no version is recorded, so the config's version 2 counts as new.
        assertTrue(manager.hasNewVersion("mod1"));
        manager.updateComplete("mod1");
        assertFalse(manager.hasNewVersion("mod1"));
        // A module absent from the config is never new.
        assertFalse(manager.hasNewVersion("unknown"));
        // Raising the config's version to 3 makes the module new again, compared with the recorded
        // 2.
        service.saveConfig(CONFIG.replace("\"version\":2", "\"version\":3"));
        assertTrue(manager.hasNewVersion("mod1"));
    }

    @Test
    public void onlyWhiteListedHostsAndLocalFilesPass() {
        assertTrue(UrlProtocolBuilder.urlCheck("http://127.0.0.1:8080/mod1/web/index.l1cache"));
        // Local file URLs pass without a white-list entry.
        assertTrue(UrlProtocolBuilder.urlCheck("file:///android_asset/a.html"));
        // Host matching ignores the port but not the scheme, so the same host over https fails.
        assertFalse(UrlProtocolBuilder.urlCheck("https://127.0.0.1/x"));
        assertFalse(UrlProtocolBuilder.urlCheck("http://other.example/x"));
        assertFalse(UrlProtocolBuilder.urlCheck("no url"));

        // A config without whiteDomains replaces the saved one, so the earlier hosts stop passing.
        service.saveConfig("{\"version\":5}");
        assertTrue("an empty white list falls back to the built-in one", UrlProtocolBuilder.urlCheck("http://api.cachehost.example/x"));
        assertFalse(UrlProtocolBuilder.urlCheck("http://127.0.0.1/x"));
    }

    @Test
    public void cachePageUrlsMapToTheModuleFolder() {
        // The module folder name moves in front of the module id, so mod1/web/page/... becomes
        // web/mod1/page/..., and the query string is kept.
        UrlProtocol protocol = UrlProtocolBuilder.getUrlProtocol("http://127.0.0.1:8080/mod1/web/page/index.l2cache?Id=7&x");
        assertEquals("mod1", protocol.getModuleId());
        assertEquals("web/mod1/page/index.l2cache?Id=7&x", protocol.getPath());
        // The cache URL keeps the host and drops the port.
        assertEquals("http://127.0.0.1/web/mod1/page/index.l2cache?Id=7&x", UrlProtocolBuilder.getCacheUrl(protocol));
        // Query keys are lower-cased, and a key with no value, such as x, does not break parsing.
        assertEquals("7", protocol.getParams().get("id"));

        // Each null case breaks one rule in turn: unknown module id, plain page suffix, path
        // outside the module folder, host off the white list.
        assertNull("unknown module", UrlProtocolBuilder.getUrlProtocol("http://127.0.0.1/nomod/web/index.l1cache"));
        assertNull("a plain page", UrlProtocolBuilder.getUrlProtocol("http://127.0.0.1/mod1/web/index.html"));
        assertNull("path not in the module's folder", UrlProtocolBuilder.getUrlProtocol("http://127.0.0.1/mod1/other/index.l1cache"));
        assertNull("off the white list", UrlProtocolBuilder.getUrlProtocol("http://other.example/mod1/web/index.l1cache"));
        // Only the l2cache suffix counts as a second-level cache page.
        assertTrue(UrlProtocolBuilder.l2CacheUrlCheck("http://127.0.0.1/mod1/web/index.l2cache"));
        assertFalse(UrlProtocolBuilder.l2CacheUrlCheck("http://127.0.0.1/mod1/web/index.l1cache"));
    }

    @Test
    public void requestsMapToFilesInsideTheCacheFolderOnly() {
        String cacheDir = FileDir.getWebCacheDir();
        // Cache-page requests map to the html file of the same name with the query dropped, so
        // index.l1cache?a=1 becomes web/mod1/index.html in the cache folder.
        assertEquals(cacheDir + "/web/mod1/index.html", UrlProtocolBuilder.urlProtocol2Dir("http://127.0.0.1/web/mod1/index.l1cache?a=1"));
        // Other resources become file URLs under the cache folder.
        assertEquals("file://" + cacheDir + "/web/mod1/a.css", UrlProtocolBuilder.http2File("http://127.0.0.1/web/mod1/a.css"));
        // Any path that would leave the cache folder, written literally or percent-encoded, maps
        // to null.
        assertNull(UrlProtocolBuilder.urlProtocol2Dir("http://127.0.0.1/../../x.l1cache"));
        assertNull(UrlProtocolBuilder.http2File("http://127.0.0.1/web/../../x.css"));
        assertNull(UrlProtocolBuilder.http2File("http://127.0.0.1/web/%2e%2e/%2e%2e/x.css"));
    }

    @Test
    public void zipEntriesAreExtractedWithTheirFolders() throws Exception {
        File zip = tmp.newFile("m.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // An explicit folder entry is followed by a file in a deeper subfolder with no entry of
        // its own, so parent folders must be created during extraction.
        out.putNextEntry(new ZipEntry("web/m/"));
        out.closeEntry();
        out.putNextEntry(new ZipEntry("web/m/js/app.js"));
        out.write("run()".getBytes("UTF-8"));
        out.closeEntry();
        out.close();
        File dest = tmp.newFolder("dest");
        assertTrue(ZipUtil.unZipFiles(zip.getPath(), dest.getPath()));
        assertEquals("run()", CacheFixture.read(new File(dest, "web/m/js/app.js")));

        // A missing archive and an empty file both return false instead of throwing.
        assertFalse(ZipUtil.unZipFiles(new File(tmp.getRoot(), "missing.zip").getPath(), dest.getPath()));
        assertFalse(ZipUtil.unZipFiles(tmp.newFile("broken.zip").getPath(), dest.getPath()));
    }

    @Test
    public void clearingRemovesDeletedModulesAndFilesInsideTheCacheOnly() throws Exception {
        // Two files in mod1's folder and one file in the data cache folder, outside the web cache.
        File module = new File(FileDir.getWebCacheDir(), "web/mod1/index.html");
        File deletedFile = new File(FileDir.getWebCacheDir(), "web/mod1/a.css");
        File outside = new File(FileDir.getWebDataCacheDir(), "keep.txt");
        CacheFixture.write(module, "x");
        CacheFixture.write(deletedFile, "x");
        CacheFixture.write(outside, "x");

        // Clearing the configured module deletes only its file marked d, not the rest of the
        // module.
        FileManager.getInstance().clearModule(ConfigManager.getInstance().getModule("mod1"));
        assertFalse(deletedFile.exists());
        assertTrue(module.exists());

        // A file entry pointing up out of the module folder must not be deleted.
        SubModule escaping = new SubModule("{\"id\":\"x\",\"path\":\"web\",\"files\":[{\"fileUrl\":\"../keep.txt\",\"opt\":\"d\"}]}");
        FileManager.getInstance().clearModule(escaping);
        assertTrue(outside.exists());

        // A module that is itself marked d has its whole folder removed, while files outside the
        // cache still survive.
        FileManager.getInstance().clearModule(new SubModule("{\"id\":\"mod1\",\"path\":\"web\",\"opt\":\"d\"}"));
        assertFalse(module.getParentFile().exists());
        assertTrue(outside.exists());
    }
}
