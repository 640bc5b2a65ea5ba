/*
 * Estimates per-event charge. isValidPair checks chosen durations against the configured intervals
 * and the RAM budget. The two event methods copy the product's duration and current tables into
 * local maps and override entries from user inputs: copy time, crystal settling, sensor transfer,
 * CPU time and radio. They then walk a fixed sequence of phases, adding each phase's activity
 * value and the charge that calculateCharge returns for it. Inputs and product tables are read
 * from inherited state, and isValidPair also writes the inherited errorCode and lastError fields.
 */
package com.dialog.power.estimator;

import com.dialog.power.estimator.IPowerEstimator.ADV_MODE;
import com.dialog.power.estimator.IPowerEstimator.INPUT_ID;
import com.dialog.power.estimator.IPowerEstimator.MEMORY_TYPE;
import com.dialog.power.estimator.PowerEstimatorImpl.ERROR_CODE;
import com.dialog.product_definition.Product;
import com.dialog.product_definition.Product.PARAM_ID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Internal Charge Estimator class.
 * Calculates all the values required to compute charge values.
 */
public abstract class ChargeEstimator extends BaseChargeEstimator {

    public ChargeEstimator(Product product) {
        super(product);
    }

    /**
     * Checks whether a given advertising /connection duration is valid for the given inputs. The following checks are performed:
     * Connection interval >= Connection duration
     * Advertising interval >= Advertising duration
     * Total size of code + Stack + Retention RAM is not more than the maximum RAM size for the product
     *
     * @param advDuration Duration of advertising
     * @param conDuration Duration of connection
     * @return true if the pair is a valid set for the given inputs, false otherwise
     */
    @Override
    public final boolean isValidPair(double advDuration, double conDuration) {

        // These casts unbox a stored Object, so each input must hold a Double (or an Integer for
        // the two sizes below), otherwise a ClassCastException is thrown.
        double conInt = (double) inputs.get(INPUT_ID.conInterval);
        double advInt = (double) inputs.get(INPUT_ID.advInterval);

        // The sum check below compares against the product's maxCodeSize entry. The code and data
        // sizes come from user inputs and the stack size comes from the product.
        double maxRamSize = (double) product.generalParams.get(PARAM_ID.maxCodeSize);
        int codeSize = (int)inputs.get(INPUT_ID.appCodeSize);
        int retRamSize = (int)inputs.get(INPUT_ID.appDataSize);
        double stackSize = (double) product.generalParams.get(PARAM_ID.stackSize);

        // Clearing both fields first means a passing call leaves no stale error from an earlier
        // failed one. Only the first failing check below sets them, so at most one error is
        // reported per call.
        errorCode = null;
        lastError = null;

        // An interval equal to the duration passes: interval 7.5 with duration 7.5 is valid, 7.6
        // is not. The message shows the duration with two decimals.
        if (conInt < conDuration) {
            errorCode = ERROR_CODE.CONINT_LESS_THAN_CONDUR;
            lastError = errorCode.getErrorMessage().replace("<duration>", String.format(Locale.US,"%.2f", conDuration));
            return false;
        }
        if (advInt < advDuration) {
            errorCode = ERROR_CODE.ADVINT_LESS_THAN_ADVDUR;
            lastError = errorCode.getErrorMessage().replace("<duration>", String.format(Locale.US,"%.2f", advDuration));
            return false;
        }

        // Example: code 20000 + data 4000 + stack 1024 = 25024 exceeds a maximum of 24576, so the
        // pair is rejected even when both durations fit. The mixed int and double sum is done in
        // double.
        if (codeSize + retRamSize + stackSize > maxRamSize) {
            errorCode = ERROR_CODE.RAM_SIZE_EXCEEDED;
            lastError = errorCode.getErrorMessage().replace("<max>", String.format("%d",(int) maxRamSize));
            return false;
        }

        return true;
    }

