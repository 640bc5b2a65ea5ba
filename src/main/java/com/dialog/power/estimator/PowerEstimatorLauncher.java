package com.dialog.power.estimator;

import com.dialog.power.estimator.da14580.Retention42kbPowerEstimator;
import com.dialog.power.estimator.da1453x.BlePowerEstimator;
import com.dialog.power.estimator.da14585.Retention32kbPowerEstimator;
import com.dialog.product_definition.da14580.DA14580Product;
import com.dialog.product_definition.variant.ProductDefaults;
import com.dialog.product_definition.da14585.DA14585Product;

import java.util.Locale;

public class PowerEstimatorLauncher {
    
    private BaseChargeEstimator estimator;
    
    public PowerEstimatorLauncher() {
	// Use US Locale internally
	Locale.setDefault(Locale.US);
    }

    /**
     * @param args Application arguments.
     */
    public static void main(String[] args) {
	/*
	 * Set default locale to English - United States
	 */
	Locale.setDefault(Locale.US);
	
	/*
	 * Initialize application that implements command line interface (CLI)
	 */
	EstimatorCli.runFromArgs(args);
    }

    /**
     * 
     * @param family	     Device family
     * @param inputFilePath  Path to properties file
     * @param opMode	     Operation mode
     * @return The estimator for the given family, or null if the family is
     * 		not supported
     */
    public IPowerEstimator init(IPowerEstimator.FAMILY family, 
	    String inputFilePath, Util.OPERATION_MODE opMode){
	switch (family){
	    case DA1458x:
		DA14580Product product = new DA14580Product(inputFilePath);
    
		estimator = new Retention42kbPowerEstimator(product);
	    break;
	    
	    case DA1453x:
		ProductDefaults productDefaults = 
			new ProductDefaults(inputFilePath, opMode);
		
		estimator = new BlePowerEstimator(productDefaults);
	    break;
	    
	    case DA14585_586:
		DA14585Product da14585product = new DA14585Product(inputFilePath);
		
		estimator = new Retention32kbPowerEstimator(da14585product);
	    break;
	    
	    default:
		return null;
	}
	
	return estimator;
    }
}
