/*
 * Holds a chip product's parameters in seven maps keyed by PARAM_ID: one for general values, plus
 * advertising and connection maps for consumption (normal and boost) and for durations. Each
 * constructor creates the maps and lets the subclass fill defaults through initDefaults. Given a
 * file name, it then overlays values from a properties file, routing each key to a map by its
 * prefix and converting the text to the type its PARAM_ID declares. Callers read the maps
 * directly, pick one by operation mode through getAdvMap or getConMap, or use getValue.
 */
package com.dialog.product_definition;

import com.dialog.power.estimator.IPowerEstimator;
import com.dialog.power.estimator.Util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

public abstract class Product{

    /**
     * Each parameter carries the type that loadParams converts its text to. DOUBLE is stored as
     * Double, INT as Integer and STRING as the trimmed text, so readers must cast to match, as the
     * estimators' (double) casts on stackSize and alwaysOnCurrent do.
     */
    public enum PARAM_ID {
        prodName(IPowerEstimator.TYPE.STRING),
        loadDurationRatioOTP(IPowerEstimator.TYPE.DOUBLE),
        loadDurationRatioFlash(IPowerEstimator.TYPE.DOUBLE),
        XtalSettlingDuration(IPowerEstimator.TYPE.DOUBLE),
        stackSize(IPowerEstimator.TYPE.DOUBLE),
        maxCodeSize(IPowerEstimator.TYPE.DOUBLE),
        dcdcCharge(IPowerEstimator.TYPE.DOUBLE),
        FlashMirror(IPowerEstimator.TYPE.DOUBLE),
        OTPMirror(IPowerEstimator.TYPE.DOUBLE),
        XTAL16Settling(IPowerEstimator.TYPE.DOUBLE),
        BLECoreTask(IPowerEstimator.TYPE.DOUBLE),
        Tx(IPowerEstimator.TYPE.DOUBLE),
        Rx(IPowerEstimator.TYPE.DOUBLE),
        IFS(IPowerEstimator.TYPE.DOUBLE),
        SleepPrep(IPowerEstimator.TYPE.DOUBLE),
        sensorData(IPowerEstimator.TYPE.DOUBLE),
        CPUProc(IPowerEstimator.TYPE.DOUBLE),
        alwaysOnCurrent(IPowerEstimator.TYPE.DOUBLE),
        alwaysOnCurrentBuck(IPowerEstimator.TYPE.DOUBLE),
        alwaysOnCurrentBoost(IPowerEstimator.TYPE.DOUBLE),
        IVDDR(IPowerEstimator.TYPE.DOUBLE),
        IVDD2R(IPowerEstimator.TYPE.DOUBLE),
        VDD(IPowerEstimator.TYPE.DOUBLE),
        ldoDropVoltage(IPowerEstimator.TYPE.DOUBLE),
        scaMaster(IPowerEstimator.TYPE.INT),
        scaSlave(IPowerEstimator.TYPE.INT),
        batteryVoltageBuck(IPowerEstimator.TYPE.DOUBLE),
        batteryVoltageBoost(IPowerEstimator.TYPE.DOUBLE),;

        private final IPowerEstimator.TYPE type;

        public final IPowerEstimator.TYPE getType() {
            return type;
        }

        PARAM_ID(IPowerEstimator.TYPE t) {
            type = t;
        }
    }

    public abstract void initDefaults();

    /**
     * The maps are public and mutable and are filled by initDefaults and loadParams; a lookup
     * returns null when neither of them set the key.
     */
    public HashMap<Product.PARAM_ID, Object> generalParams;
    public HashMap<Product.PARAM_ID, Object> advParams;
    public HashMap<Product.PARAM_ID, Object> advBoostParams;
    public HashMap<Product.PARAM_ID, Object> advDurationParams;
    public HashMap<Product.PARAM_ID, Object> conParams;
    public HashMap<Product.PARAM_ID, Object> conBoostParams;
    public HashMap<Product.PARAM_ID, Object> conDurationParams;

    public Product(String conFileName, Util.OPERATION_MODE omode){

        generalParams = new HashMap<Product.PARAM_ID, Object>();
        advParams = new HashMap<Product.PARAM_ID, Object>();
        advBoostParams = new HashMap<PARAM_ID, Object>();
        advDurationParams = new HashMap<PARAM_ID, Object>();
        conParams = new HashMap<Product.PARAM_ID, Object>();
        conBoostParams = new HashMap<PARAM_ID, Object>();
        conDurationParams = new HashMap<PARAM_ID, Object>();

        // Defaults are set before the file is read, so a file value replaces the default for the
        // same map and PARAM_ID. Because this runs inside the constructor, a subclass override
        // executes before the subclass's own field initializers.
        initDefaults();
        if(conFileName != null) {
            loadParams(conFileName, omode);
        }
    }

    /**
     * Behaves like the two-argument constructor with OPERATION_MODE.NONE, so consumption keys land
     * in advParams and conParams rather than the boost maps.
     */
    public Product(String conFileName){

        generalParams = new HashMap<Product.PARAM_ID, Object>();
        advParams = new HashMap<Product.PARAM_ID, Object>();
        advBoostParams = new HashMap<PARAM_ID, Object>();
        advDurationParams = new HashMap<PARAM_ID, Object>();
        conParams = new HashMap<Product.PARAM_ID, Object>();
        conBoostParams = new HashMap<PARAM_ID, Object>();
        conDurationParams = new HashMap<PARAM_ID, Object>();

        initDefaults();
        if (conFileName != null) {
            loadParams(conFileName, Util.OPERATION_MODE.NONE);
        }
    }

