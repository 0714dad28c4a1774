package certa.vics.ide.variables;

import certa.vics.compiler.Variable;

import java.util.IdentityHashMap;

/**
 * One program variable in the variables editor: it wraps the program's Variable (edited in place,
 * so the references held by the other editors follow a rename) and keeps who uses it.
 */
public class VariableDef {
	public static final String[] TYPE_NAMES = {"", "BOOL", "INT", "FLOAT"};

	public final Variable var;

	/** Users of the variable by kind; the value tells whether that user writes the variable. */
	final IdentityHashMap<Object, Boolean> modbusRefs = new IdentityHashMap<>();
	final IdentityHashMap<Object, Boolean> fbdRefs = new IdentityHashMap<>();
	final IdentityHashMap<Object, Boolean> uiRefs = new IdentityHashMap<>();

	public VariableDef(Variable var) {
		this.var = var;
	}

	public String getName() {
		return var.name;
	}

	public String getFullName() {
		return var.fullName();
	}

	public boolean isSystem() {
		return var.system;
	}

	public boolean isWritable() {
		return var.writable;
	}

	public boolean isUsed() {
		return !modbusRefs.isEmpty() || !fbdRefs.isEmpty() || !uiRefs.isEmpty();
	}

	public void addModbusRef(Object ref, boolean writes) {
		if (!Boolean.TRUE.equals(modbusRefs.get(ref)))
			modbusRefs.put(ref, writes);
	}

	public void addFbdRef(Object ref, boolean writes) {
		if (!Boolean.TRUE.equals(fbdRefs.get(ref)))
			fbdRefs.put(ref, writes);
	}

	public void addUiRef(Object ref) {
		uiRefs.put(ref, false);
	}

	/** Written by a MODBUS register or request, or by an FBD block. */
	public boolean isWritten() {
		return modbusRefs.containsValue(true) || fbdRefs.containsValue(true);
	}

	public boolean isWrittenInFbd() {
		return fbdRefs.containsValue(true);
	}

	/** The kinds of users, e.g. "ФБД, MODBUS"; empty when unused. */
	public String usageText() {
		StringBuilder sb = new StringBuilder();
		if (!fbdRefs.isEmpty())
			sb.append("ФБД");
		if (!modbusRefs.isEmpty())
			sb.append(sb.length() > 0 ? ", " : "").append("MODBUS");
		if (!uiRefs.isEmpty())
			sb.append(sb.length() > 0 ? ", " : "").append("меню");
		return sb.toString();
	}

	public String typeName() {
		return TYPE_NAMES[var.type];
	}

	/** The initial value as typed in the dialog: 0/1 for BOOL, a whole number for INT. */
	public static String initText(int type, double init) {
		if (type != 3 || init == Math.rint(init) && Math.abs(init) < 1e15)
			return Long.toString((long) init);
		return Double.toString(init);
	}

	public String initText() {
		return initText(var.type, var.init);
	}

	@Override
	public String toString() {
		return getName();
	}
}
