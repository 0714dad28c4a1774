package certa.vics.ide.modbus;

import certa.vics.compiler.ModbusReg;
import certa.vics.compiler.ModbusSlaveProfile;
import certa.vics.compiler.Program;
import certa.vics.compiler.SyntaxError;
import certa.vics.compiler.Variable;
import certa.vics.ide.ActionsBundle;
import certa.vics.ide.IdeEditor;
import certa.vics.ide.MainFrame;
import certa.vics.ide.variables.VariableDef;
import certa.vics.ide.variables.VariablesEditor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.json.JSONObject;

/**
 * The MODBUS slave editor (index 5): the register profiles the controller answers with as a
 * slave. Each profile has four tables (discrete inputs, coils, input registers, holding
 * registers); a register's address is its index in its table. The profiles are kept in
 * program.slaveProfiles, whose objects the ports refer to, so they are filled in place.
 */
public class ModbusSlaveEditor extends IdeEditor {
	private static final long serialVersionUID = 1L;

	public static final String[] PROFILES = {"MODBUS1", "MODBUS2", "MODBUS3", "MODBUS4"};

	static final String[] TABLES = {"Дискретные входы (Discrete Inputs)", "Катушки (Coils)",
			"Входные регистры (Input Registers)", "Регистры хранения (Holding Registers)"};
	static final boolean[] DISCRETE = {true, true, false, false};
	/** Coils and holding registers are written by the master of the line. */
	static final boolean[] WRITABLE = {false, true, false, true};

	final MainFrame mainFrame;
	/** The tables of the current profile: discrete inputs, coils, input registers, holding registers. */
	public final ModbusTableView[] tables = new ModbusTableView[4];
	/** The registers of every profile, [profile][table]; the tables show those of the current one. */
	@SuppressWarnings("unchecked")
	final ArrayList<RegView>[][] profiles = new ArrayList[PROFILES.length][4];

	final JComboBox<String> cbxProfile;

