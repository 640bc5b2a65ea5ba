/*
 * Estimates the charge drawn by one BLE advertising event and one connection event, and the sleep
 * current between events, from a product's parameter maps and user inputs held in the inherited
 * inputs map. setProduct stores the product and seeds every input with a default; the event and
 * sleep methods read both product and inputs, so they need a product set first. Each event method
 * copies the product's phase durations into a fresh map, builds a matching map of phase currents
 * for the chosen buck or boost mode, overrides some entries with values from the private helpers,
 * and sums duration and calculateCharge phase by phase. The helpers keep no state and recompute
 * from inputs on each call.
 */
package com.dialog.power.estimator.da1453x;

import com.dialog.power.estimator.BaseChargeEstimator;
import com.dialog.power.estimator.IPowerEstimator;
import com.dialog.power.estimator.IPowerEstimator.INPUT_ID;
import com.dialog.power.estimator.PowerEstimatorImpl.ERROR_CODE;
import com.dialog.power.estimator.Util;
import com.dialog.product_definition.Product;
import com.dialog.product_definition.Product.PARAM_ID;
import com.dialog.product_definition.variant.ProductDefaults;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fields inputs, product, errorCode and lastError used here come from BaseChargeEstimator;
 * every read from inputs or a product map is cast to Integer, Double, Boolean or an enum, so a
 * stored value of another type throws ClassCastException.
 */
public final class BlePowerEstimator extends BaseChargeEstimator {

    public BlePowerEstimator(ProductDefaults pd) {
        super(pd);
    }

    @Override
    public final boolean isValidPair(double ramConfig, double sysRam) {
        final double maxCodeSize = (Double) product.generalParams.get(PARAM_ID.maxCodeSize);
        final int appCodeSize = (Integer) inputs.get(INPUT_ID.appCodeSize);
        final int appDataSize = (Integer) inputs.get(INPUT_ID.appDataSize);
        final double stackSize = (Double) product.generalParams.get(PARAM_ID.stackSize);
        // Both error fields are cleared before the check so that a passing call leaves no message
        // from an earlier failure.
        errorCode = null;
        lastError = null;
        // Fails only when the sum is strictly larger, so an equal sum passes: with code 20, data 5
        // and stack 8.0, a maximum of 33.0 passes while 32.0 fails.
        if (appCodeSize + appDataSize + stackSize > maxCodeSize) {
            errorCode = ERROR_CODE.RAM_SIZE_EXCEEDED;
            // The maximum is cast to int before formatting, so a value such as 32.9 appears in the
            // message as 32.
            lastError = ERROR_CODE.RAM_SIZE_EXCEEDED.getErrorMessage().replace("<max>", String.format("%d", (int) maxCodeSize));
            return false;
        }
        return true;
    }

    @Override
    public final void setProduct(Product product) {
        // Each call resets all of the inputs below to these defaults, discarding any values set
        // earlier.
        this.product = product;
        setInputValue(INPUT_ID.copyFrom, IPowerEstimator.MEMORY_TYPE.OTP.toString());
        setInputValue(INPUT_ID.appCodeSize, "20");
        setInputValue(INPUT_ID.appDataSize, "5");
        setInputValue(INPUT_ID.beacon, "FALSE");
        setInputValue(INPUT_ID.retainCode, "TRUE");
        setInputValue(INPUT_ID.buckOrBoost, IPowerEstimator.BUCK_BOOST_MODE.BUCK.toString());
        setInputValue(INPUT_ID.retentionSysRAM_3_20KB, "0.167");
        setInputValue(INPUT_ID.retentionSysRAM_2_16KB, "0.134");
        setInputValue(INPUT_ID.retentionSysRAM_1_12KB, "0.1");
        setInputValue(INPUT_ID.advPercentage, "80");
        setInputValue(INPUT_ID.conPercentage, "20");
        setInputValue(INPUT_ID.advInterval, "20.0");
        setInputValue(INPUT_ID.conInterval, "100.0");
        setInputValue(INPUT_ID.txBytesPerAdvEvent, "27");
        setInputValue(INPUT_ID.txBytesPerConEvent, "2");
        setInputValue(INPUT_ID.SPIBytesPerConEvent, "0");
        setInputValue(INPUT_ID.SPIExtConsumption, "0");
        setInputValue(INPUT_ID.I2CBytesPerConEvent, "0");
        setInputValue(INPUT_ID.I2CExtConsumption, "0");
        setInputValue(INPUT_ID.CPUConExtraTime, "0");
        setInputValue(INPUT_ID.BatCapacity, "25");
        setInputValue(INPUT_ID.batteryVoltage, "3.0");
        setInputValue(INPUT_ID.dcdcEfficiency, "80");
    }

