package anne.ANCRON;

import anne.AnneWallet.anne_x_tokenize;
import anne.gui.JAVAGUIUTILS;
import anne.peer.ANNEColors;
import anne.utils.CDEBUG;
import anne.utils.LOCALRELONHELPER;

import anne.db.tables.records.RelonsThisAnnodeOnlyRecord;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

/**
 * The table card of the ANCRON window: the ANCRON jobs stored as local-only neurons. A click on a row
 * shows the job's details (test run, activate / deactivate); a right click on a column header sets a
 * filter on that column (anne_x_tokenize expression, e.g. ">10" or "!= 'bob'").
 */
public class ANCRONTable extends JPanel {

	private final ANCRON_OBJ ao;
	private final ANCRONTableModel tableModel = new ANCRONTableModel();
	private final JTable table = new JTable(tableModel);
	private final TableRowSorter<ANCRONTableModel> sorter = new TableRowSorter<>(tableModel);
	private final List<ANNERowFilter> filters = new ArrayList<>();

	public ANCRONTable(ANCRON_OBJ ao, int w, int h) {
		super(new BorderLayout());
		this.ao = ao;
		setPreferredSize(new Dimension(w, h - 80));
		table.setRowSorter(sorter);
		table.setRowHeight(24);
		table.setFont(new Font("Monospaced", Font.PLAIN, 12));
		table.setBackground(ANNEColors.COLOR_DARK_GRAY);
		table.setForeground(ANNEColors.COLOR_WHITESMOKE);
		table.getTableHeader().setFont(new Font("Arial", Font.BOLD, 12));
		table.getTableHeader().setToolTipText("click: sort, right click: filter");
		add(new JScrollPane(table), BorderLayout.CENTER);

		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = table.getSelectedRow();
				if (row >= 0) {
					showDetails(tableModel.getRow(table.convertRowIndexToModel(row)));
				}
			}
		});
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					int col = table.getTableHeader().columnAtPoint(e.getPoint());
					if (col >= 0) {
						filterClick(table.convertColumnIndexToModel(col));
					}
				}
			}
		});
	}

	/** Loads the ANCRON jobs stored on this annode. */
	public void intiFirstTime() {
		tableModel.clear();
		Set<Long> nids = new LinkedHashSet<>();
		for (RelonsThisAnnodeOnlyRecord r : LOCALRELONHELPER.getANCRONS()) {
			nids.add(r.getFromNid());
		}
		for (Long nid : nids) {
			ANCRON_NDE nde = new ANCRON_NDE(nid);
			nde.chase();
			tableModel.addItem(nde);
		}
		CDEBUG.printf(CDEBUG.CYAN, "(ANCRONTable) " + nids.size() + " ANCRONs");
	}

	public void addItem(ANCRON_NDE nde) {
		tableModel.addItem(nde);
	}

	private void filterClick(int col) {
		filters.removeIf(f -> f.colIndex == col);
		applyFilters();
		JAVAGUIUTILS.confirmWithInput_nopw(ao, "SEARCH FILTER", "type in a filter such as >10  or <=4 or != 'bob' (empty: none)", (expr) -> {
			if (expr == null || expr.trim().isEmpty()) {
				return;
			}
			anne_x_tokenize axt = anne_x_tokenize.getTokenizedFilter(expr);
			if (axt.jsevalstr != null && axt.jsevalstr.length() > 0) {
				filters.add(new ANNERowFilter(col, axt, "string"));
				applyFilters();
			}
		});
	}

	private void applyFilters() {
		if (filters.isEmpty()) {
			sorter.setRowFilter(null);
			return;
		}
		sorter.setRowFilter(new RowFilter<ANCRONTableModel, Object>() {
			@Override
			public boolean include(RowFilter.Entry<? extends ANCRONTableModel, ? extends Object> entry) {
				for (ANNERowFilter f : filters) {
					if (!Boolean.TRUE.equals(f.test(entry))) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private void showDetails(ANCRON_NDE nde) {
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JLabel info = new JLabel("<html><b>" + nde.getBestName() + "</b><br>type: " + nde.getAncronType()
				+ "<br>next block: " + nde.getNextBlockStr() + "<br>runs: " + nde.getTimesRan()
				+ "<br>active: " + nde.isActive() + "<br>nid: " + nde.getNidLongstr() + "</html>");
		info.setFont(new Font("Arial", Font.PLAIN, 14));
		p.add(info, BorderLayout.CENTER);
		JPanel btns = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton test = new JButton("test run");
		test.addActionListener(e -> new Thread(() -> ao.testRun(nde)).start());
		btns.add(test);
		JButton toggle = new JButton(Boolean.TRUE.equals(nde.isActive()) ? "deactivate" : "activate");
		toggle.addActionListener(e -> {
			if (Boolean.TRUE.equals(nde.isActive())) {
				ANCRON_OBJ.remove_ancron_trigger(nde.getNextBlock(), nde);
				nde.deactivateACRON();
			} else {
				ANCRON_OBJ.add_ancron_trigger(nde.activateACRON(), nde, true);
			}
			tableModel.fireTableDataChanged();
			showDetails(nde);
		});
		btns.add(toggle);
		JButton back = new JButton("back to table");
		back.addActionListener(e -> ao.showTableView());
		btns.add(back);
		p.add(btns, BorderLayout.SOUTH);
		ao.clearFullDetails();
		ao.addToFullDetails(p);
		ao.showDetailView();
	}
}
