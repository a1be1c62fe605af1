package anne.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Table cells in a theme's colours, with its own colours for the selected row. */
public class ThemeCellRenderer extends DefaultTableCellRenderer {

	private final Color bg, fg, border, selectedBg, selectedFg;

	public ThemeCellRenderer(Color bg, Color fg, Color border, Color selectedBg, Color selectedFg) {
		this.bg = bg;
		this.fg = fg;
		this.border = border;
		this.selectedBg = selectedBg;
		this.selectedFg = selectedFg;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		c.setOpaque(true);
		c.setBackground(isSelected ? selectedBg : bg);
		c.setForeground(isSelected ? selectedFg : fg);
		c.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, border));
		return c;
	}
}