    /**
     * Sums the connection-event phases: it starts from the product's
     * connection duration parameters and connection current maps. The first result entry is the
     * raw sum of the durations and the second is the sum of the phase charges.
     */
    @Override
    public final ArrayList<Double> getConnectionEvent() {
        final boolean copyFromOTP = inputs.get(INPUT_ID.copyFrom).equals(IPowerEstimator.MEMORY_TYPE.OTP);
        // Copying into a new map lets this call add and replace phase entries without changing
        // product.conDurationParams.
        final HashMap<PARAM_ID, Object> durations = new HashMap<>();
        durations.putAll(product.conDurationParams);
        // Both mirror phases get the same copy time; only the one chosen by copyFromOTP is summed
        // below.
        durations.put(PARAM_ID.OTPMirror, getCopyTime());
        durations.put(PARAM_ID.FlashMirror, getCopyTime());
        durations.put(PARAM_ID.sensorData, getSensorTime());
        // The user's extra CPU time replaces any CPUProc duration the product supplies.
        durations.put(PARAM_ID.CPUProc, (Double) inputs.get(INPUT_ID.CPUConExtraTime));
        // The two integer parameters are summed before the double arithmetic; for example, values
        // of 50 and 50 with the default interval of 100.0 give 2 * 100 * 100.0 / 1000000 = 0.02.
        final double Rx = 2 * ((Integer) product.generalParams.get(PARAM_ID.scaMaster) + (Integer) product.generalParams.get(PARAM_ID.scaSlave)) * (Double) inputs.get(INPUT_ID.conInterval) / 1000000;
        durations.put(PARAM_ID.Rx, Rx);
        final int bytesPerConEvent = (Integer) inputs.get(INPUT_ID.txBytesPerConEvent);
        // Tx duration grows with the payload bytes
        final double Tx = bytesPerConEvent * 8.0 * 0.001 + 0.08;
        // With the default 2 bytes the Tx duration is 2 * 8.0 * 0.001 + 0.08 = 0.096.
        durations.put(PARAM_ID.Tx, Tx);
        final IPowerEstimator.BUCK_BOOST_MODE buckMode = (IPowerEstimator.BUCK_BOOST_MODE) inputs.get(INPUT_ID.buckOrBoost);
        final HashMap<PARAM_ID, Object> currentsParam = new HashMap<>();
        // Currents start from the product's connection map for the selected mode; the entries set
        // below override the phases they name, and every other phase keeps the map's value.
        if (buckMode.equals(IPowerEstimator.BUCK_BOOST_MODE.BUCK)) {
            currentsParam.putAll(product.getConMap(Util.OPERATION_MODE.BUCK));
        } else {
            currentsParam.putAll(product.getConMap(Util.OPERATION_MODE.BOOST));
        }
        // The mirror current is derived from the base map so its flash case can read that map's
        // FlashMirror entry; the same value goes under both mirror keys.
        final double mirrorCurrentParam = getMirrorCurrent(currentsParam);
        currentsParam.put(PARAM_ID.OTPMirror, mirrorCurrentParam);
        currentsParam.put(PARAM_ID.FlashMirror, mirrorCurrentParam);

        final double digitalCurrent = getDigitalCurrent();
        currentsParam.put(PARAM_ID.sensorData, digitalCurrent);

        // These four helpers read the advertising BOOST map, not the connection map, so the
        // crystal, BLE core, Tx and Rx currents here equal those used by getAdvertisingEvent.
        final double xtalSettlingCurrent = getXtalSettlingCurrent();
        currentsParam.put(PARAM_ID.XTAL16Settling, xtalSettlingCurrent);

        final double bleCoreCurrent = getBleCoreCurrent();
        currentsParam.put(PARAM_ID.BLECoreTask, bleCoreCurrent);

        final double txCurrent = getTxCurrent();
        currentsParam.put(PARAM_ID.Tx, txCurrent);

        final double rxCurrent = getRxCurrent();
        currentsParam.put(PARAM_ID.Rx, rxCurrent);

        // IFS and sleep preparation draw the BLE core current
        currentsParam.put(PARAM_ID.IFS, bleCoreCurrent);
        currentsParam.put(PARAM_ID.SleepPrep, bleCoreCurrent);

        final double batteryVoltage = (Double) inputs.get(INPUT_ID.batteryVoltage);
        // The efficiency input is a whole percentage, so the default 80 becomes 0.8.
        final double efficiency = (Integer) (inputs.get(INPUT_ID.dcdcEfficiency)) / 100.0;
        final double batteryVoltageBuck = (Double) product.generalParams.get(PARAM_ID.batteryVoltageBuck);
        // Boost mode require different scaling for CPUProc current
        if (buckMode.equals(IPowerEstimator.BUCK_BOOST_MODE.BOOST)) {
            final HashMap<PARAM_ID, Object> buckCurrents = product.getConMap(Util.OPERATION_MODE.BUCK);
            double current = (Double) buckCurrents.get(PARAM_ID.CPUProc);
            current *= batteryVoltageBuck;
            current /= (batteryVoltage * efficiency);
            currentsParam.put(PARAM_ID.CPUProc, current);
        }
        // Boost mode require different scaling for DCDC charge current
        if (buckMode.equals(IPowerEstimator.BUCK_BOOST_MODE.BOOST)) {
            final HashMap<PARAM_ID, Object> buckCurrents = product.getConMap(Util.OPERATION_MODE.BUCK);
            double current = (Double) buckCurrents.get(PARAM_ID.dcdcCharge);
            current *= batteryVoltageBuck;
            current /= (batteryVoltage * efficiency);
            currentsParam.put(PARAM_ID.dcdcCharge, current);
        }
        // Every duration read here is unboxed, so a key missing from durations throws
        // NullPointerException; dcdcCharge, XTAL16Settling, BLECoreTask, IFS and SleepPrep come
        // only from the product's connection durations. Each calculateCharge call receives the
        // phase key and both maps.
        double activeTime = 0;
        double charge = 0;
        activeTime += (Double) durations.get(PARAM_ID.dcdcCharge);
        charge += calculateCharge(PARAM_ID.dcdcCharge, durations, currentsParam);
        // get one type of memory mirror current
        if (copyFromOTP) {
            activeTime += (Double) durations.get(PARAM_ID.OTPMirror);
            charge += calculateCharge(PARAM_ID.OTPMirror, durations, currentsParam);
        } else {
            activeTime += (Double) durations.get(PARAM_ID.FlashMirror);
            charge += calculateCharge(PARAM_ID.FlashMirror, durations, currentsParam);
        }

        activeTime += (Double) durations.get(PARAM_ID.XTAL16Settling);
        charge += calculateCharge(PARAM_ID.XTAL16Settling, durations, currentsParam);

        activeTime += (Double) durations.get(PARAM_ID.sensorData);
        charge += calculateCharge(PARAM_ID.sensorData, durations, currentsParam);

        activeTime += (Double) durations.get(PARAM_ID.CPUProc);
        charge += calculateCharge(PARAM_ID.CPUProc, durations, currentsParam);

        activeTime += (Double) durations.get(PARAM_ID.BLECoreTask);
        charge += calculateCharge(PARAM_ID.BLECoreTask, durations, currentsParam);

        activeTime += (Double) durations.get(PARAM_ID.Rx);
        charge += calculateCharge(PARAM_ID.Rx, durations, currentsParam);

        activeTime += (Double) durations.get(PARAM_ID.IFS);
        charge += calculateCharge(PARAM_ID.IFS, durations, currentsParam);

        activeTime += (Double) durations.get(PARAM_ID.Tx);
        charge += calculateCharge(PARAM_ID.Tx, durations, currentsParam);

        activeTime += (Double) durations.get(PARAM_ID.SleepPrep);
        charge += calculateCharge(PARAM_ID.SleepPrep, durations, currentsParam);

        // With beacon set, every phase is still computed, but the event contributes zero time and
        // zero charge, so the result is [0.0, 0.0].
        final boolean beacon = (Boolean) inputs.get(INPUT_ID.beacon);
        double eventTime = 0, eventCharge = 0;
        // if beacon is set to false
        if (!beacon) {
            eventTime += activeTime;
            eventCharge += charge;
        }
        // Callers read the result by position: time at index 0, charge at index 1.
        final ArrayList<Double> result = new ArrayList<>();
        result.add(eventTime);
        result.add(eventCharge);
        return result;
    }

