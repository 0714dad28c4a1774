/*
 * Describes the editor block for a set-priority SR trigger: it sets the library name and help, the
 * block width, one global for the stored bit, and the R and S inputs with one output.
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

public class SRt extends AGlobalVarsOperation {
	
	public static String libName = "SR-триггер"; 
	/**
	 * HTML help text: S = 1 forces the output to 1 whatever R is, R = 1 clears it only while S =
	 * 0, and with both at 0 the last value is held.
	 */
	public static String libDoc = "Триггер с приоритетом по включению.<p>" +
			"Блок можно рассматривать как ячейку памяти, значение которой может быть установлено в 1 входом <b>S</b> (set) и сброшено в 0 входом <b>R</b> (reset)<p>" +
			"Если вход <b>S</b> = 1, то выход блока = 1 независимо от значения входа <b>R</b>.<br>" +
			"Если вход <b>R</b> = 1, то выход блока = 0 только в том случае, если <b>S</b> = 0.<br>" +
			"Если оба входа равны 0, то выход блока равен последнему установленному значению.";

	public SRt(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
		// The trailing 1 is the global count; it matches the single slot allocGlobals fills.
		super(page, src, "SRt", "  SR", 1);
	}

	@Override
	protected void allocGlobals() throws SyntaxError {
		// The stored state is a type-1 global starting at 0.0, so it reads as cleared until S is
		// first raised.
		globals[0] = page.editor.allocGlobalVar(1, 0.0);
	}

	@Override
	protected int initWidth(JSONObject src)  throws JSONException, FbdLoadError {
		return 2;
	}
	
	
	@Override
	protected void createPins(JSONObject src)  throws JSONException, FbdLoadError  {
		// R is added to the list first but passes 1 as its last argument, and S second with 0;
		// list position and that argument differ, so change them together.
		inputs.add(new InputPin(this, 1, "R", 1));
		inputs.add(new InputPin(this, 1, "S", 0));
		outputs.add(new OutputPin(this, 1, "", 0));
	}

}
