/*
 * Keeps an outdated PID controller block loadable in the editor. It declares five global slots,
 * seven inputs and one output, so saved diagrams that use it still load, while getError always
 * reports that the block is outdated and must be replaced.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.compiler.SyntaxError;
import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AGlobalVarsOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class PID extends AGlobalVarsOperation {
	public static String libName = "ПИД-регулятор (УСТАРЕВШИЙ)";
	public static String libDoc = "Данный блок устарел и не функционирует. Замените его новым блоком из библиотеки.";

	public PID(FbdPage page, JSONObject jsonNode) throws JSONException, FbdLoadError {
		// The count 5 matches the five globals slots (indices 0 to 4) that allocGlobals fills.
		super(page, jsonNode, "PID", "   _PID" , 5);
	}

	@Override
	public String getError() {
		// Returns the message unconditionally, so every instance is flagged no matter how it is
		// wired.
		return "Блок устарел. Замените его новым.";
	}
	
	@Override
	protected void allocGlobals() throws SyntaxError {
		globals[0] = page.editor.allocGlobalVar(2, 0.0);
		globals[1] = page.editor.allocGlobalVar(3, 0.0);
		globals[2] = page.editor.allocGlobalVar(3, 0.0);
		globals[3] = page.editor.allocGlobalVar(3, 0.0);
		globals[4] = page.editor.allocGlobalVar(3, 0.0);
	}
	
	@Override
	protected int initWidth(JSONObject jsonNode) throws JSONException, FbdLoadError {
		return 3;
	}
	
	@Override protected void createPins(JSONObject jsonNode) 
		throws JSONException, FbdLoadError 
	{
		inputs.add(new InputPin(this, 1, "work", 0));			
		// As in PI, the last argument (0, 6, 3, 4, 5, 1, 2 down the list) does not follow list
		// position; t is the only pin whose second argument is 2.
		inputs.add(new InputPin(this, 2, "t", 6));
		inputs.add(new InputPin(this, 3, "Kp", 3));
		inputs.add(new InputPin(this, 3, "Ti", 4));
		inputs.add(new InputPin(this, 3, "Td", 5));
		inputs.add(new InputPin(this, 3, "e", 1));
		inputs.add(new InputPin(this, 3, "y0", 2));	
		outputs.add(new OutputPin(this, 3, "y", 0));		
	}
}
