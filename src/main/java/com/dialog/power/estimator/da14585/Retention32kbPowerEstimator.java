/*
 * Estimates sleep current for a DA14585 product whose retained RAM is counted in 32KB blocks
 * (SysRAM1/4) and 16KB blocks (SysRAM2/3). setProduct stores the product and fills the inputs with
 * defaults. getSleepCurrent turns the RAM the application needs into a count of blocks of each
 * size, multiplies each count by its per-block retention current and adds the product's
 * alwaysOnCurrent.
 */
package com.dialog.power.estimator.da14585;

import com.dialog.power.estimator.IPowerEstimator;
import com.dialog.power.estimator.ChargeEstimator;
import com.dialog.product_definition.da14585.DA14585Product;
import com.dialog.product_definition.Product;

public final class Retention32kbPowerEstimator extends ChargeEstimator {

    public Retention32kbPowerEstimator(DA14585Product product) {
        super(product);
    }

    /**
     * Overwrites any earlier inputs. The defaults give 1.2 per retained 32KB block and 0.6 per
     * retained 16KB block, with code size 20 and data size 5.
     */
    @Override
    public final void setProduct(Product product) {
        this.product = product;
        setInputValue(IPowerEstimator.INPUT_ID.copyFrom, IPowerEstimator.MEMORY_TYPE.OTP.toString());
        setInputValue(IPowerEstimator.INPUT_ID.appCodeSize, "20");
        setInputValue(IPowerEstimator.INPUT_ID.appDataSize, "5");
        setInputValue(IPowerEstimator.INPUT_ID.retainCode, "TRUE");
        setInputValue(IPowerEstimator.INPUT_ID.retentionSysRAM_1_4_32KB, "1.2");
        setInputValue(IPowerEstimator.INPUT_ID.retentionSysRAM_2_3_16KB, "0.6");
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
        final boolean retainCode = (boolean) inputs.get(IPowerEstimator.INPUT_ID.retainCode);
        final double retentionSysRAM_1_4_32KB = (double) inputs.get(IPowerEstimator.INPUT_ID.retentionSysRAM_1_4_32KB);
        final double retentionSysRAM_2_3_16KB = (double) inputs.get(IPowerEstimator.INPUT_ID.retentionSysRAM_2_3_16KB);
        final double alwaysOnCurrent = (double) product.generalParams.get(Product.PARAM_ID.alwaysOnCurrent);
        final int appCodeSize = (int) inputs.get(IPowerEstimator.INPUT_ID.appCodeSize);
        final int appDataSize = (int) inputs.get(IPowerEstimator.INPUT_ID.appDataSize);
        final double RAMNeeded;
        // Code size counts in both modes and data size only when connected, so the defaults with a
        // stack size of 8 need 28 while advertising and 33 while connected.
        if (advertising)
            RAMNeeded = appCodeSize + (double) product.generalParams.get(Product.PARAM_ID.stackSize);
        else
            RAMNeeded = (double) appCodeSize + appDataSize + (double) product.generalParams.get(Product.PARAM_ID.stackSize);
        // retained block counts of SysRAM1/4 (32KB) and SysRAM2/3 (16KB)
        int retained32KBBlocks;
        int retained16KBBlocks;

        // Worked trace for RAMNeeded 40: ceil(2.5) gives 3 sixteen-KB units and 3 / 2 gives 1 by
        // integer division, so one 32KB block and 3 % 2 = 1 sixteen-KB block. For RAMNeeded 80
        // there are 5 units and 2 pairs, giving two 32KB blocks and 0 + ceil(2.5) % 2 = 1
        // sixteen-KB block.
        int blocksOf16KB = (int) Math.ceil(RAMNeeded / 16);// number of 16KB blocks needed
        int numberOfSmallBlocks = blocksOf16KB / 2;

        if ((RAMNeeded > 96)) {
            // above 96KB of used RAM no retention RAM blocks are added on top
            retained32KBBlocks = 0;
            retained16KBBlocks = 0;
        } else {
            // At most two 32KB blocks are counted. For RAMNeeded 96 there are 6 units and 3 pairs,
            // giving two 32KB blocks and 3 - 2 + ceil(3) % 2 = 2 sixteen-KB blocks. RAMNeeded 0
            // gives no blocks.
            if (numberOfSmallBlocks > 2) {
                retained32KBBlocks = 2;
            } else {
                retained32KBBlocks = numberOfSmallBlocks;
            }
            if (numberOfSmallBlocks >= 2) {
                retained16KBBlocks = numberOfSmallBlocks - 2
                        + (int) Math.ceil(RAMNeeded / 16 / 2) % 2;
            } else {
                retained16KBBlocks = blocksOf16KB % 2;
            }
        }
        final double sleepCurrent;

        // Without retained code the block counts are ignored. With the defaults and RAMNeeded 40,
        // retaining code gives alwaysOnCurrent + 1.2 + 0.6.
        if (retainCode)
            sleepCurrent = alwaysOnCurrent
                    + retentionSysRAM_1_4_32KB * retained32KBBlocks
                    + retentionSysRAM_2_3_16KB * retained16KBBlocks;
        else
            sleepCurrent = alwaysOnCurrent;

        // Only the connected result is zeroed; the advertising sum is returned as computed.
        if (!advertising) {
            int conPercentage = (int) inputs.get(IPowerEstimator.INPUT_ID.conPercentage);
            if (conPercentage == 0) {
                return 0;// no connected share, so no sleep current is counted
            }
        }
        return sleepCurrent;
    }
}
