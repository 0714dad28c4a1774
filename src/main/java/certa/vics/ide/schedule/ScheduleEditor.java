/*
 * Edits program.schedules in place: the list shows them in the same order, and the selected
 * schedule drives the type box and one table tab per day, each DayModel reading that selection
 * afresh on every call. New schedules are inserted in number order; new or edited events are
 * parsed by parseEvent and their day is re-sorted by time. Accepted changes call markModified, and
 * refused ones return or show their message in lblError.
 */
package certa.vics.ide.schedule;

import certa.vics.compiler.Schedule;
import certa.vics.ide.DialogErrorLabel;
import certa.vics.ide.IdeEditor;
import certa.vics.ide.MainFrame;
import certa.vics.ide.variables.VariableDef;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.json.JSONObject;

import net.miginfocom.swing.MigLayout;

/**
 * The schedule editor (index 1): the program's schedules (number 1..12, each once; type BOOL, INT
 * or FLOAT) and their events by day (Mon..Sun and holiday, at most Schedule.MAX_EVENTS a day). Edits
 * go straight into program.schedules.
 */
public class ScheduleEditor extends IdeEditor {
	private static final long serialVersionUID = 1L;

	public static final String[] DAYS = {"Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс", "Праздник"};
	/**
	 * Highest schedule number offered; the number box holds 1 to MAX_NUMBER.
	 */
	static final int MAX_NUMBER = 12;

	final MainFrame mainFrame;

	final DefaultListModel<Schedule> listModel = new DefaultListModel<>();
	final JList<Schedule> list = new JList<>(listModel);
	final JComboBox<Integer> cmbxNumber = new JComboBox<>();
	final JButton btnAdd = new JButton("Добавить расписание");
	final JButton btnDelete = new JButton("Удалить расписание");
	/**
	 * Holds TYPE_NAMES[1..3], so box index + 1 is the schedule type used everywhere below (1 BOOL,
	 * 2 INT, 3 FLOAT).
	 */
	final JComboBox<String> cmbxType = new JComboBox<>(Arrays.copyOfRange(VariableDef.TYPE_NAMES, 1, 4));
	final JTabbedPane tabs = new JTabbedPane();
	/**
	 * One table model and one JTable per day, at the same index as the DAYS label and the tab;
	 * DAYS needs at least Schedule.DAYS entries.
	 */
	final DayModel[] days = new DayModel[Schedule.DAYS];
	final JTable[] tables = new JTable[Schedule.DAYS];
	final JTextField txtHour = new JTextField(3);
	final JTextField txtMinute = new JTextField(3);
	final JTextField txtValue = new JTextField(8);
	final JButton btnAddEvent = new JButton("Добавить событие");
	final JButton btnDeleteEvent = new JButton("Удалить событие");
	final DialogErrorLabel lblError = new DialogErrorLabel("");
	/**
	 * Set while showSchedule moves the type box, so its listener does not take that as a user's
	 * type change.
	 */
	private boolean inUpdate;

