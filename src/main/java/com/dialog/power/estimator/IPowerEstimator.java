/*
 * Declares the contract for a power estimator that takes typed inputs and returns typed results,
 * with values passed in and out as Strings. The nested enums fix the set of inputs, commands,
 * results, advertising modes, chip families and converter modes. Each INPUT_ID carries its value
 * TYPE, a display name, a unit and the FAMILY values it applies to, so filterByFamily can build
 * the input set for one chip family. setInputValue and processCommand return an int, and
 * getLastError returns a String.
 */
package com.dialog.power.estimator;

import com.dialog.product_definition.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Power estimator interface
 *
 */
public interface IPowerEstimator {

    /**
     * The data type of the power estimator input or result
     *
     */
    enum TYPE {
        /**
         * COPY_FROM, ADV_MODE and BUCK_BOOST_MODE are each used by exactly one INPUT_ID constant
         * (copyFrom, nonConnectableAdvMode and buckOrBoost), so their values are not plain
         * numbers, text or flags.
         */
        INT, DOUBLE, STRING, BOOLEAN, COPY_FROM, ADV_MODE, BUCK_BOOST_MODE;
    }

    /**
     * List of available commands
     *
     */
    enum COMMAND_ID {
        PROCESS_POWER, GET_ADV_ACTIVE_TIME, GET_CON_ACTIVE_TIME;
    }

    /**
     * Every result is tagged DOUBLE, so a caller can use getType to decide how to parse the String
     * that getResult returns.
     */
    enum RESULT_ID {
        advertisingChargeActive(TYPE.DOUBLE),
        advertisingChargeSleep(TYPE.DOUBLE),
        connectionChargeActive(TYPE.DOUBLE),
        connectionChargeSleep(TYPE.DOUBLE),
        avgCurrentActive(TYPE.DOUBLE),
        avgCurrentSleep(TYPE.DOUBLE),
        avgCurrentTotal(TYPE.DOUBLE),
        avgAdvertisingActiveCurrent(TYPE.DOUBLE),
        avgAdvertisingSleepCurrent(TYPE.DOUBLE),
        avgConnectionActiveCurrent(TYPE.DOUBLE),
        avgConnectionSleepCurrent(TYPE.DOUBLE),
        lifeTime(TYPE.DOUBLE),
        advActiveTime(TYPE.DOUBLE),
        conActiveTime(TYPE.DOUBLE);

        private final TYPE type;

        public final TYPE getType() {
            return type;
        }

        RESULT_ID(TYPE type) {
            this.type = type;
        }
    }

    /**
     * List of memory types
     *
     */
    public enum MEMORY_TYPE {
        OTP, FLASH;
    }

    /**
     * List of advertising mode
     *
     */
    public enum ADV_MODE {
        /**
         * OFF stores -1 rather than a channel count, so it never equals the count of an active
         * mode.
         */
        OFF(-1),
        ONE(1),
        TWO(2),
        THREE(3);

        /**
         * The OFF text check sits inside the loop, so it fires on the first pass whatever the case
         * of the text. For example, "off" gives OFF, "2" gives TWO, "-1" gives OFF through the
         * channel match, and "4" or "abc" give null. A null argument throws NullPointerException
         * from equalsIgnoreCase.
         */
        public static ADV_MODE convertToAdvMode(String byString) {
            for (ADV_MODE mode: values()) {
                if (byString.equalsIgnoreCase(OFF.toString())) {
                    return OFF;
                }
                // The parse is repeated for each mode. A NumberFormatException is swallowed, so
                // non-numeric text other than OFF falls through to null.
                try {
                    if (Integer.parseInt(byString) == mode.getChannels()) {
                        return mode;
                    }
                }
                catch (NumberFormatException e) {
                    /* ignore parse exception */
                }
            }

            // Null means no mode matched, so callers must check for it.
            return null;
        }

        private int channels;

        private ADV_MODE(int channels) {
            this.channels = channels;
        }

        public final int getChannels() {
            return channels;
        }
    }

    /**
     * FAMILY is only used here to scope INPUT_ID constants through their applicableFamilies lists.
     */
    public enum FAMILY {
        DA1458x, DA1453x, DA14585_586;
    }

