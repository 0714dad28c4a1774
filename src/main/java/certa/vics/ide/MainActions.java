/*
 * Builds the Swing actions of the IDE's main window as fields of one bundle tied to a MainFrame.
 * They cover opening, saving and exporting programs, switching editors, zoom, help, writing to the
 * controller and MODBUS polling, and each one hands its work to that frame or to one of its
 * editors. Enablement comes from each action's canExec override, which mostly checks for a loaded
 * program, unsaved changes, a current file, or a selected MODBUS profile. The save and export
 * actions share one pattern: a file chooser, a loop that forces the extension through setExtension
 * and asks before overwriting, and a catch that logs and displays any Throwable. The constructor
 * fills the per-device "new program" and description lists either from .devprops files found in
 * the root directory or from a fixed set of devices.
 */
package certa.vics.ide;

import certa.vics.Utils;
import certa.vics.compiler.Device;
import certa.vics.compiler.Program;
import certa.vics.ide.modbus.ConnectDialog;
import certa.vics.ide.modbus.ModbusSlaveEditor;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MainActions extends ActionsBundle {

	/**
	 * Assigned in the constructor body, after every field initializer has already built its
	 * action. The action constructors shown here do not read it; they use it only inside their
	 * methods.
	 */
	final MainFrame mainFrame;
	
	/**
	 * One NewProg per device, filled by the constructor.
	 */
	public final ArrayList<Action> deviceCreate = new ArrayList<>();
	/**
	 * Filled only in the fixed-device branch of the constructor, so it stays empty when
	 * externalDevprops is "1".
	 */
	public final ArrayList<Action> deviceDescr = new ArrayList<>();
	/**
	 * Created with an empty name and tooltip; DeviceInfo.updateDev fills them from the loaded
	 * program's device.
	 */
	public final Action deviceInfo = new DeviceInfo(this, "devicehelp.png", 0, null);
	
	
	/**
	 * The last argument is the editor index passed to mainFrame.setEditor and compared with
	 * getActiveEditorIndex. It is also used to index mainFrame.editors, so each number must match
	 * that list's order.
	 */
	public final Action setUi = new SetEditor(this, "Меню", "editor_ui.png","Редактор структуры меню", 0, null, 4);
	public final Action setCode = new SetEditor(this, "Код", "editor_code.png", "Редактор кода программы", 0, null, 3);
	public final Action setFbd = new SetEditor(this, "FBD", "editor_fbd.png",	"Редактор диаграммы блоков", 0, null, 2);
	public final Action setPorts = new SetEditor(this, "Порты", "editor_ports.png", "Настройка портов (RS485, USB, Ethernet)", 0, null, 6);
	public final Action setModbus = new SetEditor(this, "MODBUS", "editor_modbus.png", "Настройка MODBUS-регистров", 0, null, 5);
	public final Action setSchedule = new SetEditor(this, "Расписание", "editor_schedule.png", "Редактор расписания", 0, null, 1);
	public final Action load = new LoadVics(this, "Открыть...", "load.png", "Открыть исходный файл программы", 0,null);	
	/**
	 * Plain Save uses useDialog false and writes straight to the current file when one exists;
	 * Ctrl+S triggers it. Save As below uses true, so it shows the chooser every time.
	 */
	public final Action save = new SaveVics(this, "Сохранить", "save.png", "Сохранить программу", 0,
			KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), false);
	public final Action saveAs = new SaveVics(this, "Сохранить как...", null, "Сохранить программу под новым именем", 0,null, true);
	
	public final Action about = new About(this, "О программе", "about.png", "Информация о программе", 0, null);
	
	public final Action modbusHelp = new HelpAction(this, "MODBUS", "help.png", "Обмен данными по протоколу MODBUS", 0,
			null, "modbus", "MODBUS (справка)", null);
	public final Action varsHelp = new HelpAction(this, "Переменные", "help.png", "Описание видов памяти и типов переменных", 0, null, "variables", "Переменные (справка)", null);
	public final Action flashHelp = new HelpAction(this, "Запись программы", "help.png", "Инструкция по записи программы в контроллер", 0, null, "flash", "Инструкция по записи программы", null);
	
	public final Action exit = new Exit(this, "Выход", "exit.png", "Выйти из программы", 0,
			null);
	public final Action flash = new Flash(this, "Записать...", "flash.png", "Записать программу в устройство", 0,null);
	public final Action info = new ProgInfo(this, "Описание...", "prog_info.png",
			"Описание программы", 0,null);
	
	/**
	 * The step is added to the editor's zoom: +10 for zoomIn and -10 for zoomOut. A step of 0
	 * means reset to 100, bound to the keypad +, - and * keys.
	 */
	public final Action zoomIn = new Zoom(this, "Увеличить", null, "Увеличить масштаб", 0, KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0), 10);
	public final Action zoomOut = new Zoom(this, "Уменьшить", null, "Уменьшить масштаб", 0, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0), -10);
	public final Action zoomReset = new Zoom(this, "100%", null, "Сбросить масштаб", 0, KeyStroke.getKeyStroke(KeyEvent.VK_MULTIPLY, 0), 0);
	
	public final Action exportVics = new Export(this, "в файл .vics",
			"export_vics.png", "Экспортировать программу в код ViCS", 0,null);
	
	public final Action exportVicsBin = new ExportBin(this, "в файл .vics-bin",
			"export_vics_bin.png", "Экспортировать бинарный код для прошивки", 0,null);
	public final Action exportModbus = new ExportModbus(this,
			"MODBUS в html", "export_doc.png",
			"Описание регистров MODBUS в HTML", 0, null);
	public final Action exportUi = new ExportUi(this,
			"меню в html", "export_doc.png",
			"Экспортировать структуру меню в HTML", 0, null);
	
	public final Action connectModbus = new ConnectSlave(1, this, "Опрос MODBUS", "connect-modbus.png",
			"Опросить MODBUS-регистры контроллера", 0, null);
	
	
	/**
	 * Property key in Main.props that holds the last directory used for program files; it is read
	 * by setDefDir and by the HTML exporters.
	 */
	public final static String VICS_BIN_EXT = "vics-bin";
	public static final String VICS_FILES_DIR = "ui.vicsFilesDir";

	
	
	public MainActions(MainFrame frame) {
		super(null);
		this.mainFrame = frame;
		
		
		
		// With the system property externalDevprops set to "1" (default "0"), the top level of
		// Utils.RootDir is scanned for files ending in .devprops. Each file's base name becomes
		// the menu label, so "atom21.devprops" yields an action named "atom21". No DeviceDescr
		// entries are made in this branch.
		if ("1".equals(System.getProperty("externalDevprops", "0"))) {
			File f = new File(Utils.RootDir);
			for (File file : f.listFiles()) {
				String fname = file.getName();
				if (file.isFile() && fname.endsWith(".devprops")) {
					String s = fname.replace(".devprops", "");
					deviceCreate.add(new NewProg(this, s, null, "Создать новую программу для " + s, 0, null, fname));
				}
			}
		} else {
			// Fixed list of seven devices; each .devprops name here is repeated in the matching
			// DeviceDescr below, and DeviceDescr derives its help folder from it.
			deviceCreate.add(new NewProg(this, "Atom 21", null, "Создать новую программу для Atom 21", 0,null, "atom21.devprops"));
			deviceCreate.add(new NewProg(this, "Mentor 30", null, "Создать новую программу для Mentor 30", 0, null,"mentor30.devprops"));
			deviceCreate.add(new NewProg(this, "NetGate", null, "Создать новую программу для NetGate", 0, null,"netgate.devprops"));
			deviceCreate.add(new NewProg(this, "Simplex 101", null, "Создать новую программу для Simplex 101", 0, null,"simplex101.devprops"));
			deviceCreate.add(new NewProg(this, "Simplex 201", null, "Создать новую программу для Simplex 201", 0, null,"simplex201.devprops"));
			deviceCreate.add(new NewProg(this, "Simplex 301", null, "Создать новую программу для Simplex 301", 0, null,"simplex301.devprops"));
			deviceCreate.add(new NewProg(this, "Climatic", null, "Создать новую программу для Climatic", 0, null,"climatic.devprops"));
			
			deviceDescr.add(new DeviceDescr(this, "Atom 21", null, "Клеммник Atom 21", 0, null, "atom21.devprops"));
			deviceDescr.add(new DeviceDescr(this, "Mentor 30", null, "Клеммник Mentor 30", 0, null,"mentor30.devprops"));
			deviceDescr.add(new DeviceDescr(this, "NetGate", null, "Клеммник NetGate", 0, null,"netgate.devprops"));
			deviceDescr.add(new DeviceDescr(this, "Simplex 101", null, "Клеммник Simplex 101", 0, null,"simplex101.devprops"));
			deviceDescr.add(new DeviceDescr(this, "Simplex 201", null, "Клеммник Simplex 201", 0, null,"simplex201.devprops"));
			deviceDescr.add(new DeviceDescr(this, "Simplex 301", null, "Клеммник Simplex 301", 0, null,"simplex301.devprops"));
			deviceDescr.add(new DeviceDescr(this, "Climatic", null, "Клеммник Climatic", 0, null,"climatic.devprops"));
			
		}
		
	}
			
	/**
	 * Switches the main frame to one editor and tracks the toolbar buttons whose visibility
	 * follows that editor's availability.
	 */
	public class SetEditor extends IdeAction {
		private static final long serialVersionUID = 1L;
		final int index;
		final ArrayList<AbstractButton> buttons = new ArrayList<>();
		
		public SetEditor(ActionsBundle bundle, String name, String imageName,	String description, int mnemonic, KeyStroke accelerator, int index) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
			this.index = index;
		}
		
		public void actionPerformed(ActionEvent e) {
			mainFrame.setEditor(index);
		}
		
		/**
		 * Refreshes the window title and sets SELECTED_KEY so toggle buttons show which editor is
		 * active. It hides registered buttons when the editor at this index is unavailable and
		 * mirrors the bundle's available flag into the enabled state.
		 */
		@Override
		public final void update() {
			mainFrame.updateTitle();
			putValue(SELECTED_KEY, mainFrame.getActiveEditorIndex() == index);
			for(AbstractButton b : buttons) b.setVisible( mainFrame.editors.get(index).isAvailable() );
			setEnabled(bundle.available);
		}
		
		/**
		 * Buttons registered here are shown or hidden by update.
		 */
		public void addButton(AbstractButton btn) { buttons.add(btn); }
	}
			
	/**
	 * Offers both program extensions at once; LoadVics uses it as its default filter.
	 */
	final static FileNameExtensionFilter ALL_FILTER = new FileNameExtensionFilter("All ViCS files (*.vics-fbd, *.vics)", "vics-fbd", "vics");
	final static FileNameExtensionFilter VICS_FILTER = new FileNameExtensionFilter("ViCS code file (*.vics)", "vics");
	final static FileNameExtensionFilter VICS_BIN_FILTER = new FileNameExtensionFilter( "ViCS binary file (*.vics-bin)", VICS_BIN_EXT );
	final static FileNameExtensionFilter FBD_FILTER = new FileNameExtensionFilter("ViCS FBD file (*.vics-fbd)", "vics-fbd");
	final static String HTML_EXT = "html";

	
	/**
	 * Strips a trailing .vics, .vics-fbd or newExt from the path through Utils.clearFileExt, one
	 * call per extension. It then appends the suffix and the new extension. Each chooser loop
	 * relies on this to force the right extension on whatever name the user typed.
	 */
	public static File setExtension(File f, String suffix, String newExt) {
		String s = f.getAbsolutePath(); 
		s = Utils.clearFileExt(s, "vics");
		s = Utils.clearFileExt(s, "vics-fbd");
		s = Utils.clearFileExt(s, newExt);
		return new File(s + suffix + "." + newExt);
	}

	/**
	 * Starts the chooser in the stored VICS_FILES_DIR, or in Utils.RootDir when none has been
	 * saved yet.
	 */
	private void setDefDir(JFileChooser dialog) {
		String s = Main.props.getString(VICS_FILES_DIR, null);
		dialog.setCurrentDirectory( s != null ? new File(s) : new File(Utils.RootDir) );
	}
	
	/**
	 * Exports the loaded program to a .vics file via mainFrame.saveVics with true as the second
	 * argument; plain saving passes false.
	 */
	public class Export extends IdeAction {
		private static final long serialVersionUID = 1L;
		final JFileChooser dialog = new JFileChooser();

		public Export(ActionsBundle bundle, String name, String imageName, String description, int mnemonic,	KeyStroke accelerator) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
			dialog.setAcceptAllFileFilterUsed(false);
			dialog.setFileFilter(VICS_FILTER);
		}
				
		@Override
		protected boolean canExec() {
			// Enabled only while a program is loaded.
			return mainFrame.program != null;
		}
		
		public void actionPerformed(ActionEvent e) {
			setDefDir(dialog);			
			File f = mainFrame.getCurrentFile();
			
			try {
				// Preselects the current file's name with a .vics extension; with no current file,
				// the chooser keeps its previous selection.
				if (f != null) dialog.setSelectedFile( MainActions.setExtension(f, "", "vics") );
				
				// Each approval forces the extension. If the file exists, Yes writes and leaves,
				// Cancel leaves without writing, and No or closing the prompt shows the chooser
				// again. Cancelling the chooser ends the loop.
				while(dialog.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
					f = MainActions.setExtension( dialog.getSelectedFile(), "", "vics");
					if (f.exists()) {
						int result = JOptionPane.showConfirmDialog(mainFrame, "Перезаписать файл " + f.getName() + "?", "Файл уже существует!", JOptionPane.YES_NO_CANCEL_OPTION);
						if (result == JOptionPane.CANCEL_OPTION) break;
						if (result != JOptionPane.YES_OPTION) continue;
					}
					mainFrame.saveVics(f, true);
					break;
				}
			} catch (Throwable ex) {
				// Any failure, including one thrown by the save itself, is logged through
				// Utils.ProcessException and then shown as the exception's class name and message.
				Utils.ProcessException(ex, false);
				JOptionPane.showMessageDialog(mainFrame, ex.getClass().getSimpleName() + ": " + ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
			}
			
		}

	}

	/**
	 * Same flow as Export, but the target gets the vics-bin extension and is written by
	 * mainFrame.saveVicsBin.
	 */
	public class ExportBin extends IdeAction {
		private static final long serialVersionUID = 1L;
		final JFileChooser dialog = new JFileChooser();

		public ExportBin(ActionsBundle bundle, String name, String imageName, String description, int mnemonic,	KeyStroke accelerator) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
			dialog.setAcceptAllFileFilterUsed(false);
			dialog.setFileFilter(VICS_BIN_FILTER);
		}
				
		@Override
		protected boolean canExec() {
			return mainFrame.program != null;
		}
		
		public void actionPerformed(ActionEvent e) {
			setDefDir(dialog);
			// Unlike SaveVics, no export action stores the chosen directory back into
			// VICS_FILES_DIR.
			File f = mainFrame.getCurrentFile();
			
			try {
				if (f != null) dialog.setSelectedFile( MainActions.setExtension(f, "", VICS_BIN_EXT) );
				
				while(dialog.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
					f = setExtension( dialog.getSelectedFile(), "", VICS_BIN_EXT );
					if (f.exists()) {
						int result = JOptionPane.showConfirmDialog(mainFrame, "Перезаписать файл " + f.getName() + "?", "Файл уже существует!", JOptionPane.YES_NO_CANCEL_OPTION);
						if (result == JOptionPane.CANCEL_OPTION) break;
						if (result != JOptionPane.YES_OPTION) continue;
					}
					mainFrame.saveVicsBin(f);
					break;
				}
			} catch (Throwable ex) {
				Utils.ProcessException(ex, false);
				JOptionPane.showMessageDialog(mainFrame, ex.getClass().getSimpleName() + ": " + ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
			}
			
		}

	}

	/**
	 * Starts a new program from the given .devprops file, but only after mainFrame.canClose()
	 * returns true for the current one.
	 */
	public class NewProg extends IdeAction {
		private static final long serialVersionUID = 1L;
		public final String deviceFile;
		
		public NewProg(ActionsBundle bundle, String name, String imageName, String description, int mnemonic, KeyStroke accelerator, String deviceFile) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
			this.deviceFile = deviceFile;
		}

		public void actionPerformed(ActionEvent e) {
			if (mainFrame.canClose()) mainFrame.createNewProgram(deviceFile);
		}

	}

	public class LoadVics extends IdeAction {
		private static final long serialVersionUID = 1L;
		final JFileChooser dialog = new JFileChooser();

		public LoadVics(ActionsBundle bundle, String name, String imageName, String description,
				int mnemonic, KeyStroke accelerator) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
			dialog.setAcceptAllFileFilterUsed(false);
			dialog.setFileFilter(ALL_FILTER);
			dialog.addChoosableFileFilter(FBD_FILTER);
			dialog.addChoosableFileFilter(VICS_FILTER);
		}
				
		/**
		 * canClose is checked first, so declining it returns before any chooser appears.
		 */
		public void actionPerformed(ActionEvent e) {
			if (!mainFrame.canClose())
				return;
			setDefDir(dialog);
			
			if (dialog.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
				mainFrame.loadVics(dialog.getSelectedFile());
				// The directory is stored only after an approved open, once loadVics has returned.
				Main.props.saveString(VICS_FILES_DIR, dialog.getCurrentDirectory().getAbsolutePath());
			}
		}

	}

	/**
	 * Serves both Save and Save As; useDialog decides whether the chooser appears when a current
	 * file already exists.
	 */
	public class SaveVics extends IdeAction {
		private static final long serialVersionUID = 1L;
		final JFileChooser dialog;
		final boolean useDialog;
		
		public SaveVics(ActionsBundle bundle, String name, String imageName, String description, int mnemonic, KeyStroke accelerator, boolean useDialog) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
			this.useDialog = useDialog;
			dialog = new JFileChooser();
			dialog.setAcceptAllFileFilterUsed(false);
		}
				
		@Override
		protected boolean canExec() {
			if (mainFrame.program == null) return false;
			// Plain Save is enabled only with unsaved changes or when the program has never had a
			// file. Save As is enabled whenever a program is loaded.
			if (!useDialog) return mainFrame.isModified() || mainFrame.getCurrentFile() == null;
			return true;
		}
		
		/**
		 * The chooseFile block runs only when a target must be picked. Approving a name breaks out
		 * of the block to the version check; cancelling the chooser or the overwrite prompt
		 * returns without saving. With a current file and plain Save, the block is skipped and f
		 * stays the current file.
		 */
		public void actionPerformed(ActionEvent e) {
			setDefDir(dialog);
			File f = mainFrame.getCurrentFile();
			try {
				
				chooseFile: {
					if (f == null || useDialog) {
						// The chooser is a field reused across calls. With no current file, the
						// directory is reset and the selection cleared, so a name from an earlier
						// save is not offered.
						dialog.setSelectedFile(f);
						if (f == null) {
							setDefDir(dialog);
							dialog.setSelectedFile(new File(""));
							dialog.setSelectedFile(null);						
						}
						// Filters are rebuilt on each call because FBD mode can change between
						// saves. The filter and the forced extension (vics-fbd or vics) both
						// follow isFbdMode.
						dialog.resetChoosableFileFilters();
						dialog.setFileFilter(mainFrame.isFbdMode() ? FBD_FILTER : VICS_FILTER);
						
						while(dialog.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
							f = MainActions.setExtension( dialog.getSelectedFile(), "", mainFrame.isFbdMode() ? "vics-fbd" : "vics");
							if (f.exists()) {
								int result = JOptionPane.showConfirmDialog(mainFrame, "Перезаписать файл " + f.getName() + "?", "Файл уже существует!", JOptionPane.YES_NO_CANCEL_OPTION);
								if (result == JOptionPane.CANCEL_OPTION) return;
								if (result != JOptionPane.YES_OPTION) continue;
							}
							// The directory is remembered only once a target is accepted, before
							// writing.
							Main.props.saveString(VICS_FILES_DIR, dialog.getCurrentDirectory().getAbsolutePath());
							break chooseFile;
						}
						// dialog was cancelled
						return;
					}
				}
				// This runs after the target is chosen, so even plain Save asks for confirmation
				// on programs whose fileVersion is below Program.FILE_VERSION. Anything but Yes
				// cancels without writing.
				if (mainFrame.program.fileVersion < Program.FILE_VERSION) {
					int result = JOptionPane.showConfirmDialog(mainFrame, 
						"Файл '" + f.getName() + "'\n" +
						"был создан в старой версии редактора ViCS.\n\n" +
						"Если вы сохраните его, используя данную версию редактора, то больше не сможете \n" +
						"открыть его в старой версии редактора и записать в контроллер со старой прошивкой. \n\n" +
						"Вы настаиваете на сохранении? \n" +
						"(программа станет несовместимой со старой прошивкой контроллера)", 
					"Внимание!", JOptionPane.YES_NO_OPTION);
					if (result != JOptionPane.YES_OPTION) return;
				}	
				
				mainFrame.saveVics(f, false);

			} catch(Throwable ex) {
				// Logs using this variant of ProcessException, which also receives the action's
				// class name, then shows the error.
				Utils.ProcessException(ex, getClass().getName(), false);
				JOptionPane.showMessageDialog(mainFrame, ex.getClass().getSimpleName() + ": " + ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
			}			
		}

	}

	/**
	 * Opens a new AboutDialog each time, centred on the main frame.
	 */
	public class About extends IdeAction {
		private static final long serialVersionUID = 1L;

		public About(ActionsBundle bundle, String name, String imageName, String description, int mnemonic, KeyStroke accelerator) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			AboutDialog dlg = new AboutDialog();
			dlg.setLocationRelativeTo(mainFrame);
			dlg.setVisible(true);		
		}

	}

	public class Exit extends IdeAction {
		private static final long serialVersionUID = 1L;

		public Exit(ActionsBundle bundle, String name, String imageName, String description, int mnemonic, KeyStroke accelerator) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			// Disposes the main frame directly.
			mainFrame.dispose();
		}

	}

	public class Flash extends IdeAction {
		private static final long serialVersionUID = 1L;

		public Flash(ActionsBundle bundle, String name, String imageName, String description, int mnemonic,	KeyStroke accelerator) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
		}
		
		/**
		 * Enabled only when there is a current file and no unsaved changes.
		 */
		protected boolean canExec() {
			return !mainFrame.isModified() && mainFrame.getCurrentFile() != null;
		}

		public void actionPerformed(ActionEvent e) {
			FlashDialog.showDialog();
		}

	}

	public class ProgInfo extends IdeAction {
		private static final long serialVersionUID = 1L;

		public ProgInfo(ActionsBundle bundle, String name, String imageName, String description, int mnemonic, KeyStroke accelerator) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
		}

		protected boolean canExec() {
			return true;
		}

		public void actionPerformed(ActionEvent e) {
			// Only a true result from the dialog marks the program modified and refreshes its id;
			// otherwise nothing changes.
			if (ProgramInfoDialog.showDialog(false)) {
				mainFrame.markModified();
				mainFrame.updateProgId();
			}
		}
	}
	
	public class Zoom extends IdeAction {
		private static final long serialVersionUID = 1L;
		public final int step;

		public Zoom(ActionsBundle bundle, String name, String imageName, String description, int mnemonic, KeyStroke accelerator, int step) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
			this.step = step;
		}

		public boolean canExec() {
			return true;
		}

		/**
		 * Does nothing without an active editor. A zero step resets to 100; otherwise the step is
		 * added to the current zoom, so zoomIn takes 100 to 110. Any bounds are left to the
		 * editor's setZoom.
		 */
		public void actionPerformed(ActionEvent e) {
			IdeEditor editor = mainFrame.getActiveEditor();
			if (editor == null) return;
			if (step == 0) editor.setZoom(100);
			else editor.setZoom(editor.getZoom() + step);
		}
	}

	/**
	 * Opens the named sample after the current program passes canClose.
	 */
	public class Sample extends IdeAction {
		private static final long serialVersionUID = 1L;
		private final String fileName;
		
		public Sample(ActionsBundle bundle, String name, String imageName, String description, int mnemonic, KeyStroke accelerator, String fileName) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
			this.fileName = fileName;
		}

		public void actionPerformed(ActionEvent e) {
			if (mainFrame.canClose()) mainFrame.openSample(fileName);
		}

	}
			
	final static FileNameExtensionFilter HTML_FILTER = new FileNameExtensionFilter("HTML file (*.html)", HTML_EXT);

	/**
	 * Exports the registers of the currently selected MODBUS profile as HTML through
	 * ModbusSlaveEditor.exportText.
	 */
	public class ExportModbus extends IdeAction {
		private static final long serialVersionUID = 1L;
		final JFileChooser dialog = new JFileChooser();

		public ExportModbus(ActionsBundle bundle, String name, String imageName, String description, int mnemonic,	KeyStroke accelerator) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
			dialog.setAcceptAllFileFilterUsed(false);
			dialog.setFileFilter(HTML_FILTER);
			// The stored directory is read once, when the action is built. After that, the chooser
			// keeps whichever directory it last showed.
			String s = Main.props.getString(VICS_FILES_DIR, null);		
			dialog.setCurrentDirectory( s != null ? new File(s) : new File(Utils.RootDir) );
		}
				
		@Override
		protected boolean canExec() {
			ModbusSlaveEditor me = mainFrame.getModbusEditor();
			// Besides a loaded program, needs an available MODBUS editor with a selected profile
			// (index 0 or more). getModbusEditor must return an editor, since it is dereferenced
			// here.
			return mainFrame.program != null && me.isAvailable() && me.getCurrentProfileIndex() >= 0;
		}
		
		public void actionPerformed(ActionEvent e) {
			File f = mainFrame.getCurrentFile();
			ModbusSlaveEditor me = mainFrame.getModbusEditor();
			// The profile index is captured before the chooser opens, so the export uses the
			// profile selected when the action fired.
			int profileIndex = me.getCurrentProfileIndex();
			
			try {
				// The suggested name carries a one-based profile number: index 0 gives the suffix
				// "_MODBUS1".
				if (f != null) dialog.setSelectedFile( MainActions.setExtension(f, "_MODBUS"+(profileIndex+1), HTML_EXT) );
				
				while(dialog.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
					f = setExtension( dialog.getSelectedFile(), "", HTML_EXT);
					if (f.exists()) {
						int result = JOptionPane.showConfirmDialog(mainFrame, "Перезаписать файл " + f.getName() + "?", "Файл уже существует!", JOptionPane.YES_NO_CANCEL_OPTION);
						if (result == JOptionPane.CANCEL_OPTION) break;
						if (result != JOptionPane.YES_OPTION) continue;
					}
					me.exportText(f, profileIndex);
					break;
				}
			} catch (Throwable ex) {
				Utils.ProcessException(ex, false);
				JOptionPane.showMessageDialog(mainFrame, ex.getClass().getSimpleName() + ": " + ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
			}
			
		}

	}

	/**
	 * Exports the menu structure from the UI editor as HTML; the chooser's directory is read once
	 * at construction, as in ExportModbus.
	 */
	public class ExportUi extends IdeAction {
		private static final long serialVersionUID = 1L;
		final JFileChooser dialog = new JFileChooser();

		public ExportUi(ActionsBundle bundle, String name, String imageName, String description, int mnemonic,	KeyStroke accelerator) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
			dialog.setAcceptAllFileFilterUsed(false);
			dialog.setFileFilter(HTML_FILTER);
			String s = Main.props.getString(VICS_FILES_DIR, null);		
			dialog.setCurrentDirectory( s != null ? new File(s) : new File(Utils.RootDir) );
		}
				
		@Override
		protected boolean canExec() {
			return mainFrame.program != null;
		}
		
		public void actionPerformed(ActionEvent e) {
			File f = mainFrame.getCurrentFile();
			
			try {
				// Suggests the current file's name with a "_menu" suffix and the html extension.
				if (f != null) dialog.setSelectedFile( MainActions.setExtension(f, "_menu", HTML_EXT) );
				
				while(dialog.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
					f = setExtension( dialog.getSelectedFile(), "", HTML_EXT);
					if (f.exists()) {
						int result = JOptionPane.showConfirmDialog(mainFrame, "Перезаписать файл " + f.getName() + "?", "Файл уже существует!", JOptionPane.YES_NO_CANCEL_OPTION);
						if (result == JOptionPane.CANCEL_OPTION) break;
						if (result != JOptionPane.YES_OPTION) continue;
					}
					mainFrame.getUiEditor().exportHTML(f);
					break;
				}
			} catch (Throwable ex) {
				Utils.ProcessException(ex, false);
				JOptionPane.showMessageDialog(mainFrame, ex.getClass().getSimpleName() + ": " + ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
			}
			
		}

	}

	/**
	 * Opens the MODBUS polling dialog for the MODBUS editor; enablement uses the same test as
	 * ExportModbus.
	 */
	public class ConnectSlave extends IdeAction {
		private static final long serialVersionUID = 1L;
		final int portNumber;

		public ConnectSlave(int portNumber, ActionsBundle bundle, String name, String imageName, String description, int mnemonic, KeyStroke accelerator) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
			this.portNumber = portNumber;
		}

		@Override
		protected boolean canExec() {
			ModbusSlaveEditor editor = mainFrame.getModbusEditor();
			return mainFrame.program != null && editor.isAvailable() && editor.getCurrentProfileIndex() >= 0;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			ConnectDialog.showDialog(mainFrame.getModbusEditor());
		}

	}
	
	public class DeviceInfo extends IdeAction {
		private static final long serialVersionUID = 1L;
		/**
		 * Cached device, compared by reference in updateDev so the label is rewritten only when
		 * the program's device object changes.
		 */
		private Device device;
		
		public DeviceInfo(ActionsBundle bundle, String imageName, int mnemonic, KeyStroke accelerator) {
			super(bundle, "", imageName, "", mnemonic, accelerator);
		}

		/**
		 * Caches the device and rewrites the label and tooltip only when the device reference
		 * changes. Both are cleared when no program is loaded.
		 */
		private void updateDev() {
			Device d = mainFrame.program != null ? mainFrame.program.device : null;
			if (device != d) {
				device = d;
				if (d != null) {
					putValue(Action.NAME, "Клеммник " + mainFrame.program.device.Name);
					putValue(Action.SHORT_DESCRIPTION, "Краткая информация о контроллере " + mainFrame.program.device.Name);
				} else {
					putValue(Action.NAME, "");
					putValue(Action.SHORT_DESCRIPTION, "");
				}
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			updateDev();
			if (device != null) {
				// The help folder comes from the device's props file name: "atom21.devprops" gives
				// "descr_atom21". The device name becomes the window title.
				String folder = "descr_"+device.PropsFile.replace(".devprops", "");
				HelpWindow.showHelp(folder, device.Name, null);
			}
		}

		@Override
		protected boolean canExec() {
			// Refreshing here keeps the label and tooltip in step with the loaded program whenever
			// the enabled state is recomputed, not only when the action is clicked.
			updateDev();
			return device != null;
		}

	}

	/**
	 * Opens the description of a device chosen from a fixed list, whether or not a program is
	 * loaded.
	 */
	public class DeviceDescr extends IdeAction {
		private static final long serialVersionUID = 1L;
		private String devFile;
		

		public DeviceDescr(ActionsBundle bundle, String name, String imageName, String description, int mnemonic, KeyStroke accelerator,	
				String devFile) {
			super(bundle, name, imageName, description, mnemonic, accelerator);
			this.devFile = devFile;
		}

		public void actionPerformed(ActionEvent e) {
			// Builds the folder the same way as DeviceInfo, so "mentor30.devprops" gives
			// "descr_mentor30". The action's own name, such as "Mentor 30", is used as the window
			// title.
			String folder = "descr_"+devFile.replace(".devprops", "");
			HelpWindow.showHelp(folder, (String)getValue(Action.NAME), null);
		}

		@Override
		protected boolean canExec() { return true; }

	}


}
