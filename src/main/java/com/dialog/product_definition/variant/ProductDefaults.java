package com.dialog.product_definition.variant;

import com.dialog.power.estimator.Util;
import com.dialog.product_definition.Product;

/**
 * Default parameters of the DA1453x family (48KB SysRAM in 12KB, 16KB and 20KB blocks). Durations
 * are in ms, currents of the active phases in mA, always-on currents in uA, sizes in KB, voltages
 * in V and sleep clock accuracies in ppm. The buck maps hold battery currents; the boost maps hold
 * the currents at VDD, which the estimator scales to the battery in buck mode.
 */
public class ProductDefaults extends Product {

    /**
     * The file name and mode go to Product, which may replace these defaults with values read from
     * that file.
     */
    public ProductDefaults(String conFileName, Util.OPERATION_MODE omode) {
        super(conFileName, omode);
    }

    @Override
    public void initDefaults() {
        generalParams.put(PARAM_ID.prodName, "DA14531");
        // Copy time per KB of code in ms, taken from OTP when code is not retained.
        generalParams.put(PARAM_ID.loadDurationRatioOTP, 0.1);
        // Copy time per KB from flash: 20 KB of code takes 20 * 0.5 = 10 ms each event.
        generalParams.put(PARAM_ID.loadDurationRatioFlash, 0.5);
        generalParams.put(PARAM_ID.stackSize, 10.0);
        // Equals the SysRAM: 12 + 16 + 20 = 48 KB.
        generalParams.put(PARAM_ID.maxCodeSize, 48.0);
        // Integers, unlike the other general values.
        generalParams.put(PARAM_ID.scaMaster, 50);
        generalParams.put(PARAM_ID.scaSlave, 20);
        generalParams.put(PARAM_ID.batteryVoltageBuck, 3.0);
        generalParams.put(PARAM_ID.IVDDR, 1.0);
        generalParams.put(PARAM_ID.IVDD2R, 0.5);
        generalParams.put(PARAM_ID.VDD, 1.2);
        generalParams.put(PARAM_ID.ldoDropVoltage, 0.1);
        generalParams.put(PARAM_ID.alwaysOnCurrentBuck, 0.5);
        generalParams.put(PARAM_ID.alwaysOnCurrentBoost, 0.9);

        advDurationParams.put(PARAM_ID.dcdcCharge, 0.2);
        advDurationParams.put(PARAM_ID.XTAL16Settling, 0.6);
        advDurationParams.put(PARAM_ID.BLECoreTask, 0.4);
        advDurationParams.put(PARAM_ID.IFS, 0.15);
        advDurationParams.put(PARAM_ID.SleepPrep, 0.1);
        // Connections get all five durations only because this copy follows the puts above.
        conDurationParams.putAll(advDurationParams);

        advParams.put(PARAM_ID.dcdcCharge, 1.2);
        advParams.put(PARAM_ID.FlashMirror, 2.0);
        conParams.putAll(advParams);
        // Only connections have a CPUProc current.
        conParams.put(PARAM_ID.CPUProc, 1.0);

        advBoostParams.put(PARAM_ID.FlashMirror, 3.5);
        advBoostParams.put(PARAM_ID.XTAL16Settling, 1.0);
        advBoostParams.put(PARAM_ID.BLECoreTask, 1.8);
        advBoostParams.put(PARAM_ID.Tx, 6.0);
        advBoostParams.put(PARAM_ID.Rx, 4.0);
        // Only FlashMirror has a boost figure for connections.
        conBoostParams.put(PARAM_ID.FlashMirror, 3.5);
    }
}
