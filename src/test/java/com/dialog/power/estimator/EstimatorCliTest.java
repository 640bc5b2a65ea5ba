/*
 * Drives the command-line program end to end through Cli.run and checks the printed tables,
 * warnings and errors. Each test either compares two runs that differ in one input or checks one
 * run's figures, which Cli.figures reads from a labelled line, against numbers worked out from the
 * product defaults.
 */
package com.dialog.power.estimator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 1, 2, 3, 5 and 6 as a user runs them: no -params here, since EstimatorCli keeps options. */
public class EstimatorCliTest {

    @Test
    public void da1458xEstimatePrintsTheTableOfTheInputs() throws Exception {
        String fast = Cli.run("-family", "DA1458x", "-input", Cli.file("advInterval=20", "BatCapacity=240"));
        // The family name is also accepted in lower case; the two runs differ only in advInterval.
        String slow = Cli.run("-family", "da1458x", "-input", Cli.file("advInterval=152.5", "BatCapacity=240"));

        // advertising charge per minute scales with the number of events in a minute
        double ratio = Cli.figures(fast, "Advertising Charge per minute")[0]
                / Cli.figures(slow, "Advertising Charge per minute")[0];
        // 152.5 / 20 = 7.625 times as many advertising events a minute, so the fast charge must be
        // that multiple of the slow one.
        assertEquals(152.5 / 20, ratio, 0.001);
        // The connection row does not depend on advInterval, so every figure on it must match
        // exactly.
        assertArrayEquals(Cli.figures(fast, "Connection Charge per minute"),
                Cli.figures(slow, "Connection Charge per minute"), 0);
        // a 240 mAh battery lasts 240 mAh / total current
        double total = Cli.figures(slow, "Total Average Current")[0];
        // Expected lifetime is 240 * 1000 / 24 / total, so a total of 10 gives 1000.
        assertEquals(240 * 1000 / 24.0 / total, Cli.figures(slow, "Battery Estimated lifetime")[0], 0.01);
        assertTrue(total > Cli.figures(slow, "Average Current")[0]);
    }

    @Test
    public void da14585EstimateCountsTheRetainedRamBlocks() throws Exception {
        String out = Cli.run("-family", "DA14585_586", "-input",
                Cli.file("retentionSysRAM_1_4_32KB=2.0", "retentionSysRAM_2_3_16KB=1.0"));

        // always-on 0.9 uA; advertising retains 20 KB code + 40 KB stack in two 32 KB blocks,
        // a connection also 5 KB data, so one 16 KB block more
        assertEquals(0.9 + 2 * 2.0, Cli.figures(out, "Advertising Average Current")[1], 0.001);
        // Index 1 is the row's second figure; the extra 16 KB block at 1.0 is added to the same
        // always-on and 32 KB terms.
        assertEquals(0.9 + 2 * 2.0 + 1.0, Cli.figures(out, "Connection Average Current")[1], 0.001);
    }

    @Test
    public void da1453xBoostUsesTheBoostFigures() throws Exception {
        String buck = Cli.run("-family", "DA1453x", "-input",
                Cli.file("buckOrBoost=BUCK", "retentionSysRAM_3_20KB=1.0", "retentionSysRAM_1_12KB=2.0"));
        // The mode value is matched without regard to case, so "BUCK" and "boost" both select a
        // mode.
        String boost = Cli.run("-family", "DA1453x", "-input",
                Cli.file("buckOrBoost=boost", "retentionSysRAM_3_20KB=1.0", "retentionSysRAM_1_12KB=2.0"));

        // 30 KB of code and stack keep the 12 KB and 20 KB blocks on, beside the always-on current
        assertEquals(0.5 + 3.0, Cli.figures(buck, "Advertising Average Current")[1], 0.001);
        // Boost replaces the buck always-on 0.5 with 0.9, while the retained blocks still add 1.0
        // for 20 KB plus 2.0 for 12 KB.
        assertEquals(0.9 + 3.0, Cli.figures(boost, "Advertising Average Current")[1], 0.001);
        // With a delta of 1, the buck and boost charges must differ by more than 1 on both rows.
        assertNotEquals(Cli.figures(buck, "Advertising Charge per minute")[0],
                Cli.figures(boost, "Advertising Charge per minute")[0], 1);
        assertNotEquals(Cli.figures(buck, "Connection Charge per minute")[0],
                Cli.figures(boost, "Connection Charge per minute")[0], 1);
    }

