package jaltenix.css.model.api.internal;

import jaltenix.core.dataaccess.api.internal.AbstractAPIExecutor;
import jaltenix.core.dataaccess.api.internal.AbstractAsyncAPICall;
import jaltenix.core.dataaccess.api.internal.GenericCall;
import jaltenix.core.dataaccess.api.internal.ScalingThreadPoolExecutor;
import jaltenix.css.model.execution.ExecutionWorker;
import jaltenix.css.model.execution.SubmitWorker;
import jaltenix.css.model.execution.plugin.FlexLogBuffer;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * An executor that runs API calls on scaling thread pools. It provides methods for running calls in the
 * foreground or background, for allowing a call to return values, and for API's to call another APIs method
 * and get the return value.
 */
public class CSSAPIExecutor extends AbstractAPIExecutor {

	/**
	 * Private class name for logging.
	 */
	private static final String CLZ_NAM = CSSAPIExecutor.class.getName();

	/**
	 * Private logger instance for logging...
	 */
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	/**
	 * Private singleton instance of the executor
	 */
	private static final CSSAPIExecutor sSingleton = new CSSAPIExecutor();

	/**
	 * A thread pool to execute service requests from.
	 */
	private final ExecutorService mService =
		ScalingThreadPoolExecutor.newScalingThreadPool(25, 100, 15, TimeUnit.MINUTES, new FlexThreadFactory("CSSAPIExecutor", true));

	/**
	 * A pool of threads to allow for longer-lived tasks to not conflict with shorter tasks.
	 */
	private final ExecutorService mLongRunningActionService =
		new ThreadPoolExecutor(5, 10, 15, TimeUnit.MINUTES, new LinkedBlockingQueue<>(),
			new FlexThreadFactory("LongRunningActions", true));

	/**
	 * A thread pool to execute executions on.
	 */
	private final ExecutorService mExecutionService =
		ScalingThreadPoolExecutor.newScalingThreadPool(10, 250, 15, TimeUnit.MINUTES, new FlexThreadFactory("Execution", true));

	/**
	 * A thread pool to execute parallel status tasks on.
	 */
	private final ExecutorService mEnvironmentStatusService =
		ScalingThreadPoolExecutor.newScalingThreadPool(1, 5, 15, TimeUnit.MINUTES, new FlexThreadFactory("EnvironmentStatus", true));

	/**
	 * Private.
	 */
	private CSSAPIExecutor() {

	}

	/**
	 * Returns the singleton instance of the executor
	 *
	 * @return The singleton instance.
	 */
	public static CSSAPIExecutor singleton() {

		return sSingleton;

	}

	/**
	 * Starts the long-running background tasks.
	 */
	public void startup() {

		String methodName = "startup";

		LOG.logInfoEntering(methodName);

		// Start some long-running bots.
		mLongRunningActionService.submit(AutoUploadPluginsBot.singleton());
		// The long-running pool has a core size of 5 and an unbounded queue, so it never grows
		// past 5 threads; a sixth long-lived bot submitted here would wait in the queue and not
		// start until one of these five returns.
		mLongRunningActionService.submit(SecurityPermissionsCacheLoadCall.singleton());
		mLongRunningActionService.submit(PurgeBot.singleton());
		mLongRunningActionService.submit(SubmitWorker.singleton());
		// Exactly five bots fill the five core threads, so each starts at once.
		mLongRunningActionService.submit(FlexLogBuffer.getInstance());

		LOG.logInfoExiting(methodName);

	}

	/**
	 * Shuts down the service, requesting all bots to stop.
	 */
	public void shutdown() {

		String methodName = "shutdown";

		LOG.logInfoEntering(methodName);

		// Bots are asked to stop before the pools shut down so they can leave their loops;
		// mLongRunningActionService itself is not shut down here.
		AutoUploadPluginsBot.singleton().stop();
		SecurityPermissionsCacheLoadCall.singleton().stop();
		PurgeBot.singleton().stop();
		SubmitWorker.singleton().stop();
		FlexLogBuffer.getInstance().stop();

		// shutdown() lets queued and running tasks finish and does not wait for them, so this
		// method may return while work is still in progress.
		mService.shutdown();
		mExecutionService.shutdown();
		mEnvironmentStatusService.shutdown();

		LOG.logInfoExiting(methodName);

	}

