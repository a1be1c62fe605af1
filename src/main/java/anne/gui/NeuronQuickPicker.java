package anne.gui;

import anne.ALEXANNDRIA.MEMHANDLER;
import anne.AnneWallet.WalletAcct;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsThisAnnodeOnlyRecord;
import anne.peer.ANNEColors;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.LOCALRELONHELPER;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Search-and-pick dialog for an existing neuron by its name, in the local-only space or on ANNE
 * (neurons of ANNE and, when the user is a wallet account, of that user). Ticking "pick" on a row
 * hands its nid to onPicked and closes the dialog.
 */
public class NeuronQuickPicker extends JDialog {

	private final RelonDataEntry.DATA_SPACE space;
	private final Object user;
	private final Consumer<Long> onPicked;
	private final ArrayList<Long> rowNids = new ArrayList<Long>();
	private final CustomNeuronMatchModel model;
	private final JLabel status = new JLabel(" ");

	public NeuronQuickPicker(RelonDataEntry.DATA_SPACE space, Object user, Consumer<Long> onPicked) {
		super((java.awt.Frame) null, "pick a " + (space == RelonDataEntry.DATA_SPACE.LOCAL_ONLY ? "local" : "ANNE") + " neuron", false);
		this.space = space;
		this.user = user;
		this.onPicked = onPicked;

		model = new CustomNeuronMatchModel(0, 4) {
			@Override
			public Class<?> getColumnClass(int c) {
				return c == 3 ? Boolean.class : String.class;
			}
		};
		model.setColumnIdentifiers(new Object[] { "name", "nid", "is", "pick" });
		model.addTableModelListener(e -> {
			int row = e.getFirstRow();
			if (e.getColumn() == 3 && row >= 0 && row < rowNids.size() && Boolean.TRUE.equals(model.getValueAt(row, 3))) {
				Long nid = rowNids.get(row);
				dispose();
				if (this.onPicked != null) this.onPicked.accept(nid);
			}
		});

		JTextField search = new JTextField(30);
		JButton go = new JButton("search");
		go.setBackground(ANNEColors.COLOR_YELLOW);
		go.setForeground(ANNEColors.COLOR_BLACK);
		go.addActionListener(e -> search(search.getText().trim()));
		search.addActionListener(e -> search(search.getText().trim()));

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("name:"));
		top.add(search);
		top.add(go);

		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
		setSize(640, 420);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void addRow(Long nid, String name, Long be, HashSet<Long> seen) {
		if (nid == null || !seen.add(nid)) {
			return;
		}
		String beName = (be == null) ? "" : MEMHANDLER.getTextStatic(be);
		if (beName == null) beName = Conversions.getUnsignedString(be);
		rowNids.add(nid);
		model.addRow(new Object[] { name, Conversions.getUnsignedString(nid), beName, Boolean.FALSE });
	}

	private void search(String text) {
		model.setRowCount(0);
		rowNids.clear();
		if (text.isEmpty()) {
			return;
		}
		HashSet<Long> seen = new HashSet<Long>();
		if (space == RelonDataEntry.DATA_SPACE.LOCAL_ONLY) {
			Collection<RelonsThisAnnodeOnlyRecord> recs = LOCALRELONHELPER.getNakedTextWV(text, null);
			if (recs != null) {
				for (RelonsThisAnnodeOnlyRecord r : recs) {
					if (Consts.NID_NAME.equals(r.getReln())) {
						addRow(r.getFromNid(), r.getToS(), r.getBe(), seen);
					}
				}
			}
		} else {
			List<Long> wvs = null;
			if (user instanceof WalletAcct && ((WalletAcct) user).nid != null) {
				wvs = new ArrayList<Long>();
				wvs.add(Consts.NID_ANNE);
				wvs.add(((WalletAcct) user).nid);
			}
			Collection<NarrRecord> recs = DBHelper.getTextMatchBasic2(text, wvs, new Byte[] { Consts.TYPE_BE });
			if (recs != null) {
				for (NarrRecord r : recs) {
					if (Consts.NID_NAME.equals(r.getReln())) {
						addRow(r.getFromNid(), r.getToS(), r.getBe(), seen);
					}
				}
			}
		}
		status.setText(rowNids.size() + " found");
	}
}
