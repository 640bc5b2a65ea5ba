package com.dialog.power.estimator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 7. EstimatorCli keeps its options in static fields and this class has a JVM of its own, so
 * the calls below run in order from no options at all.
 */
public class ArgumentErrorsTest {

    private static final String USAGE =
            "Usage: -family <DA1458x | DA1453x | DA14585_586> -input <input_args_file> [-params <params_defaults_file>]\n";

    @Test
    public void argumentErrorsPrintTheirMessages() {
        // With no -input given yet, the message is followed by the usage line.
        assertEquals("No family has been specified with \"-family\" option.\n" + USAGE,
                Cli.run("-input", "missing.properties"));
        assertEquals("No family has been specified with \"-family\" option.\n", Cli.run("-family"));
        assertEquals("No valid family has been specified with \"-family\" option. "
                + "Available options are DA1458x, DA1453x, DA14585_586.\n", Cli.run("-family", "DA14580"));
        assertEquals("No file has been specified with \"-params\" option.\n", Cli.run("-family", "DA1458x", "-params"));
        // The -input of the first call is still held, so that file is looked for. The message is
        // printed twice.
        assertEquals("File missing.properties cannot be found.\nFile missing.properties cannot be found.\n",
                Cli.run("-family", "DA1458x"));
        // -input without a value, while the family from the calls above is still set.
        assertEquals("No file has been specified with \"-input\" option.\n", Cli.run("-input"));
    }
}
