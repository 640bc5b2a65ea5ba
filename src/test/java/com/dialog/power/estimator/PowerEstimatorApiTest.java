/*
 * Exercises the IPowerEstimator interface directly. An estimator is built for a family with no
 * params file, inputs are set and read back as strings, and commands are run before their results
 * are read. Most active-time checks compare one event's duration before and after a single input
 * change, so the expected values are differences built from the default durations of the products.
 */
package com.dialog.power.estimator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dialog.power.estimator.IPowerEstimator.COMMAND_ID;
import com.dialog.power.estimator.IPowerEstimator.FAMILY;
import com.dialog.power.estimator.IPowerEstimator.INPUT_ID;
import com.dialog.power.estimator.IPowerEstimator.RESULT_ID;
import com.dialog.power.estimator.Util.OPERATION_MODE;
import com.dialog.product_definition.Product.PARAM_ID;

import java.util.List;

import org.junit.Test;

/** Jobs 8 and 9 through the Java API, and the rules of the estimators that they rest on. */
public class PowerEstimatorApiTest {

    /**
     * A null file name and OPERATION_MODE.NONE leave the product on the values from initDefaults.
     */
    private static IPowerEstimator estimator(FAMILY family) {
        return new PowerEstimatorLauncher().init(family, null, OPERATION_MODE.NONE);
    }

    /**
     * A command succeeds with 0 and leaves only the one matching result available, whose text is
     * parsed as the duration.
     */
    private static double activeTime(IPowerEstimator pe, COMMAND_ID command, RESULT_ID result) {
        assertEquals(0, pe.processCommand(command));
        assertArrayEquals(new RESULT_ID[] {result}, pe.getAvailableResultIDs());
        return Double.parseDouble(pe.getResult(result));
    }

    @Test
    public void activeTimeOfOneEvent() {
        IPowerEstimator pe = estimator(FAMILY.DA1458x);
        double adv = activeTime(pe, COMMAND_ID.GET_ADV_ACTIVE_TIME, RESULT_ID.advActiveTime);
        double con = activeTime(pe, COMMAND_ID.GET_CON_ACTIVE_TIME, RESULT_ID.conActiveTime);
        // Both setters return 0; each active time below is expected to grow by 1.0 within 0.011.
        assertEquals(0, pe.setInputValue(INPUT_ID.CPUAdvExtraTime, "1.2"));
        assertEquals(0, pe.setInputValue(INPUT_ID.CPUConExtraTime, "1.5"));

        assertEquals(adv + 1.0, activeTime(pe, COMMAND_ID.GET_ADV_ACTIVE_TIME, RESULT_ID.advActiveTime), 0.011);
        assertEquals(con + 1.0, activeTime(pe, COMMAND_ID.GET_CON_ACTIVE_TIME, RESULT_ID.conActiveTime), 0.011);
        // After an active-time command only that result exists, so asking for lifeTime returns
        // null and records this error text.
        assertNull(pe.getResult(RESULT_ID.lifeTime));
        assertEquals("Result with id lifeTime is not available", pe.getLastError());
    }

    @Test
    public void describingInputs() {
        List<INPUT_ID> inputs = INPUT_ID.filterByFamily(FAMILY.DA1453x);
        IPowerEstimator pe = estimator(FAMILY.DA1453x);

        assertTrue(inputs.contains(INPUT_ID.buckOrBoost) && inputs.contains(INPUT_ID.advInterval));
        assertFalse(inputs.contains(INPUT_ID.retentionSysRAM_42KB));
        assertEquals("BUCK", pe.getInputValue(INPUT_ID.buckOrBoost));
        // Defaults come back as formatted strings, such as 0.167 for the 20 KB block's retention
        // figure.
        assertEquals("0.167", pe.getInputValue(INPUT_ID.retentionSysRAM_3_20KB));
        // A numeric range prints as a min and max pair with two decimals; a list input prints each
        // allowed value, and an input with no range gives null.
        assertEquals("0.00 100.00", pe.getAcceptedValueRange(INPUT_ID.advPercentage));
        assertEquals("0.00 23.00", pe.getAcceptedValueRange(INPUT_ID.txBytesPerConEvent));
        assertEquals("20.00 152.50 211.25 318.75 417.50 546.25 760.00 852.50 1022.50 1285.00",
                pe.getAcceptedValueRange(INPUT_ID.advInterval));
        assertNull(pe.getAcceptedValueRange(INPUT_ID.BatCapacity));
        // Numeric parameters print with three decimals and text parameters as they are.
        assertEquals("48.000", pe.getParamValue(PARAM_ID.maxCodeSize));
        assertEquals("DA14531", pe.getParamValue(PARAM_ID.prodName));
        assertEquals(0, pe.processCommand(COMMAND_ID.PROCESS_POWER));
        // A full power run makes 12 results available.
        assertEquals(12, pe.getAvailableResultIDs().length);
        // 24 is one past the 0 - 23 range, so the setter returns non-zero and stores the range
        // message.
        assertTrue(pe.setInputValue(INPUT_ID.txBytesPerConEvent, "24") != 0);
        assertEquals("txBytesPerConEvent (Transmitted bytes on connection) value should be in the range 0 - 23",
                pe.getLastError());
    }

