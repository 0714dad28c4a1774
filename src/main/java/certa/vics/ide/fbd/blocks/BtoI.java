/*
 * Declares a block that converts a boolean value to an integer, with operation name "BtoI", symbol
 * "b→i", width 2, one input and one output.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AbstractOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class BtoI extends AbstractOperation {

	public static String libName = "b -> i", 
			libDoc = "Преобразование логического в целое"; 

	public BtoI(FbdPage page, JSONObject src) 
			throws JSONException, FbdLoadError {
		super(page, src, "BtoI", "b→i");
	}

	@Override
	protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
		return 2;
	}	

	@Override
	protected void createPins(JSONObject src) 
			throws JSONException, FbdLoadError {
		// Type 1 is the code ArrayPutB uses for boolean pins and type 2 the code ArrayPutI uses
		// for integers, so input and output differ in type; both are unlabeled at index 0.
		inputs.add(new InputPin(this, 1, "", 0));
		outputs.add(new OutputPin(this, 2, "", 0));
	}
}
