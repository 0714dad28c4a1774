/*
 * Declares the i schedule-data block; it only creates pins, leaving the rest to AScheduleData
 * under the operation name ScheduleDataI.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDataI extends AScheduleData {
	
	public static String libName = "Настройка расписания (i)";

	public ScheduleDataI(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
		super(page, src, "ScheduleDataI");
	}
	
	@Override
	protected void createPins(JSONObject src)  throws JSONException, FbdLoadError  {
		// The same three type-2 inputs as the other schedule-data blocks, in the same order.
		inputs.add(new InputPin(this, 2, "Number", 0));
		inputs.add(new InputPin(this, 2, "Day", 1));
		inputs.add(new InputPin(this, 2, "Index", 2));

		// All three outputs here use type code 2, Value included; they are stored in inherited
		// fields before being listed.
		outH = new OutputPin(this, 2, "Hour \u2194", 0);
		outM = new OutputPin(this, 2, "M.\u2194", 1);
		outV = new OutputPin(this, 2, "Value \u2194", 2);
		outputs.add(outH);
		outputs.add(outM);
		outputs.add(outV);
	}
}
