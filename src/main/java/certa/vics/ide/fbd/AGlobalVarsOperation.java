package certa.vics.ide.fbd;

import certa.vics.compiler.SyntaxError;
import certa.vics.compiler.Variable;
import certa.vics.ide.FbdLoadError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A block that keeps its state in global (hidden) variables, made anew by allocGlobals on each
 * compile and appended to the default code.
 */
public abstract class AGlobalVarsOperation extends AbstractOperation {
	protected final Variable[] globals;

	public AGlobalVarsOperation(FbdPage page, JSONObject src, String operation, String label, int count) throws JSONException, FbdLoadError {
		super(page, src, operation, label);
		globals = new Variable[count];
	}

	/** Fills globals through page.editor.allocGlobalVar. */
	protected void allocGlobals() throws SyntaxError {
	}

	@Override
	protected String defaultCode() {
		StringBuilder s = new StringBuilder(super.defaultCode());
		for (Variable v : globals)
			s.append(' ').append(v.fullName());
		return s.toString();
	}
}
