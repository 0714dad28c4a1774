package certa.vics.ide.fbd;

import certa.vics.ide.FbdLoadError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A block with n inputs of one type (n from the block's JSON, 2 by default) after any fixed inputs
 * a subclass adds first, and one output.
 */
public abstract class ADynInputsOperation extends AbstractOperation {
	public static final int MIN_COUNT = 2, MAX_COUNT = 32;

	/** Set by createPins (inside the superclass's constructor), so it has no initializer. */
	protected int n;

	public ADynInputsOperation(FbdPage page, JSONObject src, String operation, String label) throws JSONException, FbdLoadError {
		super(page, src, operation, label);
	}

	@Override
	protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
		n = src.optInt("n", 2);
		int first = inputs.size();
		for (int i = 0; i < n; i++)
			inputs.add(new InputPin(this, getInputType(), getInputName(i), first + i));
		outputs.add(new OutputPin(this, getOutputType(), "", 0));
	}

	protected int getInputType() {
		return 1;
	}

	protected int getOutputType() {
		return 1;
	}

	protected String getInputName(int index) {
		return "";
	}

	@Override
	public JSONObject save() {
		return super.save().put("n", n);
	}
}
