/*
 * A dialog that lets the user decide, for each incoming variable, whether to create it, skip it,
 * or bind it to an existing variable of a compatible type, and returns the choices as a name map.
 * showDialog stores the new instance in a static field that the OK and Cancel listeners act on,
 * shows it, and reads okPressed after setVisible returns, which relies on the dialog being modal.
 * srcVars and destVars are parallel lists indexed by table row. Before each edit, prepareEditor
 * refills the one shared combo box with the targets allowed for that row.
 */
package certa.vics.ide.variables;

import certa.vics.Utils;
import certa.vics.ide.IdeUtils;
import certa.vics.ide.MainFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

public class VarsMapDialog extends IdeUtils.IdeDialog {
    private static final long serialVersionUID = 1L;

    /**
     * The listeners close whichever dialog this field refers to. showDialog assigns it before
     * showing and nulls it afterwards, so only one dialog can be open at a time.
     */
    private static VarsMapDialog dialog;

    /**
     * Set to true only by the OK listener, which also handles ENTER through the default button.
     * Cancel and Esc leave it false.
     */
    boolean okPressed;

    JButton btnOk;

    VarsTableModel model;
    JTable table;

    JComboBox<DestVarInfo> cmbxVarlist;

    /**
     * Row i of the table pairs srcVars[i] with destVars[i]. The two lists always keep the same
     * size because destVars is only ever changed through set.
     */
    ArrayList<VariablesEditor.NewVarInfo> srcVars;
    ArrayList<DestVarInfo> destVars;

    /** показывает диалог; при нажатии ОК заполняет карту соответствий */
    public static boolean showDialog(String title, ArrayList<VariablesEditor.NewVarInfo> varList, Map<String, String> resultMap) {
        dialog = new VarsMapDialog(MainFrame.instance, title, varList);
        dialog.setLocationRelativeTo(dialog.getParent());
        dialog.btnOk.requestFocusInWindow();
        dialog.okPressed = false;
        dialog.setVisible(true);
        // resultMap is filled only on OK. On cancel it is left untouched and false is returned.
        if (dialog.okPressed) {
            dialog.makeMap(resultMap);
            dialog = null;
        } else {
            dialog = null;
            return false;
        }
        return true;
    }


    /**
     * Sentinels that makeMap compares by identity, so they must be the exact instances placed in
     * each combo list. Their varName is null.
     */
    final DestVarInfo DST_IGNORE = new DestVarInfo("не вставлять", null);
    final DestVarInfo DST_CREATE = new DestVarInfo("создать", null);
    static final String STR_PREFIX = "заменить на  ";

