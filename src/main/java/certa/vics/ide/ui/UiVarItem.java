package certa.vics.ide.ui;

import certa.vics.ide.variables.VariableRef;

import java.util.List;

import org.json.JSONObject;

/** A variable shown (and, where writable, edited) in the controller's menu. */
public class UiVarItem extends UiItem {

	public final VariableRef ref;

	public UiVarItem(VariableRef ref) {
		this.ref = ref;
	}

	/** The variable's comment (an array element's is the array's). */
	public String comment() {
		return ref.varDef.var.comment;
	}

	@Override
	public JSONObject toJson() {
		return new JSONObject().put("type", "var").put("var", ref.fullName());
	}

	@Override
	public UiItem copy() {
		return new UiVarItem(ref);
	}

	@Override
	void collectVars(List<UiVarItem> list) {
		list.add(this);
	}

	@Override
	public String toString() {
		String c = comment();
		return c.isEmpty() ? ref.fullName() : ref.fullName() + " — " + c;
	}
}
