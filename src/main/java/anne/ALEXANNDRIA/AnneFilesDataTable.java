/*
 * Swing table that shows file records one row per nid, with the nid in its unsigned-string form,
 * matching AnneFiles cache keys. It installs its own AnneFilesTableModel in place of the default
 * model built by the JTable constructor. Rows are found by comparing the nid column's text. The
 * theme methods swap a renderer onto every current column.
 */
package anne.ALEXANNDRIA;

import anne.gui.ThemeCellRenderer;
import anne.gui.a2aFileHelper;
import anne.peer.ANNEColors;
import anne.utils.Conversions;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class AnneFilesDataTable extends JTable {

	private AnneFilesTableModel model = null;

	/**
	 * Column positions used to read the nid and filename cells; they must match the order of the
	 * row arrays added to the model.
	 */
	public int INDEX_NID = 0;
	public int INDEX_FILENAME = 1;
	public int INDEX_SRC = 2;
	public int INDEX_SIZE = 3;
	public int INDEX_MT = 4;

	
	public AnneFiles AF = null;
	
	public Color colorHighlightText = Color.BLACK;
	public Color colorHihglightBG = ANNEColors.COLOR_LIGHT_GRAY;
	
	/**
	 * Drops every row but keeps the columns.
	 */
	public void wipeIt() {
		model.setRowCount(0);
	}
	
	
	/**
	 * Installs a new renderer per call on each column present at that moment, so call it after
	 * columns exist; highlight colours come from the two fields above.
	 */
	public void applyRedTheme() {
        Color redBackground = new Color(255, 200, 200); // Light red
        Color blackText = Color.BLACK; // Black text
        Color redBorder = Color.RED;

        for (int i = 0; i < this.getColumnCount(); i++) {
        	this.getColumnModel()
                .getColumn(i)
                .setCellRenderer(new ThemeCellRenderer(redBackground, blackText, redBorder,colorHihglightBG,colorHighlightText));
        }
	}


	public void applyBlueTheme() {
       Color blueBackground = new Color(157, 221, 231); // #9ddde7 - Blue background
       Color blueBorder = Color.BLUE;

       for (int i = 0; i < this.getColumnCount(); i++) {
       	this.getColumnModel()
               .getColumn(i)
               .setCellRenderer(new ThemeCellRenderer(blueBackground, ANNEColors.COLOR_BLACK, blueBorder,colorHihglightBG,colorHighlightText));
       }
	}


	public void applyYellowTheme() {
	   for (int i = 0; i < this.getColumnCount(); i++) {
	       this.getColumnModel()
	           .getColumn(i)
	           .setCellRenderer(new ThemeCellRenderer(ANNEColors.COLOR_LIGHT_YELLOW, Color.BLACK, ANNEColors.COLOR_YELLOW,colorHihglightBG,colorHighlightText));
	   }
	}

	/**
	 * Reads the nid and filename cells, finds the cached record by nid string, and reports an edit
	 * only when the name really changed.
	 */
	public void rowEdited(int row) {
		// Retrieve the nid and filename from the model
		String nidstr = (String) model.getValueAt(row, INDEX_NID);
		String filename = (String) model.getValueAt(row, INDEX_FILENAME);
		System.out.println("nidstr:" + nidstr + " new filename:" + filename);
		
		//GOT NID  -- get the AFR from this.
         AnneFileNDE afr = AF.getFileRecord(nidstr);
         if (!afr.getName().equals(filename)) {
        	 	AF.afrEdited(afr);
         }
	}
	

	@Override
	public AnneFilesTableModel getModel() {
	    return model;
	}
	

	public void processOneByNid(Long nid) {
		//TODO make one work!
	}
	
	/**
	 * Removes the first row whose nid text matches and returns true, or false if none matches;
	 * returning right after removal avoids stepping over shifted rows.
	 */
	public Boolean removeFileFromGUI(AnneFileNDE afr) {
		String nidlongstr = Conversions.getUnsignedString(afr.getNid());

		int rowCount =model.getRowCount();
		for (int i =0; i  <  rowCount; i++) {
			String nidstr = (String) model.getValueAt(i, INDEX_NID);
			if (nidstr.equals(nidlongstr ) ) {
				model.removeRow(i);
				this.repaint();
				return true;
			}			
		}
		return false;
	}


	/**
	 * Appends one row and repaints; the row is not checked against existing rows, so a second call
	 * for the same record adds a duplicate.
	 */
	public void addOneFileToGUI(AnneFileNDE afr) {
 		String name = afr.getBestName();
 		String nidlongstr = Conversions.getUnsignedString(afr.getNid());
	      Object[] rowData = { nidlongstr, 
	    		  name, 
	    		  afr.getBe(), 
				  afr.getSpaceText(),
				  a2aFileHelper.formatSize(afr.getSize()),
				  afr.getMimetypeString()
	      ,
			};
	
	      this.model.addRow(rowData);
	      this.repaint();
	}
	
	
	/**
	 * The rows and columns passed to super go into a default model that is replaced below. AF is
	 * assigned before the custom model is built, because the model's constructor copies afdt.AF.
	 */
	public AnneFilesDataTable(AnneFiles AF, AnneFileNDE[][] rowData, String[]  columnNames, int cols) {
		super(rowData, columnNames);
	    // Set the font size for the table cells
	    Font font = new Font("Arial", Font.PLAIN, 16);
	    this.setFont(font);

	    // Set the row height
	    this.setRowHeight(20);

	    if (columnNames.length != cols) {
	        System.out.println("UT OH!!!!");
        }

		this.AF = AF;
	    // Initialize the custom model and set it to the table
	    this.model = new AnneFilesTableModel(this, rowData.length, cols);
	    this.model.setColumnIdentifiers(columnNames);
	    this.setModel(model);
	    
	    // Repaint the table whenever the data changes
	    model.addTableModelListener(new TableModelListener() {
	        @Override
	        public void tableChanged(TableModelEvent e) {
	        	repaint(); // Explicitly repaint the table
	        }
	    });
	    
	    // Set the font size for the table header
		this.getTableHeader().setFont(new Font("Arial", Font.BOLD, 16));
	    
	}


	public int getTotalRows() {
		return model.getRowCount();
	}


}
