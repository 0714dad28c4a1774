package certa.vics.ide.fbd;

import certa.vics.compiler.Variable;
import certa.vics.ide.FbdLoadError;
import certa.vics.ide.variables.VariableRef;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A program variable placed on a page ("var": its full name): the input writes it, the output
 * reads it.
 */
public class FbdVariable extends AbstractOperation {
	/** Set by initWidth (inside the superclass's constructor), so it has no initializer. */
	VariableRef var;

	public FbdVariable(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
		super(page, src, "Mov", "");
	}

	@Override
	protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
		String name = src.getString("var");
		var = page.editor.mainFrame.getVarsEditor().findRef(name);
		if (var == null)
			throw new FbdLoadError("Нет переменной " + name);
		return nameWidth();
	}

	/** Width in cells that fits the name. */
	int nameWidth() {
		return Math.max(2, (getTitle().length() + 5) / 3);
	}

	@Override
	protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
		inputs.add(new InputPin(this, var.type(), "", 0));
		outputs.add(new OutputPin(this, var.type(), "", 0));
	}

	public VariableRef getVariable() {
		return var;
	}

	public boolean isWritable() {
		return var.isWritableInFbd();
	}

	@Override
	public String getTitle() {
		return var.fullName() + (var.index < 0 && var.arraySize() > 0 ? "[" + var.arraySize() + "]" : "");
	}

	/** A Mov into the variable when its input is fed by another variable. */
	@Override
	public void makeSpecificCode(ArrayList<String> code) {
		InputPin in = inputs.get(0);
		if (in.getSource() == null)
			return;
		Variable src = in.getCompiledVar(), dst = var.getCompiledVar();
		if (!src.fullName().equals(dst.fullName()))
			code.add("Mov" + "BIF".charAt(var.type() - 1) + " " + src.fullName() + " " + dst.fullName());
	}

	@Override
	public JSONObject save() {
		return super.save().put("var", var.fullName());
	}
}
