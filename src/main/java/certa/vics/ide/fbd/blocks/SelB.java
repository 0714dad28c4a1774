/*
 * Defines a boolean selector whose output equals the data input picked by index. A fixed index
 * input comes first, then the base class adds a variable number of data inputs named by position.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.ADynInputsOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class SelB extends ADynInputsOperation {
	
	public static String libName = "Селектор (b)";
	/**
	 * Help text: index 0…N picks in0…inN, and a negative or too-large index falls back to in0.
	 */
	public static String libDoc =
		"Блок возвращает значение одного из своих входов <b>in0</b> ... <b>inN</b> в зависимости от значения входа <b>index</b>" +
		"<p>Если <b>index</b> = 0, выход блока равен <b>in0</b>," +
		"<br>Если <b>index</b> = 1, выход блока равен <b>in1</b>," +
		"<br>..." +
		"<br>Если <b>index</b> = N, выход блока равен <b>inN</b>," +
		"<br><p>Если <b>index</b> меньше нуля, или больше максимального номера входа (N), выход блока равен <b>in0</b>.";


	public SelB(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
		super(page, src, "SelB", "    SEL");
	}
	
	@Override
	protected String getInputName(int index) {
		// Dynamic inputs are labelled by position, so index 2 gives in2.
		return "in" + index;
	}
	
	@Override
	protected void createPins(JSONObject src)  throws JSONException, FbdLoadError  {
		// Added before super.createPins so index stays the first entry in inputs, ahead of every
		// dynamic input.
		inputs.add(new InputPin(this, 2, "index", 0));	// index
		super.createPins(src);
	}
	
	@Override
	protected int getInputType() {
		// The data inputs and the output share type code 1.
		return 1;
	}

	@Override
	protected int getOutputType() {
		return 1;
	}
	
	@Override
	protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
		return 3;
	}

}
