/*
 * Table model with a fixed starting size whose only change is that cells in column index 3 and
 * above can be edited.
 */
package anne.gui;

import javax.swing.table.DefaultTableModel;

public class CustomNeuronMatchModel extends DefaultTableModel {
	public CustomNeuronMatchModel(int rowCnt, int colCnt) {
		super(rowCnt, colCnt);
		
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		if(column >= 3){
			// The first three columns are not editable
			return true;
		}else{
			return false;
		}
	}
}