    @Test
    public void rejectedValuesKeepTheirDefaults() throws Exception {
        // Each value is rejected: 33 is not an allowed interval, abc and yes do not parse, 150 is
        // out of range, the interval is empty, and ROM and 4 are not offered choices.
        String out = Cli.run("-family", "DA1458x", "-input", Cli.file("advInterval=33", "appCodeSize=abc",
                "advPercentage=150", "conInterval=", "retainCode=yes", "copyFrom=ROM", "nonConnectableAdvMode=4"));
        // An unknown key changes nothing, so this run prints the table of the plain defaults.
        String defaults = Cli.run("-family", "DA1458x", "-input", Cli.file("unknownKey=1"));

        assertTrue(out.contains("advInterval (Advertising interval) value should be one of the following (in ms): "
                + "20.00, 152.50, 211.25, 318.75, 417.50, 546.25, 760.00, 852.50, 1022.50, 1285.00. Default value will be used: 20\n"));
        assertTrue(out.contains("Ivalid integer value abc for input with id appCodeSize (Application code size). Default value will be used: 20\n"));
        assertTrue(out.contains("advPercentage (% of lifetime spent in advertising) value should be in the range 0 - 100. Default value will be used: 20\n"));
        assertTrue(out.contains("Empty value for input with id conInterval (Connection interval). Default value will be used: 100\n"));
        assertTrue(out.contains("Ivalid boolean value yes for input with id retainCode (Retain code). Default value will be used: true\n"));
        assertTrue(out.contains("Ivalid value ROM for input with id copyFrom (Copy from). Supported values are: OTP, FLASH. Default value will be used: OTP\n"));
        assertTrue(out.contains("Ivalid value 4 for input with id nonConnectableAdvMode (Non-Connectable advertising mode). Supported values are: OFF, 1, 2, 3.. Default value will be used: OFF\n"));
        // Everything from the first three spaces onward must equal the defaults run, so the
        // warnings come before the table and each rejected input fell back to its default.
        assertEquals(defaults, out.substring(out.indexOf("   ")));
    }

    @Test
    public void impossibleSettingsPrintTheErrorInsteadOfTheTable() throws Exception {
        // 30 KB of code, 5 KB of data and the 8 KB stack make 43 KB, over the 42 KB limit.
        String ram = Cli.run("-family", "DA1458x", "-input", Cli.file("appCodeSize=30", "appDataSize=5"));
        String con = Cli.run("-family", "DA14585_586", "-input", Cli.file("conInterval=2"));
        // 30 ms of extra CPU time pushes the advertising active time into the thirties, so the
        // figure in the message starts with 3.
        String adv = Cli.run("-family", "DA14585_586", "-input", Cli.file("CPUAdvExtraTime=30"));
        // With the default 20 KB of code and the 10 KB stack, 19 KB of data makes 49 KB, over 48
        // KB.
        String bleRam = Cli.run("-family", "DA1453x", "-input", Cli.file("appDataSize=19"));

        assertEquals("Ram size exceeded. The sum of application code size, application data size and stack size "
                + "cannot be grater than 42 Kbytes.\n", ram);
        assertTrue(con.startsWith("Connection Interval cannot be less than the connection active time ("));
        assertTrue(adv.startsWith("Advertising Interval cannot be less than the advertising active time (3"));
        assertTrue(bleRam.startsWith("Ram size exceeded") && bleRam.contains("48 Kbytes"));
        // An error replaces the table, so no current rows are printed.
        assertFalse(con.contains("Average Current") || adv.contains("Average Current"));
    }
}
