package certa.vics.ide.fbd;

import certa.vics.ide.FbdLoadError;

import org.json.JSONException;
import org.json.JSONObject;

/** SKELETON: a block with a variable number of inputs. */
public abstract class ADynInputsOperation extends AbstractOperation {
	public ADynInputsOperation(FbdPage page, JSONObject src, String operation, String label) throws JSONException, FbdLoadError {
		super(page, src, operation, label);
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
}