    /**
     * Sums the advertising-event phases from the advertising duration
     * parameters and advertising current maps, returning the raw sum first and the scaled sum
     * second.
     */
    @Override
    public final ArrayList<Double> getAdvertisingEvent() {
        final boolean copyFromOTP = inputs.get(INPUT_ID.copyFrom).equals(IPowerEstimator.MEMORY_TYPE.OTP);
        // The advertising durations are copied for the same reason as in the connection event; no
        // CPUProc duration is added here, and CPUProc is never summed for advertising.
        final HashMap<PARAM_ID, Object> durations = new HashMap<>();
        durations.putAll(product.advDurationParams);
        durations.put(PARAM_ID.OTPMirror, getCopyTime());
        durations.put(PARAM_ID.FlashMirror, getCopyTime());
        durations.put(PARAM_ID.sensorData, getSensorTime());

        // Tx duration grows with the payload bytes
        final double Tx = (Integer) inputs.get(INPUT_ID.txBytesPerAdvEvent) * 8.0 * 0.001 + 0.08;
        // With the default 27 bytes, Tx lasts 27 * 8.0 * 0.001 + 0.08 = 0.296.
        durations.put(PARAM_ID.Tx, Tx);

        // A beacon gets an Rx duration of 0, so every Rx duration term in the repeated sequence
        // below drops out; otherwise each receive window lasts 0.1.
        final double rxWindow = 0.1;
        final double Rx = ((Boolean) (inputs.get(INPUT_ID.beacon))) ? 0 : rxWindow;
        durations.put(PARAM_ID.Rx, Rx);

        final IPowerEstimator.BUCK_BOOST_MODE buckMode = (IPowerEstimator.BUCK_BOOST_MODE) inputs.get(INPUT_ID.buckOrBoost);

        final HashMap<PARAM_ID, Object> currentsParam = new HashMap<>();
        // Same overrides as the connection event, starting from the advertising map instead of the
        // connection map.
        if (buckMode.equals(IPowerEstimator.BUCK_BOOST_MODE.BUCK)) {
            currentsParam.putAll(product.getAdvMap(Util.OPERATION_MODE.BUCK));
        } else {
            currentsParam.putAll(product.getAdvMap(Util.OPERATION_MODE.BOOST));
        }
        final double mirrorCurrentParam = getMirrorCurrent(currentsParam);
        currentsParam.put(PARAM_ID.OTPMirror, mirrorCurrentParam);
        currentsParam.put(PARAM_ID.FlashMirror, mirrorCurrentParam);

        final double digitalCurrent = getDigitalCurrent();
        currentsParam.put(PARAM_ID.sensorData, digitalCurrent);

        final double xtalSettlingCurrent = getXtalSettlingCurrent();
        currentsParam.put(PARAM_ID.XTAL16Settling, xtalSettlingCurrent);

        final double bleCoreCurrent = getBleCoreCurrent();
        currentsParam.put(PARAM_ID.BLECoreTask, bleCoreCurrent);

        final double txCurrent = getTxCurrent();
        currentsParam.put(PARAM_ID.Tx, txCurrent);

        final double rxCurrent = getRxCurrent();
        currentsParam.put(PARAM_ID.Rx, rxCurrent);

        // IFS and sleep preparation draw the BLE core current
        currentsParam.put(PARAM_ID.IFS, bleCoreCurrent);
        currentsParam.put(PARAM_ID.SleepPrep, bleCoreCurrent);

        // Boost mode require different scaling for DCDC charge current
        if (buckMode.equals(IPowerEstimator.BUCK_BOOST_MODE.BOOST)) {
            final double batteryVoltage = (Double) inputs.get(INPUT_ID.batteryVoltage);
            final double efficiency = (Integer) (inputs.get(INPUT_ID.dcdcEfficiency)) / 100.0;
            final double batteryVoltageBuck = (Double) product.generalParams.get(PARAM_ID.batteryVoltageBuck);
            final HashMap<PARAM_ID, Object> buckCurrents = product.getAdvMap(Util.OPERATION_MODE.BUCK);
            double current = (Double) buckCurrents.get(PARAM_ID.dcdcCharge);
            current /= efficiency;
            current *= batteryVoltageBuck;
            current /= batteryVoltage;
            currentsParam.put(PARAM_ID.dcdcCharge, current);
        }

        double activeTime = 0;
        double charge = 0;
        // Unlike the connection event, no beacon check zeroes these sums, so advertising time and
        // charge are always returned.
        activeTime += (Double) durations.get(PARAM_ID.dcdcCharge);
        charge += calculateCharge(PARAM_ID.dcdcCharge, durations, currentsParam);
        // get one type of memory mirror current
        if (copyFromOTP) {
            activeTime += (Double) durations.get(PARAM_ID.OTPMirror);
            charge += calculateCharge(PARAM_ID.OTPMirror, durations, currentsParam);
        } else {
            activeTime += (Double) durations.get(PARAM_ID.FlashMirror);
            charge += calculateCharge(PARAM_ID.FlashMirror, durations, currentsParam);
        }

        activeTime += (Double) durations.get(PARAM_ID.XTAL16Settling);
        charge += calculateCharge(PARAM_ID.XTAL16Settling, durations, currentsParam);

        activeTime += (Double) durations.get(PARAM_ID.sensorData);
        charge += calculateCharge(PARAM_ID.sensorData, durations, currentsParam);

        activeTime += (Double) durations.get(PARAM_ID.BLECoreTask);
        charge += calculateCharge(PARAM_ID.BLECoreTask, durations, currentsParam);

        // Tx, Rx and IFS are each computed once and then multiplied by their repeat count, rather
        // than summed phase by phase.
        final double txTime = (Double) durations.get(PARAM_ID.Tx);
        final double txCharge = calculateCharge(PARAM_ID.Tx, durations, currentsParam);
        final double rxTime = (Double) durations.get(PARAM_ID.Rx);
        final double rxCharge = calculateCharge(PARAM_ID.Rx, durations, currentsParam);
        final double ifsTime = (Double) durations.get(PARAM_ID.IFS);
        final double ifsCharge = calculateCharge(PARAM_ID.IFS, durations, currentsParam);

        // Tx, Rx and IFS twice, then a last Tx and Rx without IFS
        activeTime += (2.0 * (txTime + rxTime + ifsTime) + txTime + rxTime);
        charge += (2.0 * (txCharge + rxCharge + ifsCharge) + txCharge + rxCharge);

        activeTime += (Double) durations.get(PARAM_ID.SleepPrep);
        charge += calculateCharge(PARAM_ID.SleepPrep, durations, currentsParam);

        final ArrayList<Double> result = new ArrayList<>();
        result.add(activeTime);
        result.add(charge);

        return result;
    }

