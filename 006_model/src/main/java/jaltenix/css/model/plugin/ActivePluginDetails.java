/*
 * Describes one activated plugin version and builds, on first use, a class loader over the
 * version's lib folder plus the implementation classes named in its plugin.json. Each
 * class-returning getter calls initializeFromFileSystem when its own field is still null. That
 * method is synchronized and re-checks the loader. It sets the loader, the three classes and the
 * operation map only after the whole JSON has been read, so a failure leaves them null and the
 * next getter tries again. getMetadataCache builds on this by instantiating the metadata source
 * class and keeping the MetadataCache it creates.
 */
package jaltenix.css.model.plugin;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.css.core.common.PluginOperationEnum;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.pojo.LicenseDetails;
import jaltenix.css.report.orchestration.RunOptionResolver;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.pojos.BasePOJO;
import jaltenix.ff.common.core.utils.FlexFileUtils;
import jaltenix.ff.common.core.utils.FlexJsonUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivePluginDetails extends BasePOJO
{
	private static final String CLZ_NAM = ActivePluginDetails.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
	private static final long serialVersionUID = 8458163863234932996L;

	private CSSApplicationTypeEnum mApplicationType;
	/**
	 * Code and version together locate the plugin directory, so both must be set before any lazy
	 * getter runs.
	 */
	private String mCode;
	private String mName;
	private String mPluginVersion;
	private Long mActivePluginVersionId;

	/**
	 * These class fields stay null until initializeFromFileSystem succeeds, and each getter checks
	 * only its own field before triggering it.
	 */
	private Class<? extends CSSEnvironment> mCSSEnvironmentClazz;
	private Class<? extends RunOptionResolver> mRunOptionResolverClazz;
	private Class<? extends IMetadataSource> mMetadataSourceClazz;
	private ClassLoader mPluginClassLoader;
	/**
	 * Maps each operation type from plugin.json to an implementation class name; the names are
	 * only stored here, not loaded.
	 */
	private Map<PluginOperationEnum, String> mPluginOpClassNames;
	/**
	 * Built on the first getMetadataCache call and reused afterwards, guarded by this object's
	 * monitor.
	 */
	private MetadataCache mMetadataCache;

	public CSSApplicationTypeEnum getApplicationType()
	{
		return mApplicationType;
	}

	public void setApplicationType(CSSApplicationTypeEnum pApplicationType)
	{
		mApplicationType = pApplicationType;
	}

	public String getCode()
	{
		return mCode;
	}

	public void setCode(String pCode)
	{
		mCode = pCode;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String pName)
	{
		mName = pName;
	}

	public String getPluginVersion()
	{
		return mPluginVersion;
	}

	public void setPluginVersion(String pPluginVersion)
	{
		mPluginVersion = pPluginVersion;
	}

	public Long getActivePluginVersionId()
	{
		return mActivePluginVersionId;
	}

	public void setActivePluginVersionId(Long pActivePluginVersionId)
	{
		mActivePluginVersionId = pActivePluginVersionId;
	}

	public ClassLoader getPluginClassLoader()
	{
		// Unsynchronized first check; the re-check inside the synchronized initializer means
		// concurrent first callers load the plugin only once.
		if (mPluginClassLoader == null)
		{
			initializeFromFileSystem();
		}
		return mPluginClassLoader;
	}

	private synchronized void initializeFromFileSystem()
	{
		String methodName = "initializeFromFileSystem";
		// A thread that waited on the monitor finds the loader already set and returns without
		// loading again.
		if (mPluginClassLoader == null)
		{
			// Results are held in locals and copied to the fields only at the end, so no getter
			// sees a half-built plugin.
			ClassLoader pluginClassLoader = null;
			Class<? extends IMetadataSource> metadataSourceClazz = null;
			Class<? extends CSSEnvironment> environmentClazz = null;
			Class<? extends RunOptionResolver> runOptionResolverClazz = null;
			Map<PluginOperationEnum, String> pluginOpImpls = new HashMap<>();

			String pluginVersionDir = PluginZIP.getPluginVersionDirectoryOnServer(mCode, mPluginVersion);
			LOG.logInfo(methodName, "Using plugin from {0}", new Object[]
			{ pluginVersionDir });
			// listFiles returns null when lib is missing or not a directory; that case and an
			// empty folder both raise CSSML-01006 with the code and version.
			File libFolder = new File(pluginVersionDir, "lib");
			File[] jarFiles = libFolder.listFiles();
			if (jarFiles == null || jarFiles.length == 0)
			{
				throw new FlexAPIException("CSSML-01006", new Object[]
				{ mCode, mPluginVersion });
			}

			// Every entry in lib becomes a URL, not only files ending in .jar.
			List<URL> urls = _toJarFileURLs(jarFiles);
			// Plugin classes are resolved through this loader, with the loader of this class
			// passed as its parent.
			pluginClassLoader = new PluginClassLoader(urls.toArray(new URL[0]), getClass().getClassLoader());
			LOG.logInfo(methodName, "Using plugin classloader {0}.", new Object[]
			{ pluginClassLoader });

			File pluginJsonFile = new File(pluginVersionDir, "plugin.json");
			// A missing plugin.json is reported as CSSML-01007 outside the try, so it is not
			// rewrapped as CSSML-01008.
			if (!pluginJsonFile.exists())
			{
				throw new FlexAPIException("CSSML-01007", new Object[0]);
			}
			String jsonData = FlexFileUtils.readFileAsMultiLineString(pluginJsonFile);
			try
			{
				JSONObject json = FlexJsonUtils.getJSON(jsonData);

				// getString throws when the key is absent, so metadataSourceImpl and
				// environmentImpl are required; the catch below turns that into CSSML-01008.
				String metadataSourceImpl = json.getString("metadataSourceImpl");
				LOG.logInfo(methodName, "Using metadataSourceImpl {0}", new Object[]
				{ metadataSourceImpl });
				// The cast is unchecked: a class of the wrong type loads without error here and
				// fails only where it is later cast or used.
				metadataSourceClazz = (Class<? extends IMetadataSource>) pluginClassLoader
						.loadClass(metadataSourceImpl);
				LOG.logInfo(methodName, "{0} loaded from {1}.",
						new Object[]
						{ metadataSourceImpl, metadataSourceClazz.getProtectionDomain().getCodeSource().getLocation() });

				String environmentImpl = json.getString("environmentImpl");
				LOG.logInfo(methodName, "Using environmentImpl {0}", new Object[]
				{ environmentImpl });
				environmentClazz = (Class<? extends CSSEnvironment>) pluginClassLoader.loadClass(environmentImpl);
				LOG.logInfo(methodName, "{0} loaded from {1}.",
						new Object[]
						{ environmentImpl, environmentClazz.getProtectionDomain().getCodeSource().getLocation() });

				// Optional key: when it is absent, the base RunOptionResolver class name is loaded
				// through the plugin loader instead.
				String runOptionResolverImpl = json.optString("runOptionResolverImpl",
						RunOptionResolver.class.getName());
				LOG.logInfo(methodName, "Using runOptionResolverImpl {0}", new Object[]
				{ runOptionResolverImpl });
				runOptionResolverClazz = (Class<? extends RunOptionResolver>) pluginClassLoader
						.loadClass(runOptionResolverImpl);
				LOG.logInfo(methodName, "{0} loaded from {1}.",
						new Object[]
						{ runOptionResolverImpl,
								runOptionResolverClazz.getProtectionDomain().getCodeSource().getLocation() });

				// operations is required. Each element must be an object whose type is a
				// PluginOperationEnum constant name, otherwise the cast or valueOf throws and the
				// whole load fails as CSSML-01008. A repeated type keeps the last impl listed.
				JSONArray operations = json.getJSONArray("operations");
				operations.forEach(op -> {
					JSONObject jsonOp = (JSONObject) op;
					pluginOpImpls.put(
							PluginOperationEnum.valueOf(jsonOp.getString("type")),
							jsonOp.getString("impl"));
				});

				LOG.logInfo(methodName, "pluginImpl {0}", new Object[]
				{ pluginOpImpls });
			}
			catch (Exception e)
			{
				// Every failure inside the try, including ClassNotFoundException from the plugin
				// loader, is reported with the plugin directory.
				throw new FlexAPIException(e, "CSSML-01008", new Object[]
				{ pluginVersionDir });
			}
			// Set only after every step above has succeeded.
			mPluginClassLoader = pluginClassLoader;
			mMetadataSourceClazz = metadataSourceClazz;
			mCSSEnvironmentClazz = environmentClazz;
			mRunOptionResolverClazz = runOptionResolverClazz;
			mPluginOpClassNames = pluginOpImpls;
		}
	}

	/**
	 * Converts each file to a file URL; one failed conversion aborts the whole list with
	 * FlexFrameworkException.
	 */
	private List<URL> _toJarFileURLs(File[] jarFiles)
	{
		List<URL> urls = new ArrayList<>();
		for (File jarFile : jarFiles)
		{
			try
			{
				urls.add(jarFile.toURI().toURL());
			}
			catch (Exception e)
			{
				throw new FlexFrameworkException(e);
			}
		}
		return urls;
	}

	public Class<? extends CSSEnvironment> getCSSEnvironmentClazz()
	{
		if (mCSSEnvironmentClazz == null)
		{
			initializeFromFileSystem();
		}
		return mCSSEnvironmentClazz;
	}

	public Class<? extends IMetadataSource> getMetadataSourceClazz()
	{
		if (mMetadataSourceClazz == null)
		{
			initializeFromFileSystem();
		}
		return mMetadataSourceClazz;
	}

	public Class<? extends RunOptionResolver> getRunOptionResolverClazz()
	{
		if (mRunOptionResolverClazz == null)
		{
			initializeFromFileSystem();
		}
		return mRunOptionResolverClazz;
	}

	public String getPluginImplClassName(PluginOperationEnum pOperation)
	{
		// Uses the operation map as its own trigger; returns null for an operation that
		// plugin.json did not list.
		if (mPluginOpClassNames == null)
		{
			initializeFromFileSystem();
		}
		return mPluginOpClassNames.get(pOperation);
	}

	/**
	 * Synchronized on the same monitor as initializeFromFileSystem, which it may reach through
	 * getMetadataSourceClazz; Java monitors are reentrant, so this nested locking does not block
	 * itself.
	 */
	public synchronized MetadataCache getMetadataCache()
	{
		if (mMetadataCache == null)
		{
			Class<? extends IMetadataSource> clazz = getMetadataSourceClazz();
			try
			{
				// The plugin's metadata source class needs a no-argument constructor. Any
				// reflection or license lookup failure is wrapped in FlexFrameworkException and
				// leaves the cache null, so the next call tries again.
				IMetadataSource src = (IMetadataSource) clazz.getDeclaredConstructor().newInstance();
				LicenseDetails license = LicenseCache.singleton().getLicense();
				// The license's internal key is read only once, here; later calls reuse the cache
				// built with it.
				mMetadataCache = new MetadataCache(src, license.getInternalKey());
			}
			catch (Exception pE)
			{
				throw new FlexFrameworkException(pE);
			}
		}
		return mMetadataCache;
	}
}
