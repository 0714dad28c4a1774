/*
 * Small Swing pieces shared across the IDE: a modal dialog base, a titled panel whose title is
 * highlighted while the focus is inside it, toolbar and split-pane presets, a click-to-focus
 * listener and a yes/no confirmation.
 */
package certa.vics.ide;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** Swing helpers shared by the editors and dialogs. */
public class IdeUtils {

	/** Modal dialog of the IDE. */
	public static class IdeDialog extends JDialog {
		private static final long serialVersionUID = 1L;

		public IdeDialog(JFrame parent, String title) {
			super(parent, title, true);
		}
	}

	/**
	 * A panel with a title bar above a contents panel; add goes to the contents. The title is shown
	 * highlighted while the focus is inside the panel.
	 */
	public static class BorderedPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		final JPanel contents;
		final JLabel title;
		boolean focused;

		public BorderedPanel(JPanel contents, String title) {
			super(new BorderLayout());
			this.title = new JLabel(" " + title);
			this.title.setOpaque(true);
			this.title.setFont(this.title.getFont().deriveFont(Font.BOLD));
			this.title.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					titleClicked();
				}
			});
			setBorder(BorderFactory.createLineBorder(UIManager.getColor("Separator.foreground")));
			setFocusable(true);
			// The title and contents are placed through super.addImpl, because the overridden
			// addImpl sends added components into contents.
			super.addImpl(this.title, BorderLayout.NORTH, -1);
			super.addImpl(contents, BorderLayout.CENTER, -1);
			this.contents = contents;
			showFocus();
			// Listens to the window-wide permanent focus owner, so focus on any component inside
			// the panel, not only on the panel itself, counts as focus inside it.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent e) {
					Component c = (Component) e.getNewValue();
					boolean f = c != null && (c == BorderedPanel.this || SwingUtilities.isDescendingFrom(c, BorderedPanel.this));
					// Acts only on transitions, so focusChanged() runs once on entry and once on
					// exit, not on each move within the panel.
					if (f != focused) {
						focused = f;
						showFocus();
						focusChanged();
					}
				}
			});
		}

		private void showFocus() {
			title.setBackground(UIManager.getColor(focused ? "List.selectionBackground" : "Panel.background"));
			title.setForeground(UIManager.getColor(focused ? "List.selectionForeground" : "Label.foreground"));
		}

		@Override
		protected void addImpl(Component comp, Object constraints, int index) {
			// contents is null until the constructor assigns it, so anything added before that
			// goes into the panel itself; after that, add() places components in contents.
			if (contents == null)
				super.addImpl(comp, constraints, index);
			else
				contents.add(comp, constraints, index);
		}

		public void titleClicked() {
		}

		protected void focusChanged() {
		}

		public void setContentsVisible(boolean visible) {
			contents.setVisible(visible);
		}
	}

	public static JToolBar newToolBar() {
		JToolBar tb = new JToolBar();
		// The toolbar cannot be dragged out, and its buttons are highlighted under the mouse.
		tb.setFloatable(false);
		tb.setRollover(true);
		return tb;
	}

	/** A mouse listener that moves the focus into the component on a click. */
	public static MouseListener createOnClickFocuser(JComponent comp) {
		return new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				comp.requestFocusInWindow();
			}
		};
	}

	public static void setupDivider(JSplitPane splitter) {
		splitter.setContinuousLayout(true);
		splitter.setOneTouchExpandable(true);
	}

	public static boolean confirmDialog(String text) {
		// Returns false for No and also when the dialog is closed without an answer.
		return JOptionPane.showConfirmDialog(MainFrame.instance, text, "Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}
}