    /**
     * Returns quietly, keeping the defaults, when Util.loadProperties yields null. Keys whose name
     * matches no PARAM_ID, and values that fail to parse, are skipped without any error.
     */
    private void loadParams(String conFileName, Util.OPERATION_MODE omode) {
        Properties properties = Util.loadProperties(conFileName);

        if (properties == null) {
            return;
        }

        // Properties iteration order is unspecified. If two keys resolve to the same map and
        // PARAM_ID, such as advConsumption_Tx and advconsumption_tx, which value is kept is not
        // fixed.
        String key[] = new String[properties.size()];
        key = properties.keySet().toArray(key);

        String group;
        String name;

        for (String chIdx : key) {
            HashMap<Product.PARAM_ID, Object> hmap;

            // keys are either "<group>_<param>" or a bare parameter name
            if (chIdx.contains("_")) {
                // Only the first two pieces are used: advConsumption_Tx gives group advConsumption
                // and name Tx, and in a_b_c the c is dropped.
                String[] returnedString = chIdx.split("_");
                group = returnedString[0];
                name = returnedString[1];
            } else {
                group = "";
                name = chIdx;
            }

            // A key with no underscore or an unknown prefix goes to generalParams; the name part
            // is matched ignoring case.
            hmap = selectMap(group, omode);
            Product.PARAM_ID pname = findParamId(name);

            Object svalue = properties.get(chIdx);
            if (svalue != null && pname != null) {
                String s = ((String) svalue).trim();
                if (pname.getType().equals(IPowerEstimator.TYPE.DOUBLE)) {
                    double cvalue;
                    try {
                        // A US-locale NumberFormat treats ',' as grouping and '.' as the decimal
                        // point, and it reads the longest numeric prefix. So 1,234.5 gives 1234.5
                        // and 1.5mA gives 1.5.
                        cvalue = NumberFormat.
                                getNumberInstance(Locale.US).parse(s).doubleValue();
                    } catch (NumberFormatException | ParseException nf) {
                        // If the locale parse fails, Integer.parseInt is tried and its result
                        // widened to double; if that also fails the key is skipped.
                        try {
                            cvalue = Integer.parseInt(s);
                        } catch (NumberFormatException nf1) {
                            continue;// ignore values that cannot be parsed
                        }
                    }
                    if(hmap != null && pname != null)
                        hmap.put(pname, cvalue);
                    else
                        System.out.println("Unrecongized param with name: " + chIdx + ".");
                } else if (pname.getType().equals(IPowerEstimator.TYPE.INT)) {
                    // INT values must be plain integers. Text such as 3.0 or 1,000 fails
                    // Integer.parseInt, so the key is skipped and any default stays in place.
                    int cvalue = 0;
                    try {
                        cvalue = Integer.parseInt(s);
                    } catch (NumberFormatException nf) {
                        continue;// ignore values that cannot be parsed
                    }
                    if(hmap != null && pname != null)
                        hmap.put(pname, cvalue);
                    else
                        System.out.println("Unrecongized param with name: " + chIdx + ".");
                } else
                    hmap.put(pname, s);
            }
        }
    }

    /**
     * Case-insensitive linear search over the enum names, so xtal16settling matches
     * XTAL16Settling. It returns null when nothing matches, which makes loadParams skip the key.
     */
    private static Product.PARAM_ID findParamId(String vid) {
        for (Product.PARAM_ID id : Product.PARAM_ID.values()) {
            if (id.toString().equalsIgnoreCase(vid)) {
                return id;
            }
        }
        return null;
    }

    /**
     * Group names are matched ignoring case. Only the consumption groups depend on the operation
     * mode; each duration group has a single map.
     */
    private HashMap<Product.PARAM_ID, Object> selectMap(String pvalue, Util.OPERATION_MODE omode) {
        if (pvalue.equalsIgnoreCase("advConsumption")) {
            return getAdvMap(omode);
        } else if (pvalue.equalsIgnoreCase("conConsumption")) {
            return getConMap(omode);
        } else if (pvalue.equalsIgnoreCase("advDuration")) {
            return advDurationParams;
        } else if (pvalue.equalsIgnoreCase("conDuration")) {
            return conDurationParams;
        } else
            return generalParams;
    }

    /**
     * Only BOOST selects the boost map; NONE and any other mode get advParams. omode must not be
     * null, because equals is called on it.
     */
    public final HashMap<Product.PARAM_ID, Object> getAdvMap(Util.OPERATION_MODE omode) {
        return (omode.equals(Util.OPERATION_MODE.BOOST)) ? advBoostParams : advParams;
    }

    /**
     * Applies the same mode rule as getAdvMap to the connection maps.
     */
    public final HashMap<Product.PARAM_ID, Object> getConMap(Util.OPERATION_MODE omode) {
        return (omode.equals(Util.OPERATION_MODE.BOOST)) ? conBoostParams : conParams;
    }

    /**
     * Plain map lookup that returns null when the parameter is absent; the caller casts the result
     * to the type its PARAM_ID declares.
     */
    public static Object getValue(HashMap<Product.PARAM_ID, Object> hmap, Product.PARAM_ID id) {
        return hmap.get(id);
    }
}
