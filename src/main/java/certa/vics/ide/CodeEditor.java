package certa.vics.ide;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.json.JSONObject;

/**
 * The code editor (index 3): the ViCS code text of a code-mode program, one instruction a line.
 * Unavailable in FBD mode, where the code is made from the diagram.
 */
public class CodeEditor extends IdeEditor {
	private static final long serialVersionUID = 1L;
	static final int FONT_SIZE = 13;

	final MainFrame mainFrame;
	final JTextArea text = new JTextArea();
	private boolean inLoad;
	private int zoom = 100;

	public CodeEditor(MainFrame mainFrame, JMenu menuEdit) {
		super(menuEdit, "Код программы", false);
		this.mainFrame = mainFrame;
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, FONT_SIZE));
		text.setTabSize(4);
		text.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		// The keypad +, - and * zoom (accelerators of the main menu): their characters are not typed.
		text.addKeyListener(new KeyAdapter() {
			boolean zoomKey;

			@Override
			public void keyPressed(KeyEvent e) {
				int k = e.getKeyCode();
				zoomKey = k == KeyEvent.VK_ADD || k == KeyEvent.VK_SUBTRACT || k == KeyEvent.VK_MULTIPLY;
			}

			@Override
			public void keyTyped(KeyEvent e) {
				if (zoomKey)
					e.consume();
				zoomKey = false;
			}
		});
		text.setMargin(new Insets(2, 4, 2, 4));
		add(new JScrollPane(text), BorderLayout.CENTER);
	}

	private void changed() {
		if (!inLoad)
			markModified();
	}

	private void showCode() {
		inLoad = true;
		try {
			text.setText(mainFrame.program.code);
			text.setCaretPosition(0);
			text.setEditable(!mainFrame.isFbdMode());
		} finally {
			inLoad = false;
		}
	}

	@Override
	public boolean isAvailable() {
		return super.isAvailable() && !mainFrame.isFbdMode();
	}

	@Override
	public void initFocus() {
		text.requestFocusInWindow();
	}

	@Override
	public void clear() {
		inLoad = true;
		text.setText("");
		inLoad = false;
	}

	@Override
	public void initNewProgram() {
		showCode();
	}

	@Override
	public void loadProgram(JSONObject json, int version) {
		showCode();
	}

	/** In code mode the text is the program's code; in FBD mode the diagram's compile makes it. */
	@Override
	public void updateProgram(JSONObject json) {
		if (!mainFrame.isFbdMode())
			mainFrame.program.code = text.getText();
	}

	@Override
	public void setZoom(int zoom) {
		this.zoom = Math.max(50, Math.min(400, zoom));
		text.setFont(text.getFont().deriveFont(FONT_SIZE * this.zoom / 100f));
	}

	@Override
	public int getZoom() {
		return zoom;
	}
}
