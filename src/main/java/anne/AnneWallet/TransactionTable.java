/*
 * Shows an account's transactions in a styled JTable, with per-column sorting and filtering, a
 * JSON export button and a detail window for each row. Clicking the left third of a column header
 * opens a filter prompt, and the right third changes that column's sort; both go through a
 * TransactionTableColumnHeader and come back as filterClick or sortClick. Those update the sorts
 * and filters lists, then sortAndFilterTable rebuilds the row sorter from them. Clicking a row
 * looks up the full record by its transaction id and opens a window that can export it or decrypt
 * its encrypted message. intiFirstTime or reInit loads the model for a given nid.
 */
package anne.AnneWallet;

import anne.JTables;
import anne.crypto.Crypto;
import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import anne.gui.JAVAGUIUTILS;
import anne.gui.a2aFileChooser;
import anne.gui.swingutils;
import anne.peer.ANNEColors;
import anne.utils.CDEBUG;
import anne.utils.Conversions;
import anne.utils.scatutils;

import brs.Account;
import brs.Appendix;
import brs.Transaction;
import brs.util.Convert;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import jiconfont.swing.IconFontSwing;

public class TransactionTable extends JPanel {
    private TransactionTableModel tableModel;
    private JTable table;
    public JTable getTable() {
    	return this.table;
    }
    /**
     * Only intiFirstTime sets this to true; reInit leaves it unchanged.
     */
    public Boolean bINIT = false;
    public Long nid = null;
    private JScrollPane scrollpane = null;
    private ANNEWallet aw = null;
    /**
     * Holds at most one filter per column, because filterClick removes a column's old filter
     * before it can add a new one; a row must pass every filter.
     */
    private ArrayList<ANNERowFilter> filters = new ArrayList<ANNERowFilter>();
    /**
     * Returns the first filter on column c, or null if that column is unfiltered.
     */
    public ANNERowFilter getFilterByCol(int c) {
    	for(ANNERowFilter arf : this.filters) {
    		if(arf.colIndex == c) {
    			return arf;
    		}
    	}
    	return null;
    }
    /**
     * List order is sort priority: applySorts passes the keys in this order, and the row sorter
     * treats the first key as primary.
     */
    private ArrayList<ANNETableSort> sorts = new ArrayList<ANNETableSort>();
    
    /**
     * Appends the new sort, so it ranks below every sort already present.
     */
    private ANNETableSort addNewSort(int c, SortOrder so) {
    	ANNETableSort ats = new ANNETableSort(c, new RowSorter.SortKey(c,so));
    	sorts.add(ats);
    	return ats;
    }
    
    /**
     * Columns 0 to 7 get header renderers and widths below, so the model must have at least eight
     * columns. The scroll area is 100 pixels shorter than h, which leaves room for the export
     * footer.
     */
    public TransactionTable(ANNEWallet aw, int w, int h) {
        
        // Set preferred size
        this.setPreferredSize(new Dimension(w, h-60)); // Width, Height
        
        // Set layout for the panel
        setLayout(new BorderLayout());
        
        this.aw = aw;
        
        // initialize the table model with my columns..
        tableModel = new TransactionTableModel();
        
        table = new JTable(tableModel);
        table.setPreferredScrollableViewportSize(new Dimension(w, h-100));
        table.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
        
        scrollpane = new JScrollPane();
        scrollpane.setViewportView(table);
        scrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollpane.setPreferredSize(new Dimension(w, h-100));
        // Add the table to the panel
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scrollpane, BorderLayout.CENTER);
        
        // Add the panel to the top of the panel
        add(panel, BorderLayout.NORTH);
        
        JPanel footer = new JPanel(new FlowLayout(FlowLayout.CENTER));
        footer.setBackground(ANNEColors.COLOR_BLACK);
        footer.setBorder(BorderFactory.createEmptyBorder(2,0,2,0));
        JPanel btns = new JPanel(new FlowLayout(FlowLayout.CENTER));
        Icon ico = null;
        ico = IconFontSwing.buildIcon(GoogleMaterialDesignIcons.FILE_DOWNLOAD, 12, ANNEColors.COLOR_BLACK);
        JButton jsonBTN = new JButton("export json", ico);
        jsonBTN.setBackground(ANNEColors.COLOR_YELLOW);
        jsonBTN.setForeground(ANNEColors.COLOR_BLACK);
        jsonBTN.setFont(new Font("Arial", Font.PLAIN, 11));
        
