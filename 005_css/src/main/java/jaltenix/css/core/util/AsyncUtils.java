/*
 * Runs suppliers concurrently on the default CompletableFuture pool and blocks until all of them
 * finish, returning the results in argument order.
 */
package jaltenix.css.core.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public class AsyncUtils {
  /**
   * Null or empty input gives an empty list. If any future failed, join throws a
   * CompletionException instead of returning partial results.
   */
  public static <T> List<T> awaitFutures(final List<CompletableFuture<T>> pFutures) {
    if (pFutures == null || pFutures.isEmpty()) {
      return Collections.emptyList();
    }
    CompletableFuture<List<T>> allOf = CompletableFuture
        .allOf(pFutures.toArray(new CompletableFuture[0]))
        .thenApply((Void v) -> pFutures.stream().map(CompletableFuture::join).toList());
    return allOf.join();
  }

  @SafeVarargs
  public static List<Object> runParallel(final Supplier<Object>... suppliers) {
    List<CompletableFuture<Object>> futures = Arrays.stream(suppliers)
        .map(CompletableFuture::supplyAsync)
        .toList();
    return awaitFutures(futures);
  }

  public static void main(final String[] args) {

  }
}
