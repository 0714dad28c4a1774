/*
 * A Swing panel that shows one page of a function block diagram and edits it with the mouse.
 * Blocks sit on a grid whose cell size follows the editor's zoom, and all hit tests and painting
 * derive pixels from block cell positions. Each link is stored twice: as the input's source and in
 * the output's targets. link and unlink keep those two sides consistent. Mouse handling runs
 * press, drag, release: pressing on an output starts a link, pressing on a block starts moving the
 * selection, and releasing finishes either one. load and save refer to blocks and pins by their
 * list indexes.
 */
package certa.vics.ide.fbd;

import certa.vics.compiler.Variable;
import certa.vics.ide.FbdLoadError;
import certa.vics.ide.ui.VariableCreateDialog;
import certa.vics.ide.variables.VariableRef;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the diagram: its blocks in compile order, drawn on a grid (a block's place and width
 * are in cells; a title row, then a row per pin), and the mouse work on them.
 */
public class FbdPage extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Indexed by a pin's type number, so painting needs every pin type within 0..3.
	 */
	private static final Color[] TYPE_COLORS = {Color.GRAY, new Color(0, 128, 0), new Color(0, 70, 200), new Color(190, 90, 0)};
	private static final Color SEL_COLOR = new Color(0, 120, 215);

	public final FbdEditor editor;
	public String name;
	/**
	 * The list order is also the stacking order: later blocks paint over earlier ones, and blockAt
	 * finds them first. save writes positions in this list, which the links refer to.
	 */
	public final ArrayList<AbstractOperation> blocks = new ArrayList<>();
	/**
	 * Order matters while dragging, because dragOrig holds the x,y pairs in this same order.
	 */
	final ArrayList<AbstractOperation> selected = new ArrayList<>();
	/** The selected link, given by the input it feeds. */
	InputPin selLink;

	/**
	 * Set while a link is being dragged from this output; dragPt is the current mouse point for
	 * the dashed line.
	 */
	private OutputPin dragOut;
	/**
	 * dragStart is the press point of a block move, or null when no move is in progress.
	 */
	private Point dragPt, dragStart;
	/**
	 * The selected blocks' cell positions at the press, as x0,y0,x1,y1,... Each drag step moves
	 * the blocks from these positions rather than from where they are now.
	 */
	private int[] dragOrig;
	/**
	 * Whether a move changed any block's cell, so a plain click does not mark the program
	 * modified.
	 */
	private boolean moved;

	public FbdPage(FbdEditor editor, String name) {
		this.editor = editor;
		this.name = name;
		setBackground(Color.WHITE);
		setFocusable(true);
		// One adapter serves both listeners, so presses, drags and releases reach the three
		// handlers below.
		MouseAdapter m = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				pressed(e);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				dragged(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				released(e);
			}
		};
		addMouseListener(m);
		addMouseMotionListener(m);
	}

	public Variable getNullVar(int type, boolean writable) {
		return editor.getNullVar(type, writable);
	}

	// ---------------------------------------------------------------- model

	void load(JSONObject o) throws FbdLoadError {
		// Blocks are loaded first because links name them by index.
		JSONArray a = o.optJSONArray("blocks");
		for (int i = 0; a != null && i < a.length(); i++)
			blocks.add(editor.createBlock(this, a.getJSONObject(i)));
		a = o.optJSONArray("links");
		// Each link has the form {"from":[block, output], "to":[block, input]}, using list
		// indexes.
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject l = a.getJSONObject(i);
			// Any runtime failure is reported as FbdLoadError naming the page and the link's JSON.
			// This covers a missing key, an index out of range, or a rule broken in canLink.
			try {
				JSONArray f = l.getJSONArray("from"), t = l.getJSONArray("to");
				OutputPin out = blocks.get(f.getInt(0)).outputs.get(f.getInt(1));
				InputPin in = blocks.get(t.getInt(0)).inputs.get(t.getInt(1));
				String err = canLink(out, in);
				if (err != null)
					throw new IllegalArgumentException(err);
				link(out, in);
			} catch (RuntimeException e) {
				throw new FbdLoadError("Лист \"" + name + "\": неверная связь " + l + " (" + e.getMessage() + ")");
			}
		}
	}

	JSONObject save() {
		JSONArray bl = new JSONArray(), links = new JSONArray();
		for (AbstractOperation b : blocks) {
			bl.put(b.save());
			// Links are saved only from the input side. An input has at most one source, so each
			// link is written exactly once.
			for (int i = 0; i < b.inputs.size(); i++) {
				OutputPin s = b.inputs.get(i).source;
				if (s != null)
					links.put(new JSONObject().put("from", new JSONArray().put(blocks.indexOf(s.owner)).put(s.owner.outputs.indexOf(s)))
							.put("to", new JSONArray().put(blocks.indexOf(b)).put(i)));
			}
		}
		return new JSONObject().put("name", name).put("blocks", bl).put("links", links);
	}

	/** Why out may not feed in, or null. */
	String canLink(OutputPin out, InputPin in) {
		// The checks run in this order: same block, then type mismatch, then read-only variable.
		// Only the first failure is reported.
		if (out.owner == in.owner)
			return "Нельзя соединить блок сам с собой";
		if (out.type != in.type)
			return "Типы выхода и входа не совпадают";
		if (in.owner instanceof FbdVariable && !((FbdVariable) in.owner).isWritable())
			return "Переменная " + in.owner.getTitle() + " только для чтения";
		return null;
	}

	/** Links out to in, replacing the input's former source. */
	void link(OutputPin out, InputPin in) {
		// Clears the old source first. Otherwise the previous output would keep this input in its
		// targets.
		unlink(in);
		in.source = out;
		out.targets.add(in);
	}

	void unlink(InputPin in) {
		if (in.source != null)
			in.source.targets.remove(in);
		in.source = null;
	}

	private void remove(AbstractOperation b) {
		for (InputPin in : b.inputs)
			unlink(in);
		// Iterates over a copy, because unlink removes entries from out.targets while the loop
		// runs.
		for (OutputPin out : b.outputs)
			for (InputPin t : new ArrayList<>(out.targets))
				unlink(t);
		blocks.remove(b);
	}

	/** Rebuilds a block with n dynamic pins, keeping the links of the pins it still has. */
	void setCount(AbstractOperation b, int n) {
		AbstractOperation nb;
		try {
			// The new block is built from the old block's own JSON with "n" replaced, so its
			// position and other settings carry over.
			nb = editor.createBlock(this, b.save().put("n", n));
		} catch (FbdLoadError e) {
			editor.showStatus(e.getMessage());
			return;
		}
		// Pins are matched by index. Example: going from 4 inputs to 2 keeps the links of inputs 0
		// and 1 and drops those of inputs 2 and 3.
		for (int i = 0; i < b.inputs.size(); i++) {
			OutputPin s = b.inputs.get(i).source;
			unlink(b.inputs.get(i));
			if (s != null && i < nb.inputs.size())
				link(s, nb.inputs.get(i));
		}
		for (int i = 0; i < b.outputs.size(); i++)
			for (InputPin t : new ArrayList<>(b.outputs.get(i).targets)) {
				unlink(t);
				if (i < nb.outputs.size())
					link(nb.outputs.get(i), t);
			}
		// Replaced in place so the block keeps its compile-order position.
		blocks.set(blocks.indexOf(b), nb);
		select(nb);
		changed();
	}

	/** Adds a block at a cell, or (cell null) in a free place of the visible part. */
	void addBlock(JSONObject src, Point cell) {
		Rectangle vis = getVisibleRect();
		int c = cell();
		// With no cell given, the block is placed just inside the visible top-left. Example:
		// vis.x=200 with c=20 gives x=11, drawn at pixel 240.
		Point at = cell != null ? cell : new Point(Math.max(0, vis.x / c + 1), Math.max(0, vis.y / c + 1));
		src.put("x", at.x).put("y", at.y);
		try {
			AbstractOperation b = editor.createBlock(this, src);
			// Only a free placement is shifted down to avoid overlap; an explicit cell is used
			// even if it overlaps.
			if (cell == null)
				while (overlaps(b))
					b.y++;
			blocks.add(b);
			select(b);
			changed();
			requestFocusInWindow();
		} catch (FbdLoadError e) {
			editor.showStatus(e.getMessage());
		}
	}

	private boolean overlaps(AbstractOperation b) {
		Rectangle r = box(b);
		// The box is widened by a cell on each side and by half a cell above and below, so a
		// placed block keeps a gap from its neighbours. The new block is not yet in blocks, so it
		// is never tested against itself.
		r.grow(cell(), cell() / 2);
		for (AbstractOperation o : blocks)
			if (r.intersects(box(o)))
				return true;
		return false;
	}

	/** Asks for a variable and puts it at a cell (or in a free place). */
	void addVariable(Point cell) {
		// The dialog opens at the cell's pixel corner (the same offset box uses) or at the visible
		// top-left, converted to screen coordinates.
		Point scr = cell != null ? new Point((cell.x + 1) * cell(), (cell.y + 1) * cell()) : getVisibleRect().getLocation();
		SwingUtilities.convertPointToScreen(scr, this);
		VariableRef r = VariableCreateDialog.showDialog(this, scr.x, scr.y);
		if (r != null)
			addBlock(new JSONObject().put("type", "FbdVariable").put("var", r.fullName()), cell);
	}

	boolean hasSelection() {
		return !selected.isEmpty() || selLink != null;
	}

	void select(AbstractOperation b) {
		selected.clear();
		// Selecting a block also clears the link selection; the two kinds of selection are
		// exclusive here.
		selLink = null;
		if (b != null) {
			selected.add(b);
			scrollRectToVisible(box(b));
		}
		repaint();
	}

	void deleteSelected() {
		if (selLink != null)
			unlink(selLink);
		for (AbstractOperation b : selected)
			remove(b);
		selected.clear();
		selLink = null;
		changed();
	}

	/** After a change of the diagram. */
	private void changed() {
		editor.markModified();
		// Block additions and removals can change which variables are referenced. revalidate
		// follows because getPreferredSize depends on the blocks.
		editor.updateVarRefs();
		revalidate();
		repaint();
	}

	/**
	 * Only resizes variable blocks to their names' widths. It does not mark the program modified.
	 */
	void updateVarList() {
		for (AbstractOperation b : blocks)
			if (b instanceof FbdVariable)
				b.width = ((FbdVariable) b).nameWidth();
		revalidate();
		repaint();
	}

	// ---------------------------------------------------------------- geometry

	/** A grid cell in pixels at the editor's zoom. */
	int cell() {
		// 20 pixels at 100% zoom, never below 6. Example: zoom 150 gives 30; zoom 25 gives 5,
		// which is raised to 6.
		return Math.max(6, 20 * editor.getZoom() / 100);
	}

	private static int titleRows(AbstractOperation b) {
		// Variable blocks have no title row; their pins share row 0 with the box.
		return b instanceof FbdVariable ? 0 : 1;
	}

	Rectangle box(AbstractOperation b) {
		int c = cell();
		// Cell coordinates are shifted by one, so cell 0 starts at pixel c and leaves room for
		// input stubs. Example: a non-variable block at (2,3), width 5, 2 pin rows, c=20 gives
		// Rectangle(60, 80, 100, 60).
		return new Rectangle((b.x + 1) * c, (b.y + 1) * c, b.width * c, (titleRows(b) + b.rows()) * c);
	}

	private int pinY(AbstractOperation b, int row) {
		int c = cell();
		// The pin row's vertical centre. Example: y=3, title row, row 0, c=20 gives
		// (3+1+1)*20+10=110.
		return (b.y + 1 + titleRows(b) + row) * c + c / 2;
	}

	private Point inEnd(InputPin p) {
		// Link ends sit half a cell outside the box: left of it for inputs, right of it for
		// outputs.
		return new Point((p.owner.x + 1) * cell() - cell() / 2, pinY(p.owner, p.row));
	}

	private Point outEnd(OutputPin p) {
		return new Point((p.owner.x + 1 + p.owner.width) * cell() + cell() / 2, pinY(p.owner, p.row));
	}

	/**
	 * Inputs of read-only variables are neither drawn nor hit-tested.
	 */
	private static boolean shown(InputPin p) {
		return !(p.owner instanceof FbdVariable) || ((FbdVariable) p.owner).isWritable();
	}

	private InputPin inputAt(Point pt) {
		int c = cell();
		for (AbstractOperation b : blocks)
			for (InputPin p : b.inputs) {
				Point e = inEnd(p);
				// The hit zone runs from a quarter cell outside the end to three quarters inside,
				// within half a cell vertically. outputAt mirrors it.
				if (shown(p) && pt.x >= e.x - c / 4 && pt.x <= e.x + c * 3 / 4 && Math.abs(pt.y - e.y) < c / 2)
					return p;
			}
		return null;
	}

	private OutputPin outputAt(Point pt) {
		int c = cell();
		for (AbstractOperation b : blocks)
			for (OutputPin p : b.outputs) {
				Point e = outEnd(p);
				if (pt.x >= e.x - c * 3 / 4 && pt.x <= e.x + c / 4 && Math.abs(pt.y - e.y) < c / 2)
					return p;
			}
		return null;
	}

	private AbstractOperation blockAt(Point pt) {
		// Searched from the end so the block painted on top wins.
		for (int i = blocks.size() - 1; i >= 0; i--)
			if (box(blocks.get(i)).contains(pt))
				return blocks.get(i);
		return null;
	}

	/** The corners of a link's path: out along, down or up, then into the input. */
	private ArrayList<Point> linkPath(InputPin in) {
		Point a = outEnd(in.source), b = inEnd(in);
		int c = cell();
		ArrayList<Point> pts = new ArrayList<>();
		pts.add(a);
		// A forward link turns once at mx. Example: c=20, row 7 gives 7%5*20/4=10, so mx=b.x-20,
		// but never left of a.x+5. A backward link goes around through five corners.
		if (b.x >= a.x + c / 2) {
			// the inputs of one block turn at different places, so their links stay apart
			int mx = Math.max(a.x + c / 4, b.x - c / 2 - in.row % 5 * c / 4);
			pts.add(new Point(mx, a.y));
			pts.add(new Point(mx, b.y));
		} else {
			// Ends more than a cell apart cross at their midpoint; otherwise the link runs one
			// cell below the lower end. Example: a.y=110, b.y=120, c=20 gives my=140.
			int my = Math.abs(a.y - b.y) > c ? (a.y + b.y) / 2 : Math.max(a.y, b.y) + c;
			pts.add(new Point(a.x + c / 2, a.y));
			pts.add(new Point(a.x + c / 2, my));
			pts.add(new Point(b.x - c / 2, my));
			pts.add(new Point(b.x - c / 2, b.y));
		}
		pts.add(b);
		return pts;
	}

	private InputPin linkAt(Point pt) {
		for (AbstractOperation b : blocks)
			for (InputPin in : b.inputs)
				if (in.source != null) {
					ArrayList<Point> pts = linkPath(in);
					for (int i = 1; i < pts.size(); i++)
						if (Line2D.ptSegDist(pts.get(i - 1).x, pts.get(i - 1).y, pts.get(i).x, pts.get(i).y, pt.x, pt.y) < 4)
							return in;
				}
		return null;
	}

	@Override
	public Dimension getPreferredSize() {
		// At least 60 by 40 cells, and always 10 cells beyond the farthest block so there is room
		// to drag.
		int c = cell(), w = 60 * c, h = 40 * c;
		for (AbstractOperation b : blocks) {
			Rectangle r = box(b);
			w = Math.max(w, r.x + r.width + 10 * c);
			h = Math.max(h, r.y + r.height + 10 * c);
		}
		return new Dimension(w, h);
	}

	// ---------------------------------------------------------------- painting

	@Override
	protected void paintComponent(Graphics g0) {
		super.paintComponent(g0);
		// Works on a copy so the hints and strokes set here do not leak into the caller's
		// Graphics; the copy is disposed at the end.
		Graphics2D g = (Graphics2D) g0.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		int c = cell();
		Rectangle clip = g.getClipBounds();
		g.setColor(new Color(215, 215, 215));
		// Dots fall on multiples of c, the same lines block corners use, and only the clipped area
		// is drawn.
		for (int x = clip.x / c * c; x < clip.x + clip.width; x += c)
			for (int y = clip.y / c * c; y < clip.y + clip.height; y += c)
				g.fillRect(x, y, 1, 1);
		g.setFont(getFont().deriveFont(Font.PLAIN, c * 0.55f));
		// Links are drawn before blocks so boxes cover the link ends.
		for (AbstractOperation b : blocks)
			for (InputPin in : b.inputs)
				if (in.source != null) {
					ArrayList<Point> pts = linkPath(in);
					g.setColor(in == selLink ? SEL_COLOR : TYPE_COLORS[in.type]);
					g.setStroke(new BasicStroke(in == selLink ? 3 : 1.2f));
					for (int i = 1; i < pts.size(); i++)
						g.drawLine(pts.get(i - 1).x, pts.get(i - 1).y, pts.get(i).x, pts.get(i).y);
				}
		for (AbstractOperation b : blocks)
			paintBlock(g, b);
		if (dragOut != null && dragPt != null) {
			Point a = outEnd(dragOut);
			g.setColor(TYPE_COLORS[dragOut.type]);
			g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {4, 4}, 0));
			g.drawLine(a.x, a.y, dragPt.x, dragPt.y);
		}
		g.dispose();
	}

	private void paintBlock(Graphics2D g, AbstractOperation b) {
		int c = cell();
		Rectangle r = box(b);
		boolean err = b.getError() != null, sel = selected.contains(b), var = b instanceof FbdVariable;
		FontMetrics fm = g.getFontMetrics();
		// Offsets a baseline so text is vertically centred on a given y.
		int dy = (fm.getAscent() - fm.getDescent()) / 2;
		g.setStroke(new BasicStroke(2));
		for (InputPin p : b.inputs)
			if (shown(p)) {
				int y = pinY(b, p.row);
				g.setColor(TYPE_COLORS[p.type]);
				g.drawLine(r.x - c / 2, y, r.x, y);
				if (p.isArray)
					g.drawLine(r.x - c / 2, y - 3, r.x, y - 3);
			}
		for (OutputPin p : b.outputs) {
			int y = pinY(b, p.row);
			g.setColor(TYPE_COLORS[p.type]);
			g.drawLine(r.x + r.width, y, r.x + r.width + c / 2, y);
			g.fillOval(r.x + r.width + c / 2 - 3, y - 3, 6, 6);
		}
		// The fill shows an error first, then a variable block, then a plain block.
		g.setColor(err ? new Color(255, 215, 215) : var ? new Color(255, 255, 220) : Color.WHITE);
		if (var)
			g.fillRoundRect(r.x, r.y, r.width, r.height, c / 2, c / 2);
		else
			g.fillRect(r.x, r.y, r.width, r.height);
		g.setColor(err ? Color.RED : sel ? SEL_COLOR : Color.DARK_GRAY);
		g.setStroke(new BasicStroke(sel || err ? 2 : 1));
		if (var)
			g.drawRoundRect(r.x, r.y, r.width, r.height, c / 2, c / 2);
		else
			g.drawRect(r.x, r.y, r.width, r.height);
		g.setColor(Color.BLACK);
		if (var) {
			String t = b.getTitle();
			g.drawString(t, r.x + (r.width - fm.stringWidth(t)) / 2, r.y + c / 2 + dy);
			// Variable blocks show only their centred name, with no pin labels.
			return;
		}
		Font f = g.getFont();
		g.setFont(f.deriveFont(Font.BOLD));
		g.drawString(b.getTitle(), r.x + 3, r.y + c / 2 + dy);
		g.setFont(f);
		for (InputPin p : b.inputs)
			g.drawString(p.name, r.x + 3, pinY(b, p.row) + dy);
		for (OutputPin p : b.outputs)
			g.drawString(p.name, r.x + r.width - 3 - fm.stringWidth(p.name), pinY(b, p.row) + dy);
	}

	// ---------------------------------------------------------------- mouse

	private Point cellAt(Point pt) {
		// Undoes box's one-cell offset and clamps at 0. Example: (65, 90) with c=20 gives cell (2,
		// 3).
		return new Point(Math.max(0, pt.x / cell() - 1), Math.max(0, pt.y / cell() - 1));
	}

	private void pressed(MouseEvent e) {
		requestFocusInWindow();
		editor.showStatus(null);
		Point pt = e.getPoint();
		// The popup trigger is checked on both press and release because platforms raise it on
		// different ones.
		if (e.isPopupTrigger()) {
			popup(e);
			return;
		}
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		// Outputs are tested before blocks, so a press near an output starts a link instead of a
		// move.
		dragOut = outputAt(pt);
		if (dragOut != null) {
			dragPt = pt;
			return;
		}
		AbstractOperation b = blockAt(pt);
		if (b != null) {
			selLink = null;
			if (e.isControlDown()) {
				if (!selected.remove(b))
					selected.add(b);
			} else if (!selected.contains(b)) {
				select(b);
			}
			dragStart = pt;
			moved = false;
			// The snapshot is taken after the selection change so it matches the blocks that will
			// move.
			dragOrig = new int[selected.size() * 2];
			for (int i = 0; i < selected.size(); i++) {
				dragOrig[i * 2] = selected.get(i).x;
				dragOrig[i * 2 + 1] = selected.get(i).y;
			}
		} else {
			selected.clear();
			// A click on empty space clears the blocks and selects the link under the point, if
			// there is one.
			selLink = linkAt(pt);
		}
		repaint();
	}

	private void dragged(MouseEvent e) {
		if (dragOut != null) {
			dragPt = e.getPoint();
			repaint();
		} else if (dragStart != null) {
			// The total offset since the press is rounded to whole cells, so no error builds up.
			// Example: 31 px at c=20 gives 1.55, which rounds to 2 cells.
			int c = cell(), dx = Math.round((e.getX() - dragStart.x) / (float) c), dy = Math.round((e.getY() - dragStart.y) / (float) c);
			for (int i = 0; i < selected.size(); i++) {
				AbstractOperation b = selected.get(i);
				// Each block is clamped at 0 on its own, so a group pressed against the edge loses
				// its spacing.
				int nx = Math.max(0, dragOrig[i * 2] + dx), ny = Math.max(0, dragOrig[i * 2 + 1] + dy);
				moved |= nx != b.x || ny != b.y;
				b.x = nx;
				b.y = ny;
			}
			revalidate();
			repaint();
		}
	}

	private void released(MouseEvent e) {
		if (dragOut != null) {
			InputPin in = inputAt(e.getPoint());
			if (in != null) {
				String err = canLink(dragOut, in);
				if (err != null)
					editor.showStatus(err);
				else if (in.source != dragOut) {
					link(dragOut, in);
					changed();
				}
			}
			dragOut = null;
			repaint();
		} else if (dragStart != null && moved) {
			// A move only marks the program modified. It does not refresh variable references,
			// because links and blocks are unchanged.
			editor.markModified();
		} else if (e.isPopupTrigger()) {
			popup(e);
		}
		dragStart = null;
	}

	private void popup(MouseEvent e) {
		Point cell = cellAt(e.getPoint());
		AbstractOperation b = blockAt(e.getPoint());
		JPopupMenu m = new JPopupMenu();
		if (b != null) {
			// A right-click on an unselected block selects it, so the delete item acts on that
			// block.
			if (!selected.contains(b))
				select(b);
			if (b instanceof ADynInputsOperation)
				m.add(countItem(b, "Количество входов...", ((ADynInputsOperation) b).n));
			if (b instanceof AbstractSelCopy)
				m.add(countItem(b, "Количество выходов...", ((AbstractSelCopy) b).n));
			m.add(((FbdActions) editor.actions).delete);
		} else {
			FbdEditor.LibItem it = editor.library.getSelectedValue();
			JMenuItem mi = m.add("Добавить блок" + (it != null ? " \"" + it.name + "\"" : ""));
			mi.setEnabled(it != null);
			mi.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent a) {
					editor.addLibBlock(cell);
				}
			});
			m.add("Добавить переменную...").addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent a) {
					addVariable(cell);
				}
			});
		}
		// Refreshes the editor's actions after the selection change, before the menu is shown.
		editor.actions.update();
		m.show(this, e.getX(), e.getY());
	}

	private JMenuItem countItem(AbstractOperation b, String title, int n) {
		JMenuItem mi = new JMenuItem(title);
		mi.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent a) {
				// Both the inputs count and the outputs count use ADynInputsOperation's bounds.
				JSpinner sp = new JSpinner(new SpinnerNumberModel(n, ADynInputsOperation.MIN_COUNT, ADynInputsOperation.MAX_COUNT, 1));
				// The block is rebuilt only on OK with a value that differs from the current one.
				if (JOptionPane.showConfirmDialog(FbdPage.this, sp, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION
						&& (Integer) sp.getValue() != n)
					setCount(b, (Integer) sp.getValue());
			}
		});
		return mi;
	}
}
