/*
 * Gives callers of one application type access to the active plugin: its metadata cache, new
 * environment and run-option-resolver instances, and a way to run code with the plugin's class
 * loader as the thread context loader. Each call looks the plugin up again in
 * ActivePluginDetailsCache, so nothing is cached in this class and a newly activated version is
 * used on the next call.
 */
package jaltenix.css.model.plugin;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.model.cache.ActivePluginDetailsCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.report.orchestration.RunOptionResolver;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Map;

public class PluginIntegration
{
	private final CSSApplicationTypeEnum mCSSApplicationType;

	public PluginIntegration(CSSApplicationTypeEnum pCSSApplicationType)
	{
		mCSSApplicationType = pCSSApplicationType;
	}

	public MetadataCache getMetadata()
	{
		ActivePluginDetails details = ActivePluginDetailsCache.singleton()
				.getActivePluginDetails(mCSSApplicationType);
		// Null here means no plugin is active for this type, which is reported with a readable
		// message.
		if (details == null)
		{
			throw new FlexFrameworkException("You must install and activate the " + mCSSApplicationType
					+ " plugin before you can use it.");
		}
		return details.getMetadataCache();
	}

	public CSSEnvironment getEnvironmentInstance(String pName, Map<String, Serializable> pProperties)
	{
		Class<? extends CSSEnvironment> clazz = ActivePluginDetailsCache.singleton()
				.getActivePluginDetails(mCSSApplicationType)
				.getCSSEnvironmentClazz();
		CSSEnvironment environment = null;
		try
		{
			// The environment class must expose a public constructor taking a String and a Map,
			// since getConstructor finds only public ones; any reflection or constructor failure
			// is wrapped in FlexFrameworkException.
			Constructor<?> c = clazz.getConstructor(String.class, Map.class);
			environment = (CSSEnvironment) c.newInstance(pName, pProperties);
			return environment;
		}
		catch (Exception pE)
		{
			throw new FlexFrameworkException(pE);
		}
	}

	public RunOptionResolver getRunOptionResolverInstance()
	{
		Class<? extends RunOptionResolver> clazz = ActivePluginDetailsCache.singleton()
				.getActivePluginDetails(mCSSApplicationType)
				.getRunOptionResolverClazz();
		RunOptionResolver resolver = null;
		try
		{
			// Requires a public no-argument constructor on the resolver class.
			resolver = (RunOptionResolver) clazz.getConstructor().newInstance();
			return resolver;
		}
		catch (Exception pE)
		{
			throw new FlexFrameworkException(pE);
		}
	}

	public CSSApplicationTypeEnum getApplicationType()
	{
		return mCSSApplicationType;
	}

	/**
	 * Works like a Supplier, except the body may throw checked exceptions, which runStatement
	 * wraps.
	 */
	@FunctionalInterface
	public interface RunSupplier<T>
	{
		T run() throws Exception;
	}

	public <T> T runStatement(RunSupplier<T> pStatement)
	{
		ClassLoader pluginClassLoader = ActivePluginDetailsCache.singleton()
				.getActivePluginDetails(getApplicationType())
				.getPluginClassLoader();

		T response = null;
		// The caller's context loader is saved and restored in finally, so the thread gets it back
		// even when the statement throws.
		ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(pluginClassLoader);
		try
		{
			response = pStatement.run();
		}
		catch (Exception e)
		{
			// Checked and unchecked exceptions from the statement both land here and are wrapped
			// in FlexRuntimeException.
			throw new FlexRuntimeException(e);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(currentClassLoader);
		}
		return response;
	}
}
