package certa.vics.ide.fbd;

import certa.vics.compiler.SyntaxError;
import certa.vics.ide.FbdLoadError;

import org.json.JSONException;
import org.json.JSONObject;

/** Copies src to the output when cmd rises from 0 to 1; the previous cmd is kept in a global. */
public abstract class AbstractCmdMove extends AGlobalVarsOperation {
	public AbstractCmdMove(FbdPage page, JSONObject src, String operation) throws JSONException, FbdLoadError {
		super(page, src, operation, " MOV", 1);
	}

	@Override
	protected void allocGlobals() throws SyntaxError {
		globals[0] = page.editor.allocGlobalVar(1, 0.0);
	}
}
