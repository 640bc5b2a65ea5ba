/*
 * Runs the launcher in the same JVM with System.out redirected, so a caller gets everything it
 * printed as one string; it also writes scratch properties files for -input and -params and reads
 * numbers back from one printed line.
 */
package com.dialog.power.estimator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

/** Runs the program as its start does and returns what it printed. */
final class Cli {

    /**
     * System.out is put back in finally, so output after a main that throws is not swallowed into
     * the buffer.
     */
    static String run(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            PowerEstimatorLauncher.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    /**
     * Each argument becomes one line of the file, and no arguments give an empty file; the file is
     * removed when the JVM exits.
     */
    static String file(String... lines) throws IOException {
        File f = File.createTempFile("estimator", ".properties");
        f.deleteOnExit();
        Files.write(f.toPath(), Arrays.asList(lines));
        return f.getPath();
    }

    /** The figures of a table row, or of a "name:value" line, as numbers. */
    static double[] figures(String out, String label) {
        for (String line : out.split("\n")) {
            if (line.startsWith(label)) {
                String[] cells = line.substring(label.length()).replace(":", " ").trim().split("\\s+");
                // Only the first line that starts with label is read, and its last cell is not
                // parsed: "label: 2.5 3.0 x" gives {2.5, 3.0}.
                double[] values = new double[cells.length - 1];
                for (int i = 0; i < values.length; i++) {
                    values[i] = Double.parseDouble(cells[i]);
                }
                return values;
            }
        }
        throw new AssertionError("no line " + label + " in:\n" + out);
    }
}
