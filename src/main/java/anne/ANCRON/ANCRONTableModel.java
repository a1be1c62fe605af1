package anne.ANCRON;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** The ANCRON jobs of this annode, one row each; every column is a String (the column filters test Strings). */
public class ANCRONTableModel extends AbstractTableModel {

	private static final String[] COLUMNS = { "name", "type", "next block", "active", "runs", "job" };

	private final List<ANCRON_NDE> ancrons = new ArrayList<>();

	public void clear() {
		ancrons.clear();
		fireTableDataChanged();
	}

	public void addItem(ANCRON_NDE nde) {
		for (ANCRON_NDE a : ancrons) {
			if (a.nid.equals(nde.nid)) {
				return;
			}
		}
		ancrons.add(nde);
		fireTableRowsInserted(ancrons.size() - 1, ancrons.size() - 1);
	}

	public ANCRON_NDE getRow(int row) {
		return ancrons.get(row);
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public int getRowCount() {
		return ancrons.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ANCRON_NDE a = ancrons.get(rowIndex);
		switch (columnIndex) {
			case 0:
				return a.getBestName();
			case 1:
				return String.valueOf(a.getAncronType());
			case 2:
				return String.valueOf(a.getNextBlockStr());
			case 3:
				return Boolean.TRUE.equals(a.isActive()) ? "yes" : "no";
			case 4:
				return String.valueOf(a.getTimesRan());
			case 5:
				if (Boolean.TRUE.equals(a.isBash())) {
					return "bash " + a.getBashName();
				}
				return a.getProviderNid() == null ? "" : "api " + anne.utils.Conversions.getUnsignedString(a.getProviderNid());
			default:
				return null;
		}
	}
}
