package com.dialog.power.estimator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dialog.power.estimator.Util.OPERATION_MODE;
import com.dialog.product_definition.Product;
import com.dialog.product_definition.Product.PARAM_ID;
import com.dialog.product_definition.da14580.DA14580Product;
import com.dialog.product_definition.variant.ProductDefaults;

import org.junit.Test;

/** Job 4: a -params file read by Product.loadParams overrides the product's defaults. */
public class ProductParamsTest {

    @Test
    public void paramsFileChangesThePrintedFigures() throws Exception {
        String input = Cli.file("advInterval=152.5");
        String defaults = Cli.run("-family", "DA1458x", "-input", input);
        // The changed Tx current applies to advertising only.
        String tx = Cli.run("-family", "DA1458x", "-input", input, "-params", Cli.file("advConsumption_Tx=5.9"));
        // A 20 KB stack with the default code and data sizes exceeds the 42 KB limit.
        String stack = Cli.run("-family", "DA1458x", "-input", input, "-params", Cli.file("stackSize=20"));

        // three Tx packets of 0.4 ms each, at 1 mA more, 60000 / 152.5 times a minute
        assertEquals(3 * 0.4 * 1.0 * 60000 / 152.5, Cli.figures(tx, "Advertising Charge per minute")[0]
                - Cli.figures(defaults, "Advertising Charge per minute")[0], 0.02);
        assertTrue(stack.startsWith("Ram size exceeded"));
    }

    @Test
    public void boostDcdcChargeScalesAlikeForAdvertisingAndConnection() throws Exception {
        String input = Cli.file("buckOrBoost=BOOST", "batteryVoltage=1.5", "advInterval=1022.5", "conInterval=1022.5");
        // Both dcdcCharge durations go from the default 0.2 ms to 1.2 ms, 1 ms more.
        String longer = Cli.run("-family", "DA1453x", "-input", input, "-params",
                Cli.file("advDuration_dcdcCharge=1.2", "conDuration_dcdcCharge=1.2"));
        // the options are kept in static fields: end on an empty -params file, which the other test takes as none
        String defaults = Cli.run("-family", "DA1453x", "-input", input, "-params", Cli.file());

        for (String label : new String[] {"Advertising Charge per minute", "Connection Charge per minute"}) {
            // 1 ms more of the buck dcdcCharge current, scaled by 3.0 V / (1.5 V * 0.8), 60000 / 1022.5 times
            assertEquals(1.2 * 3.0 / (1.5 * 0.8) * 60000 / 1022.5,
                    Cli.figures(longer, label)[0] - Cli.figures(defaults, label)[0], 0.02);
        }
    }

    @Test
    public void keysGoToTheMapOfTheirGroup() throws Exception {
        // The keys test a name in capitals, group prefixes, a value that does not parse, a
        // fraction for an integer, an unknown name and an unknown group.
        String params = Cli.file("STACKSIZE=12", "scaMaster=100", "advDuration_Tx=0.5", "conDuration_IFS=0.2",
                "advConsumption_Tx=7", "conConsumption_Rx=6.5", "VDD=abc", "scaSlave=1.5", "noSuchParam=3",
                "other_SleepPrep=0.3");
        // A product with no mode, so consumption keys go to the plain maps.
        Product none = new DA14580Product(params);
        Product boost = new ProductDefaults(params, OPERATION_MODE.BOOST);

        // Parameter names are matched whatever their case.
        assertEquals(12.0, none.generalParams.get(PARAM_ID.stackSize));
        // scaMaster keeps its Integer type, so it compares equal to 100.
        assertEquals(100, boost.generalParams.get(PARAM_ID.scaMaster));
        assertEquals(0.5, none.advDurationParams.get(PARAM_ID.Tx));
        assertEquals(0.2, none.conDurationParams.get(PARAM_ID.IFS));
        assertEquals(7.0, none.advParams.get(PARAM_ID.Tx));
        assertEquals(6.5, none.conParams.get(PARAM_ID.Rx));
        // consumption goes into the boost maps in BOOST mode only
        assertEquals(7.0, boost.advBoostParams.get(PARAM_ID.Tx));
        assertEquals(6.5, boost.conBoostParams.get(PARAM_ID.Rx));
        // In BOOST mode the plain advertising map gets no Tx value.
        assertFalse(boost.advParams.containsKey(PARAM_ID.Tx));
        // values that do not parse keep the default; an unknown group is a general parameter
        assertEquals(1.2, boost.generalParams.get(PARAM_ID.VDD));
        // 1.5 is not an integer, so scaSlave keeps 20.
        assertEquals(20, boost.generalParams.get(PARAM_ID.scaSlave));
        assertEquals(0.3, none.generalParams.get(PARAM_ID.SleepPrep));
    }
}
