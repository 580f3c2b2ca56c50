/*
 * Checks DataTypeEnum.fromString per type: a timestamp string, a millisecond count as a Date, "Y"
 * as true, and empty text giving null for Integer but staying empty for String.
 */
package jaltenix.ff.common.core.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DataTypeEnumTest {

    @Test
    void convertsTextAndEmptyGivesNullForTypedValues() {
        assertEquals(Timestamp.valueOf("2019-08-01 05:35:07"), DataTypeEnum.TimeStamp.fromString("2019-08-01 05:35:07"));
        assertEquals(new Date(1000L), DataTypeEnum.Date.fromString("1000"));
        assertEquals(Boolean.TRUE, DataTypeEnum.Boolean.fromString("Y"));
        assertNull(DataTypeEnum.Integer.fromString(""));
        assertEquals("", DataTypeEnum.String.fromString(""));
    }
}
