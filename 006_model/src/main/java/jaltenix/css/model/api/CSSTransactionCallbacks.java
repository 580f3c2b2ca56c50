package jaltenix.css.model.api;

import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.ff.common.core.context.FlexContext;

/**
 * The transaction helpers of the CSS APIs, shared by {@link AbstractCSSAPI} and
 * {@link AbstractCSSCrudAPI}: a call runs in its own transaction, which the call commits itself,
 * and every failure leaves as an unchecked exception.
 */
public interface CSSTransactionCallbacks {

    /**
     * Work done in a transaction that yields a result.
     */
    @FunctionalInterface
    interface TransactionFunction<T> {
        T apply(CSSAPITransaction pTransaction) throws Exception;
    }

    /**
     * Work done in a transaction without a result.
     */
    @FunctionalInterface
    interface TransactionConsumer {
        void accept(CSSAPITransaction pTransaction) throws Exception;
    }

    default CSSAPITransaction initiateTransaction(String pMethodName) {
        // For example "LicenseAPI.getCurrentLicense".
        return new CSSAPITransaction(getClass().getSimpleName() + "." + pMethodName);
    }

    default RuntimeException handleException(Exception pException) {
        return FlexDataAccessUtils.toRuntimeException(pException);
    }

    default <T> T useTransaction(String pMethodName, TransactionFunction<T> pFunction) {
        // The transaction is closed before the catch runs, so a failure in close also goes through
        // handleException.
        try (CSSAPITransaction transaction = initiateTransaction(pMethodName)) {
            // The function must commit itself; the transaction is closed as soon as it returns.
            return pFunction.apply(transaction);
        } catch (Exception e) {
            throw handleException(e);
        }
    }

    default void consumeTransaction(String pMethodName, TransactionConsumer pConsumer) {
        // Adapts the consumer to a function that returns null.
        useTransaction(pMethodName, transaction -> {
            pConsumer.accept(transaction);
            return null;
        });
    }

    default Long getCurrentUserId() {
        return FlexContext.singleton().getUserProfile().getUserInternalId();
    }
}
