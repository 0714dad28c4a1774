package certa.vics.ide.fbd;

import certa.vics.ide.FbdLoadError;

import org.json.JSONException;
import org.json.JSONObject;

/** SKELETON: copy on a rising cmd. */
public abstract class AbstractCmdMove extends AGlobalVarsOperation {
	public AbstractCmdMove(FbdPage page, JSONObject src, String operation) throws JSONException, FbdLoadError {
		super(page, src, operation, "", 1);
	}
}
