package certa.vics.ide.variables;

import certa.vics.compiler.Program;
import certa.vics.compiler.Variable;
import certa.vics.ide.DialogErrorLabel;
import certa.vics.ide.IdeUtils;
import certa.vics.ide.MainFrame;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

/**
 * The properties of a variable: name, type, array size, NVRAM, initial value, comment. A system
 * variable allows only the initial value and the comment; a variable in use keeps its type and
 * array size (its users refer to them). OK closes only when every field is valid.
 */
public class VariablePropsDialog extends IdeUtils.IdeDialog {
	private static final long serialVersionUID = 1L;

	/** Largest array the dialog accepts. */
	public static final int MAX_ARRAY_SIZE = 1000;

	final VariableDef vd;
	final int minArraySize;
	boolean okPressed;

	final JTextField edName = new JTextField(20);
	final JComboBox<String> cmbxType = new JComboBox<>(Arrays.copyOfRange(VariableDef.TYPE_NAMES, 1, 4));
	final JTextField edArraySize = new JTextField(6);
	final JCheckBox chkNvram = new JCheckBox("хранить в энергонезависимой памяти");
	final JTextField edInit = new JTextField(10);
	final JTextField edComment = new JTextField(30);
	final DialogErrorLabel errName = new DialogErrorLabel("");
	final DialogErrorLabel errArraySize = new DialogErrorLabel("");
	final DialogErrorLabel errInit = new DialogErrorLabel("");
	final JButton btnOk = new JButton("ОК");

	/** Shows the dialog; true when OK was pressed and the valid fields were written into vd. */
	public static boolean showDialog(VariableDef vd, int minArraySize, boolean isNew) {
		VariablePropsDialog dlg = new VariablePropsDialog(vd, minArraySize, isNew);
		dlg.setLocationRelativeTo(dlg.getParent());
		dlg.setVisible(true);
		dlg.dispose();
		return dlg.okPressed;
	}

	VariablePropsDialog(VariableDef vd, int minArraySize, boolean isNew) {
		super(MainFrame.instance, isNew ? "Новая переменная" : "Свойства переменной " + vd.getName());
		this.vd = vd;
		this.minArraySize = minArraySize;
		Variable v = vd.var;

		Container pane = getContentPane();
		pane.setLayout(new MigLayout("", "[right][grow,fill]", "[][][][][][][][][][]push[nogrid]"));
		pane.add(new JLabel("Имя:"));
		pane.add(edName, "wrap");
		pane.add(errName, "skip,hidemode 3,wrap");
		pane.add(new JLabel("Тип:"));
		pane.add(cmbxType, "growx 0,wrap");
		pane.add(new JLabel("Размер массива:"));
		pane.add(edArraySize, "growx 0,split 2");
		pane.add(new JLabel("0 — не массив"), "wrap");
		pane.add(errArraySize, "skip,hidemode 3,wrap");
		pane.add(new JLabel("NVRAM:"));
		pane.add(chkNvram, "wrap");
		pane.add(new JLabel("Начальное значение:"));
		pane.add(edInit, "growx 0,wrap");
		pane.add(errInit, "skip,hidemode 3,wrap");
		pane.add(new JLabel("Комментарий:"));
		pane.add(edComment, "wrap");

		JButton btnCancel = new JButton("Отмена");
		pane.add(btnCancel, "tag cancel");
		pane.add(btnOk, "tag ok");

		edName.setText(v.name);
		cmbxType.setSelectedIndex(v.type - 1);
		edArraySize.setText(Integer.toString(v.arraySize));
		chkNvram.setSelected(v.nvram);
		edInit.setText(vd.initText());
		edComment.setText(v.comment);

		boolean sys = vd.isSystem();
		edName.setEnabled(!sys);
		cmbxType.setEnabled(!sys && !vd.isUsed());
		edArraySize.setEnabled(!sys && !vd.isUsed());
		chkNvram.setEnabled(!sys && (MainFrame.instance.program.device.NvramSize > 0 || v.nvram));

		ActionListener cancel = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		};
		btnCancel.addActionListener(cancel);
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (checkAndApply()) {
					okPressed = true;
					setVisible(false);
				} else
					pack();
			}
		});
		getRootPane().setDefaultButton(btnOk);
		getRootPane().registerKeyboardAction(cancel, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		pack();
		setResizable(false);
		JTextField first = sys ? edInit : edName;
		first.selectAll();
		first.requestFocusInWindow();
	}

	/**
	 * Checks every field and shows the error of each wrong one. When all are valid, writes them into
	 * the variable and returns true; otherwise the variable is left as it was.
	 */
	boolean checkAndApply() {
		Variable v = vd.var;
		String name = edName.getText().trim();
		int type = cmbxType.getSelectedIndex() + 1;
		boolean ok = true;

		String err = null;
		if (!vd.isSystem())
			err = MainFrame.instance.getVarsEditor().checkName(name, vd);
		ok &= errName.showError(err);

		int size = v.arraySize;
		err = null;
		if (edArraySize.isEnabled()) {
			String s = edArraySize.getText().trim();
			try {
				size = s.isEmpty() ? 0 : Integer.parseInt(s);
				if (size != 0 && (size < minArraySize || size > MAX_ARRAY_SIZE))
					err = "Размер массива: 0 или от " + minArraySize + " до " + MAX_ARRAY_SIZE;
			} catch (NumberFormatException e) {
				err = "Размер массива — целое число";
			}
		}
		ok &= errArraySize.showError(err);

		Double init = parseInit(type, edInit.getText());
		ok &= errInit.showError(init != null ? null : type == 1 ? "Начальное значение BOOL: 0 или 1"
				: type == 2 ? "Начальное значение INT — целое число" : "Начальное значение — число");

		if (!ok)
			return false;
		if (!vd.isSystem()) {
			v.name = name;
			v.type = type;
			v.arraySize = size;
			v.nvram = chkNvram.isSelected();
		}
		v.init = init;
		v.comment = edComment.getText().trim();
		return true;
	}

	/** The initial value typed for a variable of the type (a comma is taken as the decimal point); null when wrong. */
	static Double parseInit(int type, String text) {
		String s = text.trim().replace(',', '.');
		if (s.isEmpty())
			return 0.0;
		try {
			if (type == 1) {
				int i = Integer.parseInt(s);
				return i == 0 || i == 1 ? (double) i : null;
			}
			if (type == 2)
				return (double) Integer.parseInt(s);
			if (!Program.NUMBER.matcher(s).matches())
				return null;
			double d = Double.parseDouble(s);
			return Double.isFinite(d) ? d : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
