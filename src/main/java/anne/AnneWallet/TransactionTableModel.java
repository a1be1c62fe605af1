package anne.AnneWallet;

import anne.ANNE;
import anne.gui.RelonDataEntry.DATA_SPACE;
import anne.utils.CDEBUG;
import anne.utils.Consts;
import anne.utils.Conversions;

import brs.Appendix;
import brs.Transaction;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The transactions of one wallet account: the unconfirmed ones (height -1) first, then the confirmed
 * ones, newest first. Every column but the height is a String, which the column filters test.
 */
public class TransactionTableModel extends AbstractTableModel {

	private static final String[] COLUMNS = { "h", "txid", "type", "from", "to", "annecoin", "fee", "msg" };

	private final List<Transaction> txs = new ArrayList<>();
	private final List<Integer> heights = new ArrayList<>();
	private Long nid = null;
	private Boolean bINIT = false;

	public TransactionTableModel() {
	}

	public void init(Long nid) {
		if (bINIT && nid.equals(this.nid)) {
			return;
		}
		reinit(nid);
	}

	public void reinit(Long nid) {
		this.nid = nid;
		bINIT = true;
		txs.clear();
		heights.clear();
		if (ANNE.getTransactionProcessor() != null) {
			for (Transaction t : ANNE.getTransactionProcessor().getAllUnconfirmedTransactions()) {
				if (t.getSenderId() == nid || t.getRecipientId() == nid) {
					txs.add(t);
					heights.add(-1);
				}
			}
		}
		if (ANNE.getBlockchain() != null) {
			for (Transaction t : ANNE.getBlockchain().getTransactions_Ex(nid, 0)) {
				txs.add(t);
				heights.add(t.getHeight());
			}
		}
		CDEBUG.printf(CDEBUG.CYAN, "(TransactionTableModel) records " + txs.size());
		fireTableDataChanged();
	}

	/** The transaction as a relon of the account (payment: from the sender, to the recipient, the amount as text). */
	public RelonsSuper getFullRecordByTXID(Long txid) {
		for (Transaction t : txs) {
			if (t.getId() == txid) {
				RelonsSuper rs = new RelonsSuper(DATA_SPACE.ANNE);
				rs.updateSpace(DATA_SPACE.ANNE, t.getId());
				rs.setFromNid(t.getSenderId());
				rs.setType(t.getType().getType());
				rs.setReln(Consts.NID_ANNIES);
				rs.setToType(Consts.TO_TYPE_ANNE);
				rs.setToA(t.getRecipientId());
				rs.setToS(String.valueOf(t.getAmountNQT()));
				return rs;
			}
		}
		return null;
	}

	/** The data class the column filter compares as. */
	public String getColumnDataType(int column) {
		switch (column) {
			case 0:
			case 5:
			case 6:
				return "number";
			default:
				return "string";
		}
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnIndex == 0 ? Integer.class : String.class;
	}

	@Override
	public int getRowCount() {
		return txs.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	private static String annecoins(long annies) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(true);
		return nf.format(annies / 100);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Transaction t = txs.get(rowIndex);
		switch (columnIndex) {
			case 0:
				return heights.get(rowIndex);
			case 1:
				return Conversions.getUnsignedString(t.getId());
			case 2:
				return t.getType().getDescription();
			case 3:
				return Conversions.getUnsignedString(t.getSenderId());
			case 4:
				return Conversions.getUnsignedString(t.getRecipientId());
			case 5:
				return (t.getSenderId() == nid ? "-" : "") + annecoins(t.getAmountNQT());
			case 6:
				return annecoins(t.getFeeNQT());
			case 7:
				Appendix.Message m = t.getMessage();
				if (m != null && m.isText()) {
					return brs.util.Convert.toString(m.getMessage());
				}
				return t.getEncryptedMessage() != null ? "(encrypted)" : "";
			default:
				return null;
		}
	}
}
