package anne.AnneWallet;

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

/**
 * Header of one transaction table column: a filter icon on the left third, the title, and the sort
 * icon on the right third (none, ascending, descending). The table's header mouse listener calls the
 * two handle methods for clicks on those thirds.
 */
public class TransactionTableColumnHeader extends JPanel implements TableCellRenderer {

	private final TransactionTable owner;
	private final int col;
	private final String title;
	private final JTables.SORT asc;
	private final JTables.SORT desc;
	private final JLabel filterLbl = new JLabel();
	private final JLabel titleLbl;
	private final JLabel sortLbl = new JLabel();
	private boolean isAsc = false;
	private boolean isDesc = false;

	public TransactionTableColumnHeader(TransactionTable owner, int col, String title, JTables.SORT asc, JTables.SORT desc) {
		super(new BorderLayout(2, 0));
		this.owner = owner;
		this.col = col;
		this.title = title;
		this.asc = asc;
		this.desc = desc;
		setBackground(ANNEColors.COLOR_BLACK);
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, ANNEColors.COLOR_DARK_GRAY));
		filterLbl.setIcon(IconFontSwing.buildIcon(FontAwesome.FILTER, 12, ANNEColors.COLOR_LIGHT_GRAY));
		titleLbl = new JLabel(title, SwingConstants.CENTER);
		titleLbl.setFont(new Font("Arial", Font.BOLD, 12));
		titleLbl.setForeground(ANNEColors.COLOR_WHITESMOKE);
		add(filterLbl, BorderLayout.WEST);
		add(titleLbl, BorderLayout.CENTER);
		add(sortLbl, BorderLayout.EAST);
		showSort();
	}

	private void showSort() {
		FontAwesome icon = FontAwesome.SORT;
		if (isAsc) {
			icon = asc == JTables.SORT.SORT_AMOUNT_ASC ? FontAwesome.SORT_AMOUNT_ASC
					: asc == JTables.SORT.SORT_NUMERIC_ASC ? FontAwesome.SORT_NUMERIC_ASC : FontAwesome.SORT_ALPHA_ASC;
		} else if (isDesc) {
			icon = desc == JTables.SORT.SORT_AMOUNT_DESC ? FontAwesome.SORT_AMOUNT_DESC
					: desc == JTables.SORT.SORT_NUMERIC_DESC ? FontAwesome.SORT_NUMERIC_DESC : FontAwesome.SORT_ALPHA_DESC;
		}
		sortLbl.setIcon(IconFontSwing.buildIcon(icon, 12, isAsc || isDesc ? ANNEColors.COLOR_YELLOW : ANNEColors.COLOR_LIGHT_GRAY));
	}

	/** Left third clicked: ask the table for a filter on this column. */
	public void handleFilterClick_RETARDEDJAVAHACK(int column) {
		owner.filterClick(column, title);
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
		filterLbl.setIcon(IconFontSwing.buildIcon(FontAwesome.FILTER, 12,
				owner.getFilterByCol(col) != null ? ANNEColors.COLOR_YELLOW : ANNEColors.COLOR_LIGHT_GRAY));
		return this;
	}
}
