/*
 * Installs a plugin packaged as a zip. readPluginJson pulls the descriptor out of the archive, and
 * install checks its attributes and asks PluginDBAccess whether that code and version exist. It
 * then extracts the archive into the version directory and instantiates the plugin's metadata
 * source through ActivePluginDetails to collect module summaries, which it records. The check and
 * the insert share one CSSAPITransaction, committed as the last step.
 */
package jaltenix.css.model.plugin;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.api.CSSAPITransaction;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.PluginDBAccess;
import jaltenix.css.model.pojo.LicenseDetails;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexFileUtils;
import jaltenix.ff.common.core.utils.FlexJsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * A plugin zip: plugin.json (code, name, version, applicationType, description and the classes of
 * the plugin), lib/ and core/ jars and an optional bin/setup script. Installing it extracts it to
 * &lt;plugins root&gt;/&lt;code&gt;/&lt;version&gt; and records the version, made active, with the
 * modules of its metadata.
 */
public class PluginZIP {

    private static final String CLZ_NAM = PluginZIP.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public static final String PLUGIN_JSON = "plugin.json";

    private final File mZipFile;

    public PluginZIP(File pZipFile) {
        mZipFile = pZipFile;
    }

    /**
     * Builds an absolute path root/code/version, so code "crm" and version "2.1" give
     * root/crm/2.1. Both parts are used as given, and install passes values already checked by
     * getPathSegmentAttribute.
     */
    public static String getPluginVersionDirectoryOnServer(String pPluginCode, String pPluginVersion) {
        return new File(new File(CSSServer.singleton().getPluginsInstallRootDirectory(), pPluginCode), pPluginVersion).getAbsolutePath();
    }

    /**
     * The plugin.json of the zip.
     */
    public JSONObject readPluginJson() {
        // A zip that cannot be opened maps to 01003, and a missing plugin.json gives 01007. Read
        // or parse errors of the entry map to 01002, naming the zip file.
        try (ZipFile zip = new ZipFile(mZipFile)) {
            ZipEntry entry = zip.getEntry(PLUGIN_JSON);
            if (entry == null) {
                throw new FlexAPIException("CSSML-01007");
            }
            try (InputStream in = zip.getInputStream(entry)) {
                return FlexJsonUtils.getJSON(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (FlexCheckedException | IOException e) {
                throw new FlexAPIException(e, "CSSML-01002", mZipFile.getName());
            }
        } catch (IOException e) {
            throw new FlexAPIException(e, "CSSML-01003", mZipFile.getName());
        }
    }

    private static String getAttribute(JSONObject pJson, String pName) {
        // With a null default, optString yields null for a missing key. Missing and blank values
        // both fail with 01010, naming the attribute.
        String value = pJson.optString(pName, null);
        if (value == null || value.isBlank()) {
            throw new FlexAPIException("CSSML-01010", pName);
        }
        return value;
    }

    private static String getPathSegmentAttribute(JSONObject pJson, String pName) {
        String value = getAttribute(pJson, pName);
        // Only a single path segment passes. The value must equal its own File name, so "a/b"
        // (name "b") fails, as do "." and "..".
        if (!value.equals(new File(value).getName()) || ".".equals(value) || "..".equals(value)) {
            throw new FlexAPIException("CSSML-01011", pName, value);
        }
        return value;
    }

    /**
     * Installs the plugin version of the zip and makes it the active one, unless that version is
     * installed already.
     *
     * @return whether the version was installed now
     */
    public boolean install() {
        final String methodName = "install";
        JSONObject json = readPluginJson();
        String code = getPathSegmentAttribute(json, "code");
        String version = getPathSegmentAttribute(json, "version");
        String name = getAttribute(json, "name");
        // A null from getInstance fails with 01011 and the raw value.
        CSSApplicationTypeEnum applicationType = CSSApplicationTypeEnum.getInstance(getAttribute(json, "applicationType"));
        if (applicationType == null) {
            throw new FlexAPIException("CSSML-01011", "applicationType", json.optString("applicationType"));
        }
        // The transaction is closed on every path. Commit runs only after the insert, so an early
        // return or an exception never reaches it.
        try (CSSAPITransaction transaction = new CSSAPITransaction(methodName)) {
            PluginDBAccess dbAccess = new PluginDBAccess(transaction);
            // A version already recorded returns false before anything is extracted or written.
            if (dbAccess.isPluginVersionInstalled(code, version)) {
                LOG.logInfo(methodName, "Plugin {0} version {1} is installed already", code, version);
                return false;
            }
            File versionDirectory = new File(getPluginVersionDirectoryOnServer(code, version));
            extractTo(versionDirectory);

            // Only type, code and version are set before the metadata source class is resolved.
            // That class needs a declared no-argument constructor, and reflection failures end up
            // as 01008.
            ActivePluginDetails details = new ActivePluginDetails();
            details.setApplicationType(applicationType);
            details.setCode(code);
            details.setPluginVersion(version);
            IMetadataSource source = details.getMetadataSourceClazz().getDeclaredConstructor().newInstance();
            LicenseDetails license = LicenseCache.singleton().getLicense();
            // With no licence loaded, the cache gets a null key.
            MetadataCache metadata = new MetadataCache(source, license != null ? license.getInternalKey() : null);

            dbAccess.installPluginVersion(applicationType, code, name, json.optString("description", null), version, metadata.getModuleSummaries());
            transaction.commit();
            LOG.logInfo(methodName, "Installed plugin {0} version {1} from {2}", code, version, mZipFile);
            return true;
        } catch (FlexAPIException e) {
            throw e;
        } catch (Exception e) {
            throw new FlexAPIException(e, "CSSML-01008", mZipFile.getName());
        }
    }

    private void extractTo(File pDirectory) {
        // An existing directory for the same code and version is removed first so that files from
        // an earlier extraction do not mix in. If it is still there afterwards, mkdirs returns
        // false and 01005 follows.
        if (pDirectory.exists()) {
            FlexFileUtils.deleteDirectorySafely(pDirectory);
        }
        if (!pDirectory.mkdirs()) {
            throw new FlexAPIException("CSSML-01005", pDirectory.getAbsolutePath());
        }
        try {
            FlexFileUtils.unZip(mZipFile, pDirectory);
        } catch (FlexCheckedException e) {
            // A failed unzip removes the partly filled directory before 01009 is thrown.
            FlexFileUtils.deleteDirectorySafely(pDirectory);
            throw new FlexAPIException(e, "CSSML-01009", mZipFile.getName());
        }
    }
}
