/*
 * A table model backed by a list of annode_obj records, mapping six columns to that record's
 * getters. init loads data once, guarded by bINIT, while reinit clears the list, notifies the view
 * and loads again. addItem and removeItem change the list and fire matching row events, and
 * lookups by nid are linear scans over the list. loadData appends a single record with a fixed nid
 * and nick.
 */
package anne.ANNODER;

import anne.utils.CDEBUG;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ANNODERTableModel extends AbstractTableModel {

    private List<annode_obj> annodes;

    /**
     * This returns the live list; changes made through it fire no table events.
     */
    public List<annode_obj> getData() {
        return annodes;
    }
    /**
     * A count taken at the end of init or reinit; later addItem or removeItem calls do not update
     * it.
     */
    private int totalRecords = 0;
    private Boolean bINIT = false;

    public ANNODERTableModel() {
        annodes = new ArrayList<>();
    }

    /**
     * Returns the first record whose nid equals the argument, or null when none match.
     */
    public annode_obj getFullRecordByNID(Long nid) {
        for (annode_obj annode : annodes) {
            if (annode.nid.equals(nid)) {
                return annode;
            }
        }
        return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return Long.class;
            case 2:
                return String.class;
            case 3:
                return Boolean.class;  // For isIncoming
            case 4:
                return Integer.class;
            case 5:
                return Integer.class;
            default:
                return Object.class;
        }
    }

    /**
     * Every column maps to "string", and an unknown index gives "".
     */
    public String getColumnDataType(int column) {
        switch (column) {
            case 0:
                return "string"; 
            case 1:
                return "string";                
            case 2:
                return "string";             
            case 3:
                return "string";   
            case 4:
                return "string"; 
            case 5:
                return "string";                                 
            default:
                return "";
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "nick";
            case 1:
                return "nid";
            case 2:
                return "mode";                
            case 3:
                return "in";
            case 4:
                return "out";
            case 5:
                return "ispeer";      
            default:
                return "";
        }
    }

    public int init() {
        // Later calls return the cached count without loading again.
        if (bINIT) {
            return totalRecords;
        }
        bINIT = true;
        loadData();
        totalRecords = fetchTotalRecords();
        CDEBUG.printf(CDEBUG.CYAN, "(init) total records " + totalRecords);
        return totalRecords;
    }
    
    public int reinit(){
        // Old rows are cleared and the view is notified before reloading, so the table never shows
        // both the old and the new rows.
        annodes.clear();
        fireTableDataChanged();
        bINIT = true;
        loadData();
        totalRecords = fetchTotalRecords();
        CDEBUG.printf(CDEBUG.CYAN, "(reinit) total records " + totalRecords);
        return totalRecords;        
    }

    private final void loadData() {
        annode_obj annode = new annode_obj(234234234L);
        annode.setNick("derp");
        annodes.add(annode);
        fireTableDataChanged();
    }

    /**
     * Returns the first matching position; when nothing matches it returns the list size, which
     * removeItem's range check rejects, so removing an absent record does nothing.
     */
    public int getIannodex(annode_obj targetNDE) {
        int index = 0;
        for (annode_obj annode : annodes) {
            if (annode.nid.equals(targetNDE.nid)) {
                return index;
            }
            index++;
        }
        return index;
    }

    public void removeItem(annode_obj annode) {
        int index = getIannodex(annode);
        if (index >= 0 && index < annodes.size()) {
            annodes.remove(index);
            fireTableRowsDeleted(index, index);
        }
    }

    public void addItem(annode_obj annode) {
        annodes.add(annode);
        // The record is appended, so the inserted row is always the last index.
        fireTableRowsInserted(annodes.size() - 1, annodes.size() - 1);
    }

    private int fetchTotalRecords() {
        return annodes.size();
    }

    @Override
    public int getRowCount() {
        return annodes.size();
    }

    @Override
    public int getColumnCount() {
        return 6;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A rowIndex outside 0 to size - 1 throws from List.get.
        annode_obj annode = annodes.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return annode.getNick();
            case 1:
                return annode.getNidLongstr();
            case 2:
                return annode.getAnnodeMode();                
            case 3:
                return annode.getInStatus();
            case 4:
                return annode.getOutStatus();
            case 5:
                return annode.getIsInPeerList();                
            default:
                return null;
        }
    }

    public void updateStatus(Long nid, boolean newStatus) {
    }
}