    /**
     * Sums SPI and I2C transfer time from the byte counts: 12.0 times the 0.5 period per SPI byte
     * (6) and 10 times the period of 10 per I2C byte (100), divided by 1000. For example, 4 SPI
     * bytes and 2 I2C bytes give (24 + 200) / 1000 = 0.224; the default counts of 0 give 0. Both
     * event methods use this same time.
     */
    private double getSensorTime() {
        final int SPIBytesPerConEvent = (Integer) inputs.get(INPUT_ID.SPIBytesPerConEvent);
        final int I2CBytesPerConEvent = (Integer) inputs.get(INPUT_ID.I2CBytesPerConEvent);
        final double spiClockPeriod = 0.5;
        final double spiTime = 12.0 * spiClockPeriod * SPIBytesPerConEvent;
        final double i2cClockPeriod = 10;
        final double i2cTime = 10 * i2cClockPeriod * I2CBytesPerConEvent;
        final double sensorTime = spiTime + i2cTime;
        return sensorTime / 1000.0;
    }

    /**
     * Starts from a fixed 0.55 and adds a bus's external consumption only when that bus moves at
     * least one byte, so a nonzero consumption with a zero byte count is ignored. Buck returns the
     * sum as is; boost scales it by batteryVoltageBuck / (batteryVoltage * efficiency). For
     * example, 4 SPI bytes with an SPI consumption of 2 give 2.55 in buck mode.
     */
    private double getDigitalCurrent() {
        final IPowerEstimator.BUCK_BOOST_MODE buckOrBoost = (IPowerEstimator.BUCK_BOOST_MODE) inputs.get(INPUT_ID.buckOrBoost);
        final int SPIBytesPerConEvent = (Integer) inputs.get(INPUT_ID.SPIBytesPerConEvent);
        final int I2CBytesPerConEvent = (Integer) inputs.get(INPUT_ID.I2CBytesPerConEvent);
        final int SPIExtConsumption = (Integer) inputs.get(INPUT_ID.SPIExtConsumption);
        final int I2CExtConsumption = (Integer) inputs.get(INPUT_ID.I2CExtConsumption);
        final double batteryVoltage = (Double) inputs.get(INPUT_ID.batteryVoltage);
        final double batteryVoltageBuck = (Double) product.generalParams.get(PARAM_ID.batteryVoltageBuck);
        final double efficiency = (Integer) (inputs.get(INPUT_ID.dcdcEfficiency)) / 100.0;
        double current = 0.55;
        if (SPIBytesPerConEvent > 0) {
            current += SPIExtConsumption;
        }
        if (I2CBytesPerConEvent > 0) {
            current += I2CExtConsumption;
        }
        if(buckOrBoost.equals(IPowerEstimator.BUCK_BOOST_MODE.BUCK)) {
            return current;
        }
        current *= batteryVoltageBuck;
        current /= (batteryVoltage * efficiency);
        return current;
    }

