package anne.ANTOR;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** The ANTOR transfers of this annode (ANTORUS's in-memory antors), one row each. */
public class ANTORTableModel extends AbstractTableModel {

	private static final String[] COLUMNS = { "actions", "file", "size", "progress", "status", "peers" };

	private final List<Antor> antors = new ArrayList<>();

	public ANTORTableModel() {
	}

	public void loadData() {
		antors.clear();
		ANTORUS antorus = ANTORUS.getInstance();
		if (antorus != null) {
			antors.addAll(antorus.getAllAntors().values());
		}
		fireTableDataChanged();
	}

	public void addItem(Antor antor) {
		if (getIndex(antor) >= 0) {
			return;
		}
		antors.add(antor);
		fireTableRowsInserted(antors.size() - 1, antors.size() - 1);
	}

	public void removeItem(Antor antor) {
		int index = getIndex(antor);
		if (index >= 0) {
			antors.remove(index);
			fireTableRowsDeleted(index, index);
		}
	}

	public Antor getRow(int row) {
		if (row < 0 || row >= antors.size()) {
			return null;
		}
		return antors.get(row);
	}

	/** The row of the antor, -1 when it is not in the table. */
	public int getIndex(Antor antor) {
		return antors.indexOf(antor);
	}

	/** The row of the antor of that file, null when there is none. */
	public Integer getRowByNid(Long nid) {
		for (int i = 0; i < antors.size(); i++) {
			Antor a = antors.get(i);
			Long fileNid = a.afr != null ? a.afr.nid : a.fileNid;
			if (fileNid != null && fileNid.equals(nid)) {
				return i;
			}
		}
		return null;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public int getRowCount() {
		return antors.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	/** Only the action buttons are "edited" (clicked). */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == 0;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Antor antor = antors.get(rowIndex);
		switch (columnIndex) {
			case 0:
				return "";
			case 1:
				return antor.afr != null ? antor.getFileName() : antor.getNidLongString();
			case 2:
				return antor.afr != null ? String.valueOf(antor.afr.getSize()) : String.valueOf(antor.fileSize);
			case 3:
				return antor.getProg() + "%";
			case 4:
				return antor.last_error != null ? antor.last_error : antor.getBaseStatus();
			case 5:
				return String.valueOf(antor.getTotalPeersCnt());
			default:
				return null;
		}
	}
}
