package certa.vics.ide.fbd;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.variables.VariableRef;

import org.json.JSONException;
import org.json.JSONObject;

/** SKELETON: a program variable placed on a page. */
public class FbdVariable extends AbstractOperation {
	VariableRef var;

	public FbdVariable(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
		super(page, src, "Mov", "");
	}

	public VariableRef getVariable() {
		return var;
	}
}
