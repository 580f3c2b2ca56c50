package jaltenix.core.services.services;

import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.core.services.api.FlexCoreServicesTransaction;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out ids of named sequences. Each sequence is a row of FF.FLX_SEQUENCE (seeded from
 * SequenceBlocks.csv); the generator reserves a block of BLOCK_SIZE ids at a time in its own
 * committed transaction and serves them from memory, so an id is never handed out twice, even by
 * servers sharing the database, and ids not used are lost.
 */
public class SequenceGenerator {

    private static final String CLZ_NAM = SequenceGenerator.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * FOR UPDATE locks the row until the commit below, so two servers can never read the same
     * NEXT_VALUE.
     */
    private static final String SELECT_SQL = "SELECT NEXT_VALUE, BLOCK_SIZE FROM FF.FLX_SEQUENCE WHERE SEQUENCE_NAME = ? FOR UPDATE";
    private static final String UPDATE_SQL = "UPDATE FF.FLX_SEQUENCE SET NEXT_VALUE = ? WHERE SEQUENCE_NAME = ?";

    /** Per sequence name: the next id and the end (exclusive) of the reserved block. */
    private static final Map<String, long[]> sBlocks = new HashMap<>();

    public Long next(String pSequenceName) {
        // One lock over all sequences guards the HashMap and keeps two threads of this JVM from
        // reserving at once.
        synchronized (sBlocks) {
            long[] block = sBlocks.get(pSequenceName);
            // Reserve on the first call for a name and whenever the block is used up, where the
            // next id has reached the end.
            if (block == null || block[0] >= block[1]) {
                block = reserveBlock(pSequenceName);
                sBlocks.put(pSequenceName, block);
            }
            // Post-increment hands out the current id and moves to the next one.
            return block[0]++;
        }
    }

    private static long[] reserveBlock(String pSequenceName) {
        final String methodName = "reserveBlock";
        try (FlexCoreServicesTransaction transaction = new FlexCoreServicesTransaction("SequenceGenerator.next")) {
            Connection connection = transaction.getConnection();
            long next;
            long blockSize;
            try (PreparedStatement select = connection.prepareStatement(SELECT_SQL)) {
                select.setString(1, pSequenceName);
                try (ResultSet rs = select.executeQuery()) {
                    if (!rs.next()) {
                        // An unknown name throws and leaves nothing in the map, so every later
                        // call queries the table again.
                        throw new FlexRuntimeException("Unknown sequence " + pSequenceName);
                    }
                    next = rs.getLong(1);
                    blockSize = rs.getLong(2);
                }
            }
            try (PreparedStatement update = connection.prepareStatement(UPDATE_SQL)) {
                // Worked example: NEXT_VALUE 1000 and BLOCK_SIZE 5 give the block {1000, 1005}.
                // That serves ids 1000 to 1004, and the row then holds 1005.
                update.setLong(1, next + blockSize);
                update.setString(2, pSequenceName);
                update.executeUpdate();
            }
            // Committed before any id of the block is served, so the row always lies past every id
            // handed out.
            transaction.commit();
            LOG.logFine(methodName, "Reserved {0} ids of {1} from {2}", blockSize, pSequenceName, next);
            return new long[]{next, next + blockSize};
        } catch (SQLException e) {
            throw FlexDataAccessUtils.toRuntimeException(e);
        }
    }
}
