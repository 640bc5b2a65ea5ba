package com.dialog.power.estimator;

import com.dialog.power.estimator.IPowerEstimator.INPUT_ID;
import com.dialog.power.estimator.IPowerEstimator.MEMORY_TYPE;
import com.dialog.power.estimator.IPowerEstimator.RESULT_ID;
import com.dialog.product_definition.Product;
import com.dialog.product_definition.Product.PARAM_ID;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseChargeEstimator extends PowerEstimatorImpl {

    public BaseChargeEstimator(Product product) {
        super(product);
    }

    @Override
    public void init() {
        // Nothing to initialize
    }

    @Override
    final public int processPower() {
        // Results from any earlier call are dropped first, so a failed pair check leaves the
        // results empty.
        results.clear();
        final int aP = (Integer) inputs.get(INPUT_ID.advPercentage);
        // The percentages are whole numbers, e.g. 25 becomes 0.25.
        final double advPercentage = (double) aP / 100;
        final int cP = (Integer) inputs.get(INPUT_ID.conPercentage);
        final double conPercentage = (double) cP / 100;
        final double conInterval = (Double) inputs.get(INPUT_ID.conInterval);
        final double advInterval = (Double) inputs.get(INPUT_ID.advInterval);
        final int batCap = (Integer) inputs.get(INPUT_ID.BatCapacity);
        final ArrayList<Double> advEvent = getAdvertisingEvent();
        // Element 0 of each list is the event's active time and element 1 its charge.
        final double advActiveTime = advEvent.get(0);
        final double advCharge = advEvent.get(1);
        final ArrayList<Double> conEvent = getConnectionEvent();
        final double conActiveTime = conEvent.get(0);
        final double conCharge = conEvent.get(1);
        if (!isValidPair(advActiveTime, conActiveTime)) {
            return errorCode.ordinal();
        }
        final double advActiveCurrent = advCharge / advActiveTime;
        final double advSleepCurrent = getSleepCurrent(true);
        // With a zero connection share, the connection active current is forced to 0, not
        // computed from the charge.
        final double conActiveCurrent = (conPercentage == 0) ? 0 : conCharge / conActiveTime;
        final double conSleepCurrent = getSleepCurrent(false);
        // Charge
        final double actAdvertising = 60 * 1000 / advInterval * advCharge;
        // Sleep covers the rest of the minute after the active time of each event, scaled by the
        // sleep current / 1000.
        final double slpAdvertising = (60 * 1000 - 60 * 1000 / advInterval * advActiveTime) * (advSleepCurrent / 1000);
        final double actConnection = 60 * 1000 / conInterval * conCharge;
        final double slpConnection = (60 * 1000 - 60 * 1000 / conInterval * conActiveTime) * conSleepCurrent / 1000;
        // Dividing the per-minute charge by 60 gives an average over one second, weighted by the
        // advertising share.
        final double avgAct =  (advPercentage * actAdvertising + (1 - advPercentage) * actConnection) / 60;
        final double avgSlp =  (advPercentage * slpAdvertising + (1 - advPercentage) * slpConnection) / 60;
        final double avg =  (advPercentage * (actAdvertising + slpAdvertising) + (1 - advPercentage) * (slpConnection + actConnection)) / 60;
        // battery estimation
        final double lt = batCap * 3600.0 / ((advPercentage * (actAdvertising + slpAdvertising) + (1 - advPercentage) * (actConnection + slpConnection)) / 1000) / 60 / 24;
        // Set the results
        results.put(RESULT_ID.advertisingChargeActive, actAdvertising);
        results.put(RESULT_ID.advertisingChargeSleep, slpAdvertising);
        results.put(RESULT_ID.connectionChargeActive, actConnection);
        results.put(RESULT_ID.connectionChargeSleep, slpConnection);
        results.put(RESULT_ID.avgCurrentActive, avgAct);
        results.put(RESULT_ID.avgCurrentSleep, avgSlp);
        results.put(RESULT_ID.avgCurrentTotal, avg);
        results.put(RESULT_ID.avgAdvertisingActiveCurrent, advActiveCurrent * 1000);
        // The sleep current results hold the value returned by getSleepCurrent, not a value
        // derived from it.
        results.put(RESULT_ID.avgAdvertisingSleepCurrent, advSleepCurrent);
        results.put(RESULT_ID.avgConnectionActiveCurrent, conActiveCurrent * 1000);
        results.put(RESULT_ID.avgConnectionSleepCurrent, conSleepCurrent);
        results.put(RESULT_ID.lifeTime, lt);
        return 0;
    }

    @Override
    final public int getAdvActiveTime() {
        final double time = getAdvertisingEvent().get(0);
        // The results are replaced so that only advActiveTime is present after this call.
        results.clear();
        results.put(RESULT_ID.advActiveTime, time);
        return 0;
    }

    @Override
    final public int getConActiveTime() {
        final double time = getConnectionEvent().get(0);
        results.clear();
        results.put(RESULT_ID.conActiveTime, time);
        return 0;
    }

    public final double getCopyTime() {
        final boolean retainCode = (Boolean) inputs.get(INPUT_ID.retainCode);
        // copyFrom is compared with equals, so only a stored OTP value selects the OTP ratio;
        // anything else uses the flash ratio.
        final boolean otp = inputs.get(INPUT_ID.copyFrom).equals(MEMORY_TYPE.OTP);
        final int appCodeSize = (Integer) inputs.get(INPUT_ID.appCodeSize);
        double result = 0;
        // Start with copy time
        if (retainCode) {
            result = 0;
        } else {
            // The amount of time spend copying bytes depends on what the source is -- OTP or flash
            if (otp) {
                result = appCodeSize * (Double) Product.getValue(product.generalParams, PARAM_ID.loadDurationRatioOTP);
            } else {
                result = appCodeSize * (Double) Product.getValue(product.generalParams, PARAM_ID.loadDurationRatioFlash);
            }
        }
        return result;
    }

    /**
     * The charge of one phase: its duration times its current. Both maps must hold the id, or the
     * Double unboxing fails.
     */
    public static double calculateCharge(PARAM_ID id, HashMap<PARAM_ID, ?> durations, HashMap<PARAM_ID, ?> currents) {
        double duration = (Double) durations.get(id);
        double current = (Double) currents.get(id);
        return duration * current;
    }
}
