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
        @SuppressWarnings("unchecked")
        final ArrayList<Double> aC = getAdvertisingEvent();
        // Element 0 of each list is the event's active time and element 1 its charge.
        final double advConInterval = (Double) aC.get(0);
        final double advConCharge = (Double) aC.get(1);
        @SuppressWarnings("unchecked")
        final ArrayList<Double> cA = getConnectionEvent();
        final double conAdvInterval = (Double) cA.get(0);
        final double conAdvCharge = (Double) cA.get(1);
        if (!isValidPair(advConInterval, conAdvInterval)) {
            return errorCode.ordinal();
        }
        final double dAdv = advConCharge / advConInterval;
        final double tA = getSleepCurrent(true);
        // With a zero connection share, dCon is forced to 0 so the connection current is not
        // computed from the charge.
        final double dCon = (conPercentage == 0) ? 0 : conAdvCharge / conAdvInterval;
        final double tC = getSleepCurrent(false);
        // Charge
        final double actAdvidrtising = 60 * 1000 / advInterval * advConCharge;
        // Sleep covers the rest of the minute after the active time of each event, scaled by tA /
        // 1000.
        final double slpAdvertising = (60 * 1000 - 60 * 1000 / advInterval * advConInterval) * (tA / 1000);
        final double actConnection = 60 * 1000 / conInterval * conAdvCharge;
        final double slpConnection = (60 * 1000 - 60 * 1000 / conInterval * conAdvInterval) * tC / 1000;
        // Dividing the per-minute charge by 60 gives an average over one second, weighted by the
        // advertising share.
        final double avgAct =  (advPercentage * actAdvidrtising + (1 - advPercentage) * actConnection) / 60;
        final double avgSlp =  (advPercentage * slpAdvertising + (1 - advPercentage) * slpConnection) / 60;
        final double avg =  (advPercentage * (actAdvidrtising + slpAdvertising) + (1 - advPercentage) * (slpConnection + actConnection)) / 60;
        // battery estimation
        final double lt = batCap * 3600.0 / ((advPercentage * (actAdvidrtising + slpAdvertising) + (1 - advPercentage) * (actConnection + slpConnection)) / 1000) / 60 / 24;
        // Set the results
        results.put(RESULT_ID.advertisingChargeActive, actAdvidrtising);
        results.put(RESULT_ID.advertisingChargeSleep, slpAdvertising);
        results.put(RESULT_ID.connectionChargeActive, actConnection);
        results.put(RESULT_ID.connectionChargeSleep, slpConnection);
        results.put(RESULT_ID.avgCurrentActive, avgAct);
        results.put(RESULT_ID.avgCurrentSleep, avgSlp);
        results.put(RESULT_ID.avgCurrentTotal, avg);
        results.put(RESULT_ID.avgAdvertisingActiveCurrent, dAdv * 1000);
        // The sleep current results hold the value returned by getSleepCurrent, not a value
        // derived from it.
        results.put(RESULT_ID.avgAdvertisingSleepCurrent, tA);
        results.put(RESULT_ID.avgConnectionActiveCurrent, dCon * 1000);
        results.put(RESULT_ID.avgConnectionSleepCurrent, tC);
        results.put(RESULT_ID.lifeTime, lt);
        return 0;
    }

    @Override
    final public int getAdvActiveTime() {
        @SuppressWarnings("unchecked")
        final ArrayList<Double> answer = (ArrayList<Double>) getAdvertisingEvent();
        final double time = (Double) answer.get(0);
        // The results are replaced so that only advActiveTime is present after this call.
        results.clear();
        results.put(RESULT_ID.advActiveTime, time);
        return 0;
    }

    @Override
    final public int getConActiveTime() {
        @SuppressWarnings("unchecked")
        final ArrayList<Double> answer = (ArrayList<Double>) getConnectionEvent();
        final double time = (Double) answer.get(0);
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