    /**
     * A flash copy, in either mode, returns the FlashMirror current from the map passed in
     * unchanged, so that map must hold it. An OTP copy in buck mode adds IVDD2R to IVDDR scaled by
     * (VDD + ldoDropVoltage) / (batteryVoltage * efficiency); in boost mode it adds IVDDR to half
     * of IVDD2R times 1.8, divided by batteryVoltage * (efficiency - 0.15).
     */
    private double getMirrorCurrent(HashMap<PARAM_ID, Object> currents) {
        final IPowerEstimator.BUCK_BOOST_MODE buckOrBoost = (IPowerEstimator.BUCK_BOOST_MODE) inputs.get(INPUT_ID.buckOrBoost);
        final double IVDDR = (Double) product.generalParams.get(PARAM_ID.IVDDR);
        final double IVDD2R = (Double) product.generalParams.get(PARAM_ID.IVDD2R);
        final double VDD = (Double) product.generalParams.get(PARAM_ID.VDD);
        final double ldoDropVoltage = (Double) product.generalParams.get(PARAM_ID.ldoDropVoltage);
        final boolean copyFromOTP = inputs.get(INPUT_ID.copyFrom).equals(IPowerEstimator.MEMORY_TYPE.OTP);
        final double otpVoltage = 1.8;
        final double batteryVoltage = (Double) inputs.get(INPUT_ID.batteryVoltage);
        final double efficiency = (Integer) (inputs.get(INPUT_ID.dcdcEfficiency)) / 100.0;
        final double efficiencyOTPBoost = 0.15;
        final double twoPointsAverage = 1.0 / 2.0;
        double current = 0;
        if (buckOrBoost.equals(IPowerEstimator.BUCK_BOOST_MODE.BUCK)) {
            if (copyFromOTP) {
                current += IVDD2R;
                current += ((IVDDR * (VDD + ldoDropVoltage)) / (batteryVoltage * efficiency));
            } else {
                current = (Double) currents.get(PARAM_ID.FlashMirror);
            }
        } else {
            if (copyFromOTP) {
                current += IVDDR;
                // With the default 3.0 V battery and 80% efficiency the denominator is 3.0 * (0.8
                // - 0.15) = 1.95; an efficiency input of 15 makes it zero, and double division
                // then gives infinity for a positive numerator.
                current += ((twoPointsAverage * IVDD2R) * otpVoltage) / (batteryVoltage * (efficiency - efficiencyOTPBoost));
            } else {
                current = (Double) currents.get(PARAM_ID.FlashMirror);
            }
        }
        return current;
    }

