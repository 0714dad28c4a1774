package certa.vics.compiler;

import java.util.ArrayList;

/** The register tables of one slave profile; a register's address is its list index. */
public class ModbusSlaveProfile {
	public final ArrayList<ModbusReg> inputs = new ArrayList<>();
	public final ArrayList<ModbusReg> coils = new ArrayList<>();
	public final ArrayList<ModbusReg> iregs = new ArrayList<>();
	public final ArrayList<ModbusReg> hregs = new ArrayList<>();
}