    /**
     * Buck or boost dc-dc converter option
     *
     */
    public enum BUCK_BOOST_MODE {
        BUCK, BOOST;
    }

    /**
     * The names and types of possible inputs for PE
     *
     */
    public enum INPUT_ID {
        /**
         * The constants up to BatCapacity use FAMILY.values(), so every family includes them.
         */
        copyFrom(TYPE.COPY_FROM, "Copy from", "", Arrays.asList(FAMILY.values())),
        appCodeSize(TYPE.INT, "Application code size", "Kbytes", Arrays.asList(FAMILY.values())),
        appDataSize(TYPE.INT, "Application data size (to be retained)", "Kbytes", Arrays.asList(FAMILY.values())),
        retainCode(TYPE.BOOLEAN, "Retain code", "", Arrays.asList(FAMILY.values())),
        advPercentage(TYPE.INT, "% of lifetime spent in advertising", "%", Arrays.asList(FAMILY.values())),
        conPercentage(TYPE.INT, "% of lifetime spent in connection", "%", Arrays.asList(FAMILY.values())),
        advInterval(TYPE.DOUBLE, "Advertising interval", "ms", Arrays.asList(FAMILY.values())),
        conInterval(TYPE.DOUBLE, "Connection interval", "ms", Arrays.asList(FAMILY.values())),
        txBytesPerConEvent(TYPE.INT, "Transmitted bytes on connection", "Bytes", Arrays.asList(FAMILY.values())),
        SPIBytesPerConEvent(TYPE.INT, "SPI transaction @2MHz", "Bytes every connection interval", Arrays.asList(FAMILY.values())),
        I2CBytesPerConEvent(TYPE.INT, "I2C transaction @100KHz", "Bytes every connection interval", Arrays.asList(FAMILY.values())),
        SPIExtConsumption(TYPE.INT, "SPI external component current", "mA", Arrays.asList(FAMILY.values())),
        I2CExtConsumption(TYPE.INT, "I2C external component current", "mA", Arrays.asList(FAMILY.values())),
        CPUConExtraTime(TYPE.DOUBLE, "CPU extra processing time", "ms every connection interval", Arrays.asList(FAMILY.values())),
        BatCapacity(TYPE.INT, "Battery capacity (coin cell)", "mAh", Arrays.asList(FAMILY.values())),

        /**
         * These four apply to DA14585_586 and DA1458x but not DA1453x.
         */
        SPIBytesPerAdvEvent(TYPE.INT, "SPI transaction @2MHz", "Bytes every advertising interval", Arrays.asList(FAMILY.DA14585_586, FAMILY.DA1458x)),
        I2CBytesPerAdvEvent(TYPE.INT, "I2C transaction @100KHz", "Bytes every advertising interval", Arrays.asList(FAMILY.DA14585_586, FAMILY.DA1458x)),
        CPUAdvExtraTime(TYPE.DOUBLE, "CPU extra processing time", "ms every advertising interval", Arrays.asList(FAMILY.DA14585_586, FAMILY.DA1458x)),
        nonConnectableAdvMode(TYPE.ADV_MODE, "Non-Connectable advertising mode", "Channels", Arrays.asList(FAMILY.DA14585_586, FAMILY.DA1458x)),
        /**
         * The retention current inputs follow each family's RAM split: two for DA1458x, two for
         * DA14585_586 and three for DA1453x.
         */
        retentionSysRAM_42KB(TYPE.DOUBLE, "Retention current - SysRam (42KB)", "uA", Arrays.asList(FAMILY.DA1458x)),
        retentionRetRAM_8KB(TYPE.DOUBLE, "Retention current - RetRam (8KB)", "uA", Arrays.asList(FAMILY.DA1458x)),

        retentionSysRAM_1_4_32KB(TYPE.DOUBLE, "Retention current - SysRam1/4 (32KB)", "uA", Arrays.asList(FAMILY.DA14585_586)),
        retentionSysRAM_2_3_16KB(TYPE.DOUBLE, "Retention current - SysRam2/3 (16KB)", "uA", Arrays.asList(FAMILY.DA14585_586)),