    /**
     * Reads the XTAL16Settling current from the advertising BOOST map whatever mode is chosen;
     * boost returns it as is, buck rescales it by (VDD + ldoDropVoltage) / (batteryVoltage *
     * efficiency). For example, 4.0 with VDD + ldoDropVoltage = 1.5, a 3.0 V battery and 0.8
     * efficiency gives 4.0 * 1.5 / 2.4 = 2.5.
     */
    private double getXtalSettlingCurrent() {
        final IPowerEstimator.BUCK_BOOST_MODE buckOrBoost = (IPowerEstimator.BUCK_BOOST_MODE) inputs.get(INPUT_ID.buckOrBoost);
        final double VDD = (Double) product.generalParams.get(PARAM_ID.VDD);
        final double ldoDropVoltage = (Double) product.generalParams.get(PARAM_ID.ldoDropVoltage);
        final double efficiency = (Integer) (inputs.get(INPUT_ID.dcdcEfficiency)) / 100.0;
        final double batteryVoltage = (Double) inputs.get(INPUT_ID.batteryVoltage);
        double current = 0.0;
        final HashMap<PARAM_ID, Object> boostCurrents = product.getAdvMap(Util.OPERATION_MODE.BOOST);
        current = (Double) boostCurrents.get(PARAM_ID.XTAL16Settling);
        if(buckOrBoost.equals(IPowerEstimator.BUCK_BOOST_MODE.BOOST)) {
            return current;
        }
        current *= (VDD + ldoDropVoltage);
        current /= (batteryVoltage * efficiency);
        return current;
    }

