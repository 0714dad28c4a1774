/*
 * Panel that shows a 256-entry archive as a table of entry number, timestamp and alarm text, with
 * a refresh button above it. The table model reads the timestamps and alarms arrays directly, so
 * the view changes only when those arrays are filled and the table repaints. The refresh button
 * only flags the poll worker through reloadArchive, and the worker rereads the archive registers
 * on its next cycle.
 */
package certa.vics.ide.modbus;

import certa.vics.ide.IdeTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

class ModbusArchiveTable extends JPanel {
	private static final long serialVersionUID = 1L;

	static final int ARCHIVE_SIZE = 256;

	static final int
		COL_INDEX = 0,
		COL_TIMESTAMP = 1,
		COL_ALARM = 2;

	static final String[] COLUMNS = {"Номер", "Дата/время", "Авария"};
	/**
	 * Preferred widths by column index; setupTable reads one entry per column, so this needs as
	 * many entries as COLUMNS.
	 */
	static final int[] DEF_COLUMNS_W = {50, 140, 250};

	final String[] timestamps = new String[ARCHIVE_SIZE];
	final String[] alarms = new String[ARCHIVE_SIZE];

	final JTable table;
	final ArchiveTableModel model;
	final PollDialog dialog;

	JPanel pnlParams;
	JButton btnRefresh;

	public ModbusArchiveTable(PollDialog dialog) {
		this.dialog = dialog;

		model = new ArchiveTableModel();
		table = new JTable(model);

		pnlParams = new JPanel(new MigLayout("", "", ""));
		btnRefresh = new JButton("Обновить");
		btnRefresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This only sets the reload flag; the read happens later on the worker thread.
				dialog.connection.reloadArchive();
			}
		});
		pnlParams.add(btnRefresh, "");

		setLayout(new BorderLayout());
		add(pnlParams, BorderLayout.NORTH);

		JScrollPane scroll = new JScrollPane(table);
		add(scroll, BorderLayout.CENTER);

		setupTable();
	}


	private void setupTable() {
		// Any edit in progress is committed when the table loses focus.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.setAutoCreateRowSorter(false);
		table.setFillsViewportHeight(true);
		// Auto-resize is off so the preferred widths hold and the scroll pane scrolls sideways
		// instead of squeezing columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getTableHeader().setReorderingAllowed(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		TableColumnModel cm = table.getColumnModel();

		cm.getColumn(COL_INDEX).setCellRenderer(new IdeTableCellRenderer(SwingConstants.RIGHT, 8));
		cm.getColumn(COL_TIMESTAMP).setCellRenderer(new IdeTableCellRenderer(SwingConstants.LEFT, 8));
		cm.getColumn(COL_ALARM).setCellRenderer(new IdeTableCellRenderer(SwingConstants.LEFT, 8));

		for (int i = 0; i < cm.getColumnCount(); i++)
			cm.getColumn(i).setPreferredWidth(DEF_COLUMNS_W[i]);

		int height = table.getRowHeight();
		// Rows get six pixels more than the default height.
		table.setRowHeight(height + 6);
	}

	public class ArchiveTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			// The row count is fixed at the archive size, whether or not data has been loaded.
			return ARCHIVE_SIZE;
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Row numbers are shown from 1, so row 0 reads 1; the index check always passes
			// because the row count equals the array length, and an unknown column yields null.
			if (rowIndex < timestamps.length) {
				if (columnIndex == COL_INDEX)
					return rowIndex + 1;
				else if (columnIndex == COL_TIMESTAMP)
					return timestamps[rowIndex];
				else if (columnIndex == COL_ALARM)
					return alarms[rowIndex];
			}
			return null;
		}
	}
}