        retentionSysRAM_3_20KB(TYPE.DOUBLE, "Retention current - SysRam3 (20KB)", "uA", Arrays.asList(FAMILY.DA1453x)),
        retentionSysRAM_2_16KB(TYPE.DOUBLE, "Retention current - SysRam2 (16KB)", "uA", Arrays.asList(FAMILY.DA1453x)),
        retentionSysRAM_1_12KB(TYPE.DOUBLE, "Retention current - SysRam1 (12KB)", "uA", Arrays.asList(FAMILY.DA1453x)),
        /**
         * The constants from here to the end apply only to DA1453x.
         */
        beacon(TYPE.BOOLEAN, "Beacon only", "Non-Connectable Adv", Arrays.asList(FAMILY.DA1453x)),
        dcdcEfficiency(TYPE.INT, "DCDC efficiency", "%", Arrays.asList(FAMILY.DA1453x)),
        buckOrBoost(TYPE.BUCK_BOOST_MODE, "Buck/Boost mode", "", Arrays.asList(FAMILY.DA1453x)),
        txBytesPerAdvEvent(TYPE.INT, "Transmitted bytes on advertising", "Bytes", Arrays.asList(FAMILY.DA1453x)),
        batteryVoltage(TYPE.DOUBLE, "Battery voltage", "mv", Arrays.asList(FAMILY.DA1453x));

        private final TYPE type;
        /**
         * name can be changed through setName. Enum constants are single shared instances, so a
         * rename shows up for every user of that constant for the rest of the run.
         */
        private String name, unit;
        /**
         * getApplicableFamilies returns this same list, which comes from Arrays.asList. It is
         * fixed-size, so adding to or removing from it throws.
         */
        private List<FAMILY> applicableFamilies;

        INPUT_ID(TYPE type, String name, String unit, List<FAMILY> applicableFamilies) {
            this.type = type;
            this.name = name;
            this.unit = unit;
            this.applicableFamilies = applicableFamilies;
        }

        public final List<FAMILY> getApplicableFamilies() {
            return applicableFamilies;
        }

        public final String getUnit() {
            return unit;
        }

        public final String getName() {
            return name;
        }
        /**
         * The rename is not scoped to a caller; it replaces the label shown everywhere that
         * INPUT_ID is used.
         */
        public final void setName(String name) {
            this.name = name;
        }
        public final TYPE getType() {
            return type;
        }

        /**
         * Returns the input ids which are used for the given chip family.
         *
         * @param family
         */
        public static ArrayList<INPUT_ID> filterByFamily(FAMILY family) {
            // A new list is built on each call, in declaration order. DA1453x gets 15 shared plus
            // 8 own inputs (23), DA1458x gets 15 plus 6 (21), and DA14585_586 gets 15 plus 6 (21).
            // A null family matches nothing and gives an empty list.
            ArrayList<INPUT_ID> filtered = new ArrayList<INPUT_ID>();

            for (INPUT_ID input: values()) {
                if (input.getApplicableFamilies().contains(family)) {
                    filtered.add(input);
                }
            }

            return filtered;
        }
    }

    /**
     * Converts to the right input types and sets it in the power estimator.
     *
     * @param id
     * @param value
     */
    int setInputValue(INPUT_ID id, String value);

    /**
     * Converts the value of input to String and returns it.
     *
     * @param id
     */
    String getInputValue(INPUT_ID id);

    /**
     * The parameter ids come from Product rather than from this interface. Like the other getters,
     * the value is returned as a String.
     */
    String getParamValue(Product.PARAM_ID id);

    /**
     * The range is returned as a String per INPUT_ID, in the same text form that setInputValue
     * takes.
     */
    String getAcceptedValueRange(INPUT_ID id);

    /**
     * Calls the associated method of the power estimator.
     *
     * @param command
     */
    int processCommand(COMMAND_ID command);

    String getLastError();

    int getAvailableResultsNum();

    /**
     * The ids are RESULT_ID constants that can then be passed to getResult; the count comes from
     * getAvailableResultsNum.
     */
    RESULT_ID[] getAvailableResultIDs();

    /**
     * Converts the value of result to String and returns it.
     *
     * @param id
     */
    String getResult(RESULT_ID id);

    /**
     * Power estimator initialization.
     *
     */
    void init();

    /**
     * close is the counterpart to init in the estimator's lifecycle.
     */
    void close();
}
