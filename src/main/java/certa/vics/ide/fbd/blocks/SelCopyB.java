/*
 * Defines the block that copies a boolean input to the variable on the output chosen by index. It
 * adds the index and value inputs and leaves the outputs to AbstractSelCopy, labelled out0, out1
 * and so on.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AbstractSelCopy;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class SelCopyB extends AbstractSelCopy {
	
	public static String libName = "Копирование (b) по выбору";
	/**
	 * Help text: each output must go to exactly one variable, never to another block or to several
	 * variables.
	 */
	public static String libDoc = 
		"Копирование логического (булевого) значения со входа <b>in</b> в переменную, подключенную к выходу, соответствующему заданному индексу <b>index</b>." + 
		"<br><p><b>Внимание!</b>" +
		"<br>Каждый выход данного блока может быть соединен <u>только с ОДНОЙ переменной</u>. Если соединить выход этого блока со входом другого блока, или с несколькими переменными, то программа будет работать неправильно.";

	public SelCopyB(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
		super(page, src, "SelCopyB");
	}

	
	@Override
	protected void createPins(JSONObject src)  throws JSONException, FbdLoadError  {
		// index is added first with last argument 1 and in second with 0, and super.createPins
		// runs only after both exist.
		inputs.add(new InputPin(this, 2, "index", 1));
		inputs.add(new InputPin(this, 1, "in", 0));
		super.createPins(src);
	}
	
	@Override
	protected int getOutputType() {
		// Output type 1 matches the type of the in pin.
		return 1;
	}

	@Override
	protected String getOutputName(int index) {
		return "out" + index;
	}

}