    /**
     * Same lookup and buck rescaling for the BLECoreTask entry; both event methods also reuse this
     * result for their IFS and SleepPrep phases.
     */
    private double getBleCoreCurrent() {
        final IPowerEstimator.BUCK_BOOST_MODE buckOrBoost = (IPowerEstimator.BUCK_BOOST_MODE) inputs.get(INPUT_ID.buckOrBoost);
        final double VDD = (Double) product.generalParams.get(PARAM_ID.VDD);
        final double ldoDropVoltage = (Double) product.generalParams.get(PARAM_ID.ldoDropVoltage);
        final double efficiency = (Integer) (inputs.get(INPUT_ID.dcdcEfficiency)) / 100.0;
        final double batteryVoltage = (Double) inputs.get(INPUT_ID.batteryVoltage);
        double current = 0.0;
        final HashMap<PARAM_ID, Object> boostCurrents = product.getAdvMap(Util.OPERATION_MODE.BOOST);
        current = (Double) boostCurrents.get(PARAM_ID.BLECoreTask);
        if(buckOrBoost.equals(IPowerEstimator.BUCK_BOOST_MODE.BOOST)) {
            return current;
        }
        current *= (VDD + ldoDropVoltage);
        current /= (batteryVoltage * efficiency);
        return current;
    }

    /**
     * Same lookup and buck rescaling for the Tx entry; payload size changes only the Tx duration,
     * not this current.
     */
    private double getTxCurrent() {
        final IPowerEstimator.BUCK_BOOST_MODE buckOrBoost = (IPowerEstimator.BUCK_BOOST_MODE) inputs.get(INPUT_ID.buckOrBoost);
        final double VDD = (Double) product.generalParams.get(PARAM_ID.VDD);
        final double ldoDropVoltage = (Double) product.generalParams.get(PARAM_ID.ldoDropVoltage);
        final double efficiency = (Integer) (inputs.get(INPUT_ID.dcdcEfficiency)) / 100.0;
        final double batteryVoltage = (Double) inputs.get(INPUT_ID.batteryVoltage);
        double current = 0.0;
        final HashMap<PARAM_ID, Object> boostCurrents = product.getAdvMap(Util.OPERATION_MODE.BOOST);
        current = (Double) boostCurrents.get(PARAM_ID.Tx);
        if(buckOrBoost.equals(IPowerEstimator.BUCK_BOOST_MODE.BOOST)) {
            return current;
        }
        current *= (VDD + ldoDropVoltage);
        current /= (batteryVoltage * efficiency);
        return current;
    }

