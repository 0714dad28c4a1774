package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AGlobalVarsOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

/** SKELETON: reads and writes one event of a schedule. */
public abstract class AScheduleData extends AGlobalVarsOperation {
	protected OutputPin outH, outM, outV;

	public AScheduleData(FbdPage page, JSONObject src, String operation) throws JSONException, FbdLoadError {
		super(page, src, operation, "", 3);
	}
}
