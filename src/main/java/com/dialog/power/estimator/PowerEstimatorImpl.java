/*
 * Keeps a power estimator's user inputs and computed results in two maps keyed by id, turning each
 * input string into a typed value on the way in and formatting it back to text on the way out.
 * setInputValue parses by the id's declared type and, for ids listed in inputRanges, checks range
 * and fraction digits before storing anything. Every failure sets the shared errorCode and
 * lastError fields and returns the code's ordinal, so 0 means success. Subclasses supply the
 * product setup and the power calculations, which processCommand dispatches to, and results are
 * only read here, never written.
 */
package com.dialog.power.estimator;

import com.dialog.product_definition.Product;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public abstract class PowerEstimatorImpl implements IPowerEstimator {
    /**
     * The ordinal of each constant is the numeric code that the methods below return. Inserting or
     * reordering constants changes the codes seen by callers. Callers take 0 as success, so the
     * first constant is no error.
     */
    public enum ERROR_CODE {
	NO_ERROR ("No error"),
	EMPTY_VALUE ("Empty value for input with id <id>"),
	INVALID_DOUBLE ("Ivalid double value <val> for input with id <id>"),
	INVALID_INT ("Ivalid integer value <val> for input with id <id>"),
	INVALID_BOOLEAN ("Ivalid boolean value <val> for input with id <id>"),
	INVALID_COPY_FROM ("Ivalid value <val> for input with id <id>. "
		+ "Supported values are: " + MEMORY_TYPE.OTP + ", "
		+ MEMORY_TYPE.FLASH),
	INVALID_BUCK_BOOST ("Ivalid value <val> for input with id <id>. "
		+ "Supported values are: " + BUCK_BOOST_MODE.BUCK + ", "
		+ BUCK_BOOST_MODE.BOOST),
	INVALID_ADV_MODE ("Ivalid value <val> for input with id <id>. "
		+ "Supported values are: OFF, 1, 2, 3."),
	INVALID_COMMAND_ID ("Command with id <id> could not be found"),
	UNSUPPORTED_TYPE ("Type <type> is not supported"),
	UNAVAILABLE_RESULT ("Result with id <id> is not available"),
	UNAVAILABLE_INPUT ("Value of input with id <id> is not available"),
	UNSUPPORTED_FAMILY ("Power Estimator for family with id <id> "
		+ "is not supported"),
	OUT_OF_RANGE ("<id> value should be in the range <start> - <end>"),
	CON_ADV_PERC ("<id_1> has already been specfied as <value_1>. "
		+ "Please specify <id_2> as 100 - <id_1_short> value"),
	FRACTIONAL_PART_DIGITS ("<id> value should have up to <digits> digits "
		+ "in its fractional part"),
	CONINT_LESS_THAN_CONDUR ("Connection Interval cannot be less than the "
		+ "connection active time (<duration> ms)."),
	ADVINT_LESS_THAN_ADVDUR ("Advertising Interval cannot be less than the "
		+ "advertising active time (<duration> ms)."),
	RAM_SIZE_EXCEEDED ("Ram size exceeded. The sum of application code size, "
		+ "application data size and stack size cannot be grater than <max> Kbytes."),
	/**
	 * The list text is built once, when the enum is first initialised, by formatting the
	 * advInterval values, e.g. "20.00, 152.50, 211.25, ..." under a US default locale.
	 */
	INVALID_ADV_INTERVAL ("<id> value should be one of the following (in ms): "
		+ Util.formatList(inputRanges.get(INPUT_ID.advInterval))),
	UNKNOWN_ERROR ("Unknown error");
	
	/**
	 * Template text with placeholders such as <id> and <val>, which callers fill in with
	 * String.replace before storing it in lastError.
	 */
	private final String errorMessage;
	
	ERROR_CODE (String errorMessage) {
	    this.errorMessage = errorMessage;
	}
	
	public final String getErrorMessage () {
	    return this.errorMessage;
	}
    };
    
    /**
     * A map to associate each input id to its corresponding data range
     * [inf, sup]. For Integer types input range is formatted as: [Integer,
     * Integer], while for Double inputs: [Double, Double, Integer].
     * Integer value in the range of the Double inputs indicates the maximum
     * number of digits allowed in the fractional part of the input.
     */
    private static HashMap<INPUT_ID, ArrayList<Object> > inputRanges = 
	new HashMap<INPUT_ID, ArrayList<Object> >() {{
	    // INT entries are [begin, end], both inclusive, so 0 and 100 are accepted and 101 is not.
	    put (INPUT_ID.advPercentage, new ArrayList<>(Arrays.asList(0, 100)));
	    put (INPUT_ID.conPercentage, new ArrayList<>(Arrays.asList(0, 100)));
	    /*
	     * Advertising Interval should be exactly one of the supported values
	     */
	    put (INPUT_ID.advInterval, new ArrayList<>(Arrays.asList(20., 
		    152.5, 211.25, 318.75, 417.5, 546.25, 760., 852.5, 1022.5, 
		    1285.)));
	    put (INPUT_ID.txBytesPerConEvent, 
		    new ArrayList<>(Arrays.asList(0, 23)));
    }};
    
    /**
     * Holds the message of the latest failure; success paths leave it untouched, so getLastError
     * can still return an older message after later calls succeed.
     */
    protected String lastError;
    /**
     * Filled outside this class; getResult, getAvailableResultsNum and getAvailableResultIDs only
     * read it.
     */
    public HashMap<RESULT_ID, Object> results = 
			new HashMap<RESULT_ID, Object>();
    /**
     * Each value's runtime class must match its id's type (Integer for INT, Double for DOUBLE, and
     * so on), because getInputValue casts by that type.
     */
    public HashMap<INPUT_ID, Object> inputs = 
			new HashMap<INPUT_ID, Object>();
    public Product product;
    
    protected ERROR_CODE errorCode;
    
    /**
     * setProduct is abstract, so the subclass's version runs here, before the subclass's own field
     * initialisers have run.
     */
    public PowerEstimatorImpl(Product product) {
	this.setProduct(product);
    }
    
    @Override
    public int setInputValue(INPUT_ID id, String val) {
	// Id label used in every message of this method, in the form "<enum name> (<getName()>)".
	String output_string = id.toString() + " (" + id.getName() + ")";
	
	// Matches the whole string, so both "" and "   " count as empty; a null val would throw before
	// reaching this check.
	if (val.matches("\\s*")) {
	    errorCode = ERROR_CODE.EMPTY_VALUE;
	    lastError = errorCode.getErrorMessage().replace("<id>", output_string);
	    return errorCode.ordinal();
	}
	
	switch(id.getType()){
	    case INT:
		int int_value;
		int out_of_range_result;
		
		try {
		    int_value = Integer.parseInt(val);
		    
		    // The range check gets the raw string, not the parsed int, and a non-zero result is
		    // passed straight back without storing the value. For example, advPercentage "150" is
		    // outside 0-100, so OUT_OF_RANGE's ordinal, 13, is returned.
		    if ((out_of_range_result = validateInputRange(id, val)) != 0)
			return out_of_range_result;
		} catch(NumberFormatException e) {
		    errorCode = ERROR_CODE.INVALID_INT;
		    lastError = errorCode.getErrorMessage().replace("<id>", output_string);
		    lastError = lastError.replace("<val>", val);
		    return errorCode.ordinal();
		}
		
		inputs.put(id, int_value);
		
		return 0;
	
	    case DOUBLE:
		double double_value;
		
		try {
		    // A US number format accepts grouping commas, so "1,285" parses to 1285.0 here.
		    NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
		    
		    double_value = format.parse(val).doubleValue();
		    
		    if ((out_of_range_result = validateInputRange(id, val)) != 0)
			return out_of_range_result;
		} catch(NumberFormatException | ParseException e) {
		    errorCode = ERROR_CODE.INVALID_DOUBLE;
		    lastError = errorCode.getErrorMessage().replace("<id>", output_string);
		    lastError = lastError.replace("<val>", val);
		    return errorCode.ordinal();
		}
		
		inputs.put(id, double_value);
		return 0;
		
	    case STRING:
		inputs.put(id, val);
		
		return 0;
	
	    case BOOLEAN:
		if (val.equalsIgnoreCase ("true")) {
		    inputs.put(id, true);
		    
		    return 0;
		} else if (val.equalsIgnoreCase ("false")) {
		    inputs.put(id, false);
		    
		    return 0;
		} else {
		    errorCode = ERROR_CODE.INVALID_BOOLEAN;
		    lastError = errorCode.getErrorMessage().replace("<id>", output_string);
		    lastError = lastError.replace("<val>", val);
		    return errorCode.ordinal();
		}
		
	    case COPY_FROM:
		// search for the value in the enum
		MEMORY_TYPE[] values = MEMORY_TYPE.values();
		
		// Matching is case-insensitive against each constant's toString, so "flash" selects the
		// same constant as "FLASH".
		for (int i = 0; i < values.length; i++) {
		    if (values[i].toString().equalsIgnoreCase(val)) {
			inputs.put(id, values[i]);
			return 0;
		    }
		}
		
		errorCode = ERROR_CODE.INVALID_COPY_FROM;
		lastError = errorCode.getErrorMessage().replace("<id>", output_string);
		lastError = lastError.replace("<val>", val);
		return errorCode.ordinal();
		
	    case ADV_MODE:
		ADV_MODE advMode;
		
		// A null from convertToAdvMode is taken to mean the text named no mode.
		if ((advMode = ADV_MODE.convertToAdvMode(val)) != null) {
		    inputs.put(id, advMode);
		    return 0;
		} else {
		    errorCode = ERROR_CODE.INVALID_ADV_MODE;
		    lastError = errorCode.getErrorMessage().replace("<id>", output_string);
		    lastError = lastError.replace("<val>", val);
		    return errorCode.ordinal();
		}
		
	    case BUCK_BOOST_MODE:
		// search for the value in the enum
		BUCK_BOOST_MODE[] buckBoostModes = BUCK_BOOST_MODE.values();
		
		for (int i = 0; i < buckBoostModes.length; i++) {
		    if (buckBoostModes[i].toString().equalsIgnoreCase(val)) {
			inputs.put(id, buckBoostModes[i]);
			return 0;
		    }
		}
		
		errorCode = ERROR_CODE.INVALID_BUCK_BOOST;
		lastError = errorCode.getErrorMessage().replace("<id>", output_string);
		lastError = lastError.replace("<val>", val);
		return errorCode.ordinal();
	    
	    // Types without a case are stored as the raw string, which matches the String cast in
	    // getInputValue's default branch.
	    default:
		inputs.put(id, val);
		return 0;
	}
    }
    
    @Override
    public String getInputValue(INPUT_ID id) {
	String output_string = id.toString() + " (" + id.getName() + ")";
	
	switch(id.getType()) {
	    case INT:
		Integer intVal;
		
		if ((intVal = (Integer) inputs.get(id)) != null)
		    return String.format("%d", intVal);
		
		errorCode = ERROR_CODE.UNAVAILABLE_INPUT;
		lastError = errorCode.getErrorMessage().replace("<id>", output_string);
			
		return null;
			
	    case DOUBLE:
		Double doubleVal;
		
		if ((doubleVal = (Double) inputs.get(id)) != null) {
		    // Prints up to three fraction digits and drops trailing zeros, with US grouping: 152.5
		    // gives "152.5" and 1285.0 gives "1,285", which setInputValue accepts again.
		    NumberFormat format = NumberFormat.getInstance(Locale.US);
		    
		    if (format instanceof DecimalFormat) {
			((DecimalFormat) format).setMaximumFractionDigits(3);
			((DecimalFormat) format).setMinimumFractionDigits(0);
		    }
		  
		    return format.format(doubleVal);
		}
		
		errorCode = ERROR_CODE.UNAVAILABLE_INPUT;
		lastError = errorCode.getErrorMessage().replace("<id>", output_string);
			
		return null;
			
	    case BOOLEAN:
		Boolean boolVal;
		
		if ((boolVal = (Boolean) inputs.get(id)) != null)
		    return boolVal.toString();
		
		errorCode = ERROR_CODE.UNAVAILABLE_INPUT;
		lastError = errorCode.getErrorMessage().replace("<id>", output_string);
			
		return null;
		
	    case STRING:
		String stringVal;
		
		if ((stringVal = (String) inputs.get(id)) != null)
		    return stringVal;
		
		errorCode = ERROR_CODE.UNAVAILABLE_INPUT;
		lastError = errorCode.getErrorMessage().replace("<id>", output_string);
			
		return null;
		
	    case COPY_FROM:
		MEMORY_TYPE copyFromVal;
		
		if ((copyFromVal = (MEMORY_TYPE) inputs.get(id)) != null)
		    return copyFromVal.toString();
		
		errorCode = ERROR_CODE.UNAVAILABLE_INPUT;
		lastError = errorCode.getErrorMessage().replace("<id>", output_string);
			
		return null;
		
	    case ADV_MODE:
		ADV_MODE advMode;
		
		if ((advMode = (ADV_MODE) inputs.get(id)) != null)
		    return advMode.toString();
		
		errorCode = ERROR_CODE.UNAVAILABLE_INPUT;
		lastError = errorCode.getErrorMessage().replace("<id>", output_string);
			
		return null;
		
	    case BUCK_BOOST_MODE:
		BUCK_BOOST_MODE buckBoost;
		
		if ((buckBoost = (BUCK_BOOST_MODE) inputs.get(id)) != null)
		    return buckBoost.toString();
		
		errorCode = ERROR_CODE.UNAVAILABLE_INPUT;
		lastError = errorCode.getErrorMessage().replace("<id>", output_string);
			
		return null;
	    
	    default:
		String value;
		
		if ((value = (String) inputs.get(id)) != null)
		    return value;
		
		errorCode = ERROR_CODE.UNAVAILABLE_INPUT;
		lastError = errorCode.getErrorMessage().replace("<id>", output_string);
			
		return null;
	}
    }
    
    /**
     * Advertising Interval should be exactly one of the supported values.
     * 
     * @param 	val	     The value as provided by the user in string format
     * @return	Error code if Advertising Interval value is invalid, 0 in case 
     * 		of valid value
     */
    private int validateAdvInterval(String val) {
	// Only the exact values in the advInterval list are accepted, so the value is compared for
	// equality and no [begin, end] bound is used.
	INPUT_ID id = INPUT_ID.advInterval;
	String output_string = id.toString() + " (" + id.getName() + ")";
	
	if (inputRanges.containsKey(id)) {
	    ArrayList<Object> dataRange = inputRanges.get(INPUT_ID.advInterval);
	    
	    try { // check if val is a supported value; ',' is the US grouping that setInputValue accepts
		// Removing the commas first lets grouped text that setInputValue accepted parse here, e.g.
		// "1,285" becomes 1285.0.
		double doubleVal = Double.parseDouble(val.replace(",", ""));
		
		for (Object o : dataRange) {
		    // Exact double equality: "152.50" parses to 152.5 and matches, while "152.49" matches
		    // nothing and yields INVALID_ADV_INTERVAL.
		    if (doubleVal == (Double) o)
			return 0;
		}
		
		errorCode = ERROR_CODE.INVALID_ADV_INTERVAL;
		lastError = errorCode.getErrorMessage().replace("<id>", output_string);
		
		return errorCode.ordinal();
	    } catch (NumberFormatException e) {
		errorCode = ERROR_CODE.INVALID_ADV_INTERVAL;
		lastError = errorCode.getErrorMessage().replace("<id>", output_string);
		
		return errorCode.ordinal();
	    }
	}
	
	return 0;
    }
    
    /**
     * Validates the data range of an input
     * 
     * @param 	id	     The ID of the input to be validated
     * @param 	val	     The value as provided by the user in string format
     * @return	If test failes, error code, otherwise 0
     */
    private int validateInputRange(INPUT_ID id, String val) {
	int intVal;
	double doubleVal;
	int maximumFractionDigits;
	
	// This must come before the generic DOUBLE branch, because the advInterval list has no [begin,
	// end, digits] layout and its third entry is a Double, not an int.
	if (id.equals(INPUT_ID.advInterval))
	    return validateAdvInterval(val);
	
	String output_string = id.toString() + " (" + id.getName() + ")";
	
	// Ids without a map entry pass with 0.
	if (inputRanges.containsKey(id)) {
	    ArrayList<Object> dataRange = inputRanges.get(id);
	    
	    if (id.getType().equals(TYPE.INT)) {
		int begin = (int) dataRange.get(0);
		int end = (int) dataRange.get(1);
		
		// setInputValue has already parsed the same text, so this catch only keeps the method
		// total; reporting bad text is left to the caller.
		try {
		    intVal = Integer.parseInt(val);
		} catch (NumberFormatException e) {
		    return 0;
		}
		
		if (intVal <= end && intVal >= begin)
		    return 0;
		
		errorCode = ERROR_CODE.OUT_OF_RANGE;
		lastError = errorCode.getErrorMessage().replace("<id>", output_string);
		lastError = lastError.replace("<start>", String.format("%d", begin));
		lastError = lastError.replace("<end>", String.format("%d", end));
		
		return errorCode.ordinal();
		
	    } else if (id.getType().equals(TYPE.DOUBLE)) {
		// The generic DOUBLE branch expects [Double, Double, Integer] entries, and the casts fail
		// with any other layout.
		double begin = (double) dataRange.get(0);
		double end = (double) dataRange.get(1);
		maximumFractionDigits = (int) dataRange.get(2);
		
		try {
		    NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
		    
		    doubleVal = format.parse(val).doubleValue();
		    
		    if (doubleVal > end || doubleVal < begin) {
			errorCode = ERROR_CODE.OUT_OF_RANGE;
			lastError = errorCode.getErrorMessage().replace("<id>", output_string);
			lastError = lastError.replace("<start>", 
				String.format(Locale.US, "%.2f", begin));
			lastError = lastError.replace("<end>", 
				String.format(Locale.US, "%.2f", end));
			
			return errorCode.ordinal();
		    }
		    
		    // Counts every character after the first '.': with a limit of 3, "1.2345" has 4 digits
		    // and fails, while "2" has 0 and passes.
		    String fractionPart = (val.contains(".") ? 
			    val.substring(val.indexOf('.') + 1) : "");
		    int digits = fractionPart.length();
		    
		    if (digits <= maximumFractionDigits) 
			return 0;
		    
		    errorCode = ERROR_CODE.FRACTIONAL_PART_DIGITS;
		    lastError = errorCode.getErrorMessage().replace("<id>", output_string);
		    lastError = lastError.replace("<digits>", 
			    String.format("%d", maximumFractionDigits));
		    
		    return errorCode.ordinal();
		} catch(NumberFormatException | ParseException e) {
		    return 0;
		}
	    }
	}
	
	return 0;
    }
    
    /**
     * The subclass methods below carry the product-specific calculations; processCommand returns
     * the values of three of them unchanged.
     */
    public abstract double getSleepCurrent(boolean isAdvertising);
    
    public abstract int getAdvActiveTime();
    
    public abstract int getConActiveTime();
    
    public abstract int processPower();
    
    public abstract boolean isValidPair(double adv, double con);
    
    public abstract ArrayList<Double> getConnectionEvent();
    
    public abstract ArrayList<Double> getAdvertisingEvent();
    
    public abstract void setProduct(Product product);
    
    @Override
    public int processCommand(COMMAND_ID id) {
	switch (id) {
	    case PROCESS_POWER:
		return this.processPower();
		
	    case GET_ADV_ACTIVE_TIME:
		return this.getAdvActiveTime();
		
	    case GET_CON_ACTIVE_TIME:
		return this.getConActiveTime();
		
	    default:
		errorCode = ERROR_CODE.INVALID_COMMAND_ID;
		lastError = errorCode.getErrorMessage().replace("<id>", 
				String.format("%d", id.ordinal()));
		
		return errorCode.ordinal();
	}
    }
    
    @Override
    public void close() {}
    
    @Override
    public String getLastError() {
	return lastError;
    }
    
    @Override
    public int getAvailableResultsNum() {
	return results.size();
    }
    
    @Override
    public RESULT_ID[] getAvailableResultIDs() {
	return results.keySet().toArray(new RESULT_ID[results.size()]);
    }

    @Override
    public String getResult(RESULT_ID id) {
	switch (id.getType()) {
	    case INT:
		Integer intResult;
		 
		if ((intResult = (Integer) results.get(id)) != null)
		     return String.format("%d", intResult);
		 
		errorCode = ERROR_CODE.UNAVAILABLE_RESULT;
		lastError = errorCode.getErrorMessage().replace("<id>", id.toString());
		 
		return null;
		 
	    case DOUBLE:
		Double doubleResult;
		
		// Always two decimals with a '.' separator: 3.14159 gives "3.14", and 2.0 gives "2.00".
		if ((doubleResult = (Double) results.get(id)) != null)
		    return String.format(Locale.US, "%.2f", doubleResult.doubleValue());
		
		errorCode = ERROR_CODE.UNAVAILABLE_RESULT;
		lastError = errorCode.getErrorMessage().replace("<id>", id.toString());
			
		return null;
	    
	    case STRING:
		String stringResult;
		
		if ((stringResult =(String) results.get(id)) != null)
		    return stringResult;
		
		errorCode = ERROR_CODE.UNAVAILABLE_RESULT;
		lastError = errorCode.getErrorMessage().replace("<id>", id.toString());
			
		return null;
		
	    case BOOLEAN:
		Boolean boolResult;
		
		if ((boolResult = (Boolean) results.get(id)) != null)
		    return boolResult.toString();
		
		errorCode = ERROR_CODE.UNAVAILABLE_RESULT;
		lastError = errorCode.getErrorMessage().replace("<id>", id.toString());
			
		return null;
		
	    // Result types other than INT, DOUBLE, STRING and BOOLEAN cannot be read here; the message
	    // names the type and then the id.
	    default:
		errorCode = ERROR_CODE.UNSUPPORTED_TYPE;
		lastError = errorCode.getErrorMessage().replace("<type>", 
				id.getType().toString());
		lastError += " for result with id " + id.toString();
		
		return null;
	}
    }
    
    @Override
    public String getParamValue(Product.PARAM_ID id) {
	if (id.getType() == TYPE.DOUBLE) {
	    return (String.format(Locale.US, "%.3f", 
		    (double) product.generalParams.get(id)));
	} else if (id.getType() == TYPE.STRING) {
	    return (String) product.generalParams.get(id);
	} else {
	    return null;
	}
    }

    @Override
    public void init() {}

    @Override
    public String getAcceptedValueRange(INPUT_ID id) {
	ArrayList<Object> inputRange;
	
	if ((inputRange = inputRanges.get(id)) != null)
	    return Util.formatList(inputRange).replaceAll(",", "");
	
	return null;
    }
}
