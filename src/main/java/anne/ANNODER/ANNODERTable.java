/*
 * A Swing panel that shows an ANNODERTableModel in a JTable inside a scroll pane that always shows
 * a vertical scrollbar. One renderer styles every column and turns rows green when column 3 equals
 * "true", and the column widths split the panel width evenly. Clicking a row turns its nid string
 * back into a Long, looks the full record up in the model and hands it to the owning
 * ANNODER_FRAME. intiFirstTime and reInit pass data loading on to the model and then refresh the
 * scroll pane.
 */
package anne.ANNODER;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import anne.peer.ANNEColors;
import anne.utils.Conversions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jiconfont.swing.IconFontSwing;

public class ANNODERTable extends JPanel {

    private ANNODERTableModel tableModel;
    private JTable table = null;
    public JTable getTable(){
        return table;
    }

    /**
     * Set to true by intiFirstTime; reInit leaves it unchanged.
     */
    public Boolean bINIT = false;
    private JScrollPane scrollpane = null;
    private ANNODER_FRAME af = null;

    public ANNODERTable(ANNODER_FRAME af, int w, int h) {
        this.af = af;
        setPreferredSize(new Dimension(w, h - 30));
        setLayout(new BorderLayout());

        tableModel = new ANNODERTableModel();
       
        table = new JTable(tableModel);
        table.setPreferredScrollableViewportSize(new Dimension(w, h - 30));
        table.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0)); 
        
        scrollpane = new JScrollPane();
        scrollpane.setViewportView(table);
        scrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollpane.setPreferredSize(new Dimension(w, h - 30));
        add(scrollpane, BorderLayout.CENTER);

        JTableHeader tableHeader = table.getTableHeader();
        Font headerFont = new Font("Arial", Font.BOLD, 12); 
        tableHeader.setFont(headerFont);
        tableHeader.setBackground(ANNEColors.COLOR_BLACK);
        tableHeader.setForeground(ANNEColors.COLOR_WHITESMOKE);
        TableCellRenderer renderer = new CustomCellRenderer();
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(renderer);
        }

        // width allocation
        _setColumnWidths(w);

        //row clicked listener
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // After a click the selection is the clicked row; it is -1 only when no row is
                // selected.
                int row = table.getSelectedRow();
                if (row != -1) {
                    // The nid column holds a string, and Conversions.getSignedLong turns it back
                    // into the Long key that getFullRecordByNID compares against; a null result
                    // from the lookup is passed on unchanged.
                    String unsigned_nid = (String) table.getValueAt(row, 1);
                    Long nid = Conversions.getSignedLong(unsigned_nid);
                    annode_obj annode = tableModel.getFullRecordByNID(nid);
                    displayRecordInfo(annode);
                } else {
                    System.out.println("Mouse clicked on non-table row.");
                }
            }
        });
    }

    private void displayRecordInfo(annode_obj annode) {
        af.displayAnnodeInfo(annode);
    }

    public class CustomStringComparator implements Comparator<String> {

        @Override
        public int compare(String s1, String s2) {
            // Null or empty strings sort after any non-empty string and equal each other, so
            // compare("", "a") gives 1 and compare(null, "") gives 0.
            if (s1 == null || s1.length() == 0) {
                return (s2 == null || s2.length() == 0) ? 0 : 1;
            }

            if (s2 == null || s2.length() == 0) {
                return -1;
            }

            // First compare the first characters
            int firstCharComparison = Character.compare(s1.charAt(0), s2.charAt(0));
            if (firstCharComparison != 0) {
                return firstCharComparison;
            }

            // If the first characters are the same, compare the rest
            return s1.compareTo(s2);
        }
    }

    static class CustomCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // One renderer component is shared by all cells, so the colours, icon and text set
            // below must be reset on every call, or an earlier cell's state would show through.
            Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            cell.setBackground(ANNEColors.COLOR_DARK_GRAY);
            cell.setForeground(ANNEColors.COLOR_WHITESMOKE);
            setIcon(null); // Clear previous icon
            // The row test reads column 3 of the same row, so every cell of a matching row turns
            // green, not just the "in" cell.
            if (table.getValueAt(row, 3).equals("true")) {
                cell.setBackground(ANNEColors.COLOR_GREEN);
                cell.setForeground(ANNEColors.COLOR_WHITESMOKE);
                if (column == 3) {
                    setIcon(IconFontSwing.buildIcon(GoogleMaterialDesignIcons.ALARM_ON, 12, ANNEColors.COLOR_WHITESMOKE));
                    // super has already set the cell text to the value, so the text is blanked to
                    // leave only the icon.
                    setText(""); // Set empty string to prevent displaying text
                }
                else {
                    setIcon(null); // Clear previous icon
                    setText(value.toString());
                }
            }
            cell.setFont(new Font(Font.MONOSPACED, Font.BOLD, 11)); // Set font

            return cell;
        }
    }

    /**
     * Each column gets w / 6, rounded down through part_w: with w = 1366, part_w is 75 and each
     * column 225, for a total of 1350 pixels.
     */
    private void _setColumnWidths(int w) {
        // each column gets 3 of 18 parts of the width
        int parts = 18;
        int parts_widths[] = {3, 3, 3, 3, 3, 3};
        int part_w = (w / parts);

        for (int i = 0; i < parts_widths.length; i++) {
            // parts_widths has six entries, so the model must keep at least six columns or
            // getColumn throws.
            TableColumn column = table.getColumnModel().getColumn(i);
            int cw = parts_widths[i] * part_w;
            column.setPreferredWidth(cw);
        }
    }
    /**
     * Loads the model once through its own guard, then revalidates and repaints so the new rows
     * are laid out.
     */
    public void intiFirstTime(){
        tableModel.init();
        bINIT = true;
        scrollpane.revalidate();
        scrollpane.repaint();
    }
    public void reInit(){
        tableModel.reinit();
        scrollpane.revalidate();
        scrollpane.repaint();
    }
    
    /**
     * The model fires the row-insert event, so the table updates without a repaint here.
     */
    public void addItem(annode_obj annode){
        tableModel.addItem(annode);
    }
}
