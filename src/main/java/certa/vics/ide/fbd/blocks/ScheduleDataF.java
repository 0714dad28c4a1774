/*
 * Declares the f schedule-data block; it only lays out pins and passes ScheduleDataF as the
 * operation name to AScheduleData.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDataF extends AScheduleData {
	
	public static String libName = "Настройка расписания (f)";

	public ScheduleDataF(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
		super(page, src, "ScheduleDataF");
	}

	
	@Override
	protected void createPins(JSONObject src)  throws JSONException, FbdLoadError  {
		// Number, Day and Index are all type 2 and keep this list order.
		inputs.add(new InputPin(this, 2, "Number", 0));	// Number
		inputs.add(new InputPin(this, 2, "Day", 1));
		inputs.add(new InputPin(this, 2, "Index", 2));

		// The pins are kept in the inherited outH, outM and outV fields and also listed; only
		// Value differs from the b and i variants, with type code 3.
		outH = new OutputPin(this, 2, "Hour \u2194", 0);
		outM = new OutputPin(this, 2, "M.\u2194", 1);
		outV = new OutputPin(this, 3, "Value \u2194", 2);
		outputs.add(outH);
		outputs.add(outM);
		outputs.add(outV);
	}

}