        // Exports the table's current contents as JSON through a save dialog.
        jsonBTN.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JsonObject jo = scatutils.exportTableToJO(table);
				a2aFileChooser.saveLocalJson(jo);
			}});
        JButton csvBTN = new JButton("export csv", ico);
        csvBTN.setBackground(ANNEColors.COLOR_BLUE);
        csvBTN.setForeground(ANNEColors.COLOR_WHITESMOKE);
        csvBTN.setFont(new Font("Arial", Font.PLAIN, 11));
        csvBTN.setVisible(false);
        csvBTN.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JsonObject jo = scatutils.exportTableToJO(table);
				a2aFileChooser.saveLocalCSV(jo);
			}});
        btns.add(jsonBTN);
        btns.add(csvBTN);
        
        footer.add(btns, BorderLayout.SOUTH);
        this.add(footer, BorderLayout.SOUTH);
        
        // format the table header
        JTableHeader tableHeader = table.getTableHeader();
        Font headerFont = new Font("Arial", Font.BOLD, 12);
        tableHeader.setFont(headerFont);
		tableHeader.setBackground(ANNEColors.COLOR_BLACK);
		tableHeader.setForeground(ANNEColors.COLOR_WHITESMOKE);
		
        // Set custom cell renderer for each cell in the table
        TableCellRenderer renderer = new CustomCellRenderer();
        // One shared renderer instance draws every cell, which is why CustomCellRenderer resets
        // its icon on each call.
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(renderer);
        }
        
        // Set custom renderer for JTable headers
        table.getColumnModel().getColumn(0).setHeaderRenderer(new TransactionTableColumnHeader(this, 0, tableModel.getColumnName(0), JTables.SORT.SORT_NUMERIC_ASC, JTables.SORT.SORT_NUMERIC_DESC));
        table.getColumnModel().getColumn(1).setHeaderRenderer(new TransactionTableColumnHeader(this, 1, tableModel.getColumnName(1), JTables.SORT.SORT_NUMERIC_ASC, JTables.SORT.SORT_NUMERIC_DESC));
        table.getColumnModel().getColumn(2).setHeaderRenderer(new TransactionTableColumnHeader(this, 2, tableModel.getColumnName(2), JTables.SORT.SORT_ASC, JTables.SORT.SORT_DESC));
        table.getColumnModel().getColumn(3).setHeaderRenderer(new TransactionTableColumnHeader(this, 3, tableModel.getColumnName(3), JTables.SORT.SORT_ASC, JTables.SORT.SORT_DESC));
        table.getColumnModel().getColumn(4).setHeaderRenderer(new TransactionTableColumnHeader(this, 4, tableModel.getColumnName(4), JTables.SORT.SORT_ASC, JTables.SORT.SORT_DESC));
        table.getColumnModel().getColumn(5).setHeaderRenderer(new TransactionTableColumnHeader(this, 5, tableModel.getColumnName(5), JTables.SORT.SORT_AMOUNT_ASC, JTables.SORT.SORT_AMOUNT_DESC));
        table.getColumnModel().getColumn(6).setHeaderRenderer(new TransactionTableColumnHeader(this, 6, tableModel.getColumnName(6), JTables.SORT.SORT_AMOUNT_ASC, JTables.SORT.SORT_AMOUNT_DESC));
        table.getColumnModel().getColumn(7).setHeaderRenderer(new TransactionTableColumnHeader(this, 7, tableModel.getColumnName(7), JTables.SORT.SORT_ASC, JTables.SORT.SORT_DESC));

        
        // Add mouse listener to the column header
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int columnIndex = table.getTableHeader().columnAtPoint(e.getPoint());
                if (columnIndex != -1) {
                    TransactionTableColumnHeader headerRenderer = (TransactionTableColumnHeader) table.getColumnModel().getColumn(columnIndex).getHeaderRenderer();
                	// checking if the click was on the left side of their JTableHeader
                    int headerX = table.getTableHeader().getHeaderRect(columnIndex).x;
                    int headerWidth = table.getTableHeader().getHeaderRect(columnIndex).width;
                    int clickX = e.getX();
                    // The header is split into thirds with integer division. For x = 200 and width
                    // = 100, a click below 233 filters, a click above 266 sorts, and a click from
                    // 233 to 266 does nothing.
                    if (clickX < headerX + headerWidth / 3) {
                        // Clicked on the left side of the header
                    	CDEBUG.printf(CDEBUG.YELLOW, "sort column " + columnIndex);
                        System.out.println("Left side of column " + columnIndex + " clicked.");
                        headerRenderer.handleFilterClick_RETARDEDJAVAHACK(columnIndex);
                    } else if(clickX > headerX + ((headerWidth/3)*2)) {
                        // Clicked on the right side of the header
                        CDEBUG.printf(CDEBUG.YELLOW, "sort column " + columnIndex);
                        System.out.println("Right side of column " + columnIndex + " clicked.");
                        headerRenderer.handleSortClick_JAVAHACK(columnIndex);
                    }
                }
            }
        });
		_setColumnWidths(w);
		
        // Add mouse listener to the table
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Show the record details when a row is clicked
                int row = table.getSelectedRow();
                if (row != -1) {
                    // Column 1 holds the transaction id as an unsigned string; it is converted to
                    // the signed long that getFullRecordByTXID expects.
                    String unsigned_txid = (String) table.getValueAt(row, 1);
                    Long txid = Conversions.getSignedLong(unsigned_txid);
                    RelonsSuper rs = tableModel.getFullRecordByTXID(txid);
                    displayRecordInfo(rs);
                } else {
                    System.out.println("Mouse clicked on non-table row.");
                }
            }
        });                
    }
	/**
	 * Blurs the wallet window and opens a detail frame for one record. The blur is removed when
	 * the frame is closed or when the export button is used.
	 */
	private void displayRecordInfo(RelonsSuper rs) {
		JPanel blurPanel = scatutils.addBlur(this.aw);
		
		JFrame infoFrame = new JFrame("Transaction/Relon Information");
		infoFrame.setSize(460,400);

		infoFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        infoFrame.setLocationRelativeTo(this.aw);
        infoFrame.setLayout(new BorderLayout());
        infoFrame.addWindowListener(new WindowAdapter() {
        	@Override
        	public void windowClosing(WindowEvent e) {
        		scatutils.removeBlur(aw, blurPanel);
        	}
        });
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JEditorPane messagesTextArea = new JEditorPane();
        messagesTextArea.setEditable(false);
		messagesTextArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
    	messagesTextArea.setContentType("text/html");
        messagesTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        messagesTextArea.setOpaque(false);
        JsonObject jo = rs.getJO();
        // The record's JSON is turned into HTML lines joined with line breaks for the read-only
        // editor pane.
        String msg = String.join("<BR>", scatutils.getHTML(jo));
        String htmlContent = "<html><head><style>body { word-wrap: break-word; }</style></head><body>" + msg + "</body></html>";  
    	messagesTextArea.setText(htmlContent);
        JScrollPane sp = new JScrollPane(messagesTextArea);
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        panel.add(sp, BorderLayout.CENTER);
        swingutils.removeBorder(sp);
        
        infoFrame.add(panel, BorderLayout.CENTER);
        
        JPanel btns = new JPanel(new FlowLayout(FlowLayout.CENTER));
        Icon ico = null;
        ico = IconFontSwing.buildIcon(GoogleMaterialDesignIcons.FILE_DOWNLOAD, 18, ANNEColors.COLOR_WHITESMOKE);
        JButton exportToJson = new JButton("export", ico);
        exportToJson.setBackground(ANNEColors.COLOR_BLACK);
        exportToJson.addActionListener(e -> {
			a2aFileChooser.saveLocalJson(jo);
			infoFrame.dispose();
			scatutils.removeBlur(this.aw, blurPanel);
		});
        btns.add(exportToJson);
        Transaction T = rs.getT();
        // A decrypt button is offered only when the transaction has an attachment and an encrypted
        // message.
        if(T.getAttachment() != null && T.getEncryptedMessage() != null) {
            JButton decrypt= new JButton("decrypt", ico);
            decrypt.setBackground(ANNEColors.COLOR_BLACK);
            decrypt.addActionListener(decryptEvent -> {
                Appendix.EncryptedMessage encryptedMessage = T.getEncryptedMessage();
                // The reader is the account derived from the wallet's active secret.
                long readerAccountId = Account.getId(Crypto.getPublicKey(this.aw.getActiveSecret()));
                Account senderAccount = Account.getAccount(T.getSenderId());
                // decrypt against the other party of the transaction
                Account account = senderAccount.getId() == readerAccountId ? Account.getAccount(T.getRecipientId()) : senderAccount;
                if (account != null) {
                  try {
                	byte[] decrypted = account.decryptFrom(encryptedMessage.getEncryptedData(), this.aw.getActiveSecret());
                	String decrypteds;
                    // Text messages are shown as a string, and binary payloads as hexadecimal.
                    if (encryptedMessage.isText()) {
                      decrypteds = Convert.toString(decrypted);
                    } else {
                      decrypteds = Convert.toHexString(decrypted);
                    }
        			JAVAGUIUTILS.info(infoFrame, "decryptee msg", decrypteds);
                  } catch (RuntimeException ex) {
                    System.out.println("Decryption of message to recipient failed " + ex.toString());
                  }
                  
                }else {
                	System.out.println("accoutn was null, can't do anything.");
                }
            });
            btns.add(decrypt);
        }
        infoFrame.add(btns, BorderLayout.SOUTH);
        infoFrame.setVisible(true);
	}
	/**
	 * applySorts must come first because it installs a brand-new sorter. applyFilters then reads
	 * the table's current sorter and puts the filter on it. In the reverse order, the filter would
	 * sit on the sorter that was just replaced.
	 */
	public void sortAndFilterTable() {
		this.applySorts();
		this.applyFilters();
		this.table.repaint();
	}
	/**
	 * Null and empty strings sort after any non-empty string, and two such values are equal. For
	 * example, ("", "a") gives 1, so blanks come last in ascending order.
	 */
	public class CustomStringComparator implements Comparator<String> {
    	@Override
    	public int compare(String s1, String s2) {
    		// Null check
    		if (s1 == null || s1.length() == 0) {
    			return (s2 == null || s2.length() == 0) ? 0 : 1;
    		}
    		if (s2 == null || s2.length() == 0) {
    			return -1;
    		}

    		// Compare first character
    		int firstCharComparison = Character.compare(s1.charAt(0), s2.charAt(0));
    		if (firstCharComparison != 0) {
    			return firstCharComparison;
    		}

    		// Compare entire strings
    		return s1.compareTo(s2);
    	}
    }
    /**
     * Builds a fresh sorter with a comparator for each of the eight columns; a value that does not
     * parse for its column's comparator throws NumberFormatException.
     */
    public TableRowSorter<TransactionTableModel> getNewSorter() {
        TableRowSorter<TransactionTableModel> sorter = new TableRowSorter<>(this.tableModel);
        // Column 0 values must be integers. -1 always sorts before any other value, and the rest
        // sort numerically, so -1, 3, -5 ascending becomes -1, -5, 3.
        sorter.setComparator(0, (o1, o2) -> {
            int val1 = Integer.parseInt(o1.toString());
            int val2 = Integer.parseInt(o2.toString());
            if (val1 == -1 && val2 != -1) {
                return -1; // Negative one should be sorted first
            } else if (val2 == -1 && val1 != -1) {
                return 1; // Negative one should be sorted first
            } else {
                return Integer.compare(val1, val2); // Otherwise sort numerically
            }
        });
        CustomStringComparator cmp=new CustomStringComparator();
        sorter.setComparator(1, cmp);
        sorter.setComparator(2, cmp);
        sorter.setComparator(3, cmp);
        sorter.setComparator(4, cmp);
		// Amount columns drop their commas and parse as int, so "1,234" compares as 1234. Values
		// must be whole numbers within int range.
		sorter.setComparator(5, Comparator.comparingInt(o -> {
			String value = (String) o; // cast to the actual type
			return Integer.parseInt(value.replace(",", ""));
		}));
		sorter.setComparator(6, Comparator.comparingInt(o -> {
			String value = (String) o; // cast to the actual type
			return Integer.parseInt(value.replace(",", ""));
		}));
        sorter.setComparator(7, cmp);
        return sorter;
    }
    /**
     * The table gets a new sorter on every call, which drops any row filter it had. With no sorts,
     * null keys leave the model's own row order.
     */
    public void applySorts() {
        TableRowSorter<TransactionTableModel> sorter = this.getNewSorter();
        this.table.setRowSorter(sorter);
    	if(this.sorts.size()==0) {
    		sorter.setSortKeys(null);
    		return;
    	}
    	java.util.List<RowSorter.SortKey> sk = new ArrayList<RowSorter.SortKey>();
    	for(ANNETableSort sort : this.sorts) {
    		sk.add(sort.sk);
    	}    	
    	sorter.setSortKeys(sk);
    }
    /**
     * If the table has no sorter yet, one is created so the filter has somewhere to go.
     */
    @SuppressWarnings("unchecked")
    public void applyFilters(){
    	
    	// filter on the sorter the table actually uses
    	TableRowSorter<TransactionTableModel> sorter = (TableRowSorter<TransactionTableModel>) this.table.getRowSorter();
    	if(sorter == null) {
    		sorter = this.getNewSorter();
    		this.table.setRowSorter(sorter);
    	}
    	// With no filters, every row is shown.
    	if(filters.size()==0) {
    		sorter.setRowFilter(null);
    	}else {
    		// a row passes only if every column filter accepts it
            RowFilter<TransactionTableModel, Object> filter = new RowFilter<TransactionTableModel, Object>() {
                @Override
                public boolean include(RowFilter.Entry<? extends TransactionTableModel, ? extends Object> entry) {
                	Boolean pass = true;
                	for(ANNERowFilter arf : filters) {
                		pass = arf.test(entry);
                		if(pass == false) {
                			return false;
                		}
                	}
                	return true;
                }
            };
            // Set the filter
            sorter.setRowFilter(filter);
            
    	}

    }
    /**
     * Any old filter on this column is removed and the table refreshed first, so the column stays
     * unfiltered if the prompt is cancelled.
     */
    public void filterClick(int columnIndex, String title) {
    	ANNERowFilter existingFilter = getFilterByCol(columnIndex);
    	if(existingFilter!=null) {
    		this.filters.remove(existingFilter);
    		sortAndFilterTable();
    	}
    	
    	String instructions = "type in a filter such as >10  or <=4 or != 'bob'";
    	Consumer<String> callback = (String filterstring)->{
    		// The column's data type is passed to the filter so it can compare values of that
    		// type.
    		String dataClass = this.tableModel.getColumnDataType(columnIndex);
    		anne_x_tokenize axt = anne_x_tokenize.getTokenizedFilter(filterstring);
    		ANNERowFilter arf = new ANNERowFilter(columnIndex, axt, dataClass);
    		// The filter is kept only if tokenizing produced a non-empty expression; otherwise the
    		// column stays unfiltered.
    		if(arf.axt.jsevalstr != null && arf.axt.jsevalstr.length() > 0) {
    			this.filters.add(arf);
    			sortAndFilterTable();
    		}
    	};
    	SwingUtilities.invokeLater(()->{JAVAGUIUTILS.confirmWithInput_nopw(aw, "SEARCH FILTER", instructions, callback);});
    }
    /**
     * isSortedDesc and isSortedAsc are the header's new state. Both false removes the column's
     * sort, and if both are true, descending wins.
     */
    public void sortClick(int columnIndex, Boolean isSortedDesc, Boolean isSortedAsc) {
        // Ensure tableModel is initialized
        if (tableModel == null) {
            throw new IllegalStateException("Table model is not initialized.");
        }
        
        // Ensure columnIndex is within valid range
        if (columnIndex < 0 || columnIndex >= tableModel.getColumnCount()) {
            throw new IllegalArgumentException("Invalid column index: " + columnIndex);
        }
        
        if(isSortedDesc == false && isSortedAsc == false) {
        	this._removeSortAtCol(columnIndex);
        }else {
        	ANNETableSort sort = this._getSortAtCol(columnIndex);
        	// An existing sort keeps its place in the priority list and only changes direction; a
        	// new sort is appended as the lowest priority.
        	if(sort!=null) {
        		// there was already a sort for that column, lets change it's behavior
        		if(isSortedDesc) {
        			sort.sk = new RowSorter.SortKey(columnIndex, SortOrder.DESCENDING);
        		}else if(isSortedAsc) {
        			sort.sk = new RowSorter.SortKey(columnIndex, SortOrder.ASCENDING);
        		}
        	}else {
            	if(isSortedDesc) {
            		sort = this.addNewSort(columnIndex, SortOrder.DESCENDING);
            	}else if(isSortedAsc) {
            		sort = this.addNewSort(columnIndex, SortOrder.ASCENDING);
            	}            	
        	}
        }
        sortAndFilterTable();
    }
    /**
     * Paints every cell white on dark gray, and rows whose column-0 value is the Integer -1 white
     * on blue. In such a row, column 0 shows only an alarm icon.
     */
    static class CustomCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            cell.setBackground(ANNEColors.COLOR_DARK_GRAY);
            cell.setForeground(ANNEColors.COLOR_WHITESMOKE);
            // The renderer is one label reused for every cell, so an icon left over from the
            // previous cell must be cleared here.
            setIcon(null);
            // equals(-1) compares against an autoboxed Integer, so only an Integer -1 matches, not
            // a Long.
            if(table.getValueAt(row,0).equals(-1)) {
            	// set the background for the first tab. 
        		cell.setBackground(ANNEColors.COLOR_BLUE);
        		cell.setForeground(ANNEColors.COLOR_WHITESMOKE);
        			
        		// if it's the first column, put an icon there.
            	if(column == 0) {
            		if(value instanceof Integer) {
            			Integer tid = (Integer)value;
            			if(tid == -1) {
                			Icon icon = IconFontSwing.buildIcon(GoogleMaterialDesignIcons.ALARM_ON, 12, ANNEColors.COLOR_WHITESMOKE);
                			setIcon(icon);
                			setText("");            				
            			}else {
            				setIcon(null);
            				setText(value.toString());
            			}
            		}else {
            			setIcon(null);
            			setText(value.toString());
            		}
            	}else {
            		setIcon(null);
            		setText(value.toString());
            	}
            }
            
    		// Set custom fonts based on column number
    		if (column == 0) {
    			cell.setFont(new Font(Font.MONOSPACED, Font.BOLD, 11));
    		} else if (column == 1 || column == 6) {
    			cell.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
    		} else if (column == 5) {
    			cell.setFont(new Font(Font.MONOSPACED, Font.BOLD, 12));
    		} else {
    			cell.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    		}            
            
            return cell;
        }
    }	
	/**
	 * The weights add up to 24 parts. For w = 960, each part is 40 and the widths are 80, 120,
	 * 160, 160, 160, 120, 40 and 120. The remainder of w/24 is not used, so w = 1000 gives parts
	 * of 41 and a total of 984.
	 */
	private void _setColumnWidths(int w) {
		int[] parts_widths = {2, 3, 4, 4, 4, 3, 1, 3};
		int parts = 24;
		int part_w = w/parts;
		for(int i = 0; i < parts_widths.length; i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			int cw = parts_widths[i]*part_w;
			column.setPreferredWidth(cw);
		}
	}	
	/**
	 * Loads the model on the calling thread and sets bINIT; reInit is the deferred variant.
	 */
	public void intiFirstTime(Long nid) {
		this.nid = nid;
		this.tableModel.init(nid);
		this.bINIT = true;
		this.scrollpane.revalidate();
		this.scrollpane.repaint();
	}
	/**
	 * The reload is queued on the Swing event thread, so nid and the model change only after this
	 * method returns.
	 */
	public void reInit(Long nid) {
		CDEBUG.printf(CDEBUG.GREEN, "table.reInit");
    	SwingUtilities.invokeLater(()->{
    		this.nid = nid;
    		this.tableModel.reinit(nid);
    		
    		this.scrollpane.revalidate();
    		this.scrollpane.repaint();
    	});
	}
   /**
    * Stops right after removing the sort, since continuing the for-each loop over a modified list
    * would throw ConcurrentModificationException.
    */
   private void _removeSortAtCol(int c) {
	   for(ANNETableSort sort : this.sorts) {
		   if(sort.colIndex == c) {
			   sorts.remove(sort);
			   break;
		   }
	   }
   } 
   /**
    * Returns the first sort on column c, or null if the column is unsorted.
    */
   private ANNETableSort _getSortAtCol(int c) {
	   for(ANNETableSort sort : this.sorts) {
		   if(sort.colIndex == c) {
			   return sort;
		   }
	   }
	   return null;
   }
}
