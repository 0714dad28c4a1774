/*
 * Runs the IDE's main window. It owns the current Program and seven editors, and moves a program
 * between those editors and files. Loading parses JSON, clears every editor, lets each editor read
 * its part and then marks all of them as saved. Saving asks each editor to write into a fresh JSON
 * object before the Program adds its own fields. The active editor decides which card is shown and
 * which actions fill the Edit menu, while a 250 ms timer refreshes the enabled state of every
 * action. Closing goes through dispose, which first offers to save unsaved changes.
 */
package certa.vics.ide;

import certa.vics.Utils;
import certa.vics.compiler.Device;
import certa.vics.compiler.Program;
import certa.vics.compiler.SyntaxError;
import certa.vics.ide.fbd.FbdEditor;
import certa.vics.ide.modbus.ModbusSlaveEditor;
import certa.vics.ide.ports.PortsEditor;
import certa.vics.ide.schedule.ScheduleEditor;
import certa.vics.ide.ui.UiEditor;
import certa.vics.ide.variables.VariablesEditor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.Timer;

import org.json.JSONObject;

/**
 * The main window: menus, toolbar, the variables editor on the left and the other editors as cards
 * on the right, by the indexes of MainActions.SetEditor.
 */
public class MainFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned in the constructor before any editor is built; showDialog of the program
	 * description finds the frame and its program through it.
	 */
	public static MainFrame instance;

	/**
	 * Each row holds the menu text and the resource file name that openSample reads from
	 * /samples/.
	 */
	public static final String[][] SAMPLES = {{"Пример: вентиляция", "ventilation.vics-fbd"}};

	public Program program;
	/**
	 * The list index is the editor's identity, fixed by the constructor: 0 variables, 1 schedule,
	 * 2 FBD, 3 code, 4 UI, 5 Modbus, 6 ports. The getters below cast by these numbers, and
	 * showProgram picks 2 or 3 by mode.
	 */
	public final List<IdeEditor> editors = new ArrayList<>();
	public final MainActions actions;

	final JMenu menuEdit = new JMenu("Правка");
	final JPanel cards = new JPanel(new CardLayout());
	/**
	 * Starts on the FBD editor; showProgram later switches to 2 or 3 by mode.
	 */
	private int activeEditor = 2;
	private File currentFile;
	/**
	 * True for a new program and for a loaded file that has an "fbd" object; a file exported
	 * without it opens in code mode.
	 */
	private boolean fbdMode = true;
	/**
	 * Only changes the frame itself records; each editor keeps its own flag, and isModified
	 * combines them.
	 */
	private boolean modified;
	private final Timer updater = new Timer(250, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			updateActions();
		}
	});

	public MainFrame() {
		super("ViCS IDE");
		instance = this;
		actions = new MainActions(this);

		editors.add(new VariablesEditor(this, menuEdit));
		editors.add(new ScheduleEditor(this, menuEdit));
		editors.add(new FbdEditor(this, menuEdit));
		editors.add(new CodeEditor(this, menuEdit));
		editors.add(new UiEditor(this, menuEdit));
		editors.add(new ModbusSlaveEditor(this, menuEdit));
		editors.add(new PortsEditor(this, menuEdit));
		// Card names are the list indexes as strings, so setEditor can show a card by number.
		// Editor 0 gets no card because it stays in the left half of the split.
		for (int i = 1; i < editors.size(); i++)
			cards.add(editors.get(i), Integer.toString(i));

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, editors.get(0), cards);
		IdeUtils.setupDivider(split);
		split.setDividerLocation(380);

		setJMenuBar(createMenu());
		getContentPane().add(createToolBar(), BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);

		// The window closes only through the listener's call to dispose, and dispose may refuse,
		// so Cancel in the save prompt keeps the window open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		setSize(new Dimension(1280, 800));
		setLocationRelativeTo(null);
		setEditor(activeEditor);
		// Actions follow the focus, the selection and the program's state.
		updater.start();
	}

	private JMenuBar createMenu() {
		JMenuBar mb = new JMenuBar();
		JMenu m = new JMenu("Файл");
		JMenu sub = new JMenu("Новая программа");
		for (Action a : actions.deviceCreate)
			sub.add(a);
		m.add(sub);
		m.add(actions.load);
		m.add(actions.save);
		m.add(actions.saveAs);
		sub = new JMenu("Экспорт");
		sub.add(actions.exportVics);
		sub.add(actions.exportVicsBin);
		sub.add(actions.exportModbus);
		sub.add(actions.exportUi);
		m.add(sub);
		sub = new JMenu("Примеры");
		for (String[] s : SAMPLES)
			sub.add(actions.new Sample(actions, s[0], null, "Открыть пример " + s[1], 0, null, s[1]));
		m.add(sub);
		m.addSeparator();
		m.add(actions.info);
		m.addSeparator();
		m.add(actions.exit);
		mb.add(m);

		mb.add(menuEdit);

		m = new JMenu("Вид");
		m.add(actions.zoomIn);
		m.add(actions.zoomOut);
		m.add(actions.zoomReset);
		m.addSeparator();
		// The same action backs a check box item here and a toggle button in the toolbar, and each
		// component is registered with that action.
		for (Action a : editorSwitches()) {
			AbstractButton item = new JCheckBoxMenuItem(a);
			((MainActions.SetEditor) a).addButton(item);
			m.add(item);
		}
		mb.add(m);

		m = new JMenu("Контроллер");
		m.add(actions.connectModbus);
		m.add(actions.flash);
		m.add(actions.deviceInfo);
		mb.add(m);

		m = new JMenu("Справка");
		sub = new JMenu("Описание клеммников");
		for (Action a : actions.deviceDescr)
			sub.add(a);
		m.add(sub);
		m.add(actions.modbusHelp);
		m.add(actions.varsHelp);
		m.add(actions.flashHelp);
		m.addSeparator();
		m.add(actions.about);
		mb.add(m);
		return mb;
	}

	private Action[] editorSwitches() {
		return new Action[] {actions.setSchedule, actions.setFbd, actions.setCode, actions.setUi, actions.setModbus, actions.setPorts};
	}

	private JToolBar createToolBar() {
		JToolBar tb = IdeUtils.newToolBar();
		for (Action a : new Action[] {actions.load, actions.save, actions.flash, actions.connectModbus})
			tb.add(a).setFocusable(false);
		tb.addSeparator();
		for (Action a : editorSwitches()) {
			AbstractButton b = new JToggleButton(a);
			b.setFocusable(false);
			((MainActions.SetEditor) a).addButton(b);
			tb.add(b);
		}
		tb.addSeparator();
		tb.add(actions.deviceInfo).setFocusable(false);
		return tb;
	}

	/** Refreshes the enabled state of the main actions and of the editors' actions. */
	public void updateActions() {
		actions.update();
		for (IdeEditor e : editors)
			e.actions.update();
	}

	public void setEditor(int index) {
		activeEditor = index;
		((CardLayout) cards.getLayout()).show(cards, Integer.toString(index));
		// The Edit menu is rebuilt from the new editor's actions on every switch.
		menuEdit.removeAll();
		for (Action a : getActiveEditor().actions.actions)
			menuEdit.add(a);
		// Only the shown card's actions are marked available; editor 0 is skipped because it is
		// always on screen.
		for (int i = 1; i < editors.size(); i++)
			editors.get(i).actions.available = i == index;
		getActiveEditor().initFocus();
		updateActions();
	}

	public IdeEditor getActiveEditor() {
		return editors.get(activeEditor);
	}

	public int getActiveEditorIndex() {
		return activeEditor;
	}

	public VariablesEditor getVarsEditor() {
		return (VariablesEditor) editors.get(0);
	}

	public UiEditor getUiEditor() {
		return (UiEditor) editors.get(4);
	}

	public ModbusSlaveEditor getModbusEditor() {
		return (ModbusSlaveEditor) editors.get(5);
	}

	public File getCurrentFile() {
		return currentFile;
	}

	public boolean isFbdMode() {
		return fbdMode;
	}

	/**
	 * True as soon as the frame or any one editor reports a change; for example, edits in the FBD
	 * editor alone still give true.
	 */
	public boolean isModified() {
		if (modified)
			return true;
		for (IdeEditor e : editors)
			if (e.isModified())
				return true;
		return false;
	}

	public void markModified() {
		modified = true;
		updateTitle();
	}

	/**
	 * Clears the frame's flag and every editor's flag; called after a load and after a save that
	 * is not an export.
	 */
	private void markSavedToDisk() {
		modified = false;
		for (IdeEditor e : editors)
			e.markSavedToDisk();
		updateTitle();
	}

	public void updateProgId() {
		program.newId();
	}

	public void updateTitle() {
		String s = "ViCS IDE";
		// For example, file a.vics with unsaved edits on device D gives "ViCS IDE - a.vics * [D]".
		if (program != null)
			s += " - " + (currentFile != null ? currentFile.getName() : "новая программа") + (isModified() ? " *" : "")
					+ " [" + program.device.Name + "]";
		// setTitle is called only when the text differs.
		if (!s.equals(getTitle()))
			setTitle(s);
	}

	/** Asks to save unsaved changes: true when the program may be closed. */
	public boolean canClose() {
		// Nothing can be lost when there is no program or no change.
		if (program == null || !isModified())
			return true;
		int r = JOptionPane.showConfirmDialog(this, "Программа изменена. Сохранить изменения?", "Внимание!", JOptionPane.YES_NO_CANCEL_OPTION);
		if (r == JOptionPane.YES_OPTION) {
			// Yes runs the save action, and the program may close only if that save cleared every
			// flag. A failed or abandoned save keeps the window open.
			actions.save.actionPerformed(null);
			return !isModified();
		}
		// No closes without saving; Cancel or dismissing the dialog returns false.
		return r == JOptionPane.NO_OPTION;
	}

	private void showProgram(Program prg, JSONObject json, File file) throws Exception {
		program = prg;
		currentFile = file;
		// A null json means a new program, which is always edited as FBD.
		fbdMode = json == null || json.has("fbd");
		// Every editor is cleared before any editor loads, so none reads its part while another
		// still holds the previous program.
		for (IdeEditor e : editors)
			e.clear();
		for (IdeEditor e : editors)
			if (json == null)
				e.initNewProgram();
			else
				e.loadProgram(json, prg.fileVersion);
		// Flags are reset once all editors have loaded, so the fresh program starts unmodified.
		markSavedToDisk();
		setEditor(fbdMode ? 2 : 3);
	}

	public void createNewProgram(String devFile) {
		try {
			// A new program passes a null json and a null file, so the editors run initNewProgram
			// and the mode is FBD.
			showProgram(new Program(Device.load(devFile)), null, null);
		} catch (Exception e) {
			Utils.ProcessException(e, true);
		}
	}

	private void loadJson(JSONObject json, File file) {
		// Kept so that a failure after showProgram has replaced the program can be undone.
		Program old = program;
		File oldFile = currentFile;
		try {
			showProgram(Program.load(json), json, file);
		} catch (Exception e) {
			Utils.ProcessException(e, true);
			// If Program.load itself failed, program is still the old one and nothing has changed.
			// Otherwise the frame is emptied before the old program is reloaded.
			if (old != program) {
				// An editor could not read its part: the old program comes back as its file holds it.
				program = null;
				currentFile = null;
				for (IdeEditor ed : editors)
					ed.clear();
				setEditor(activeEditor);
				// A program without a file stays cleared. In the nested loadVics, currentFile is
				// already null, so a second failure reloads nothing and the recursion ends.
				if (oldFile != null)
					loadVics(oldFile);
			}
		}
	}

	public void loadVics(File f) {
		try {
			// Errors from reading the file and from parsing its JSON are both reported by the
			// catch below.
			loadJson(new JSONObject(Files.readString(f.toPath(), StandardCharsets.UTF_8)), f);
		} catch (Exception e) {
			Utils.ProcessException(e, true);
		}
	}

	public void openSample(String name) {
		// A missing resource gives a null stream, and the NullPointerException that follows is
		// reported by the catch below.
		try (InputStream in = MainFrame.class.getResourceAsStream("/samples/" + name)) {
			// The file is null, so a sample opens as a program with no current file.
			loadJson(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)), null);
		} catch (Exception e) {
			Utils.ProcessException(e, true);
		}
	}

	/** The program as written to a file; a SyntaxError of an editor stops it. */
	JSONObject makeJson() throws SyntaxError {
		JSONObject json = new JSONObject();
		// Editors write in list order, and the first SyntaxError stops the build before
		// program.save.
		for (IdeEditor e : editors)
			e.updateProgram(json);
		program.save(json);
		return json;
	}

	/** Saves the program to f, or with export writes it as a code-mode program. False on an error. */
	public boolean saveVics(File f, boolean export) {
		return write(new FileWriter() {
			@Override
			public void run() throws Exception {
				JSONObject json = makeJson();
				// Without "fbd", the written file reopens in code mode.
				if (export)
					json.remove("fbd");
				Files.writeString(f.toPath(), json.toString(1), StandardCharsets.UTF_8);
				// Only a real save changes the current file and clears the modified flags; an
				// export leaves both untouched.
				if (!export) {
					// Raises the program's file version to at least the current format and never
					// lowers it.
					program.fileVersion = Math.max(program.fileVersion, Program.FILE_VERSION);
					currentFile = f;
					markSavedToDisk();
				}
			}
		});
	}

	/** Writes the compiled program; in FBD mode the diagram is compiled first. */
	public boolean saveVicsBin(File f) {
		return write(new FileWriter() {
			@Override
			public void run() throws Exception {
				// The JSON is discarded. The call matters because each editor's updateProgram
				// fills the program before it is compiled; in FBD mode, for example, the FBD
				// editor sets program.code and its hidden variables.
				makeJson();
				Files.write(f.toPath(), program.compile());
			}
		});
	}

	private interface FileWriter {
		void run() throws Exception;
	}

	/** Runs a write: an error in the program or in the file is shown, and false returned. */
	private boolean write(FileWriter writer) {
		try {
			writer.run();
			return true;
		} catch (SyntaxError e) {
			// A SyntaxError is an error in the program and is shown as a plain message; other
			// exceptions go through Utils.ProcessException.
			JOptionPane.showMessageDialog(this, e.getMessage(), "Ошибка в программе", JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			Utils.ProcessException(e, true);
		}
		return false;
	}

	@Override
	public void dispose() {
		// A refusal returns before anything is stopped, so the frame keeps working.
		if (!canClose())
			return;
		updater.stop();
		for (IdeEditor e : editors)
			e.saveProps();
		// Every other window, open dialogs included, is closed together with the frame.
		for (Window w : Window.getWindows())
			if (w != this)
				w.dispose();
		super.dispose();
	}
}
