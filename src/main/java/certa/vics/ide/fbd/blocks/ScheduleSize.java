/*
 * Builds the block that emits a single command for the event count of the schedule chosen by
 * Number and Day. Its output N may feed only one variable. getError enforces this, and
 * makeSpecificCode writes its line only when that check passes. The three globals are appended
 * after the pins.
 */
package certa.vics.ide.fbd.blocks;

import certa.vics.compiler.SyntaxError;
import certa.vics.compiler.Variable;
import certa.vics.ide.FbdLoadError;
import certa.vics.ide.fbd.AGlobalVarsOperation;
import certa.vics.ide.fbd.FbdPage;
import certa.vics.ide.fbd.FbdVariable;
import certa.vics.ide.fbd.InputPin;
import certa.vics.ide.fbd.OutputPin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleSize extends AGlobalVarsOperation {
	
	public static String libName = "Кол-во событий в расписании";
	
	OutputPin outN;

	public ScheduleSize(FbdPage page, JSONObject src) throws JSONException, FbdLoadError {
		super(page, src, "ScheduleSize", "      Sched.Size", 3);
	}
	
	/**
	 * True when N has two or more targets, or one target whose owner is not an FbdVariable; an
	 * unconnected N is accepted.
	 */
	private boolean isBadConn(OutputPin pin) {
		return (pin.targets.size() > 1) ||
				(pin.targets.size() > 0 && !(pin.targets.get(0).owner instanceof FbdVariable)); 
	}
	
	@Override
	public String getError() {
		if (isBadConn(outN)) {
			return "Неправильно подключен выход N";
		}
		return null;
	}
	
	
	@Override
	protected void allocGlobals() throws SyntaxError {
		// Three type-2 globals at 0.0 fill the three slots requested in the constructor.
		globals[0] = page.editor.allocGlobalVar(2, 0.0);
		globals[1] = page.editor.allocGlobalVar(2, 0.0);
		globals[2] = page.editor.allocGlobalVar(2, 0.0);
	}

	
	@Override
	protected int initWidth(JSONObject src) throws JSONException, FbdLoadError {
		return 6;
	}
	
	@Override
	protected void createPins(JSONObject src) throws JSONException, FbdLoadError {
		inputs.add(new InputPin(this, 2, "Number", 0));	// Number
		inputs.add(new InputPin(this, 2, "Day", 1));	// Day
		
		outN = new OutputPin(this, 2, "N \u2194", 0);
		outputs.add(outN);
	}
	
	@Override
	public void makeSpecificCode(ArrayList<String> code) {
		// With a bad N connection no line is emitted, so the block adds nothing to the compiled
		// code.
		if (getError() == null) {
			String cmd = operation;		// Имя команды
			for (InputPin in : inputs) {	// Список аргументов
				// Array inputs contribute the whole array name, others their plain variable name.
				cmd += " " + (in.isArray ? in.getCompiledVar().fullArrayName() : in.getCompiledVar().fullName());
			}
			for (OutputPin out : outputs) {
				// An unconnected output is written as NULL, giving for example ScheduleSize
				// <Number> <Day> NULL <g0> <g1> <g2>.
				cmd += " " + (out.targets.size() > 0 ? out.getCompiledVar().fullName() : "NULL");
			}
			for (Variable v : globals) {
				cmd += " " + v.fullName();
			}
			code.add(cmd);
		}
	}

}
