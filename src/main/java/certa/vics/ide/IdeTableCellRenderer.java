package certa.vics.ide;

import javax.swing.BorderFactory;
import javax.swing.table.DefaultTableCellRenderer;

/** Table cell renderer with a fixed alignment and a padding on both sides. */
public class IdeTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	final int padding;

	public IdeTableCellRenderer(int alignment, int padding) {
		this.padding = padding;
		setHorizontalAlignment(alignment);
	}

	@Override
	public void setValue(Object value) {
		super.setValue(value);
		setBorder(BorderFactory.createEmptyBorder(0, padding, 0, padding));
	}
}
