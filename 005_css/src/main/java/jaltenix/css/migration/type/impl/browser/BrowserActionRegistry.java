/*
 * Builds the lookup from action key to action instance. It scans the given packages with
 * ClassGraph and creates one instance of each concrete BaseBrowserAction subclass through its
 * public no-argument constructor. Each instance is keyed by its getActionKey. Every call returns a
 * new HashMap holding fresh instances.
 */
package jaltenix.css.migration.type.impl.browser;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BrowserActionRegistry
  {
  private static final FlexLogger LOG =
    FlexLogger.getLogger(BrowserActionRegistry.class.getName());

  private BrowserActionRegistry() { }

  public static Map<String, BaseBrowserAction> scan(List<String> pPackageNames)
    {
    final String methodName = "scan";
    LOG.logFine(methodName, "Scanning packages for browser actions: {0}", new Object[]{pPackageNames});
    Map<String, BaseBrowserAction> actions = new HashMap<>();

    // try-with-resources closes the ClassGraph scan result once the loop ends, including when
    // instantiation throws.
    try (ScanResult scanResult = new ClassGraph()
      .acceptPackages(pPackageNames.toArray(new String[0]))
      .scan())
      {
      Collection<ClassInfo> classes = scanResult.getAllClasses();

      for (ClassInfo classInfo : classes)
        {
        // Abstract classes are skipped because they cannot be instantiated.
        if (classInfo.isAbstract())
          {
          continue;
          }
        if (classInfo.extendsSuperclass(BaseBrowserAction.class))
          {
          try
            {
            // A class with no public no-argument constructor, or whose constructor throws, aborts
            // the whole scan with FlexRuntimeException.
            BaseBrowserAction action = (BaseBrowserAction) classInfo
              .loadClass()
              .getConstructor()
              .newInstance();

            String key = action.getActionKey();
            // Two classes returning the same key overwrite each other, and which one remains
            // depends on the scan order.
            actions.put(key, action);
            LOG.logFine(methodName,
                        "Registered browser action: {0} -> {1}",
                        new Object[]{key, classInfo.getName()});
            }
          catch (ReflectiveOperationException e)
            {
            throw new FlexRuntimeException(
              "Failed to instantiate browser action: " +
                classInfo.getName(), e);
            }
          }
        }
      }

    LOG.logFine(methodName, "Discovered {0} browser actions", new Object[]{actions.size()});
    return actions;
    }
  }
