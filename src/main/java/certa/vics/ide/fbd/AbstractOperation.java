package certa.vics.ide.fbd;

import certa.vics.ide.FbdLoadError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** SKELETON: a block of an FBD page. */
public abstract class AbstractOperation {
	public final FbdPage page;
	public final String operation;
	public final String label;
	public final ArrayList<InputPin> inputs = new ArrayList<>();
	public final ArrayList<OutputPin> outputs = new ArrayList<>();
	public int x, y, width;

	public AbstractOperation(FbdPage page, JSONObject src, String operation, String label) throws JSONException, FbdLoadError {
		this.page = page;
		this.operation = operation;
		this.label = label;
		width = initWidth(src);
		createPins(src);
	}

	protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
		return 2;
	}

	protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
	}

	public String getError() {
		return null;
	}

	public void makeSpecificCode(ArrayList<String> code) {
	}
}