    /**
     * Same lookup and buck rescaling for the Rx entry; in buck mode an efficiency input of 0 gives
     * an infinite result for a positive current.
     */
    private double getRxCurrent() {
        final IPowerEstimator.BUCK_BOOST_MODE buckOrBoost = (IPowerEstimator.BUCK_BOOST_MODE) inputs.get(INPUT_ID.buckOrBoost);
        final double VDD = (Double) product.generalParams.get(PARAM_ID.VDD);
        final double ldoDropVoltage = (Double) product.generalParams.get(PARAM_ID.ldoDropVoltage);
        final double efficiency = (Integer) (inputs.get(INPUT_ID.dcdcEfficiency)) / 100.0;
        final double batteryVoltage = (Double) inputs.get(INPUT_ID.batteryVoltage);
        double current = 0.0;
        final HashMap<PARAM_ID, Object> boostCurrents = product.getAdvMap(Util.OPERATION_MODE.BOOST);
        current = (Double) boostCurrents.get(PARAM_ID.Rx);
        if(buckOrBoost.equals(IPowerEstimator.BUCK_BOOST_MODE.BOOST)) {
            return current;
        }
        current *= (VDD + ldoDropVoltage);
        current /= (batteryVoltage * efficiency);
        return current;
    }

    /**
     * Returns the always-on current for the chosen supply mode plus the retained SRAM current for
     * the RAM that advertising, or else a connection, needs.
     */
    @Override
    public final double getSleepCurrent(boolean advertising) {
        final boolean retainCode = (Boolean) inputs.get(INPUT_ID.retainCode);
        final double sRAM_1 = (Double) inputs.get(INPUT_ID.retentionSysRAM_1_12KB);
        final double sRAM_2 = (Double) inputs.get(INPUT_ID.retentionSysRAM_2_16KB);
        final double sRAM_3 = (Double) inputs.get(INPUT_ID.retentionSysRAM_3_20KB);
        final IPowerEstimator.BUCK_BOOST_MODE buckmode = (IPowerEstimator.BUCK_BOOST_MODE) inputs.get(INPUT_ID.buckOrBoost);
        // The base is the product's always-on current for the chosen mode and is always included,
        // even when no RAM is retained.
        double currentBase = 0.0;
        if (buckmode.equals(IPowerEstimator.BUCK_BOOST_MODE.BUCK)) {
            currentBase = (Double) product.generalParams.get(PARAM_ID.alwaysOnCurrentBuck);
        } else {
            currentBase = (Double) product.generalParams.get(PARAM_ID.alwaysOnCurrentBoost);
        }
        boolean i2_64 = false;
        boolean i2_48 = false;
        boolean i2_32 = false;
        final int appCodeSize = (Integer) inputs.get(INPUT_ID.appCodeSize);
        final int appDataSize = (Integer) inputs.get(INPUT_ID.appDataSize);
        final double stackSize = (Double) product.generalParams.get(PARAM_ID.stackSize);
        // Advertising counts code plus stack only; connection also counts
        // application data. With the defaults (20 code, 5 data) and a stack of S, that is 20+S or
        // 25+S.
        double sramKB = advertising ? appCodeSize + stackSize : appCodeSize + appDataSize + stackSize;
        // The three flags pick which retention inputs are added: sramKB in (0, 20] adds only
        // sRAM_3; (20, 32] adds sRAM_1 and sRAM_3; (32, 33) adds all three; [33, 36] adds sRAM_2
        // and sRAM_3; above 36 adds all three; 0 or below adds none. With the default inputs these
        // sums are 0.167, 0.267, 0.401, 0.301 and 0.401.
        if ((sramKB > 20) && (sramKB < 33)) {
            i2_64 = true;
        } else if (sramKB > 36) {
            i2_64 = true;
        }
        if (sramKB > 32) {
            i2_48 = true;
        }
        if (sramKB > 0) {
            i2_32 = true;
        }
        double currentSRam = 0.0;
        // With retainCode false no retention current is added, and the result is the base current
        // alone.
        if (retainCode) {
            currentSRam = (i2_64 ? sRAM_1 : 0) + (i2_48 ? sRAM_2 : 0) + (i2_32 ? sRAM_3 : 0);
        }
        final double current = currentBase + currentSRam;
        double sleepCurrent;
        if (advertising) {
            sleepCurrent = current;
        } else {
            int conPercentage = (Integer) (inputs.get(INPUT_ID.conPercentage));
            // In connection the sleep current is dropped to zero when the connection
            // percentage is zero, while advertising always keeps it.
            if (conPercentage != 0) {
                sleepCurrent = current;
            } else {
                sleepCurrent = 0.0;
            }
        }
        return sleepCurrent;
    }
}
