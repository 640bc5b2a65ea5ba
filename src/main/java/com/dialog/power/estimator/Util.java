package com.dialog.power.estimator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class Util {
    
    /**
     * Returns null, after printing a message, when the file is missing or cannot be read. Callers
     * must check for null.
     */
    public static Properties loadProperties(String filename){
	Properties properties = new Properties();
	try (FileInputStream input = new FileInputStream(filename)) {
	    properties.load(input);
	} catch (FileNotFoundException e) {
		System.out.println("File " + filename + " cannot be found.");
		return null;
	} catch (IOException e) {
		System.out.println("I/O Exception while reading file " + 
			filename + ".");
		return null;
	} 
	
	return properties;
    }
    
    public enum OPERATION_MODE {
	NONE,
	BUCK,
	BOOST
    };
    
    /**
     * Joins the values as "a, b, c", each with two decimals in the default locale. For example,
     * [20.0, 152.5] gives "20.00, 152.50". Every element must be a Number, such as a
     * Double or an Integer.
     */
    public static String formatList(ArrayList<Object> l) {
	String result = "";
	
	for (int i = 0; i < l.size(); i++) {
	    double d = ((Number) l.get(i)).doubleValue();
	    
	    if (i < l.size() - 1)
		result += String.format("%.2f, ", d);
	    else
		result += String.format("%.2f", d);
	}
	
	return result;
    }
}
