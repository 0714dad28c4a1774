/*
 * Groups one master request's function, slave id and address with its command, result and
 * error-counter variables and its registers, in the order compile writes them per request.
 */
package certa.vics.compiler;

import java.util.ArrayList;

/** One request of a master port. */
public class ModbusMasterRequest {
	public int func, id, addr;
	public Variable varCmd, varResult, varErrCount;
	public final ArrayList<ModbusReg> registers = new ArrayList<>();

	public ModbusMasterRequest(int func, int id, int addr, Variable varCmd, Variable varResult, Variable varErrCount) {
		this.func = func;
		this.id = id;
		this.addr = addr;
		this.varCmd = varCmd;
		this.varResult = varResult;
		this.varErrCount = varErrCount;
	}
}
