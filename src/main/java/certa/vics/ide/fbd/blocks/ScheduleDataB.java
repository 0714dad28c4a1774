/*
 * Declares the b schedule-data block, which only supplies its pins; all other behaviour comes from
 * AScheduleData under the operation name ScheduleDataB.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDataB extends AScheduleData {
	
	public static String libName = "Настройка расписания (b)";

	public ScheduleDataB(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
		super(page, src, "ScheduleDataB");
	}

	
	@Override
	protected void createPins(JSONObject src)  throws JSONException, FbdLoadError  {
		// Three type-2 inputs, in list order: schedule Number, Day and entry Index.
		inputs.add(new InputPin(this, 2, "Number", 0));
		inputs.add(new InputPin(this, 2, "Day", 1));
		inputs.add(new InputPin(this, 2, "Index", 2));

		// The outputs go into the inherited outH, outM and outV fields as well as the outputs
		// list; Value uses type code 1.
		outH = new OutputPin(this, 2, "Hour \u2194", 0);
		outM = new OutputPin(this, 2, "M.\u2194", 1);
		outV = new OutputPin(this, 1, "Value \u2194", 2);
		outputs.add(outH);
		outputs.add(outM);
		outputs.add(outV);
	}

}