    @Test
    public void inputsAreConvertedByTheirType() {
        IPowerEstimator pe = estimator(FAMILY.DA14585_586);

        // Booleans and choices are matched regardless of case and stored in one fixed form;
        // numbers may carry grouping commas and are printed back with them, so "1022.50" reads as
        // "1,022.5".
        assertEquals(0, pe.setInputValue(INPUT_ID.retainCode, "False"));
        assertEquals(0, pe.setInputValue(INPUT_ID.copyFrom, "flash"));
        assertEquals(0, pe.setInputValue(INPUT_ID.nonConnectableAdvMode, "off"));
        assertEquals(0, pe.setInputValue(INPUT_ID.conInterval, "1,022.5"));
        assertEquals(0, pe.setInputValue(INPUT_ID.advInterval, "1022.50"));
        assertEquals(0, pe.setInputValue(INPUT_ID.buckOrBoost, "Boost"));
        assertEquals("false FLASH OFF 1,022.5 1,022.5 BOOST", pe.getInputValue(INPUT_ID.retainCode) + " "
                + pe.getInputValue(INPUT_ID.copyFrom) + " " + pe.getInputValue(INPUT_ID.nonConnectableAdvMode) + " "
                + pe.getInputValue(INPUT_ID.conInterval) + " " + pe.getInputValue(INPUT_ID.advInterval) + " "
                + pe.getInputValue(INPUT_ID.buckOrBoost));
        // 0, 4 and "two" are outside the choices OFF, 1, 2 and 3.
        for (String bad : new String[] {"0", "4", "two"}) {
            assertTrue(pe.setInputValue(INPUT_ID.nonConnectableAdvMode, bad) != 0);
        }
        assertTrue(pe.setInputValue(INPUT_ID.buckOrBoost, "LDO") != 0);
        assertTrue(pe.setInputValue(INPUT_ID.conInterval, "abc") != 0);
        assertEquals(0, pe.setInputValue(INPUT_ID.advInterval, "1,285"));
        // A blank string counts as empty and gets its own message.
        assertTrue(pe.setInputValue(INPUT_ID.appCodeSize, " ") != 0);
        assertEquals("Empty value for input with id appCodeSize (Application code size)", pe.getLastError());
        // beacon yields null here, where the other inputs read back values.
        assertNull(pe.getInputValue(INPUT_ID.beacon));
    }

    @Test
    public void nonConnectableAdvertisingSkipsTheUnusedChannels() {
        IPowerEstimator pe = estimator(FAMILY.DA1458x);
        double[] adv = new double[4];
        // The modes go from OFF down to one channel, so each step measures a single change.
        String[] modes = {"OFF", "3", "2", "1"};
        for (int i = 0; i < modes.length; i++) {
            pe.setInputValue(INPUT_ID.nonConnectableAdvMode, modes[i]);
            adv[i] = activeTime(pe, COMMAND_ID.GET_ADV_ACTIVE_TIME, RESULT_ID.advActiveTime);
        }

        // no scan request: the three Rx windows go; each channel less drops an IFS and a Tx
        assertEquals(3 * 0.15, adv[0] - adv[1], 0.011);
        // With the DA1458x durations an IFS is 0.15 ms and a Tx 0.4 ms, so each channel dropped
        // saves 0.55 ms.
        assertEquals(0.15 + 0.4, adv[1] - adv[2], 0.011);
        assertEquals(0.15 + 0.4, adv[2] - adv[3], 0.011);
        // The last mode set is 1, and in it a connection event's active time is zero.
        assertEquals(0.0, activeTime(pe, COMMAND_ID.GET_CON_ACTIVE_TIME, RESULT_ID.conActiveTime), 0);
    }

    @Test
    public void codeThatIsNotRetainedIsCopiedEveryEvent() {
        IPowerEstimator pe = estimator(FAMILY.DA1453x);
        double retained = activeTime(pe, COMMAND_ID.GET_ADV_ACTIVE_TIME, RESULT_ID.advActiveTime);
        // With retention off, each event first copies the code, and FLASH selects the 0.5
        // loadDurationRatioFlash instead of the 0.1 OTP ratio.
        pe.setInputValue(INPUT_ID.retainCode, "false");
        pe.setInputValue(INPUT_ID.copyFrom, "FLASH");

        // 20 KB of code at 0.5 ms a KB from flash
        assertEquals(retained + 10.0, activeTime(pe, COMMAND_ID.GET_ADV_ACTIVE_TIME, RESULT_ID.advActiveTime), 0.011);
        // Setting beacon on gives a connection active time of zero.
        pe.setInputValue(INPUT_ID.beacon, "true");
        assertEquals(0.0, activeTime(pe, COMMAND_ID.GET_CON_ACTIVE_TIME, RESULT_ID.conActiveTime), 0);
    }
}
