/*
 * Shows Antor records in a six-column JTable backed by ANTORTableModel, with striped text cells, a
 * progress-bar column, an action-button editor in column 0 and multi-column sorting. The
 * constructor builds the table, wires the header and row mouse listeners, installs a sorter and
 * finally loads the model. Sort state lives in the sorts list: sortClick edits it, and applySorts
 * rebuilds a fresh TableRowSorter from it every time. Row clicks and the action buttons hand the
 * chosen Antor to the ANTOR_Watcher given at construction. Public add, remove and update methods
 * change the model and fire table events so the view repaints.
 */
package anne.ANTOR;

import anne.AnneWallet.ANNETableSort;
import anne.JTables;
import anne.peer.ANNEColors;
import anne.utils.CDEBUG;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

public class ANTORTable extends JPanel {
    private ANTORTableModel tableModel;
	private JTable table;
	private JScrollPane scrollPane;
	/**
	 * Ordered list of active sorts, at most one per column when built through sortClick; list
	 * order is the sort-key priority given to the sorter, so the first entry is the primary sort.
	 */
	private List<ANNETableSort> sorts = new ArrayList<>();
	private ANTOR_Watcher watcher;

	/**
	 * The call order matters: initComponents creates tableModel and table, which initTable then
	 * uses, and loadData runs last so the installed sorter sees the loaded rows.
	 */
	public ANTORTable(ANTOR_Watcher aw) {
		watcher = aw;
        initComponents();
        initTable();
        loadData();

	}

