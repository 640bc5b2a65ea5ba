package com.dialog.product_definition.da14580;

import com.dialog.product_definition.Product;

import java.util.HashMap;

/**
 * Default parameters of the DA1458x family (42KB SysRAM, 8KB RetRAM, code mirrored from OTP).
 * Durations are in ms, active-phase currents in mA, the always-on current in uA and sizes in KB.
 */
public class DA14580Product extends Product {

    public DA14580Product(String conFileName) {
        super(conFileName);
    }

    /**
     * Advertising durations include Tx and Rx while connection durations leave them out; neither
     * map gets mirror, XTAL, sensor or CPUProc durations here.
     */
    @Override
    public void initDefaults() {
        generalParams.put(PARAM_ID.prodName, "DA14580");
        generalParams.put(PARAM_ID.loadDurationRatioOTP, 0.09);
        generalParams.put(PARAM_ID.loadDurationRatioFlash, 0.5);
        generalParams.put(PARAM_ID.XtalSettlingDuration, 1.6);
        generalParams.put(PARAM_ID.stackSize, 8.0);
        // A stack of 8.0 against a maximum of 42.0 leaves 34 for code plus data.
        generalParams.put(PARAM_ID.maxCodeSize, 42.0);
        generalParams.put(PARAM_ID.alwaysOnCurrent, 0.6);

        advDurationParams.put(PARAM_ID.dcdcCharge, 0.3);
        advDurationParams.put(PARAM_ID.BLECoreTask, 0.4);
        advDurationParams.put(PARAM_ID.Tx, 0.4);
        advDurationParams.put(PARAM_ID.IFS, 0.15);
        advDurationParams.put(PARAM_ID.Rx, 0.15);
        advDurationParams.put(PARAM_ID.SleepPrep, 0.1);

        conDurationParams.put(PARAM_ID.dcdcCharge, 0.3);
        conDurationParams.put(PARAM_ID.BLECoreTask, 0.5);
        conDurationParams.put(PARAM_ID.IFS, 0.15);
        conDurationParams.put(PARAM_ID.SleepPrep, 0.1);

        // An advertising and a connection phase draw the same current
        putCurrents(advParams);
        putCurrents(conParams);
    }

    /**
     * This overwrites the given keys with fixed values, so one edit here changes both the
     * advertising and the connection table.
     */
    private static void putCurrents(HashMap<PARAM_ID, Object> currents) {
        currents.put(PARAM_ID.dcdcCharge, 1.0);
        currents.put(PARAM_ID.OTPMirror, 3.0);
        currents.put(PARAM_ID.FlashMirror, 3.5);
        currents.put(PARAM_ID.XTAL16Settling, 0.8);
        currents.put(PARAM_ID.sensorData, 1.0);
        currents.put(PARAM_ID.CPUProc, 2.5);
        currents.put(PARAM_ID.BLECoreTask, 2.5);
        currents.put(PARAM_ID.Tx, 4.9);
        currents.put(PARAM_ID.Rx, 4.9);
        currents.put(PARAM_ID.IFS, 2.5);
        currents.put(PARAM_ID.SleepPrep, 1.5);
    }
}
