package certa.vics.ide.schedule;

import certa.vics.ide.IdeEditor;
import certa.vics.ide.MainFrame;

import javax.swing.JMenu;

/** SKELETON: the schedule editor (index 1). */
public class ScheduleEditor extends IdeEditor {
	private static final long serialVersionUID = 1L;
	final MainFrame mainFrame;

	public ScheduleEditor(MainFrame mainFrame, JMenu menuEdit) {
		super(menuEdit, "Расписания", false);
		this.mainFrame = mainFrame;
	}
}
