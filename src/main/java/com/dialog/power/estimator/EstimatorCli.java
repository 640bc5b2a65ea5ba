/*
 * Turns command-line options into a power estimate printed as a table. runFromArgs stores the
 * options in static fields, reads the buck or boost mode from the input properties file, and
 * builds the estimator through PowerEstimatorLauncher with that family, params file and mode. It
 * then passes each input found in the file to the estimator as a trimmed string, runs the
 * PROCESS_POWER command, and prints the charge and current results, the total average current and
 * the lifetime. The input file is read twice: once for the mode before the estimator exists, and
 * again for the inputs.
 */
package com.dialog.power.estimator;

import com.dialog.power.estimator.IPowerEstimator.COMMAND_ID;
import com.dialog.power.estimator.IPowerEstimator.FAMILY;
import com.dialog.power.estimator.IPowerEstimator.INPUT_ID;
import com.dialog.power.estimator.IPowerEstimator.RESULT_ID;
import com.dialog.power.estimator.Util.OPERATION_MODE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public final class EstimatorCli {

    /**
     * These static fields are set by runFromArgs and never cleared, so a later call in the same
     * JVM keeps earlier values for options it does not pass.
     */
    private static String inputFile;
    private static String paramsFile;
    private static FAMILY family;
    private static IPowerEstimator estimator;

    public static void runFromArgs(String[] args) {
        int i, j;
        // Unknown arguments are ignored, and a repeated option overwrites its earlier value. The
        // value after an option is not skipped, so it is also checked as an argument.
        for (i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg != null) {
                if (arg.toLowerCase().equals("-input")) {
                    // An option given as the last argument has no value, so the run stops here
                    // without building an estimator.
                    if (args.length <= (i + 1)) {
                        System.out.println("No file has been specified with \"-input\" option.");
                        return;
                    }
                    String value = args[i + 1];
                    inputFile = value;
                } else if (arg.toLowerCase().equals("-params")) {
                    if (args.length <= (i + 1)) {
                        System.out.println("No file has been specified with \"-params\" option.");
                        return;
                    }
                    String value = args[i + 1];
                    paramsFile = value;
                } else if (arg.toLowerCase().equals("-family")) {
                    if (args.length <= (i + 1)) {
                        System.out.println("No family has been specified with \"-family\" option.");
                        return;
                    }
                    String value = args[i + 1];
                    // The family is matched against each enum constant's toString, ignoring case;
                    // the first match wins.
                    FAMILY valueFamily = null;{
                        for (j = 0; j < FAMILY.values().length; j++) {
                            FAMILY f = FAMILY.values()[j];
                            if (f.toString().equalsIgnoreCase(value)) {
                                valueFamily = f;
                                break;
                            }
                        }
                    }
                    if (valueFamily == null) {
                        System.out.println("No valid family has been specified with \"-family\" option. Available options are " + familyList(", ") + ".");
                        return;
                    }
                    family = valueFamily;
                }
            }
        }
        // The -params option is optional, so paramsFile may still be null when it is passed to the
        // launcher.
        if (inputFile == null) {
            System.out.println("No file has been specified with \"-input\" option.");
            printUsage();
            return;
        }
        if (family == null) {
            System.out.println("No family has been specified with \"-family\" option.");
            printUsage();
            return;
        }
        // The mode must be known before the estimator is built, because the launcher's init takes
        // it. It stays NONE if the file cannot be loaded, has no buckOrBoost key, or holds a value
        // that is neither BUCK nor BOOST, compared after trimming and ignoring case.
        OPERATION_MODE mode = OPERATION_MODE.NONE;{
            final Properties p = Util.loadProperties(inputFile);{
                if (p != null) {
                    final Object value = p.get(INPUT_ID.buckOrBoost.toString());
                    if (value != null) {
                        String modeString = ((String)value).trim();
                        if (modeString.equalsIgnoreCase(OPERATION_MODE.BUCK.toString())) {
                            mode = OPERATION_MODE.BUCK;
                        }
                        if (modeString.equalsIgnoreCase(OPERATION_MODE.BOOST.toString())) {
                            mode = OPERATION_MODE.BOOST;
                        }
                    }
                }
            }
        }
        final PowerEstimatorLauncher estimatorLauncher = new PowerEstimatorLauncher();
        estimator = estimatorLauncher.init(family, paramsFile, mode);
        boolean isOk = true;
        // If the file cannot be loaded here, isOk becomes false and the method ends without
        // printing anything, although the estimator has already been built.
        final Properties p = Util.loadProperties(inputFile);
        if (p != null) {
            // Each INPUT_ID name is looked up as a property key. Missing keys leave the
            // estimator's defaults in place. A rejected value prints the last error and the value
            // the estimator still holds.
            for (INPUT_ID id:INPUT_ID.values()) {
                final Object value = p.get(id.toString());
                if (value != null) {
                    String valueString = ((String)value).trim();
                    if (estimator.setInputValue(id, valueString) != 0) {
                        System.out.println(estimator.getLastError() + ". Default value will be used: " + estimator.getInputValue(id));
                    }
                }
            }
        } else {
            isOk = false;
        }
        if (isOk) {
            // A non-zero return from the command means failure, and the only output is the
            // estimator's last error text.
            if (estimator.processCommand(COMMAND_ID.PROCESS_POWER) != 0) {
                String error = estimator.getLastError();
                System.out.println(error);
            } else {
                int avResults = estimator.getAvailableResultsNum();
                // Only print when all twelve power results are available
                if (avResults == 12) {
                    String advActCharge = estimator.getResult(RESULT_ID.advertisingChargeActive);
                    String advSlpCharge = estimator.getResult(RESULT_ID.advertisingChargeSleep);
                    String conActCharge = estimator.getResult(RESULT_ID.connectionChargeActive);
                    String conSlpCharge = estimator.getResult(RESULT_ID.connectionChargeSleep);
                    String advActCurrent =  estimator.getResult(RESULT_ID.avgAdvertisingActiveCurrent);
                    String advSlpCurrent =  estimator.getResult(RESULT_ID.avgAdvertisingSleepCurrent);
                    String conActCurrent = estimator.getResult(RESULT_ID.avgConnectionActiveCurrent);
                    String conSlpCurrent = estimator.getResult(RESULT_ID.avgConnectionSleepCurrent);
                    String avgActCurrent = estimator.getResult(RESULT_ID.avgCurrentActive);
                    String avgSlpCurrent = estimator.getResult(RESULT_ID.avgCurrentSleep);
                    String avgCurrent = estimator.getResult(RESULT_ID.avgCurrentTotal);
                    String lifetime = estimator.getResult(RESULT_ID.lifeTime);
                    
                    // The header row fixes numColumns at four, so every row here has four cells:
                    // label, active value, sleep value and unit.
                    List<List<String>> rows = new ArrayList<List<String>>();
                    rows.add(Arrays.asList(new String[]{"       ", "Active", "Sleep", "Unit"}));
                    rows.add(Arrays.asList(new String[]{"Advertising Charge per minute", advActCharge, advSlpCharge, "uC"}));
                    rows.add(Arrays.asList(new String[]{"Connection Charge per minute", conActCharge, conSlpCharge, "uC"}));
                    rows.add(Arrays.asList(new String[]{"Advertising Average Current", advActCurrent, advSlpCurrent, "uA"}));
                    rows.add(Arrays.asList(new String[]{"Connection Average Current", conActCurrent, conSlpCurrent, "uA"}));
                    rows.add(Arrays.asList(new String[]{"Average Current", avgActCurrent, avgSlpCurrent, "uA"}));					
    
                    // Determine the max length of each column
                    int numColumns = rows.get(0).size();
                    final int[] columnLengths = new int[numColumns];
                    // Each column's width is the length of its longest cell. For example, the
                    // label column is 29 wide because of "Advertising Charge per minute".
                    for (List<String> row : rows) {
                        for (int c = 0; c < row.size(); c++) {
                            columnLengths[c] = Math.max(columnLengths[c], row.get(c).length());
                        }
                    }
                    StringBuilder formatBuilder = new StringBuilder();
                    for (int length : columnLengths) {
                        // Each column becomes a left-justified "%-Ns" field two characters wider
                        // than its longest cell, so the 29-wide label column gets "%-31s" and
                        // every column is followed by at least two spaces.
                        formatBuilder.append("%-").append(length + 2).append("s");
                    }
                    String format = formatBuilder.toString();
                    StringBuilder str = new StringBuilder();
                    for (List<String> row : rows) {
                        // The String array, cast to Object[], is passed as format's argument
                        // array, so each cell fills its own %s field.
                        Object[] tmp = (Object[])row.toArray(new String[row.size()]);
                        str.append(String.format(format, tmp)).append("\n");	
                    }
                    str.append("\n");
                    // The total average and the lifetime are printed below the table, outside its
                    // columns.
                    str.append("Total Average Current:" + avgCurrent + " uA\n");
                    str.append("Battery Estimated lifetime:" + lifetime + " days\n");
                    System.out.println(str);
                }
            }
        }
    }
    
    private static void printUsage() {
        System.out.println("Usage: -family <" + familyList(" | ") + "> -input <input_args_file> [-params <params_defaults_file>]");
    }
    
    private static String familyList(String delimiter) {
        String familyString = "";
        for (int i = 0; i < FAMILY.values().length; i++) {
            FAMILY f = FAMILY.values()[i];
            // The delimiter goes only between names, so constants A, B and C joined with ", " give
            // "A, B, C".
            familyString += (f.toString() + (i < FAMILY.values().length - 1 ? delimiter : ""));
        }
        return familyString;
    }
}