	@Override
	public <T> T invoke(AbstractAsyncAPICall<T> pCall) {

		String methodName = "invoke";

		LOG.logFinestEntering(methodName, pCall);

		T result = null;

		try {

			// The caller blocks until the call completes on a pool thread, so a call made from
			// inside a pool task holds two mService threads at once.
			Future<T> future = mService.submit(pCall);

			result = future.get();

		} catch (InterruptedException pE) {

			// The interrupt flag is restored so callers can still see it; the method then returns
			// null just as it would on failure.
			Thread.currentThread().interrupt();

		} catch (Exception e) {

			// Failures inside the call arrive wrapped in ExecutionException; if handleException
			// does not throw, null is returned, which callers cannot tell apart from a null
			// result.
			handleException(e);

		}

		LOG.logFinestExiting(methodName, result);

		return result;

	}

	@Override
	public <T, C> T invoke(Class<C> pAPIClazz, Function<C, T> pGetter) {

		String methodName = "invoke";

		LOG.logFinestEntering(methodName, pAPIClazz, pGetter);

		T result = null;

		// The call is run on mService, not inline, even though the caller waits for it.
		GenericCall<T, C> call = new GenericCall<>(pAPIClazz, pGetter);

		try {

			Future<T> future = mService.submit(call);

			result = future.get();

		} catch (InterruptedException pE) {

			Thread.currentThread().interrupt();

		} catch (Exception e) {

			handleException(e);

		}

		LOG.logFinestExiting(methodName, result);

		return result;

	}

	@Override
	public <C> void consume(Class<C> pAPIClazz, Consumer<C> pGetter) {

		String methodName = "consume";

		LOG.logFinestEntering(methodName, pAPIClazz, pGetter);

		// The Consumer form of GenericCall produces no value, so future.get() is used only to wait
		// and to surface failures.
		GenericCall<Void, ?> call = new GenericCall<>(pAPIClazz, pGetter);

		try {

			Future<Void> future = mService.submit(call);

			future.get();

		} catch (InterruptedException pE) {

			Thread.currentThread().interrupt();

		} catch (Exception e) {

			handleException(e);

		}

		LOG.logFinestExiting(methodName);

	}

	@Override
	public <C> void consumeBackground(Class<C> pAPIClazz, Consumer<C> pGetter) {

		String methodName = "consumeBackground";

		LOG.logFinestEntering(methodName, pAPIClazz, pGetter);

		GenericCall<Void, C> call = new GenericCall<>(pAPIClazz, pGetter);

		try {

			// The Future is dropped, so an exception thrown by the call itself is never reported;
			// only a rejected submit reaches handleException.
			mService.submit(call);

		} catch (Exception e) {

			handleException(e);

		}

		LOG.logFinestExiting(methodName);

	}

	@Override
	public <T, C> void invokeBackground(Class<C> pAPIClazz, Function<C, T> pGetter) {

		String methodName = "invokeBackground";

		LOG.logFinestEntering(methodName, pAPIClazz);

		GenericCall<T, C> call = new GenericCall<>(pAPIClazz, pGetter);

		try {

			mService.submit(call);

		} catch (Exception e) {

			handleException(e);

		}

		LOG.logFinestExiting(methodName);

	}

	/**
	 * Submits a workflow execution for background processing.
	 *
	 * @param pWorker The worker to execute.
	 */
	public void submitWorkflowExecution(ExecutionWorker pWorker) {

		// Executions use their own pool of up to 250 threads so they cannot starve the API pool.
		mExecutionService.submit(pWorker);

	}

	/**
	 * Invokes all Callables in parallel.
	 *
	 * @param <T>        The type of result to return.
	 * @param pCallables The callables to call in parallel.
	 * @return The list of return values from the individual calls.
	 */
	public <T> List<T> invokeAllParallelStatus(List<Callable<T>> pCallables) {

		String methodName = "invokeAllParallelStatus";

		LOG.logFinestEntering(methodName, pCallables);

		List<T> results = new ArrayList<>();

		try {

			// invokeAll waits for every callable, and this pool has at most 5 threads, so more
			// callables than that run in batches.
			List<Future<T>> futures = mEnvironmentStatusService.invokeAll(pCallables);

			for (Future<T> future : futures) {

				// Results come back in the same order as pCallables; one failing callable ends the
				// loop, and only the results gathered before it are returned.
				results.add(future.get());

			}

		} catch (InterruptedException pE) {

			Thread.currentThread().interrupt();

		} catch (Exception e) {

			handleException(e);

		}

		LOG.logFinestExiting(methodName, results);

		return results;

	}

}