	/**
	 * Runs from the constructor before the panel has been laid out, so getWidth() is still 0 and
	 * _setColumnWidths returns without changing anything; the widths set in configureColumns stay
	 * in effect.
	 */
	private void initTable()
	{
		sorts.clear();

		_setColumnWidths(getWidth());

		// Menambahkan MouseListener ke header table
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Mendapatkan indeks kolom yang diklik
				int columnIndex = table.getTableHeader().columnAtPoint(e.getPoint());

				// Every column gets an ANTORTableColumnHeader in configureTableHeader, so this
				// cast matches the renderers installed there.
				ANTORTableColumnHeader headerRenderer = (ANTORTableColumnHeader) 
					table.getColumnModel().getColumn(columnIndex).getHeaderRenderer();

				if (columnIndex != -1 && headerRenderer != null) // Memastikan indeks kolom valid
				{
					// HACK:
					// karena kendala mouse click dan renderer component, maka untuk menangani pengguna memilih tipe sort
					// kita harus cek di mouse event
					int headerX = table.getTableHeader().getHeaderRect(columnIndex).x;
                    int headerWidth = table.getTableHeader().getHeaderRect(columnIndex).width;

                    int clickX = e.getX();

					// Only clicks in the right third of a header cell trigger sorting. Example: a
					// header at x=200 with width 90 gives (90/3)*2 = 60, so only clicks with x >
					// 260 reach handleSortClick_JAVAHACK, and clicks further left do nothing here.
					if(clickX > headerX + (headerWidth/3) * 2)
					{
						CDEBUG.printf(CDEBUG.YELLOW, "sort column "+columnIndex);
						headerRenderer.handleSortClick_JAVAHACK(columnIndex);
					}
				}
			}
		});
		table.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// getSelectedRow is a view index, and it must be converted to a model index
				// because the sorter may show rows in a different order than the model stores
				// them.
				int row = table.getSelectedRow();
                if (row != -1) {
                    int modelRow = table.convertRowIndexToModel(row);
                    Antor antor = tableModel.getRow(modelRow);
                    displayRecordInfo(antor);
                }
			}
		});
										   
		// make sure laku dulu
		applySorts();

		table.setPreferredScrollableViewportSize(new Dimension(getWidth(), getHeight() - 100)); 
		
		// Memaksa table untuk menghitung ulang lebar kolom
		table.revalidate();
		table.repaint();
	}

	/**
	 * Splits width w by the weights below, whose sum is the 13 parts. Example: w=1300 gives
	 * part_w=100 and widths 200,300,200,300,200,100. Integer division drops the remainder, so
	 * w=1305 leaves 5 px unassigned. TableColumn clamps these values to the min and max set in
	 * configureColumns, so column 0 stays at 120.
	 */
	private void _setColumnWidths(int w)
	{
        if(w <= 0)
            return;

		// karena kita ingin set table width rasio, maka
		// 13 parts untuk bagi total w

		int parts = 13;
		int[] parts_widths = new int[]{
			2, 3, 2, 3, 2, 1
		};

		int part_w = w/parts;
		for(int i=0; i<parts_widths.length; i++)
		{
			// Guards against a model with fewer columns than there are weights.
			if (i < table.getColumnModel().getColumnCount())
			{ 
				TableColumn column = table.getColumnModel().getColumn(i);

				int cw = parts_widths[i]*part_w;

				column.setPreferredWidth(cw);
				column.setWidth(cw);
			}
		}
	}

    private void initComponents() {
        setLayout(new BorderLayout());
        setBackground(ANNEColors.COLOR_WHITESMOKE);

        // Model dan tabel
        tableModel = new ANTORTableModel();
        table = new JTable(tableModel);

        // The automatic sorter is off because applySorts installs its own TableRowSorter with
        // custom comparators.
        table.setAutoCreateRowSorter(false);
        table.setFillsViewportHeight(true);

        table.setRowHeight(30);
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));
        // Single selection matches the click handlers, which read only one selected row.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setFont(new Font("Monospaced", Font.PLAIN, 11));
        // Column reordering is off, so view column positions stay equal to model indexes. The
        // header renderers, the width loop and the comparators all rely on this when they address
        // columns by number.
        table.getTableHeader().setReorderingAllowed(false);

        // Konfigurasi kolom
        configureColumns();

        // Scroll pane
        scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getViewport().setBackground(ANNEColors.COLOR_WHITESMOKE);

        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Assumes the model has at least six columns; getColumn(5) would throw otherwise.
     */
    private void configureColumns() {
        TableColumnModel columnModel = table.getColumnModel();

        // Kolom actions
        TableColumn actionColumn = columnModel.getColumn(0);
        // Min, max and preferred widths are all 120, which fixes the width of the column that
        // holds the two action buttons.
        actionColumn.setPreferredWidth(120);
        actionColumn.setMinWidth(120);
        actionColumn.setMaxWidth(120);
        actionColumn.setCellRenderer(new CustomCellRenderer());
        actionColumn.setCellEditor(new ButtonCellEditor());

        // Kolom hash (NID)
        TableColumn nameColumn = columnModel.getColumn(1);
        nameColumn.setPreferredWidth(300);

        // Kolom size
        TableColumn sizeColumn = columnModel.getColumn(2);
        sizeColumn.setPreferredWidth(100);
        sizeColumn.setMinWidth(80);
        sizeColumn.setMaxWidth(120);

        // Kolom progress
        TableColumn progressColumn = columnModel.getColumn(3);
        progressColumn.setPreferredWidth(120);
        progressColumn.setMinWidth(100);
        progressColumn.setMaxWidth(150);
        progressColumn.setCellRenderer(new ProgressBarCellRenderer());

        // Kolom status
        TableColumn statusColumn = columnModel.getColumn(4);
        statusColumn.setPreferredWidth(100);
        statusColumn.setMinWidth(80);
        statusColumn.setMaxWidth(120);

        // Kolom peers
        TableColumn peersColumn = columnModel.getColumn(5);
        peersColumn.setPreferredWidth(80);
        peersColumn.setMinWidth(60);
        peersColumn.setMaxWidth(100);

        // Custom renderers untuk semua sel
        TableCellRenderer renderer = new CustomCellRenderer();
        // Starts at 1 and skips 3, so column 0 keeps the renderer set above and column 3 keeps its
        // progress bar. The other columns share one renderer instance, which works because Swing
        // renders cells one at a time.
        for (int i = 1; i < tableModel.getColumnCount(); i++) {
            if (i != 3) { // Skip progress bar columns
                table.getColumnModel().getColumn(i).setCellRenderer(renderer);
            }
        }

        // Header styling
        configureTableHeader();
    }

    private void configureTableHeader() {
        JTableHeader header = table.getTableHeader();
        header.setFont(new Font("Arial", Font.BOLD, 12));
        header.setBackground(ANNEColors.COLOR_BLACK);
        header.setForeground(ANNEColors.COLOR_WHITESMOKE);

		// menggunakan custom col header
		table.getColumnModel().getColumn(0).setHeaderRenderer(
				new ANTORTableColumnHeader(this, 0, tableModel.getColumnName(0), JTables.SORT.SORT_NUMERIC_ASC, JTables.SORT.SORT_NUMERIC_DESC)
				);
		table.getColumnModel().getColumn(1).setHeaderRenderer(
				new ANTORTableColumnHeader(this, 1, tableModel.getColumnName(1), JTables.SORT.SORT_NUMERIC_ASC, JTables.SORT.SORT_NUMERIC_DESC)
				);
		table.getColumnModel().getColumn(2).setHeaderRenderer(
				new ANTORTableColumnHeader(this, 2, tableModel.getColumnName(2), JTables.SORT.SORT_ASC, JTables.SORT.SORT_DESC)
				);
		table.getColumnModel().getColumn(3).setHeaderRenderer(
				new ANTORTableColumnHeader(this, 3, tableModel.getColumnName(3), JTables.SORT.SORT_ASC, JTables.SORT.SORT_DESC)
				);
		table.getColumnModel().getColumn(4).setHeaderRenderer(
				new ANTORTableColumnHeader(this, 4, tableModel.getColumnName(4), JTables.SORT.SORT_ASC, JTables.SORT.SORT_DESC)
				);
		table.getColumnModel().getColumn(5).setHeaderRenderer(
				new ANTORTableColumnHeader(this, 5, tableModel.getColumnName(5), JTables.SORT.SORT_ASC, JTables.SORT.SORT_DESC)
				);
    }

    private void initListeners() {
        // Listener untuk selection
        table.getSelectionModel().addListSelectionListener(e -> {
            // Skips intermediate events while the selection is still changing, so the watcher is
            // told only once per final selection.
            if (!e.getValueIsAdjusting()) {
                int viewRow = table.getSelectedRow();
                if (viewRow >= 0) {
                    int modelRow = table.convertRowIndexToModel(viewRow);
                    Antor antor = tableModel.getRow(modelRow);
                    if (antor != null) {
                        // Update detail view
						watcher.displayAntBox(antor);
					}
                }
            }
        });

        // Listener untuk double click - force resume
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // For double clicks the row comes from the mouse position, not from the
                    // selection.
                    int row = table.rowAtPoint(e.getPoint());
                    if (row >= 0) {
                        int modelRow = table.convertRowIndexToModel(row);
                        Antor antor = tableModel.getRow(modelRow);
                        if (antor != null) {
                            watcher.forceExchange(antor);
                        }
                    }
                }
            }
        });
    }

    private void loadData() {
        tableModel.loadData();
        refreshTable();
    }

	/**
	 * Custom Comparator untuk sorting string dengan kondisi khusus
	 */
	public class CustomStringComparator implements Comparator<String> {
		@Override
		public int compare(String s1, String s2) {
			// String kosong atau null diletakkan setelah string lainnya
			if (s1 == null || s1.length() == 0) return (s2 == null || s2.length() == 0) ? 0 : 1;
			if (s2 == null || s2.length() == 0) return -1;

			// Bandingkan karakter pertama (huruf besar lebih dulu dari huruf kecil)
			int firstCharComparison = Character.compare(s1.charAt(0), s2.charAt(0));

			// Jika karakter pertama berbeda, kembalikan hasil perbandingan langsung
			if (firstCharComparison != 0) {
				return firstCharComparison;
			}

			// Jika karakter pertama sama, lakukan perbandingan secara alfabetis
			return s1.compareTo(s2);
		}
	}

	/**
	 * membuat sorter baru, jadi pertama di clear
	 * @return
	 */
	public TableRowSorter<ANTORTableModel> getNewSorter()
	{
		// Comparators are keyed by model column index. The lambdas cast each cell value to String,
		// so these columns must hold String values.
		TableRowSorter<ANTORTableModel> sorter = new TableRowSorter<>(tableModel);

		// Comparator string untuk kolom 2 (ditimpa di bawah)
		sorter.setComparator(2, new CustomStringComparator());

		// Numeric string column sorter (Size column)
		sorter.setComparator(2, Comparator.comparingLong(o -> {
			String value = (String) o;
			try {
				return Long.parseLong(value); // Parse size string as integer
			} catch (NumberFormatException e) {
				return 0L; // Default to 0 if parsing fails
			}
		}));

		// Numeric string column sorter (Progress column)
		sorter.setComparator(3, Comparator.comparingInt(o -> {
			String value = (String) o;
			try {
				// Example: "85 %" becomes "85 " after removing the percent sign, then 85 after
				// trim; "n/a" falls back to 0.
				return Integer.parseInt(value.replace("%", "").trim()); // Parse progress as integer
			} catch (NumberFormatException e) {
				return 0; // Default to 0 if parsing fails
			}
		}));

		// Comparator berdasarkan statues
		sorter.setComparator(4, new CustomStringComparator());

		// Numeric string column sorter (peers)
		sorter.setComparator(5, Comparator.comparingInt(o -> {
			String value = (String) o;
			try {
				// Peers text is parsed without trimming, so only a plain integer string sorts by
				// value and anything else counts as 0.
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return 0; // Default to 0 if parsing fails
			}
		}));

		return sorter;
	}

	public void applySorts()
	{
		// A new sorter replaces the old one on each call. The sort order is rebuilt entirely from
		// the sorts list, not carried over from the previous sorter.
		TableRowSorter<ANTORTableModel> sorter = getNewSorter();
		table.setRowSorter(sorter);

		// With no sorts, null sort keys leave rows in model order.
		if(sorts.isEmpty())
		{
			sorter.setSortKeys(null);
			return;
		}

        List<RowSorter.SortKey> sortKeys = new ArrayList<>();

		for(ANNETableSort sort : sorts)
		{
			sortKeys.add(sort.sk);
		}
		sorter.setSortKeys(sortKeys);
	}

    private ANNETableSort addNewSort(int c, SortOrder so)
    {
        // Appends to the end of the list, so a newly sorted column ranks below every column that
        // was already sorted.
        ANNETableSort ats = new ANNETableSort(c, new RowSorter.SortKey(c, so));
        sorts.add(ats);
        return ats;
    }

    /**
     * Both flags false removes this column's sort. If both are true, descending wins because it is
     * checked first. The flags are boxed, so passing null throws when they are unboxed.
     */
    public void sortClick(int columnIndex, Boolean isSortedDesc, Boolean isSortedAsc)
    {
        if (tableModel == null)
            throw new IllegalStateException("Table model is not initialized.");

        // Validasi columnIndex
        if (columnIndex < 0 || columnIndex >= tableModel.getColumnCount())
            throw new IllegalArgumentException("Invalid column index: " + columnIndex);

        if(!isSortedDesc && !isSortedAsc)
        {
            // kita harus remove sebelumnya sort kol
            _removeSortAtCol(columnIndex);
        }
        else
        {
            // get last sort order
            ANNETableSort sort = _getSortAtCol(columnIndex);
            // An existing sort keeps its place in the list and only its direction changes, so the
            // column keeps its priority.
            if(sort != null)
            {
                if(isSortedDesc)
                    sort.sk = new RowSorter.SortKey(columnIndex, SortOrder.DESCENDING);
                else if(isSortedAsc)
                    sort.sk = new RowSorter.SortKey(columnIndex, SortOrder.ASCENDING);
            }
            else
            {
                //  its new, then check what 'isSortedDesc''isSortedAsc'
                if(isSortedDesc)
                    sort = addNewSort(columnIndex, SortOrder.DESCENDING);
                else if(isSortedAsc)
                    sort = addNewSort(columnIndex, SortOrder.ASCENDING);
            }
        }

        sortAndFilterTable();
    }

    private void _removeSortAtCol(int c)
    {
        for(ANNETableSort sort : sorts)
        {
            // The break right after remove is needed: continuing the for-each loop over a list
            // just changed would throw ConcurrentModificationException. Only the first matching
            // entry is removed.
            if(sort.colIndex == c)
            {
                sorts.remove(sort);
                break;
            }
        }
    }

    private ANNETableSort _getSortAtCol(int c)
    {
        for(ANNETableSort sort : sorts)
        {
            if(sort.colIndex == c) return sort;
        }
        return null;
    }

	/**
	 * Rebuilds the sorter from the sorts list, then repaints so the new order shows.
	 */
	public void sortAndFilterTable() {
        // Apply sort keys
		applySorts();

        // Repaint the table to ensure UI updates
        table.repaint();
	}

    // Custom cell renderer untuk progress bar
    class ProgressBarCellRenderer extends JProgressBar implements TableCellRenderer {
        public ProgressBarCellRenderer() {
            setStringPainted(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            // Get the progress value from the table model
            int progress = 0;
            if (value instanceof String) {
                String strVal = (String) value;
                try {
                    // Parse the progress value, assuming it's stored as a percentage (e.g., "85%")
                    progress = Integer.parseInt(strVal.replace("%", "").trim());
                } catch (NumberFormatException e) {
                    progress = 0; // If parsing fails, set progress to 0
                }
            }

            // Set the value of the progress bar
            setValue(progress);

            // Set the progress bar's string to reflect the progress value (in percentage)
            setString(progress + "%");

			// Colours are reset on every call before the selection check, because the shared
			// component would otherwise keep the selected background from an earlier cell.
			setForeground(ANNEColors.COLOR_GREEN);
			setBackground(ANNEColors.COLOR_WHITESMOKE);
			if (isSelected) 
				setBackground(table.getSelectionBackground());

            return this;
        }
    }

    // Custom cell renderer untuk baris alternating
    static class CustomCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {

            Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (isSelected) {
                cell.setBackground(ANNEColors.COLOR_BLUE);
                cell.setForeground(ANNEColors.COLOR_WHITESMOKE);
            } else {
                // Alternating row colors
                if (row % 2 == 0) {
                    cell.setBackground(ANNEColors.COLOR_DARK_GRAY);
                } else {
                    cell.setBackground(ANNEColors.COLOR_GRAY);
                }
                cell.setForeground(ANNEColors.COLOR_WHITESMOKE);
            }

            // Font monospace
            cell.setFont(new Font("Monospaced", Font.BOLD, 11));

            return cell;
        }
    }

    // Button cell editor untuk aksi
    class ButtonCellEditor extends AbstractCellEditor implements TableCellEditor {
        private JPanel panel;
        private JButton btn_force_resume;
        private JButton btn_remove;
        /**
         * View row index of the cell being edited; the button listeners convert it to a model row
         * before looking up the Antor.
         */
        private int row;

        public ButtonCellEditor() {
            panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
            panel.setOpaque(true);

            // Play button
            btn_force_resume = new JButton("++ thread", 
                    IconFontSwing.buildIcon(FontAwesome.PLAY_CIRCLE_O, 18f, ANNEColors.COLOR_WHITESMOKE));
            btn_force_resume.setBackground(ANNEColors.COLOR_GREEN);
            btn_force_resume.setForeground(ANNEColors.COLOR_WHITESMOKE);
            btn_force_resume.setFocusPainted(false);
            btn_force_resume.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));

            // Remove button
            btn_remove = new JButton("", 
                    IconFontSwing.buildIcon(FontAwesome.TRASH_O, 18f, ANNEColors.COLOR_WHITESMOKE));
            btn_remove.setBackground(ANNEColors.COLOR_RED);
            btn_remove.setForeground(ANNEColors.COLOR_WHITESMOKE);
            btn_remove.setFocusPainted(false);
            btn_remove.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));

            // Listeners
            btn_force_resume.addActionListener(e -> {
                int modelRow = table.convertRowIndexToModel(row);
                Antor antor = tableModel.getRow(modelRow);
                if (antor != null) {
                    watcher.forceExchange(antor);
                }
                // Ends editing so the table stops showing the editor panel and returns to the cell
                // renderer.
                fireEditingStopped();
            });

            btn_remove.addActionListener(e -> {
                int modelRow = table.convertRowIndexToModel(row);
                Antor antor = tableModel.getRow(modelRow);
                if (antor != null) {
                    // Removes the item through the model directly.
                    tableModel.removeItem(antor);
                }
                fireEditingStopped();
            });

            panel.add(btn_force_resume);
            panel.add(btn_remove);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected, int row, int column) {
            this.row = row;

            if (isSelected) {
                panel.setBackground(table.getSelectionBackground());
            } else {
                // Uses the same alternating grays as CustomCellRenderer, so the editor panel
                // blends in with the row it covers.
                panel.setBackground(row % 2 == 0 ? ANNEColors.COLOR_DARK_GRAY : ANNEColors.COLOR_GRAY);
            }

            return panel;
        }

        @Override
        public Object getCellEditorValue() {
            return null;
        }
    }

    public JTable getTable() {
        return table;
    }

    public int getRowCount() {
        return tableModel.getRowCount();
    }

    /**
     * Counts rows whose progress text parses to a value strictly between 0 and 100. Example: "45%"
     * counts, while "0%", "100%" and non-numeric text do not. It reads model rows directly, so
     * sorting does not affect the count.
     */
    public int getActiveCount() {
        int count = 0;
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Antor antor = tableModel.getRow(i);
            if (antor != null) {
                String progressStr = (String) tableModel.getValueAt(i, 3);
                try {
                    int progress = Integer.parseInt(progressStr.replace("%", "").trim());
                    if (progress > 0 && progress < 100) {
                        count++;
                    }
                } catch (NumberFormatException e) {
                    // Progress bukan angka
                }
            }
        }
        return count;
    }

    /**
     * Only rows whose progress parses to exactly 100 are counted.
     */
    public int getCompletedCount() {
        int count = 0;
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Antor antor = tableModel.getRow(i);
            if (antor != null) {
                String progressStr = (String) tableModel.getValueAt(i, 3);
                try {
                    int progress = Integer.parseInt(progressStr.replace("%", "").trim());
                    if (progress == 100) {
                        count++;
                    }
                } catch (NumberFormatException e) {
                    // Progress bukan angka
                }
            }
        }
        return count;
    }

    public void refreshTable() {
        // A full data-changed event makes the sorter re-sort all rows and the table redraw them.
        tableModel.fireTableDataChanged();
        table.repaint();
    }

    public void addItem(Antor antor) {
        tableModel.addItem(antor);
        refreshTable();
    }

    public void removeItem(Antor antor) {
        tableModel.removeItem(antor);
        refreshTable();
    }

    public void updateAntorProgress(Antor antor) {
        // getIndex returns a model row, and a negative result means the Antor is not in the model,
        // in which case no event is fired.
        int row = tableModel.getIndex(antor);
        if (row >= 0) {
            tableModel.fireTableRowsUpdated(row, row);
        }
    }

    public void highlightRow(Antor antor) {
        int modelRow = tableModel.getIndex(antor);
        if (modelRow >= 0) {
            // The model index is converted to a view index because the sorter may have reordered
            // rows; the row is then selected and scrolled into view by its first cell.
            int viewRow = table.convertRowIndexToView(modelRow);
            table.setRowSelectionInterval(viewRow, viewRow);
            table.scrollRectToVisible(table.getCellRect(viewRow, 0, true));
        }
    }

	public void displayRecordInfo(Antor antor)
	{
		// With no watcher set, clicking a row has no effect.
		if(watcher == null)
			return;

		watcher.displayAntBox(antor);
	}

    public Integer getRowByNid(Antor antor)
    {
        // Looks up by antor.afr.nid, so antor and its afr field must be non-null.
        return tableModel.getRowByNid(antor.afr.nid);
    }

    // Method untuk update tampilan progress satu baris
    public void updateProgress(int row, int progress) {
        // Here row is passed to the model as a model row index. The repainted cell reads its
        // progress from the model.
        tableModel.fireTableRowsUpdated(row, row);
    }

    // Cleanup method
    public void cleanup() {
    }
}
