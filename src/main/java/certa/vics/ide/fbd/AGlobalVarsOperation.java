package certa.vics.ide.fbd;

import certa.vics.compiler.SyntaxError;
import certa.vics.compiler.Variable;
import certa.vics.ide.FbdLoadError;

import org.json.JSONException;
import org.json.JSONObject;

/** SKELETON: a block that keeps state in global variables. */
public abstract class AGlobalVarsOperation extends AbstractOperation {
	protected final Variable[] globals;

	public AGlobalVarsOperation(FbdPage page, JSONObject src, String operation, String label, int count) throws JSONException, FbdLoadError {
		super(page, src, operation, label);
		globals = new Variable[count];
	}

	protected void allocGlobals() throws SyntaxError {
	}
}