	public ModbusSlaveEditor(MainFrame mainFrame, JMenu menuEdit) {
		super(menuEdit, "Регистры MODBUS", false);
		this.mainFrame = mainFrame;

		for (ArrayList<RegView>[] p : profiles)
			for (int k = 0; k < 4; k++)
				p[k] = new ArrayList<>();

		cbxProfile = new JComboBox<>(new DefaultComboBoxModel<>(PROFILES));
		cbxProfile.setFocusable(false);
		cbxProfile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showProfile();
			}
		});

		JPanel top = new JPanel(new MigLayout());
		top.add(new JLabel("Профиль:"));
		top.add(cbxProfile);

		JPanel grid = new JPanel(new GridLayout(2, 2));
		for (int k = 0; k < 4; k++) {
			tables[k] = new ModbusTableView(this, TABLES[k], DISCRETE[k], WRITABLE[k], null, true);
			grid.add(tables[k]);
		}

		JPanel pnl = new JPanel(new BorderLayout());
		pnl.add(top, BorderLayout.NORTH);
		pnl.add(grid, BorderLayout.CENTER);
		pnl.addMouseListener(focuser);
		add(pnl, BorderLayout.CENTER);
		showProfile();
	}

	@Override
	protected ActionsBundle createActions() {
		return new ModbusActions(this);
	}

	@Override
	public boolean isAvailable() {
		return mainFrame.program != null;
	}

	public int getCurrentProfileIndex() {
		return cbxProfile.getSelectedIndex();
	}

	/** Puts the registers of the selected profile into the four tables. */
	void showProfile() {
		int p = getCurrentProfileIndex();
		VariablesEditor ved = mainFrame.getVarsEditor();
		for (int k = 0; k < 4; k++)
			tables[k].setRegList(0, profiles[p][k], DISCRETE[k], WRITABLE[k], ved);
	}

	static ArrayList<ModbusReg> modelList(ModbusSlaveProfile sp, int k) {
		switch (k) {
		case 0:
			return sp.inputs;
		case 1:
			return sp.coils;
		case 2:
			return sp.iregs;
		default:
			return sp.hregs;
		}
	}

	@Override
	public void initFocus() {
		updateVarList();
		tables[0].table.requestFocusInWindow();
	}

	@Override
	public void clear() {
		for (ArrayList<RegView>[] p : profiles)
			for (int k = 0; k < 4; k++)
				p[k] = new ArrayList<>();
		showProfile();
	}

	@Override
	public void initNewProgram() {
		showProfile();
	}

	@Override
	public void loadProgram(JSONObject json, int version) {
		VariablesEditor ved = mainFrame.getVarsEditor();
		// The tables make the views of each profile in turn; the current one is shown last.
		for (int p = 0; p < profiles.length; p++)
			for (int k = 0; k < 4; k++) {
				tables[k].loadRegs(modelList(mainFrame.program.slaveProfiles[p], k), ved, 0);
				profiles[p][k] = tables[k].list;
			}
		showProfile();
	}

	@Override
	public void updateProgram(JSONObject json) throws SyntaxError {
		for (int p = 0; p < profiles.length; p++)
			for (int k = 0; k < 4; k++) {
				ArrayList<ModbusReg> dst = modelList(mainFrame.program.slaveProfiles[p], k);
				dst.clear();
				for (RegView r : profiles[p][k])
					dst.add(new ModbusReg(r.var != null ? r.var.getCompiledVar() : null, r.digits));
			}
	}

	/** The ports editor clears the MODBUS references and asks for these and the requests' ones. */
	@Override
	public void updateVarRefs() {
		mainFrame.editors.get(6).updateVarRefs();
	}

	public void updateSlaveVarRefs() {
		for (ArrayList<RegView>[] p : profiles)
			for (int k = 0; k < 4; k++)
				for (RegView r : p[k])
					if (r.var != null)
						r.var.varDef.addModbusRef(r, WRITABLE[k]);
	}

	@Override
	public void updateVarList() {
		VariablesEditor ved = mainFrame.getVarsEditor();
		for (ModbusTableView t : tables)
			t.updateVarList(ved);
	}

	/** Writes the four register tables of a profile as an HTML page. */
	public void exportText(File f, int profileIndex) throws Exception {
		Program prg = mainFrame.program;
		StringBuilder sb = new StringBuilder();
		String title = "Регистры " + PROFILES[profileIndex] + (prg.name.isEmpty() ? "" : ": " + html(prg.name));
		sb.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>").append(title).append("</title>\n")
				.append("<style>table { border-collapse: collapse; } th, td { border: 1px solid #888; padding: 2px 8px; }</style>\n")
				.append("</head>\n<body>\n<h1>").append(title).append("</h1>\n<p>Контроллер: ").append(html(prg.device.Name)).append("</p>\n");
		for (int k = 0; k < 4; k++) {
			ArrayList<RegView> regs = profiles[profileIndex][k];
			sb.append("<h2>").append(TABLES[k]).append("</h2>\n");
			if (regs.isEmpty()) {
				sb.append("<p>Нет регистров</p>\n");
				continue;
			}
			sb.append("<table>\n<tr><th>Адрес</th><th>Переменная</th><th>Тип</th><th>Разряды</th><th>Комментарий</th></tr>\n");
			for (int i = 0; i < regs.size(); i++) {
				RegView r = regs.get(i);
				Variable v = r.var != null ? r.var.varDef.var : null;
				sb.append("<tr><td>").append(i)
						.append("</td><td>").append(r.var != null ? html(r.var.fullName()) : "")
						.append("</td><td>").append(v != null ? VariableDef.TYPE_NAMES[v.type] : "")
						.append("</td><td>").append(DISCRETE[k] ? "" : Integer.toString(r.digits))
						.append("</td><td>").append(v != null ? html(v.comment) : "")
						.append("</td></tr>\n");
			}
			sb.append("</table>\n");
		}
		sb.append("</body>\n</html>\n");
		Files.writeString(f.toPath(), sb.toString(), StandardCharsets.UTF_8);
	}

	public static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
