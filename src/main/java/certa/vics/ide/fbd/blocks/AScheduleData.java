package certa.vics.ide.fbd.blocks;

import certa.vics.compiler.SyntaxError;
import certa.vics.compiler.Variable;
import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AGlobalVarsOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.FbdVariable;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes one event of a schedule (Number, Day, Index) through the variables wired to
 * outH, outM and outV. Each output is unconnected (NULL in the code) or goes to one variable;
 * the globals keep the previous hour, minute and value.
 */
public abstract class AScheduleData extends AGlobalVarsOperation {
	/** Set by the subclass's createPins, so they have no initializer. */
	protected OutputPin outH, outM, outV;

	public AScheduleData(FbdPage page, JSONObject src, String operation) throws JSONException, FbdLoadError {
		super(page, src, operation, "      Sched.Data", 3);
	}

	@Override
	protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
		return 6;
	}

	private boolean isBadConn(OutputPin pin) {
		return (pin.targets.size() > 1) ||
				(pin.targets.size() > 0 && !(pin.targets.get(0).owner instanceof FbdVariable));
	}

	@Override
	public String getError() {
		if (isBadConn(outH))
			return "Неправильно подключен выход Hour";
		if (isBadConn(outM))
			return "Неправильно подключен выход M.";
		if (isBadConn(outV))
			return "Неправильно подключен выход Value";
		return null;
	}

	@Override
	protected void allocGlobals() throws SyntaxError {
		globals[0] = page.editor.allocGlobalVar(2, 0.0);
		globals[1] = page.editor.allocGlobalVar(2, 0.0);
		globals[2] = page.editor.allocGlobalVar(outV.type, 0.0);
	}

	@Override
	public void makeSpecificCode(ArrayList<String> code) {
		if (getError() != null)
			return;
		String cmd = operation;
		for (InputPin in : inputs)
			cmd += " " + (in.isArray ? in.getCompiledVar().fullArrayName() : in.getCompiledVar().fullName());
		for (OutputPin out : outputs)
			cmd += " " + (out.targets.size() > 0 ? out.getCompiledVar().fullName() : "NULL");
		for (Variable v : globals)
			cmd += " " + v.fullName();
		code.add(cmd);
	}
}