    /**
     * Sums the activity values of a connection event and the charges calculated for them.
     *
     * @return {@link ArrayList} holding the summed activity values and the summed charge; both are 0 while
     * non-connectable advertising is on.
     */
    @Override
    public final ArrayList<Double> getConnectionEvent() {
        // This assignment compiles because the class inherits from PowerEstimatorImpl through
        // BaseChargeEstimator; pe and this reach the same inputs and product fields.
        PowerEstimatorImpl pe = this;

        // Chooses which mirror phase is summed below; the other mirror value is stored but never
        // added.
        boolean copyFromOTP = inputs.get(INPUT_ID.copyFrom).equals(MEMORY_TYPE.OTP);

        int bytesPerConDataSPI = (int) pe.inputs.get(INPUT_ID.SPIBytesPerConEvent);
        int bytesPerConDataI2C = (int) pe.inputs.get(INPUT_ID.I2CBytesPerConEvent);
        double cpuTimeConDataTransmit = (double) pe.inputs.get(INPUT_ID.CPUConExtraTime);

        // Copying into a new map keeps the overrides below local, so the product's
        // conDurationParams table is not modified.
        HashMap<PARAM_ID, Double> activityValues = new HashMap<>();
        activityValues.putAll((HashMap) pe.product.conDurationParams);

        // Both mirror keys get the same getCopyTime value, and the settling time below is derived
        // from the OTPMirror entry.
        activityValues.put(PARAM_ID.OTPMirror, getCopyTime());

        activityValues.put(PARAM_ID.FlashMirror, getCopyTime());

        // No extra settling time when the mirror copy outlasts the XTAL settling duration
        if (activityValues.get(PARAM_ID.OTPMirror) >
                (double) pe.product.generalParams.get(PARAM_ID.XtalSettlingDuration)) {
            activityValues.put(PARAM_ID.XTAL16Settling, 0.0);
        } else {
            activityValues.put(PARAM_ID.XTAL16Settling, (double) pe.product.generalParams.get(PARAM_ID.XtalSettlingDuration) -
                    activityValues.get(PARAM_ID.OTPMirror));

        }

        // Sensor transfer activity weights SPI bytes by 12 × 0.5 and I2C bytes by 10 × 10, then
        // divides by 1000. Example: 4 SPI and 2 I2C bytes give (24 + 200) / 1000 = 0.224.
        activityValues.put(PARAM_ID.sensorData,
                ((bytesPerConDataSPI * 12.0 * 0.5) + bytesPerConDataI2C * 10.0 * 10.0) / 1000.0);

        double connIntervalInMs = (double) pe.inputs.get(INPUT_ID.conInterval);
        // Rx activity scales with the connection interval: an interval of 100 gives 1100 × 100 /
        // 1000000 = 0.11.
        activityValues.put(PARAM_ID.Rx, (1100 * connIntervalInMs) / 1000000.0);

        int txBytes = (int) pe.inputs.get(INPUT_ID.txBytesPerConEvent);
        double currentTx;
        // Tx activity is 0.0092 per byte, clamped to [0.08, 0.23], so only about 9 to 25 bytes
        // scale linearly. For example, 5 bytes give 0.08, 10 give 0.092 and 30 give 0.23.
        if (txBytes * 0.0092 > 0.23) {
            currentTx = 0.23;
        } else if (txBytes * 0.0092 < 0.08) {
            currentTx = 0.08;
        } else {
            currentTx = txBytes * 0.0092;
        }

        activityValues.put(PARAM_ID.Tx, currentTx);

        activityValues.put(PARAM_ID.CPUProc, cpuTimeConDataTransmit);

        // This is also a local copy, so the sensorData current override changes only this event's
        // calculation.
        HashMap<PARAM_ID, Double> currentValues = new HashMap<>();
        currentValues.putAll((HashMap) pe.product.getConMap(Util.OPERATION_MODE.NONE));

        // The sensor consumption only counts while a bus transfers data, plus the external device of each used bus
        double baseSensorCurrent = currentValues.get(PARAM_ID.sensorData);
        int spiExtConsumption = (int) pe.inputs.get(INPUT_ID.SPIExtConsumption);
        int i2cExtConsumption = (int) pe.inputs.get(INPUT_ID.I2CExtConsumption);
        double sensorCurrent = 0.0;
        // With no bytes on either bus the sensor current stays 0. Example: SPI bytes 4, I2C bytes
        // 0, base 1.2 and SPI external 3 give 1.2 + 3 = 4.2; the I2C extra is not added.
        if (bytesPerConDataSPI + bytesPerConDataI2C > 0) {
            sensorCurrent = baseSensorCurrent;
        }
        if (bytesPerConDataSPI > 0) {
            sensorCurrent += spiExtConsumption;
        }
        if (bytesPerConDataI2C > 0) {
            sensorCurrent += i2cExtConsumption;
        }
        currentValues.put(PARAM_ID.sensorData, sensorCurrent);

        // phaseTime accumulates each phase's activity value. crossTime accumulates the charge
        // calculateCharge returns for the same key with the activity and current maps, in the
        // fixed order below.
        double phaseTime = 0, crossTime = 0;

        ArrayList<Double> returnValue;

        phaseTime += activityValues.get(PARAM_ID.dcdcCharge);
        crossTime += calculateCharge(PARAM_ID.dcdcCharge, activityValues, currentValues);


        // Only the selected memory's mirror phase is added, although getCopyTime placed the same
        // value under both keys.
        if (copyFromOTP) {
            phaseTime += activityValues.get(PARAM_ID.OTPMirror);
            crossTime += calculateCharge(PARAM_ID.OTPMirror, activityValues, currentValues);
        } else {
            phaseTime += activityValues.get(PARAM_ID.FlashMirror);
            crossTime += calculateCharge(PARAM_ID.FlashMirror, activityValues, currentValues);
        }

        phaseTime += activityValues.get(PARAM_ID.XTAL16Settling);
        crossTime += calculateCharge(PARAM_ID.XTAL16Settling, activityValues, currentValues);

        phaseTime += activityValues.get(PARAM_ID.sensorData);
        crossTime += calculateCharge(PARAM_ID.sensorData, activityValues, currentValues);

        phaseTime += activityValues.get(PARAM_ID.CPUProc);
        crossTime += calculateCharge(PARAM_ID.CPUProc, activityValues, currentValues);

        phaseTime += activityValues.get(PARAM_ID.BLECoreTask);
        crossTime += calculateCharge(PARAM_ID.BLECoreTask, activityValues, currentValues);


        // Rx, IFS and Tx each count once per connection event here, unlike the advertising event,
        // which repeats them per channel.
        phaseTime += activityValues.get(PARAM_ID.Rx);
        crossTime += calculateCharge(PARAM_ID.Rx, activityValues, currentValues);
        phaseTime += activityValues.get(PARAM_ID.IFS);
        crossTime += calculateCharge(PARAM_ID.IFS, activityValues, currentValues);
        phaseTime += activityValues.get(PARAM_ID.Tx);
        crossTime += calculateCharge(PARAM_ID.Tx, activityValues, currentValues);
        phaseTime += activityValues.get(PARAM_ID.SleepPrep);
        crossTime += calculateCharge(PARAM_ID.SleepPrep, activityValues, currentValues);

        // No connection is counted while non-connectable advertising is on
        ADV_MODE rawEvtType = (ADV_MODE)inputs.get(INPUT_ID.nonConnectableAdvMode);
        // Any mode other than OFF zeroes both totals after they are computed, so every
        // calculateCharge call above still runs.
        if (!rawEvtType.equals(ADV_MODE.OFF)) {
            phaseTime = crossTime = 0;
        }

        // Index 0 holds the summed activity value and index 1 the summed charge.
        returnValue = new ArrayList<>();
        returnValue.add(Double.valueOf(phaseTime));
        returnValue.add(Double.valueOf(crossTime));
        return returnValue;
    }

