package com.dialog.power.estimator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7 with no -input ever given: a JVM of its own, since EstimatorCli keeps its options. */
public class MissingInputOptionTest {

    @Test
    public void aMissingInputPrintsTheUsage() {
        // With no -input held from an earlier call, the usage line follows the message, unlike the
        // last call in ArgumentErrorsTest.
        assertEquals("No file has been specified with \"-input\" option.\n"
                + "Usage: -family <DA1458x | DA1453x | DA14585_586> -input <input_args_file> [-params <params_defaults_file>]\n",
                Cli.run("-family", "DA1453x"));
    }
}
