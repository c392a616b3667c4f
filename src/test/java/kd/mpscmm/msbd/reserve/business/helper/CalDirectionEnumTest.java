/*
 * Checks that each direction code maps back to its own text through the static lookup and counts
 * as valid, while an unknown code and null count as invalid.
 */
package kd.mpscmm.msbd.reserve.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CalDirectionEnumTest {

    @Test
    void eachCodeHasItsTextAndOthersAreInvalid() {
        for (CalDirectionEnum direction : CalDirectionEnum.values()) {
            assertNotNull(direction.getName());
            assertEquals(direction.getName(), CalDirectionEnum.getName(direction.getValue()));
            assertFalse(CalDirectionEnum.isInvalidVal(direction.getValue()));
        }
        // 5 is not the code of any constant.
        assertTrue(CalDirectionEnum.isInvalidVal("5"));
        assertTrue(CalDirectionEnum.isInvalidVal(null));
    }
}