    /** конструктор*/
    private VarsMapDialog(JFrame parent, String title, ArrayList<VariablesEditor.NewVarInfo> vars) {
        super(parent, title);

        ActionListener cancel = new ActionListener() {@Override public void actionPerformed(ActionEvent e) {dialog.setVisible(false);}};
        ActionListener ok = new ActionListener() {@Override public void actionPerformed(ActionEvent e) {dialog.okPressed = true; dialog.setVisible(false);}};

        srcVars = vars;
        destVars = new ArrayList<DestVarInfo>(srcVars.size());
        // Every row defaults to creating its variable, so pressing OK at once maps each name to
        // itself.
        for (int i=0; i<srcVars.size(); i++) destVars.add(DST_CREATE);

        model = new VarsTableModel();
        table = new JTable(model) {
            private static final long serialVersionUID = 1L;
            @Override public Component prepareEditor(TableCellEditor editor, int row, int column) {
                // перед редактированием надо обновить список вариантов (по типу текущей переменной)
                VariablesEditor.NewVarInfo vi = srcVars.get(convertRowIndexToModel(row));
                updateVarList(vi.parsedName.type, vi);
                return super.prepareEditor(editor, row, column);
            }
        };
        cmbxVarlist = new JComboBox<>();


        Container pane = getContentPane();
        pane.setLayout(new MigLayout("", "[grow]", "[grow][nogrid]"));

        //-- table ----------------------------------------------------------------------------------------------------------------------------------
        {
            JPanel pnl = new JPanel(new BorderLayout());
            pane.add(pnl, "grow,wrap");
            JScrollPane scroll = new JScrollPane(table);
            pnl.add(scroll, BorderLayout.CENTER);
        }

        JButton btn = new JButton("Отмена");
        btn.addActionListener(cancel);
        pane.add(btn, "tag cancel");

        btn = btnOk = new JButton("ОК");
        btn.addActionListener(ok);
        pane.add(btn, "tag ok");

        setupTable();

        //Make ENTER key also close dialog using OK
        getRootPane().setDefaultButton(btnOk);

        //Register Esc keystroke for CANCEL to be pressed
        getRootPane().registerKeyboardAction(cancel, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        setMinimumSize(new Dimension(320, 200));
        pack();

        setResizable(true);
    }

    /** правая колонка таблицы - выбор списка */
    class DestVarInfo {
        final String title;
        final String varName;
        DestVarInfo(String title, String varName) {this.title = title; this.varName = varName;}
        @Override public String toString() {return title;}
    }

    /**
     * Keyed by title so that each rebuild of the combo list reuses the same DestVarInfo objects.
     * DestVarInfo does not override equals, so the combo box matches the cell's current value to a
     * list entry only by identity.
     */
    HashMap<String, DestVarInfo> destVarCache = new HashMap<>();
    private DestVarInfo allocDestVarInfo(String title, String varName) {
        DestVarInfo dvi = destVarCache.get(title);
        if (dvi == null) {
            dvi = new DestVarInfo(title, varName);
            destVarCache.put(title, dvi);
        }
        return dvi;
    }

    /** обновляем список вариантов назначения, исходя из типа переменной */
    public void updateVarList(int type, VariablesEditor.NewVarInfo var) {
        VariablesEditor ved = MainFrame.instance.getVarsEditor();
        ArrayList<VariableRef> varList = ved.getAllVariables(true, type);
        // Capacity is the candidate count plus the two sentinel entries, which always head the
        // list.
        Vector<DestVarInfo> lst = new Vector<>(varList.size() + 2);
        lst.add(DST_CREATE);
        lst.add(DST_IGNORE);
        for (VariableRef vr : varList) {
            // A variable that is written needs a writable target, and one written in FBD needs a
            // target writable in FBD. An array needs a target whose arraySize() equals its own:
            // for example, size 4 admits only size-4 targets, listed by definition name and mapped
            // to the definition's full name. Scalars use the reference's short and full names.
            if (var.written && !vr.isWritable()) continue;
            if (var.writtenInFbd && !vr.isWritableInFbd()) continue;
            if (var.arraySize > 0 && vr.arraySize() != var.arraySize) continue;
            if (var.arraySize > 0) lst.add(allocDestVarInfo(STR_PREFIX + vr.varDef.getName(), vr.varDef.getFullName()));
            else lst.add(allocDestVarInfo(STR_PREFIX + vr.shortName(), vr.fullName()));
        }
        varList.add(0, null);
        // Each call replaces the whole model, so the choices always reflect the row being edited.
        cmbxVarlist.setModel(new DefaultComboBoxModel<>(lst));
    }

    /** создает карту соответствий и передает ее наверх*/
    void makeMap(Map<String, String> map) {
        map.clear();
        for (int i=0; i<srcVars.size(); i++) {
            VariablesEditor.NewVarInfo vi = srcVars.get(i);
            DestVarInfo dst = destVars.get(i);
            if (dst == DST_IGNORE) continue;
            if (dst == DST_CREATE) {
                map.put(vi.fullName, vi.fullName);
            } else {
                map.put(vi.fullName, dst.varName);
            }
        }
    }

    /** дополнительные настройки таблицы */
    private void setupTable() {
        // With no header, the column names from the model are never displayed.
        table.setTableHeader(null);
        // Ends a pending combo edit when the table loses focus, so a choice is stored in destVars
        // before clicking OK reads it.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // With no sorter, view rows equal model rows, which keeps setValueAt's rowIndex aligned
        // with srcVars.
        table.setAutoCreateRowSorter(false);
        table.setFillsViewportHeight(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionAllowed(false);

        TableColumnModel cm = table.getColumnModel();

        // устанавливаем renderer для столбца имени
        cm.getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // Column 0 always holds a NewVarInfo. An empty comment gives no tooltip; otherwise
                // the comment is wrapped in html tags.
                String comment = ((VariablesEditor.NewVarInfo)value).comment;
                c.setToolTipText(Utils.strEmpty(comment) ? null : "<html>"+comment+"</html>");
                return c;
            }
        });

        // One combo box serves as the editor for every row; prepareEditor swaps its model before
        // each use.
        cm.getColumn(1).setCellEditor(new DefaultCellEditor(cmbxVarlist));

        // увеличиваем высоту
        int height = table.getRowHeight();
        // Adds 6 pixels to the default row height.
        table.setRowHeight(height+6);
    }

    class VarsTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        @Override public int getRowCount() {return srcVars.size();}

        @Override public int getColumnCount() {return 2;}

        @Override
        public String getColumnName(int column) {
            if (column == 0) return "Переменная в буфере";
            else return "Связать с";
        }

        @Override public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex==0) return VariablesEditor.NewVarInfo.class;
            else return DestVarInfo.class;
        }

        @Override public boolean isCellEditable(int rowIndex, int columnIndex) {return columnIndex == 1;}

        @Override public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Ignores writes to column 0 and any value that is not a DestVarInfo, so destVars
            // holds only sentinels or cached entries.
            if (columnIndex != 1 || !(aValue instanceof DestVarInfo)) return;
            destVars.set(rowIndex, (DestVarInfo)aValue);
            fireTableRowsUpdated(rowIndex, rowIndex);
        }

        @Override public Object getValueAt(int rowIndex, int columnIndex) {
            // Column 0 returns the NewVarInfo object itself, which the custom renderer needs in
            // order to read its comment.
            if (columnIndex == 0) return srcVars.get(rowIndex);
            else if (columnIndex == 1) return destVars.get(rowIndex);
            return null;
        }
    }
}
