package jaltenix.css.model.jdbc.entities.tracker;

import jaltenix.core.credential.jdbc.entities.CredentialInputDBRow;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRowCommitTracker;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRowDMLTracker;
import jaltenix.css.model.cache.CSSEnvironmentCache;

import java.sql.SQLException;

/**
 * A credential value changed: the cached environments using the credential are dropped after
 * commit, so they connect with the new value.
 */
public class CSSCredentialInputDBRowDMLTracker extends FlexDBRowDMLTracker<CredentialInputDBRow> {

    @Override
    public void _beforeDML(int pDMLType, FlexTransaction pTxn) throws SQLException {
        super._beforeDML(pDMLType, pTxn);
        // Read now, while the row is at hand; the after-commit callback uses this copy.
        final Long credentialId = getRow().getCredentialId();
        // Registered for every insert, update or delete, since the DML type is not checked. The
        // cache is cleared only after commit, so a rollback leaves it untouched.
        pTxn.addCommitTracker(new FlexDBRowCommitTracker() {
            @Override
            public void afterCommit() {
                CSSEnvironmentCache.singleton().clearForCredentialId(credentialId);
            }
        });
    }
}
