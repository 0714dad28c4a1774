package certa.vics.ide.fbd;

import certa.vics.ide.FbdLoadError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies the input to the one of its n outputs (n from the block's JSON, 2 by default) that the
 * index selects; a subclass adds its inputs before calling createPins.
 */
public abstract class AbstractSelCopy extends AbstractOperation {
	/** Set by createPins (inside the superclass's constructor), so it has no initializer. */
	protected int n;

	public AbstractSelCopy(FbdPage page, JSONObject src, String operation) throws JSONException, FbdLoadError {
		super(page, src, operation, "  COPY");
	}

	@Override
	protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
		return 3;
	}

	@Override
	protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
		n = src.optInt("n", 2);
		for (int i = 0; i < n; i++)
			outputs.add(new OutputPin(this, getOutputType(), getOutputName(i), i));
	}

	protected abstract int getOutputType();

	protected abstract String getOutputName(int index);

	@Override
	public JSONObject save() {
		return super.save().put("n", n);
	}
}