    /**
     * Sums the activity values of an advertising event, including the packets sent on each channel,
     * and the charges calculated for them.
     *
     * @return {@link ArrayList} holding the summed activity values and the summed charge.
     */
    @Override
    public final ArrayList<Double> getAdvertisingEvent() {
        // Reaches the same inherited fields as getConnectionEvent, through pe.
        PowerEstimatorImpl pe = this;

        boolean copyFromOTP = inputs.get(INPUT_ID.copyFrom).equals(MEMORY_TYPE.OTP);

        // Local copy of the product's advertising durations. Later Tx and IFS overrides restore
        // their values from product.advDurationParams, which this copy leaves unchanged.
        HashMap<PARAM_ID, Double> activityValues = new HashMap<>();
        activityValues.putAll((HashMap) pe.product.advDurationParams);

        activityValues.put(PARAM_ID.OTPMirror, getCopyTime());

        activityValues.put(PARAM_ID.FlashMirror, getCopyTime());

        // No extra settling time when the mirror copy outlasts the XTAL settling duration
        if (activityValues.get(PARAM_ID.OTPMirror) >
                (double) pe.product.generalParams.get(PARAM_ID.XtalSettlingDuration)) {
            activityValues.put(PARAM_ID.XTAL16Settling, 0.0);
        } else {
            activityValues.put(PARAM_ID.XTAL16Settling, (double) pe.product.generalParams.get(PARAM_ID.XtalSettlingDuration) -
                    activityValues.get(PARAM_ID.OTPMirror));

        }

        // If the event is not connectable, the Rx period is 0 (no scan request)
        ADV_MODE evtType = (ADV_MODE) inputs.get(INPUT_ID.nonConnectableAdvMode);
        // Rx is zeroed before any charge is computed, so the Rx activity added at the end is 0 for
        // non-connectable modes.
        if (!evtType.equals(ADV_MODE.OFF))
            activityValues.put(PARAM_ID.Rx, 0.0);


        // Uses the same weighting as the connection event, with the per-advertising-event byte
        // counts. The Integer casts need those inputs stored as Integer.
        activityValues.put(PARAM_ID.sensorData,
                ((Integer)inputs.get(INPUT_ID.SPIBytesPerAdvEvent) * 12.0 * 0.5 
                        + (Integer)inputs.get(INPUT_ID.I2CBytesPerAdvEvent) * 10.0 * 10.0 ) / 1000.0);

        double advExtraTime = (double) pe.inputs.get(INPUT_ID.CPUAdvExtraTime);
        activityValues.put(PARAM_ID.CPUProc, advExtraTime);

        // The sensor current override applies only to this local copy of the product's advertising
        // current map.
        HashMap<PARAM_ID, Double> currentValues = new HashMap<>();
        currentValues.putAll((HashMap) pe.product.getAdvMap(Util.OPERATION_MODE.NONE));

        // The sensor consumption only counts while a bus transfers data, plus the external device of each used bus
        double baseSensorCurrent = currentValues.get(PARAM_ID.sensorData);
        int bytesPerAdvDataSPI = (int) pe.inputs.get(INPUT_ID.SPIBytesPerAdvEvent);
        int bytesPerAdvDataI2C = (int) pe.inputs.get(INPUT_ID.I2CBytesPerAdvEvent);
        int spiExtConsumption = (int) pe.inputs.get(INPUT_ID.SPIExtConsumption);
        int i2cExtConsumption = (int) pe.inputs.get(INPUT_ID.I2CExtConsumption);
        double sensorCurrent = 0.0;
        // Applies the same rule as for connections, using the advertising byte counts read just
        // above.
        if (bytesPerAdvDataSPI + bytesPerAdvDataI2C > 0) {
            sensorCurrent = baseSensorCurrent;
        }
        if (bytesPerAdvDataSPI > 0) {
            sensorCurrent += spiExtConsumption;
        }
        if (bytesPerAdvDataI2C > 0) {
            sensorCurrent += i2cExtConsumption;
        }
        currentValues.put(PARAM_ID.sensorData, sensorCurrent);

        // phaseValue and crossValue play the roles of phaseTime and crossTime: summed activity
        // values and summed charges.
        double phaseValue = 0;
        double crossValue = 0;

        ArrayList<Double> returnValue;

        phaseValue += activityValues.get(PARAM_ID.dcdcCharge);
        crossValue += calculateCharge(PARAM_ID.dcdcCharge, activityValues, currentValues);


        if (copyFromOTP) {
            phaseValue += activityValues.get(PARAM_ID.OTPMirror);
            crossValue += calculateCharge(PARAM_ID.OTPMirror, activityValues, currentValues);
        } else {
            phaseValue += activityValues.get(PARAM_ID.FlashMirror);
            crossValue += calculateCharge(PARAM_ID.FlashMirror, activityValues, currentValues);
        }
        phaseValue += activityValues.get(PARAM_ID.XTAL16Settling);
        crossValue += calculateCharge(PARAM_ID.XTAL16Settling, activityValues, currentValues);

        phaseValue += activityValues.get(PARAM_ID.sensorData);
        crossValue += calculateCharge(PARAM_ID.sensorData, activityValues, currentValues);

        phaseValue += activityValues.get(PARAM_ID.CPUProc);
        crossValue += calculateCharge(PARAM_ID.CPUProc, activityValues, currentValues);

        phaseValue += activityValues.get(PARAM_ID.BLECoreTask);
        crossValue += calculateCharge(PARAM_ID.BLECoreTask, activityValues, currentValues);

        // Packets sent on the advertising channels
        double channelPhaseValue = 0;
        double channelCrossValue = 0;

        // The first channel's Tx always counts, using the table value copied in at the start.
        channelPhaseValue += activityValues.get(PARAM_ID.Tx);
        channelCrossValue += calculateCharge(PARAM_ID.Tx, activityValues, currentValues);

        // Non-connectable advertising on fewer channels skips the IFS and Tx of the unused channels
        ADV_MODE rawEvtType = (ADV_MODE)inputs.get(INPUT_ID.nonConnectableAdvMode);

        // The channel sequence is Tx, IFS, Tx, IFS, Tx, and each gap or packet is kept only when a
        // later channel exists. With mode OFF all five count. A mode reporting 1 channel or fewer
        // keeps only the first Tx, 2 channels keep Tx, IFS, Tx, and 3 or more keep all five.
        if (!rawEvtType.equals(ADV_MODE.OFF) && rawEvtType.getChannels() <= 1)  {
            activityValues.put(PARAM_ID.IFS, 0.0);

        } else {
            // The table value is stored again each time because earlier steps may have put 0.0
            // under the same key.
            activityValues.put(PARAM_ID.IFS, (Double) pe.product.advDurationParams.get(PARAM_ID.IFS));
        }

        channelPhaseValue += activityValues.get(PARAM_ID.IFS);
        channelCrossValue += calculateCharge(PARAM_ID.IFS, activityValues, currentValues);

        // The second Tx needs mode OFF or more than one channel.
        if (rawEvtType.equals(ADV_MODE.OFF) || rawEvtType.getChannels() > 1) {
            activityValues.put(PARAM_ID.Tx, (Double) pe.product.advDurationParams.get(PARAM_ID.Tx));
        } else {
            activityValues.put(PARAM_ID.Tx, 0.0);
        }
        channelPhaseValue += activityValues.get(PARAM_ID.Tx);
        channelCrossValue += calculateCharge(PARAM_ID.Tx, activityValues, currentValues);

        // Both the second IFS and the third Tx need mode OFF or more than two channels.
        if (rawEvtType.equals(ADV_MODE.OFF) || rawEvtType.getChannels() > 2) {
            activityValues.put(PARAM_ID.IFS, (Double) pe.product.advDurationParams.get(PARAM_ID.IFS));
        } else {
            activityValues.put(PARAM_ID.IFS, 0.0);
        }

        channelPhaseValue += activityValues.get(PARAM_ID.IFS);
        channelCrossValue += calculateCharge(PARAM_ID.IFS, activityValues, currentValues);

        if (rawEvtType.equals(ADV_MODE.OFF) || rawEvtType.getChannels() > 2) {
            activityValues.put(PARAM_ID.Tx, (Double) pe.product.advDurationParams.get(PARAM_ID.Tx));
        } else {
            activityValues.put(PARAM_ID.Tx, 0.0);
        }

        channelPhaseValue += activityValues.get(PARAM_ID.Tx);
        channelCrossValue += calculateCharge(PARAM_ID.Tx, activityValues, currentValues);

        // One Rx window per channel is counted three times, whatever the channel count.
        channelPhaseValue += 3.0 * activityValues.get(PARAM_ID.Rx);
        channelCrossValue += 3.0 * calculateCharge(PARAM_ID.Rx, activityValues, currentValues);

        // The channel sums are folded into the event totals before SleepPrep.
        phaseValue += channelPhaseValue;
        crossValue += channelCrossValue;

        phaseValue += activityValues.get(PARAM_ID.SleepPrep);
        crossValue += calculateCharge(PARAM_ID.SleepPrep, activityValues, currentValues);

        // Same layout as the connection result: the activity sum first, then the charge sum.
        returnValue = new ArrayList<>();
        returnValue.add(Double.valueOf(phaseValue));
        returnValue.add(Double.valueOf(crossValue));

        return returnValue;
    }

}
