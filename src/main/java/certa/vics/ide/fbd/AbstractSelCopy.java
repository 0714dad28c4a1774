package certa.vics.ide.fbd;

import certa.vics.ide.FbdLoadError;

import org.json.JSONException;
import org.json.JSONObject;

/** SKELETON: copies the input to one of n outputs. */
public abstract class AbstractSelCopy extends AbstractOperation {
	public AbstractSelCopy(FbdPage page, JSONObject src, String operation) throws JSONException, FbdLoadError {
		super(page, src, operation, "");
	}

	protected abstract int getOutputType();

	protected abstract String getOutputName(int index);
}
