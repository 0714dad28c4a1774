package certa.vics.ide.modbus;

import certa.vics.compiler.Schedule;
import certa.vics.ide.CommSettingsPanel;
import certa.vics.ide.schedule.ScheduleEditor;
import certa.vics.ide.variables.VariableDef;
import certa.vics.ide.variables.VariablesEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * The poll window: the current profile's four register tables with the values read from the
 * controller, a schedule and the archive. One window at a time (dialog); the visible tab tells the
 * ConnectionThread what to poll, and closing the window stops it.
 */
public class PollDialog extends JFrame {
	private static final long serialVersionUID = 1L;

	static PollDialog dialog;

	static final int TAB_SCHEDULE = 4, TAB_ARCHIVE = 5;
	static final String[] TITLES = {"Дискретные входы", "Катушки (coils)", "Входные регистры", "Регистры хранения"};
	static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yy HH:mm:ss");
	static final Pattern EVENT = Pattern.compile("(\\d{1,2}):(\\d{1,2})\\s+(\\S+)");

	CommSettingsPanel comm;
	ConnectionThread connection;
	ModbusTableView inputs, coils, iregs, hregs;
	final ModbusTableView[] views;

	final JTabbedPane tabs = new JTabbedPane();
	final JSpinner spnSchedule = new JSpinner(new SpinnerNumberModel(1, 1, 12, 1));
	final JLabel lblScheduleType = new JLabel();
	final ScheduleModel scheduleModel = new ScheduleModel();
	final JTable tblSchedule = new JTable(scheduleModel);
	final ModbusArchiveTable archive;
	boolean archiveShown;
	final JLabel lblStatus = new JLabel();
	final JLabel lblCounts = new JLabel();

	public static void showDialog(ModbusSlaveEditor editor, CommSettingsPanel comm, JFrame owner) {
		dialog = new PollDialog(editor, comm);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
		dialog.connection = new ConnectionThread(dialog);
		dialog.tabChanged();
	}

