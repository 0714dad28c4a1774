package certa.vics.ide;

import certa.vics.compiler.SyntaxError;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.json.JSONObject;

/**
 * Base of the editors of the main frame: a title bar (with the bundle's actions in a toolbar when
 * asked) over the contents, which subclasses add at BorderLayout.CENTER.
 */
public abstract class IdeEditor extends JPanel {
	private static final long serialVersionUID = 1L;

	public final ActionsBundle actions;
	/** Moves the focus into this editor on a click. */
	public final MouseListener focuser;
	protected JToolBar toolBar;
	private boolean modified;

	public IdeEditor(JMenu menuEdit, String title, boolean toolBar) {
		super(new BorderLayout());
		actions = createActions();
		focuser = IdeUtils.createOnClickFocuser(this);
		JPanel header = new JPanel(new BorderLayout());
		JLabel lbl = new JLabel(title);
		lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
		lbl.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		header.add(lbl, BorderLayout.NORTH);
		if (toolBar) {
			this.toolBar = IdeUtils.newToolBar();
			for (Action a : actions.actions)
				this.toolBar.add(a).setFocusable(false);
			header.add(this.toolBar, BorderLayout.CENTER);
		}
		add(header, BorderLayout.NORTH);
	}

	protected ActionsBundle createActions() {
		return new ActionsBundle(this);
	}

	/** Called when the editor becomes the active one: puts the focus into it. */
	public void initFocus() {
		requestFocusInWindow();
	}

	/** Forgets the program shown. */
	public void clear() {
	}

	public void initNewProgram() {
	}

	public void loadProgram(JSONObject json, int version) throws Exception {
	}

	/** Writes the editor's part into the program (and json) before a save. */
	public void updateProgram(JSONObject json) throws SyntaxError {
	}

	public void markModified() {
		modified = true;
		MainFrame.instance.markModified();
	}

	public void markSavedToDisk() {
		modified = false;
	}

	public boolean isModified() {
		return modified;
	}

	public boolean isAvailable() {
		return MainFrame.instance.program != null;
	}

	public void updateControls() {
		actions.update();
	}

	public void saveProps() {
	}

	/** Tells the variables editor which variables this editor uses. */
	public void updateVarRefs() {
	}

	/** The list of variables changed: refresh the choices that show them. */
	public void updateVarList() {
	}

	public void setZoom(int zoom) {
	}

	public int getZoom() {
		return 100;
	}
}
