/*
 * Declares the library block that computes the arithmetic mean of real numbers over a variable
 * number of inputs, supplying its operation name, symbol, width and pin types to the dynamic-input
 * base class.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.ADynInputsOperation;
import certa.vics.ide.fbd.FbdPage;

import org.json.JSONException;
import org.json.JSONObject;

public class AverF extends ADynInputsOperation {

	public static String libName = "Среднее арифметическое (f)", 
			libDoc = "Блок вычисляет среднее арифметическое "
					+ "вещественных чисел."; 

	public AverF(FbdPage page, JSONObject src) 
			throws JSONException, FbdLoadError {
		super(page, src, "AverF", " ∑/n");
	}

	@Override
	protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
		return 2;
	}

	/**
	 * Type code 3 is the code ArrayPutF gives its real-valued pins, and both hooks return it, so
	 * inputs and output share one type.
	 */
	@Override
	protected int getInputType() {
		return 3;
	}
	
	@Override
	protected int getOutputType() {
		return 3;
	}
	
}
