package certa.vics.ide.fbd;

import certa.vics.compiler.Variable;
import certa.vics.ide.FbdLoadError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A block of an FBD page: its place and width in grid cells, its pins and its code. A pin's row is
 * its place on the block; the operands of the code follow the order of the lists.
 */
public abstract class AbstractOperation {
	public final FbdPage page;
	public final String operation;
	public final String label;
	public final ArrayList<InputPin> inputs = new ArrayList<>();
	public final ArrayList<OutputPin> outputs = new ArrayList<>();
	public int x, y, width;

	/** createPins runs here, before the subclass's own fields are initialized. */
	public AbstractOperation(FbdPage page, JSONObject src, String operation, String label) throws JSONException, FbdLoadError {
		this.page = page;
		this.operation = operation;
		this.label = label;
		x = Math.max(0, src.optInt("x", 0));
		y = Math.max(0, src.optInt("y", 0));
		width = initWidth(src);
		createPins(src);
	}

	protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
		return 2;
	}

	protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
	}

	/** The text of what is wrong with the block's links, or null. */
	public String getError() {
		return null;
	}

	/** By default one line: operation, each input (an array input by the array's name), each output. */
	public void makeSpecificCode(ArrayList<String> code) {
		code.add(defaultCode());
	}

	protected String defaultCode() {
		StringBuilder s = new StringBuilder(operation);
		for (InputPin in : inputs) {
			Variable v = in.getCompiledVar();
			s.append(' ').append(in.isArray ? v.fullArrayName() : v.fullName());
		}
		for (OutputPin out : outputs)
			s.append(' ').append(out.getCompiledVar().fullName());
		return s.toString();
	}

	/** Rows of pins on the block. */
	public int rows() {
		int r = 1;
		for (InputPin p : inputs)
			r = Math.max(r, p.row + 1);
		for (OutputPin p : outputs)
			r = Math.max(r, p.row + 1);
		return r;
	}

	/** The text drawn in the block's title row. */
	public String getTitle() {
		return label;
	}

	/** The block as it is written into the page's JSON. */
	public JSONObject save() {
		JSONObject o = new JSONObject();
		o.put("type", getClass().getSimpleName());
		o.put("x", x);
		o.put("y", y);
		return o;
	}
}