	PollDialog(ModbusSlaveEditor editor, CommSettingsPanel comm) {
		super("Опрос MODBUS: " + ModbusSlaveEditor.PROFILES[editor.getCurrentProfileIndex()] + ", " + comm.describe());
		this.comm = comm;
		VariablesEditor ved = editor.mainFrame.getVarsEditor();

		inputs = createView(editor, ved, 0, true, false);
		coils = createView(editor, ved, 1, true, true);
		iregs = createView(editor, ved, 2, false, false);
		hregs = createView(editor, ved, 3, false, true);
		views = new ModbusTableView[] {inputs, coils, iregs, hregs};
		for (int i = 0; i < views.length; i++)
			tabs.addTab(TITLES[i] + " (" + views[i].list.size() + ")", views[i]);

		JPanel pnlSchedule = new JPanel(new BorderLayout());
		JPanel pnlScheduleTop = new JPanel(new MigLayout("", "", ""));
		pnlScheduleTop.add(new JLabel("Расписание №"));
		pnlScheduleTop.add(spnSchedule);
		pnlScheduleTop.add(lblScheduleType, "gapleft 20, wrap");
		pnlScheduleTop.add(new JLabel("Событие: ЧЧ:ММ значение (пусто — нет события); изменения записываются в контроллер"), "span");
		pnlSchedule.add(pnlScheduleTop, BorderLayout.NORTH);
		pnlSchedule.add(new JScrollPane(tblSchedule), BorderLayout.CENTER);
		tblSchedule.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		tblSchedule.getTableHeader().setReorderingAllowed(false);
		tblSchedule.setRowHeight(tblSchedule.getRowHeight() + 6);
		ChangeListener tabChanged = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				tabChanged();
			}
		};
		spnSchedule.addChangeListener(tabChanged);
		tabs.addTab("Расписание", pnlSchedule);

		archive = new ModbusArchiveTable(this);
		tabs.addTab("Архив", archive);
		tabs.addChangeListener(tabChanged);

		JPanel pnlStatus = new JPanel(new MigLayout("insets 4", "[grow][]", ""));
		pnlStatus.add(lblStatus, "growx, wmin 0");
		pnlStatus.add(lblCounts);
		lblStatus.setText("Подключение к " + comm.describe() + "...");

		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(pnlStatus, BorderLayout.SOUTH);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		setSize(new Dimension(900, 560));
	}

	private ModbusTableView createView(ModbusSlaveEditor editor, VariablesEditor ved, int k, boolean discrete, boolean writable) {
		ModbusTableView view = new ModbusTableView(editor, TITLES[k], discrete, writable, this, false);
		// A copy: the register arrays of the connection keep the size the tables have now.
		view.setRegList(0, new ArrayList<>(editor.tables[k].list), discrete, writable, ved);
		return view;
	}

	/** Stops the connection and closes the window. */
	void close() {
		connection.stop();
		if (dialog == this)
			dialog = null;
		dispose();
	}

	/** What the connection polls follows the visible tab. */
	void tabChanged() {
		int tab = tabs.getSelectedIndex();
		connection.setRegType(tab >= 0 && tab < 4 ? tab + 1 : 0);
		connection.setScheduleNumber(tab == TAB_SCHEDULE ? (Integer) spnSchedule.getValue() : 0);
		connection.setArchiveActive(tab == TAB_ARCHIVE);
		updateData();
	}

	void connected() {
		lblStatus.setForeground(UIManager.getColor("Label.foreground"));
		lblStatus.setText("Подключено: " + comm.describe());
	}

	void disconnected(String error) {
		if (error == null) {
			lblStatus.setText("Отключено");
		} else {
			lblStatus.setForeground(Color.RED);
			lblStatus.setText("Связь прервана: " + error);
			lblStatus.setToolTipText(lblStatus.getText());
		}
		updateData();
	}

	void updateData() {
		if (connection == null)
			return;
		lblCounts.setText("Запросов: " + connection.requestsCount + ", ошибок: " + connection.errorsCount);
		int tab = tabs.getSelectedIndex();
		if (tab >= 0 && tab < 4) {
			ModbusTableView view = views[tab];
			if (view.list.size() > 0)
				view.model.fireTableRowsUpdated(0, view.list.size() - 1);
		} else if (tab == TAB_SCHEDULE) {
			boolean empty = connection.isScheduleEmpty();
			lblScheduleType.setText(empty ? "" : "Тип: " + scheduleTypeText(connection.schedule[0]));
			if (!tblSchedule.isEditing())
				scheduleModel.fireTableRowsUpdated(0, Schedule.DAYS - 1);
		} else if (tab == TAB_ARCHIVE) {
			if (!connection.isArchiveLoaded()) {
				archiveShown = false;
			} else if (!archiveShown) {
				archiveShown = true;
				for (int i = 0; i < ModbusArchiveTable.ARCHIVE_SIZE; i++) {
					String[] entry = archiveEntry(connection.archive, i);
					archive.timestamps[i] = entry[0];
					archive.alarms[i] = entry[1];
				}
				archive.model.fireTableDataChanged();
			}
		}
	}

	private Register[] registersOf(ModbusTableView table) {
		return table == inputs ? connection.inputs : table == coils ? connection.coils
			: table == iregs ? connection.iregs : connection.hregs;
	}

	private static int typeOf(RegView rv) {
		return rv.var != null ? rv.var.type() : 0;
	}

	/** The value column of a poll table: the text of the register at row. */
	String getValueText(ModbusTableView table, int row) {
		Register reg = registersOf(table)[row];
		if (!reg.valid)
			return "?";
		if (table == inputs || table == coils)
			return reg.value != 0 ? "1" : "0";
		RegView rv = table.list.get(row);
		return valueText(typeOf(rv), rv.digits, reg.value);
	}

	/** The user edited the value of a coil or holding register: it is written on the next cycle. */
	void setValueText(ModbusTableView table, int row, String text) {
		Register[] regs = registersOf(table);
		RegView rv = table.list.get(row);
		Integer v = parseValue(table == coils ? 1 : typeOf(rv), rv.digits, text);
		if (v == null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		synchronized (connection) {
			regs[row].valueToWrite = v;
			regs[row].needWrite = true;
		}
	}

	/**
	 * A register value as shown: BOOL 0/1, INT as the signed value, FLOAT scaled by 10^digits with
	 * digits decimals; type 0 (no variable) as INT.
	 */
	static String valueText(int type, int digits, int value) {
		if (type == 1)
			return value != 0 ? "1" : "0";
		if (type == 3 && digits > 0)
			return BigDecimal.valueOf(value, digits).toPlainString();
		return Integer.toString(value);
	}

	/** The register value of a text typed by the user (see valueText), or null when it is wrong. */
	static Integer parseValue(int type, int digits, String text) {
		try {
			BigDecimal d = new BigDecimal(text.trim().replace(',', '.'));
			if (type == 3)
				d = d.movePointRight(digits);
			int v = d.setScale(0, type == 3 ? RoundingMode.HALF_UP : RoundingMode.UNNECESSARY).intValueExact();
			if (type == 1 && v != 0 && v != 1)
				return null;
			return v >= Short.MIN_VALUE && v <= 0xFFFF ? v : null;
		} catch (ArithmeticException | NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Archive entry i (0..255) of the 768 archive registers: {local date/time, alarm code}; both
	 * null for an empty entry (time 0), "?" where a register was not read.
	 */
	static String[] archiveEntry(Register[] regs, int i) {
		Register hi = regs[i * 3], lo = regs[i * 3 + 1], code = regs[i * 3 + 2];
		if (!hi.valid || !lo.valid || !code.valid)
			return new String[] {"?", "?"};
		long t = ((long) (hi.value & 0xFFFF) << 16) | (lo.value & 0xFFFF);
		if (t == 0)
			return new String[2];
		return new String[] {TIME_FORMAT.format(Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault())),
			Integer.toString(code.value & 0xFFFF)};
	}

	static String scheduleTypeText(Register type) {
		return type.valid && type.value >= 1 && type.value <= 3 ? VariableDef.TYPE_NAMES[type.value] : "—";
	}

	/** The index of an event's first register (hour) among the 260 registers of a schedule. */
	static int eventIndex(int day, int event) {
		return 4 + (day * Schedule.MAX_EVENTS + event) * 4;
	}

	/**
	 * An event as "ЧЧ:ММ значение" from its registers (hour, minute, value high, low word), null
	 * when empty (hour > 23). The value is a FLOAT's IEEE-754 bits for type 3, else an integer.
	 */
	static String eventText(int type, int hour, int minute, int hi, int lo) {
		if ((hour & 0xFFFF) > 23)
			return null;
		int bits = ((hi & 0xFFFF) << 16) | (lo & 0xFFFF);
		String v = type == 3 ? new BigDecimal(Float.toString(Float.intBitsToFloat(bits))).stripTrailingZeros().toPlainString()
			: Integer.toString(bits);
		return String.format("%02d:%02d %s", hour & 0xFFFF, minute & 0xFFFF, v);
	}

	/**
	 * The four registers of an event from "ЧЧ:ММ значение" (see eventText); an empty text is an
	 * empty event (hour 255); null when the text is wrong.
	 */
	static int[] parseEvent(int type, String text) {
		String s = text.trim();
		if (s.isEmpty())
			return new int[] {255, 0, 0, 0};
		Matcher m = EVENT.matcher(s);
		if (!m.matches())
			return null;
		int hour = Integer.parseInt(m.group(1)), minute = Integer.parseInt(m.group(2));
		if (hour > 23 || minute > 59)
			return null;
		int bits;
		try {
			String v = m.group(3).replace(',', '.');
			if (type == 3) {
				bits = Float.floatToIntBits(Float.parseFloat(v));
			} else {
				bits = Integer.parseInt(v);
				if (type == 1 && bits != 0 && bits != 1)
					return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return new int[] {hour, minute, bits >>> 16, bits & 0xFFFF};
	}

	/** Days as rows, events 1..8 as columns of the schedule being polled. */
	class ScheduleModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		boolean loaded() {
			return connection != null && !connection.isScheduleEmpty();
		}

		int type() {
			Register t = connection.schedule[0];
			return t.valid ? t.value : 0;
		}

		@Override
		public int getRowCount() {
			return Schedule.DAYS;
		}

		@Override
		public int getColumnCount() {
			return Schedule.MAX_EVENTS + 1;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "День" : Integer.toString(column);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column > 0 && loaded();
		}

		@Override
		public Object getValueAt(int row, int column) {
			if (column == 0)
				return ScheduleEditor.DAYS[row];
			if (!loaded())
				return null;
			Register[] r = connection.schedule;
			int i = eventIndex(row, column - 1);
			if (!r[i].valid || !r[i + 1].valid || !r[i + 2].valid || !r[i + 3].valid)
				return "?";
			return eventText(type(), r[i].value, r[i + 1].value, r[i + 2].value, r[i + 3].value);
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			int[] regs = parseEvent(type(), value.toString());
			if (regs == null) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			int i = eventIndex(row, column - 1);
			synchronized (connection) {
				for (int k = 0; k < 4; k++) {
					connection.schedule[i + k].valueToWrite = regs[k];
					connection.schedule[i + k].needWrite = true;
				}
			}
		}
	}
}
