package anne.ANTOR;

import anne.JTables;
import anne.peer.ANNEColors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

/** Header of one ANTOR table column: the title and, on the right third, the sort icon (none, asc, desc). */
public class ANTORTableColumnHeader extends JPanel implements TableCellRenderer {

	private final ANTORTable owner;
	private final JTables.SORT asc;
	private final JTables.SORT desc;
	private final JLabel sortLbl = new JLabel();
	private boolean isAsc = false;
	private boolean isDesc = false;

	public ANTORTableColumnHeader(ANTORTable owner, int col, String title, JTables.SORT asc, JTables.SORT desc) {
		super(new BorderLayout(2, 0));
		this.owner = owner;
		this.asc = asc;
		this.desc = desc;
		setBackground(ANNEColors.COLOR_BLACK);
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, ANNEColors.COLOR_DARK_GRAY));
		JLabel titleLbl = new JLabel(title, SwingConstants.CENTER);
		titleLbl.setFont(new Font("Arial", Font.BOLD, 12));
		titleLbl.setForeground(ANNEColors.COLOR_WHITESMOKE);
		add(titleLbl, BorderLayout.CENTER);
		add(sortLbl, BorderLayout.EAST);
		showSort();
	}

	private void showSort() {
		FontAwesome icon = FontAwesome.SORT;
		if (isAsc) {
			icon = asc == JTables.SORT.SORT_NUMERIC_ASC ? FontAwesome.SORT_NUMERIC_ASC : FontAwesome.SORT_ALPHA_ASC;
		} else if (isDesc) {
			icon = desc == JTables.SORT.SORT_NUMERIC_DESC ? FontAwesome.SORT_NUMERIC_DESC : FontAwesome.SORT_ALPHA_DESC;
		}
		sortLbl.setIcon(IconFontSwing.buildIcon(icon, 12, isAsc || isDesc ? ANNEColors.COLOR_YELLOW : ANNEColors.COLOR_LIGHT_GRAY));
	}

	/** Right third clicked: no sort, then ascending, then descending, then no sort again. */
	public void handleSortClick_JAVAHACK(int column) {
		if (!isAsc && !isDesc) {
			isAsc = true;
		} else if (isAsc) {
			isAsc = false;
			isDesc = true;
		} else {
			isDesc = false;
		}
		showSort();
		owner.sortClick(column, isDesc, isAsc);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return this;
	}
}
