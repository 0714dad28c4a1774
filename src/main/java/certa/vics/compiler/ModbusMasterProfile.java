package certa.vics.compiler;

import java.util.ArrayList;

/** Master settings of an RS485 port and its requests. */
public class ModbusMasterProfile {
	public int timeout = 500;
	public int pause = 10;
	public int vxModules;
	public final ArrayList<ModbusMasterRequest> requests = new ArrayList<>();

	public void clear() {
		requests.clear();
	}

	public ModbusMasterRequest allocRequest(int func, int id, int addr, Variable cmd, Variable result, Variable errCount) {
		ModbusMasterRequest r = new ModbusMasterRequest(func, id, addr, cmd, result, errCount);
		requests.add(r);
		return r;
	}

	/** Adds a register to the last request. */
	public void allocVar(Variable var, int digits) {
		requests.get(requests.size() - 1).registers.add(new ModbusReg(var, digits));
	}
}
