/*
 * Table model that fills the file table from AnneFiles in two modes: network files with the yellow
 * theme, or local-only files with the blue theme. Each fetch clears all rows before adding one row
 * per record, and every cell is read-only.
 */
package anne.ALEXANNDRIA;

import anne.gui.a2aFileHelper;
import anne.utils.Conversions;

import java.util.List;

import javax.swing.table.DefaultTableModel;

public class AnneFilesTableModel extends DefaultTableModel {
	
	private AnneFilesDataTable afdt;
	private AnneFiles AF;

	
	public AnneFilesTableModel(AnneFilesDataTable afdt, int rowCnt, int colCnt) {
		super(rowCnt,colCnt);
		this.afdt = afdt;
		// Copied once here, so the table's AF must already be set when this constructor runs.
		AF = afdt.AF;
	}
	
	@Override
	public int getColumnCount() {
	    return super.getColumnCount();
	}

	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
	    return super.getValueAt(rowIndex, columnIndex);
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		// No cell is editable through the table UI, so rows change only through calls such as
		// addRow.
		return false;
	}

	public void fetchA2AData() {
		
		afdt.applyYellowTheme();
		setRowCount(0);
		List<AnneFileNDE> afrs = AF.getA2AFileNids();
		
		for (AnneFileNDE afr: afrs) {
			String name = afr.getBestName();
			String nidlongstr = Conversions.getUnsignedString(afr.getNid());
			String sizeFormatted = "";
			// A null size shows as an empty cell instead of a formatted value.
			if (afr.getSize() != null) {
				sizeFormatted = a2aFileHelper.formatSize(afr.getSize());
			}
			String be = afr.getBeStr();
			
			Object[] rowData = { nidlongstr, name, be, afr.getSpaceText(),sizeFormatted, afr.getMimetypeString()
			};
			
			addRow(rowData);		
	    }
		afdt.repaint();
	}


	public void fetchLocalOnlyData() {
		afdt.applyBlueTheme();
		setRowCount(0);
		
		List<AnneFileNDE> afrs = AF.getLocalFileNids();
		
		for (AnneFileNDE afr: afrs) {
			String name = afr.getBestName();
			String nidlongstr = Conversions.getUnsignedString(afr.getNid());
			String sizeFormatted = "";
			if (afr.getSize() != null) {
				sizeFormatted = a2aFileHelper.formatSize(afr.getSize());
			}
			String be = afr.getBeStr();
			
			Object[] rowData = { nidlongstr, name, be, afr.getSpaceText(),sizeFormatted, afr.getMimetypeString()
			};
			addRow(rowData);
	    }
		afdt.repaint();
	}


	
	
	}
