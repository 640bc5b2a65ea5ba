/*
 * Estimates sleep current for a DA14580 product whose retention memory is a 42KB system RAM block
 * plus an 8KB retention RAM block. setProduct stores the product and fills the estimator inputs
 * with defaults. getSleepCurrent then reads those inputs and the product's alwaysOnCurrent and
 * stackSize to add up the current of whichever blocks stay powered.
 */
package com.dialog.power.estimator.da14580;

import com.dialog.power.estimator.IPowerEstimator;
import com.dialog.power.estimator.ChargeEstimator;
import com.dialog.product_definition.da14580.DA14580Product;
import com.dialog.product_definition.Product;

public final class Retention42kbPowerEstimator extends ChargeEstimator {

    public Retention42kbPowerEstimator(DA14580Product product) {
        super(product);
    }

    /**
     * Replaces the product and overwrites any earlier inputs with fixed defaults. Of these, 0.8
     * for the 42KB block and 0.2 for the 8KB block are the currents getSleepCurrent adds.
     */
    @Override
    public final void setProduct(Product product) {
        this.product = product;
        setInputValue(IPowerEstimator.INPUT_ID.copyFrom, IPowerEstimator.MEMORY_TYPE.OTP.toString());
        setInputValue(IPowerEstimator.INPUT_ID.appCodeSize, "20");
        setInputValue(IPowerEstimator.INPUT_ID.appDataSize, "5");
        setInputValue(IPowerEstimator.INPUT_ID.retainCode, true + "");
        setInputValue(IPowerEstimator.INPUT_ID.retentionSysRAM_42KB, 0.8 + "");
        setInputValue(IPowerEstimator.INPUT_ID.retentionRetRAM_8KB, 0.2 + "");
        setInputValue(IPowerEstimator.INPUT_ID.nonConnectableAdvMode, IPowerEstimator.ADV_MODE.OFF.toString());
        setInputValue(IPowerEstimator.INPUT_ID.advPercentage, "20");
        setInputValue(IPowerEstimator.INPUT_ID.conPercentage, "80");
        setInputValue(IPowerEstimator.INPUT_ID.advInterval, "20.0");
        setInputValue(IPowerEstimator.INPUT_ID.conInterval, "100.0");
        setInputValue(IPowerEstimator.INPUT_ID.txBytesPerConEvent, "5");
        setInputValue(IPowerEstimator.INPUT_ID.SPIBytesPerAdvEvent, "6");
        setInputValue(IPowerEstimator.INPUT_ID.I2CBytesPerAdvEvent, "3");
        setInputValue(IPowerEstimator.INPUT_ID.SPIBytesPerConEvent, "5");
        setInputValue(IPowerEstimator.INPUT_ID.I2CBytesPerConEvent, "2");
        setInputValue(IPowerEstimator.INPUT_ID.SPIExtConsumption, "1");
        setInputValue(IPowerEstimator.INPUT_ID.I2CExtConsumption, "1");
        setInputValue(IPowerEstimator.INPUT_ID.CPUAdvExtraTime, "0.2");
        setInputValue(IPowerEstimator.INPUT_ID.CPUConExtraTime, "0.5");
        setInputValue(IPowerEstimator.INPUT_ID.BatCapacity, "30");
    }

    @Override
    public final double getSleepCurrent(final boolean advertising) {
        // Each unboxing cast needs the stored value to be a Double, Boolean or Integer; a missing
        // entry unboxes null and throws a NullPointerException.
        final double sysRAM = (double) inputs.get(IPowerEstimator.INPUT_ID.retentionSysRAM_42KB);
        final double retRAM = (double) inputs.get(IPowerEstimator.INPUT_ID.retentionRetRAM_8KB);
        final double alwaysOnCurrent = (double) product.generalParams.get(Product.PARAM_ID.alwaysOnCurrent);
        final boolean retainCode = (boolean) inputs.get(IPowerEstimator.INPUT_ID.retainCode);

        final int appDataSize = (int) inputs.get(IPowerEstimator.INPUT_ID.appDataSize);

        final double sleepCurrent;
        final double RAMNeeded;
        // Advertising keeps only the stack. A connection adds application data, so appDataSize 5
        // with a stack size of 8 gives 13.
        if (advertising)
            RAMNeeded = (double) product.generalParams.get(Product.PARAM_ID.stackSize);
        else
            RAMNeeded = appDataSize + (double) product.generalParams.get(Product.PARAM_ID.stackSize);

        boolean sysRAM42on;
        boolean retRAM8on;
        // The 42KB block stays on while advertising only if code is retained, and always stays on
        // when connected; the 8KB block is on whenever RAMNeeded is positive. With the defaults,
        // retainCode true and a positive stack, this gives 0.8 + 0.2 + alwaysOnCurrent;
        // advertising with retainCode false gives 0.2 + alwaysOnCurrent.
        if (advertising) {
            sysRAM42on = retainCode;
            retRAM8on = RAMNeeded > 0;
        } else {
            sysRAM42on = true;
            retRAM8on = RAMNeeded > 0;
        }
        sleepCurrent = 0
                + (sysRAM42on ? sysRAM : 0)
                + (retRAM8on ? retRAM : 0)
                + alwaysOnCurrent;

        if (!advertising) {
            int conPercentage = (int) inputs.get(IPowerEstimator.INPUT_ID.conPercentage);
            // Only the connected result is zeroed; the advertising path returns the sum unchanged.
            if (conPercentage == 0) {
                return 0;// no connected share, so no sleep current is counted
            }
        }

        return sleepCurrent;
    }
}