	public ScheduleEditor(MainFrame mainFrame, JMenu menuEdit) {
		super(menuEdit, "Расписания", false);
		this.mainFrame = mainFrame;

		for (int i = 1; i <= MAX_NUMBER; i++)
			cmbxNumber.addItem(i);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Schedule s = (Schedule) value;
				return super.getListCellRendererComponent(l, "Расписание " + s.number + " (" + VariableDef.TYPE_NAMES[s.type] + ")", index, isSelected, cellHasFocus);
			}
		});
		list.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting())
					showSchedule();
			}
		});
		for (int d = 0; d < Schedule.DAYS; d++) {
			days[d] = new DayModel(d);
			tables[d] = new JTable(days[d]);
			// Stops a cell edit when focus leaves the table, e.g. for a button, so the edit passes
			// through setValueAt before the button acts.
			tables[d].putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
			tabs.addTab(DAYS[d], new JScrollPane(tables[d]));
		}

		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lblError.showError(addSchedule((Integer) cmbxNumber.getSelectedItem()));
			}
		});
		btnDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteSchedule();
			}
		});
		cmbxType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!inUpdate)
					setType(getSchedule(), cmbxType.getSelectedIndex() + 1);
			}
		});
		btnAddEvent.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lblError.showError(addEvent(tabs.getSelectedIndex(), txtHour.getText(), txtMinute.getText(), txtValue.getText()));
			}
		});
		btnDeleteEvent.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteEvents();
			}
		});

		JPanel p = new JPanel(new MigLayout("", "[180!][grow]", "[][][grow][][]"));
		p.add(new JLabel("Номер:"), "span 2, split 4");
		p.add(cmbxNumber);
		p.add(btnAdd);
		p.add(btnDelete, "wrap");
		p.add(new JScrollPane(list), "spany 4, grow");
		p.add(new JLabel("Тип:"), "split 2");
		p.add(cmbxType, "wrap");
		p.add(tabs, "grow, wrap");
		p.add(new JLabel("Час:"), "split 7");
		p.add(txtHour, "w 40!");
		p.add(new JLabel("Минута:"));
		p.add(txtMinute, "w 40!");
		p.add(new JLabel("Значение:"));
		p.add(txtValue, "w 80!");
		p.add(btnAddEvent, "wrap");
		p.add(btnDeleteEvent, "split 2");
		p.add(lblError, "wrap");
		add(p, BorderLayout.CENTER);
		showSchedule();
	}

	// ------------------------------------------------------------------ program

	@Override
	public void clear() {
		listModel.clear();
		lblError.showError(null);
	}

	@Override
	public void initNewProgram() {
		loadList();
	}

	@Override
	public void loadProgram(JSONObject json, int version) throws Exception {
		loadList();
	}

	private void loadList() {
		listModel.clear();
		// The list model mirrors program.schedules index for index; addSchedule and deleteSchedule
		// change both alike.
		for (Schedule s : mainFrame.program.schedules)
			listModel.addElement(s);
		if (!listModel.isEmpty())
			list.setSelectedIndex(0);
		showSchedule();
	}

	Schedule getSchedule() {
		return list.getSelectedValue();
	}

	/** Shows the selected schedule. */
	private void showSchedule() {
		Schedule s = getSchedule();
		inUpdate = true;
		// With nothing selected the type box keeps its old value but is disabled below.
		if (s != null)
			cmbxType.setSelectedIndex(s.type - 1);
		inUpdate = false;
		for (Component c : new Component[] {btnDelete, cmbxType, txtHour, txtMinute, txtValue, btnAddEvent, btnDeleteEvent})
			c.setEnabled(s != null);
		// Adding needs a program to add to; the other controls need a selected schedule.
		btnAdd.setEnabled(mainFrame.program != null);
		// Every day table reads the current selection, so each must re-read its rows.
		for (DayModel d : days)
			d.fireTableDataChanged();
	}

	// ------------------------------------------------------------------ edits

	/** Adds schedule number (FLOAT) and selects it; the error to show, or null. */
	String addSchedule(int number) {
		ArrayList<Schedule> all = mainFrame.program.schedules;
		int i = 0;
		// The list is kept sorted by number: the scan stops at the first larger number or finds a
		// duplicate. With numbers 1, 3, 7 and number 5, i stops at 2, so 5 goes between 3 and 7.
		for (; i < all.size() && all.get(i).number <= number; i++)
			if (all.get(i).number == number)
				return "Расписание " + number + " уже есть";
		Schedule s = new Schedule(number, 3);
		all.add(i, s);
		listModel.add(i, s);
		list.setSelectedIndex(i);
		markModified();
		return null;
	}

	private void deleteSchedule() {
		Schedule s = getSchedule();
		// Relies on a selected schedule; btnDelete is enabled only then.
		mainFrame.program.schedules.remove(s);
		listModel.removeElement(s);
		lblError.showError(null);
		markModified();
		showSchedule();
	}

	/** Sets the type of the schedule; the events' values are made fit for it. */
	void setType(Schedule s, int type) {
		if (s.type == type)
			return;
		s.type = type;
		// Values are converted, not cleared: to BOOL any nonzero becomes 1, to INT 2.5 rounds to 3
		// and -2.5 to -2, and FLOAT keeps the value.
		for (ArrayList<Schedule.Event> day : s.events)
			for (Schedule.Event e : day)
				e.value = type == 1 ? (e.value != 0 ? 1 : 0) : type == 2 ? Math.round(e.value) : e.value;
		list.repaint();
		markModified();
		showSchedule();
	}

	/** Adds an event to the day of the selected schedule; the error to show, or null. */
	String addEvent(int day, String hour, String minute, String value) {
		Schedule s = getSchedule();
		// The day limit is checked before the texts, so a full day reports only the limit.
		if (s.events[day].size() >= Schedule.MAX_EVENTS)
			return "Не больше " + Schedule.MAX_EVENTS + " событий в день";
		Schedule.Event e;
		try {
			e = parseEvent(s.type, hour, minute, value);
		} catch (IllegalArgumentException ex) {
			return ex.getMessage();
		}
		s.events[day].add(e);
		// Keeps the day in time order, the order the table shows.
		sortDay(s.events[day]);
		days[day].fireTableDataChanged();
		markModified();
		return null;
	}

	private void deleteEvents() {
		Schedule s = getSchedule();
		int day = tabs.getSelectedIndex();
		JTable t = tables[day];
		if (t.getSelectedRowCount() == 0)
			return;
		// An open cell editor is cancelled so it cannot write into a row that shifts after the
		// removal.
		if (t.isEditing())
			t.getCellEditor().cancelCellEditing();
		int[] rows = t.getSelectedRows();
		// Removing from the highest selected row down keeps the lower indices valid: rows 1 and 3
		// remove 3, then 1.
		for (int i = rows.length - 1; i >= 0; i--)
			s.events[day].remove(rows[i]);
		days[day].fireTableDataChanged();
		lblError.showError(null);
		markModified();
	}

	private static void sortDay(ArrayList<Schedule.Event> events) {
		events.sort(new Comparator<Schedule.Event>() {
			@Override
			public int compare(Schedule.Event a, Schedule.Event b) {
				// Compares minutes since midnight, e.g. 7:30 as 450; List.sort is stable, so
				// events at the same time keep their order.
				return (a.hour * 60 + a.minute) - (b.hour * 60 + b.minute);
			}
		});
	}

	/** The event of the texts for a schedule of the type; an invalid part throws with the message. */
	static Schedule.Event parseEvent(int type, String hour, String minute, String value) {
		// Hour must be 0..23 and minute 0..59; the parts are checked hour first, and the first
		// invalid one gives the message.
		return new Schedule.Event(parseInt(hour, 23, "Час: от 0 до 23"), parseInt(minute, 59, "Минута: от 0 до 59"), parseValue(type, value));
	}

	private static int parseInt(String s, int max, String error) {
		try {
			// Spaces around the number are allowed; non-numbers and out-of-range values both end
			// in the same message.
			int i = Integer.parseInt(s.trim());
			if (i >= 0 && i <= max)
				return i;
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new IllegalArgumentException(error);
	}

	private static double parseValue(int type, String s) {
		// A decimal comma is read as a point, so 2,5 reads as 2.5.
		s = s.trim().replace(',', '.');
		try {
			// BOOL takes only the exact texts 0 and 1, INT any int (so 2.5 is refused), FLOAT any
			// finite double, so 1e400 (infinite) or NaN is refused.
			if (type == 1 && (s.equals("0") || s.equals("1")))
				return Integer.parseInt(s);
			if (type == 2)
				return Integer.parseInt(s);
			if (type == 3) {
				double d = Double.parseDouble(s);
				if (Double.isFinite(d))
					return d;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new IllegalArgumentException("Значение " + VariableDef.TYPE_NAMES[type] + ": " + (type == 1 ? "0 или 1" : type == 2 ? "целое число" : "число"));
	}

	static String valueText(int type, double v) {
		// FLOAT shows the shortest plain decimal, e.g. 2.50 as 2.5 and 100.0 as 100 rather than
		// 1E+2; other types show the value rounded to a whole number.
		return type == 3 ? BigDecimal.valueOf(v).stripTrailingZeros().toPlainString() : Long.toString(Math.round(v));
	}

	/** The events of one day of the selected schedule; an invalid edit is refused with a message. */
	class DayModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		final int day;

		DayModel(int day) {
			this.day = day;
		}

		@Override
		public int getRowCount() {
			Schedule s = getSchedule();
			// Zero rows with no selection, which also keeps getValueAt from being called then.
			return s != null ? s.events[day].size() : 0;
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int column) {
			return new String[] {"Час", "Минута", "Значение"}[column];
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return true;
		}

		@Override
		public Object getValueAt(int row, int column) {
			Schedule s = getSchedule();
			Schedule.Event e = s.events[day].get(row);
			return column == 0 ? Integer.toString(e.hour) : column == 1 ? Integer.toString(e.minute) : valueText(s.type, e.value);
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			Schedule s = getSchedule();
			Schedule.Event e = s.events[day].get(row);
			// The cell's new text replaces one of the event's three texts and the whole event is
			// re-parsed, so edits obey the same rules as addEvent; a refused edit leaves the event
			// unchanged.
			String[] t = {Integer.toString(e.hour), Integer.toString(e.minute), valueText(s.type, e.value)};
			t[column] = value.toString();
			Schedule.Event n;
			try {
				n = parseEvent(s.type, t[0], t[1], t[2]);
			} catch (IllegalArgumentException ex) {
				lblError.showError(ex.getMessage());
				return;
			}
			lblError.showError(null);
			// An edit that changes nothing, e.g. 05 for 5, does not mark the program modified.
			if (n.hour == e.hour && n.minute == e.minute && n.value == e.value)
				return;
			e.hour = n.hour;
			e.minute = n.minute;
			e.value = n.value;
			// A new hour or minute can move the event, so the day is re-sorted.
			sortDay(s.events[day]);
			fireTableDataChanged();
			markModified();
		}
	}
}
