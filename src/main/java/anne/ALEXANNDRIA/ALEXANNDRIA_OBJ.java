/*
 * Main window of a file library: a top bar switches the source of rows (local-only files, A2A
 * files, a new upload, and optional ANTOR controls), and below it a sortable files table sits on
 * the left with a media preview and a details panel on the right. A click on a table row goes to
 * displayFileData, which looks up the record in AF, finds the file on disk, has detailsArea check
 * its fingerprint, and then shows an image, opens the file in a desktop app, or shows an icon. The
 * constructor sets a static instance that getTextStatic uses, and MEM supplies neuron labels. A
 * static fileEventSource passes file and ant arrival events on to listeners and to the blockchain
 * processor. At most one ANTOR watcher window exists, tracked by a field that is reset to null
 * when it closes.
 */
package anne.ALEXANNDRIA;

import anne.ANNE;
import anne.ANNEGUI;
import anne.ANTOR.ANTORUS;
import anne.ANTOR.ANTOR_Watcher;
import anne.ANTOR.AntArrivedListener;
import anne.ANTOR.AntTrack;
import anne.ANTOR.Antor;
import anne.ANTOR.FileArrivedListener;
import anne.ANTOR.FileEventSource;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.gui.BadgeLabelOval;
import anne.gui.GUI_PREFS;
import anne.gui.ImgTools;
import anne.gui.JAVAGUIUTILS;
import anne.gui.RelonDataEntry;
import anne.gui.RelonDataEntry.DATA_SPACE;
import anne.gui.a2aFileChooser;
import anne.gui.a2aFileHelper;
import anne.gui.longbool;
import anne.gui.swingutils;
import anne.net.NetworkParametersAnneBase;
import anne.peer.ANNEColors;
import anne.utils.CDEBUG;
import anne.utils.Consts;
import anne.utils.Conversions;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

public class ALEXANNDRIA_OBJ extends JFrame  {

	private ANNEGUI annegui = null;
	/**
	 * Null means no watcher window is open; openWatcher only creates one when this is null, and
	 * closing the window or cleanupClose sets it back to null.
	 */
	private ANTOR_Watcher ANTOR_watcherFrame = null;
	/**
	 * Its model is refilled by fetchLocalOnlyData or fetchA2AData, and column 0 of each row holds
	 * the nid as a string, which the row click handler reads.
	 */
	private AnneFilesDataTable filesTABLE = null;
	private AnneFileDetailsJP detailsArea = null;
	
	/**
	 * Emptied and refilled each time a file is displayed; its current width and height are the
	 * target size for scaled images.
	 */
	private JPanel mediaPreview;
	private JPanel contentPanel;
	
	/**
	 * These defaults are overwritten by setSizes with the real screen size before any layout uses
	 * them.
	 */
	private int TOTAL_WIDTH = 1366;
	private int TOTAL_HEIGHT = 768;	
	private int LEFT_TABLE_HEIGHT = 0;
	private int LEFT_CONTENT_HEIGHT = 0;
	private int RIGHT_CONTENT_HEIGHT = 0;

	private int RIGHT_MEDIA_HEIGHT = 0;
	private int RIGHT_DETAILS_HEIGHT = 0;
	
	private int RIGHT_CONTENT_WIDTH = 0;
	private int LEFT_CONTENT_WIDTH = 0;
	private int MENU_HEIGHT = 40;
	private int SEARCH_HEIGHT = 28;
	/**
	 * Set in the constructor from NetworkParametersAnneBase; until then getFileRecord returns
	 * null.
	 */
	private AnneFiles AF = null;
	

	/**
	 * Set to true only when the "launchVids" pref exists, whatever its value. When true, clicking
	 * a non-image file opens it in the desktop's default app.
	 */
	private Boolean bLAUNCHVIDS = false;

	
	/**
	 * Set in the constructor only after the null-annegui check passes, so it stays null for a
	 * frame built with a null ANNEGUI, and getTextStatic then returns "".
	 */
	private static ALEXANNDRIA_OBJ instance = null;
	public static ALEXANNDRIA_OBJ getInstance()
	{
		return instance;
	}
	
	private JButton antorus_watcher = null;
	private JButton antorus_locker = null;
	private JTextField searchField = null;
	
	
	/**
	 * Only created when bANTORUS_ON is true at construction; addAntorToGUI and updateBadge use it
	 * without a null check.
	 */
	private BadgeLabelOval antor_badge = null;

	/**
	 * Derives every region size from the screen size. Example for a 1920x1080 screen: left width
	 * 1920*2/3 = 1280, left and right content height 1080 - (40 + 40) = 1000, table height 1000 -
	 * 80 = 920, right width 1920 - 1280 = 640, media height 1000 / 3 = 333, details height 1000 -
	 * 333 = 667.
	 */
	public void setSizes()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setExtendedState(Frame.MAXIMIZED_BOTH); 
		
		TOTAL_WIDTH = screenSize.width;
		TOTAL_HEIGHT = screenSize.height;		
		MENU_HEIGHT = 40;
		SEARCH_HEIGHT = 40;
		
		  // The multiplication comes before the integer division so the fraction survives:
		  // 1366*2/3 = 910, but 1366*(2/3) would be 0.
		  LEFT_CONTENT_WIDTH = TOTAL_WIDTH * 2/3;
		  LEFT_CONTENT_HEIGHT = TOTAL_HEIGHT - (MENU_HEIGHT + SEARCH_HEIGHT);
		  
		  LEFT_TABLE_HEIGHT = LEFT_CONTENT_HEIGHT - (MENU_HEIGHT + SEARCH_HEIGHT);
		  
		  RIGHT_CONTENT_HEIGHT = TOTAL_HEIGHT - ( MENU_HEIGHT + SEARCH_HEIGHT);
		  RIGHT_CONTENT_WIDTH =  TOTAL_WIDTH - LEFT_CONTENT_WIDTH;
		  

		  RIGHT_MEDIA_HEIGHT = RIGHT_CONTENT_HEIGHT / 3;
		  RIGHT_DETAILS_HEIGHT = RIGHT_CONTENT_HEIGHT - RIGHT_MEDIA_HEIGHT;
	}



	/**
	 * Shared MEMHANDLER; the constructor reuses MEMHANDLER.instance if one already exists, so
	 * every frame reads the same neuron store.
	 */
	public MEMHANDLER MEM = null;

	
	
	/**
	 * Static and shared by the whole process; listeners register through the static add/remove
	 * methods below, not per frame.
	 */
	public static FileEventSource fileEventSource = new FileEventSource();
	
	/**
	 * Notifies the local listeners first, then hands the same record to the blockchain processor's
	 * websocket handler.
	 */
	public static void fireFileArrive(AnneFileNDE afr)
	{
		fileEventSource.fireFileArrived(afr);
		ANNE.getBlockchainProcessor().handle_websocketANTOR(afr);
	}


	/**
	 * Logs progress as done/total, for example "3/10", then relays the same counts to the
	 * listeners and to the blockchain processor.
	 */
	public static void fireAntArrived(AnneFileNDE afr, int done, int total)
	{
		NetworkParametersAnneBase.getInstance().scatLog("antor ant arrived, done " + done + "/" + total);
		fileEventSource.fireAntArrived(afr, done, total);
		ANNE.getBlockchainProcessor().handle_websocketANTORANT(afr, done, total);
	}
	

	public static String getTextStatic(Long nid)
	{
		if (instance == null) return "";
		return instance.getText(nid);
	}
	
	
	/**
	 * Picks the data space from the id itself: ids that NeuronDataEntry.isLocal9s accepts are
	 * looked up as LOCAL_ONLY, all others as ANNE. A null id returns null, and MEM must already be
	 * set.
	 */
	public String getText(Long nid)
	{
		if (nid == null) return null;
		
		DATA_SPACE space = null;
		if (NeuronDataEntry.isLocal9s(nid)) space = DATA_SPACE.LOCAL_ONLY;
		else space = DATA_SPACE.ANNE;
		
		return MEM.getText(nid, space);
	}
	
	public String lookupText(Long neuron_id)
	{
		return getText(neuron_id);
	}	
	

	
	/**
	 * Ids whose parameters MEM.preloadParams loads up front; setUpNeuronsHashMap adds only
	 * NID_IMG.
	 */
	public List<Long> chase_defs = new ArrayList<Long>();
	
	/**
	 * Registers fixed labels for well-known ids in the ANNE data space, then preloads parameters
	 * for chase_defs. It runs once per constructed frame, and chase_defs belongs to the instance,
	 * so it starts empty each time.
	 */
	public void setUpNeuronsHashMap()
	{


		MEM.addNeuronBasic(Consts.NID_CLASS, "class", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Consts.NID_INST, "instance", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Consts.NID_DESC, "description", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Consts.NID_PERSON, "person", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Consts.NID_DATE_GREGORIAN, "date", DATA_SPACE.ANNE);
		// This id is written as an unsigned decimal string and turned into the signed long key
		// form used by MEM.
		MEM.addNeuronBasic(Conversions.getSignedLong("7774188933350587286"), "created on", DATA_SPACE.ANNE);
		
		MEM.addNeuronBasic(Consts.NID_NAME, "name", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Consts.NID_LOCATION, "location", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Consts.NID_AUTHOR, "author", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Consts.NID_FILE, "file", DATA_SPACE.ANNE);

		MEM.addNeuronBasic(Consts.NID_IMG, "image", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Consts.NID_VID, "video", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Consts.NID_AUDIO, "audio", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Consts.NID_MEMETIC, "memetic", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Consts.NID_SITE, "site", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Consts.NID_GEO_SITE, "geo site", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Consts.NID_CONSTITUENT, "constituent", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Consts.NID_CONSTITUENT_OF, "constituent of", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Consts.NID_HISTORIC_CONSTITUENT_OF, "historic constituent of", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Consts.NID_HISTORIC_CONSTITUENT, "historic constituent", DATA_SPACE.ANNE);
		MEM.addNeuronBasic(Conversions.getSignedLong("786722238572092272"), "img mode", DATA_SPACE.ANNE);

		
		chase_defs.add(Consts.NID_IMG);

		MEM.preloadParams(chase_defs);
	}
	
	
	
	/**
	 * Delegates straight to MEM, so the result is whatever list MEM returns for that nid.
	 */
	public ArrayList<RelonDataEntry> getAllParamsFor(Long nid)
	{
		ArrayList<RelonDataEntry> rels = MEM.getAllParamsFor(nid);
		return rels;
	}
	

	
	

	/**
	 * Hides both ANTOR buttons and disposes any open watcher. The buttons exist only if
	 * bANTORUS_ON was true when the frame was built.
	 */
	public void shutOffAntorus()
	{
		antorus_watcher.setVisible(false);
		antorus_locker.setVisible(false);
		
		if (ANTOR_watcherFrame != null)
		{
			ANTOR_watcherFrame.dispose();
			ANTOR_watcherFrame = null;
		}
	}



	
	
	/**
	 * Order matters here: MEM must exist before setUpNeuronsHashMap, setSizes must run before any
	 * component is sized, AF must be initialised before the table is built, and local-only rows
	 * are fetched last, once the frame is visible.
	 */
	public ALEXANNDRIA_OBJ(ANNEGUI annegui) 
	{
		
		setBackground(ANNEColors.COLOR_BLACK);
		
		// With a null ANNEGUI only the background is set; MEM, AF, filesTABLE and the static
		// instance all stay unset.
		if (annegui == null)
			return;

		if (CDEBUG.instance == null) new CDEBUG();
		
		// Reuses the existing singleton so labels added in setUpNeuronsHashMap go into the shared
		// store.
		if (MEMHANDLER.instance != null) MEM = MEMHANDLER.instance;
		else MEM = new MEMHANDLER();

		  
		ALEXANNDRIA_OBJ.instance = this;
					
			
		setUpNeuronsHashMap();

		

		// Only whether the pref exists counts; any stored value turns launching on.
		String launchVids = GUI_PREFS.getPref("launchVids");
		if (launchVids != null) bLAUNCHVIDS = true;
		else bLAUNCHVIDS = false;
				
		setSizes();

		setTitle("ALEXANNDRIA - the a2a files library");
		// Files dropped onto the frame are handed to FilesDropHandler, which holds a reference to
		// this frame.
		FilesDropHandler fdh = new FilesDropHandler(this);
		setTransferHandler(fdh);

		ImageIcon iconAlexanndria = ImgTools.loadScaledImageIcon("alexanndria.png", 24, 24, ANNEColors.COLOR_WHITESMOKE);
		setIconImage(iconAlexanndria.getImage());
		
		
		   this.annegui = annegui;
		   setSize(TOTAL_WIDTH, TOTAL_HEIGHT);
		   setLayout(new BorderLayout());
	       /* Add the menu panel with the file source buttons and the ANTOR controls.
	        */
		   JPanel topBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		   
		   
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			int screenWidth = screenSize.width;

	        swingutils.setAllSizes(topBar, new Dimension(screenWidth, MENU_HEIGHT));
		   add(topBar, BorderLayout.NORTH);

		   
		   Font fontbtn = new Font(Font.MONOSPACED, Font.BOLD, 15);
		   
		   JCheckBoxMenuItem launchvidClick = new JCheckBoxMenuItem("launch vid on click");
		   if (launchVids != null) launchvidClick.setSelected(true);
		   launchvidClick.addActionListener(new ActionListener() 
		   {
			    public void actionPerformed(ActionEvent e) 
				{
			    	JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) e.getSource();
			    	if (menuItem == null) return;
	                boolean checked = menuItem.isSelected();
	                menuItem.setSelected(checked);
	                if (checked)
	                {
	                	GUI_PREFS.setPref("launchVids", "1");
	                	bLAUNCHVIDS = true;
	                }
	                else
	                {
	                	GUI_PREFS.removePref("launchVids");
	                	bLAUNCHVIDS = false;
	                }
				    
				}
			});
		   
		   
		   
		JButton btnLocalOnly = new JButton("my local only", IconFontSwing.buildIcon(FontAwesome.LOCK, 18f, ANNEColors.COLOR_WHITESMOKE));
		btnLocalOnly.setBackground(ANNEColors.COLOR_BLUE);
		btnLocalOnly.setForeground(ANNEColors.COLOR_WHITESMOKE);
		btnLocalOnly.setOpaque(true);
		btnLocalOnly.setFont(fontbtn);
		// Each source button first clears the preview and details so a stale selection is not
		// shown next to the newly fetched rows.
		btnLocalOnly.addActionListener(e -> {
			wipeDisplay();
			filesTABLE.getModel().fetchLocalOnlyData();
			repaint();
		});
		topBar.add(btnLocalOnly);

		   
		JButton available = new JButton("A2A available",IconFontSwing.buildIcon(FontAwesome.FILE_ARCHIVE_O, 18f, ANNEColors.COLOR_BLACK));
		available.setBackground(ANNEColors.COLOR_YELLOW);
		available.setForeground(ANNEColors.COLOR_BLACK);
		available.setOpaque(true);
		available.setFont(fontbtn);
		available.addActionListener(e -> {
			wipeDisplay();
			filesTABLE.getModel().fetchA2AData();
			repaint();
		});
		topBar.add(available);
		  

        JButton uploadNew = new JButton("Upload New", IconFontSwing.buildIcon(FontAwesome.LOCK, 18f, ANNEColors.COLOR_BLACK));
		uploadNew.setBackground(ANNEColors.COLOR_GREEN);
        uploadNew.setForeground(ANNEColors.COLOR_BLACK);		
		uploadNew.setOpaque(true);
		uploadNew.setFont(fontbtn);

		topBar.add(uploadNew);
		
		// The file chooser's result goes to handleUploadFilePickerResult, which returns the new
		// nid, or null when nothing was uploaded. On success the user sees a confirmation, and the
		// record is loaded through AF.loadOneLocal and appended to the table. Exceptions are
		// printed only, so the window stays open.
		uploadNew.addActionListener(e -> 
		{
				
				try
				{
					a2aFileChooser up = new a2aFileChooser();
					int result = up.fileChooser.showOpenDialog(this);
					Long newNid = up.handleUploadFilePickerResult(result);

					if (newNid != null)
					{
						// Nids are stored as signed longs; the unsigned string form is used for
						// display.
						String nidstring = Conversions.getUnsignedString(newNid);
						
						String msg = "The file has been successfully uploaded to your local only folder.";
						msg += "  The file was turned into a private local-only neuron with nid " + nidstring + " and supporting relons were made.";
						
						
						JAVAGUIUTILS.showSimpleDialogue(annegui, "file uploaded", msg, 120, 500);

				    	AnneFileNDE afr = AF.loadOneLocal(newNid);
				    	filesTABLE.addOneFileToGUI(afr);

						
					}
					
				}catch (Exception e1)
				{
					e1.printStackTrace();
				}

		});
		
		
		
		
		

		  
		  // ANTOR controls are built only when this flag is set; otherwise antorus_watcher,
		  // antorus_locker and antor_badge stay null.
		  if (NetworkParametersAnneBase.getInstance().bANTORUS_ON)
		  {
				ImageIcon iconANTORUS = ImgTools.loadScaledImageIcon("ANTOR_white.png", 18, 18);				  
				  antorus_watcher = null;				  
				  antorus_watcher = new JButton("ANTOR", iconANTORUS);
				  antorus_watcher.setBackground(ANNEColors.COLOR_BLACK);
				  antorus_watcher.setForeground(ANNEColors.COLOR_WHITESMOKE);
				  antorus_watcher.setOpaque(true);
				  antorus_watcher.setFont(fontbtn);
				  antorus_watcher.addActionListener(e -> {
				       openWatcher(null);
				  });
				  
				  
					// The badge starts at the current number of antors and is hidden when that
					// number is zero.
					ANTORUS antorus = ANTORUS.getInstance();
					int antors_cnt = antorus.getAllAntors().size();
					antor_badge = new BadgeLabelOval(antors_cnt, ANNEColors.COLOR_RED, ANNEColors.COLOR_WHITESMOKE, 8);
					
					
					  topBar.add(antorus_watcher);
					  topBar.add(antor_badge);

					if (antors_cnt == 0) antor_badge.setVisible(false);
					
					
					ImageIcon iconANTORUS2 = ImgTools.loadScaledImageIcon("ANTOR_white.png", 18, 18, ANNEColors.COLOR_YELLOW);
				    antorus_locker = new JButton("shutoff", iconANTORUS2);
				    antorus_locker.setBackground(ANNEColors.COLOR_BLACK);
				    antorus_locker.setForeground(ANNEColors.COLOR_YELLOW);
				    antorus_locker.setOpaque(true);
				    antorus_locker.setFont(fontbtn);

				  
				  // After confirmation this calls ANNEGUI's shutOffAntorus, not this class's
				  // method of the same name.
				  antorus_locker.addActionListener(e -> {
					  	String msg = "Are you sure?  If you shutoff antor you cannot turn it back on without restarting the annode.";
					  	
					   JAVAGUIUTILS.confirm(this, "CONFIRM", msg, x -> ANNEGUI.getInstance().shutOffAntorus());

					   
				  });
				  
				  
				    JMenuItem antorusMenuItem2 = new JMenuItem();
				    antorusMenuItem2.add(antorus_locker);

				    topBar.add(antorus_locker);
		  }

		


	       /* Add the content panel. This panel is going to be the majority of the window.
	        * 
	        */
	       //Create a panel to hold the files table and the file details. Split
	       // in 2 regions - 2/3 table, 1/3 details.
	       contentPanel = new JPanel();

	       // The top bar is NORTH and this panel SOUTH, so LEFT_CONTENT_HEIGHT sets the working
	       // height under the menu.
	       contentPanel.setLayout(new BorderLayout());
	       contentPanel.setPreferredSize(new Dimension(TOTAL_WIDTH, LEFT_CONTENT_HEIGHT));
	       contentPanel.setMinimumSize(new Dimension(TOTAL_WIDTH, LEFT_CONTENT_HEIGHT));
	       contentPanel.setSize(new Dimension(1200, LEFT_CONTENT_HEIGHT));
	       add(contentPanel, BorderLayout.SOUTH); 

	       
	       
	       
	        
	        /* Add the table that will have the neurons 
	         */
	        //Table header
	        String[] columnNames = {  "nid",
	        		  "name", "be", "src", "size", "mt"};

	        //Table Data
	        final AnneFileNDE[][] rowData = new AnneFileNDE[][] {};
	        
	        //Initialize the table
			AF = NetworkParametersAnneBase.getInstance().getAF();
			// Local files are initialised before the table model is built around AF.
			AF.initLocalFiles();
	        final int TABLE_COLUMNS = columnNames.length;
	        // Starts with no rows; fetchLocalOnlyData at the end of the constructor, and later
	        // fetches, fill it.
	        filesTABLE = new AnneFilesDataTable(AF, rowData, columnNames, TABLE_COLUMNS);
	        
    		ArrayList<Integer> editable_cols = new ArrayList<Integer>();

	        
	        //Modify the columns
			TableColumnModel tcm = filesTABLE.getColumnModel();
			//Set the NID column
			TableColumn c0 = tcm.getColumn(0);
			// Column indexes 0 to 5 follow columnNames; the click handler relies on column 0 being
			// the nid.
			c0.setHeaderValue("nid");
			c0.setPreferredWidth(160);
			//Set the name column
			TableColumn c1 = tcm.getColumn(1);
			c1.setHeaderValue("name");
			c1.setPreferredWidth(180);
			int col_one = 1;
			editable_cols.add(col_one);
			
			TableColumn c1b = tcm.getColumn(2);
			c1b.setHeaderValue("be");
			c1b.setPreferredWidth(70);
			//Set the src column
			TableColumn c2 = tcm.getColumn(3);
			c2.setHeaderValue("src");
			c2.setPreferredWidth(30);
			//Set the size column
			TableColumn c3 = tcm.getColumn(4);
			c3.setHeaderValue("size");
			c3.setPreferredWidth(60);
			//Set the mimetype column
			TableColumn c4 = tcm.getColumn(5);
			c4.setHeaderValue("mt");
			c4.setPreferredWidth(90);
						
			// With a sorter the view order can differ from the model order. getSelectedRow and
			// JTable.getValueAt both use view indexes, so the click handler reads the clicked row.
			TableRowSorter<TableModel> sorter = new TableRowSorter<>(filesTABLE.getModel());
			filesTABLE.setRowSorter(sorter);
			
		    
		    filesTABLE.getTableHeader().setVisible(true);
            filesTABLE.setBounds(0, MENU_HEIGHT, LEFT_CONTENT_WIDTH, LEFT_TABLE_HEIGHT);
	        filesTABLE.setMinimumSize(new Dimension(LEFT_CONTENT_WIDTH, LEFT_TABLE_HEIGHT));
	        filesTABLE.setSize(new Dimension(LEFT_CONTENT_WIDTH, LEFT_TABLE_HEIGHT));
	        filesTABLE.setPreferredSize(new Dimension(LEFT_CONTENT_WIDTH, LEFT_TABLE_HEIGHT));
	        
	        
	        
	        //When a row is clicked populate the fields
	        filesTABLE.addMouseListener(new MouseAdapter() {
	            @Override
	            public void mouseClicked(MouseEvent e) 
	            {
		            int selectedRow = filesTABLE.getSelectedRow();
		            // -1 means the click landed outside any row.
		            if (selectedRow == -1) 
		            {
		            	filesTABLE.clearSelection();
		                return;
		            }

		            Object[] data = new Object[columnNames.length];
		            for (int i = 0; i < columnNames.length; i++) 
		            {
		                data[i] = filesTABLE.getValueAt(selectedRow, i);
		            }
		            // Column 0 holds the nid as a string; the cast assumes the model stores it
		            // that way.
		            String longstring = (String) filesTABLE.getValueAt(selectedRow, 0);
		            // picOnly is false, so the details panel also gets the fetch-or-available
		            // state for neuron files.
		            displayFileData(longstring, false);
		            
		            filesTABLE.repaint();
	            }
	         });       

			Font f = null;
			f = new Font(Font.MONOSPACED, 1, 12);
			filesTABLE.setFont(f);

	        /* Left side: the scrollable files table.
	         */
			
		  	JPanel contentLeft = new JPanel();
		  	
		  	contentLeft.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		  	contentLeft.setPreferredSize(new Dimension(LEFT_CONTENT_WIDTH, LEFT_CONTENT_HEIGHT));
		  	contentLeft.setMaximumSize(new Dimension(LEFT_CONTENT_WIDTH, LEFT_CONTENT_HEIGHT));
		  	contentLeft.setSize(new Dimension(LEFT_CONTENT_WIDTH, LEFT_CONTENT_HEIGHT));


	        // Wrapping the table in a scroll pane keeps its header visible and lets the rows
	        // scroll.
	        JScrollPane scroll = new JScrollPane(filesTABLE);
	        scroll.setPreferredSize(new Dimension(LEFT_CONTENT_WIDTH, LEFT_TABLE_HEIGHT));
	        scroll.setMaximumSize(new Dimension(LEFT_CONTENT_WIDTH, LEFT_TABLE_HEIGHT));
	        scroll.setSize(new Dimension(LEFT_CONTENT_WIDTH, LEFT_TABLE_HEIGHT));
	        scroll.setBounds(0, MENU_HEIGHT, LEFT_CONTENT_WIDTH, LEFT_TABLE_HEIGHT);
	        contentLeft.add(scroll, BorderLayout.NORTH);
	        contentPanel.add(contentLeft, BorderLayout.WEST);

	        
	      
		  	// Right side: media preview at the top, file details below, filling the rest of the
		  	// content width.
		  	JPanel rightPanel = new JPanel(new BorderLayout(0, 0));
		  	rightPanel.setMinimumSize(new Dimension(RIGHT_CONTENT_WIDTH, RIGHT_CONTENT_HEIGHT));
		  	rightPanel.setSize(new Dimension(600, RIGHT_CONTENT_HEIGHT));
		  	rightPanel.setPreferredSize(new Dimension(RIGHT_CONTENT_WIDTH, RIGHT_CONTENT_HEIGHT));
		  	rightPanel.setBackground(ANNEColors.COLOR_BLACK);
		  	rightPanel.setForeground(ANNEColors.COLOR_WHITESMOKE);
		  	rightPanel.setOpaque(true);
		  	rightPanel.setVisible(true);
		  	
	        
		  	//Image Area of the right panel
		  	
		  	mediaPreview = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		  	mediaPreview.setMinimumSize(new Dimension(RIGHT_CONTENT_WIDTH, RIGHT_MEDIA_HEIGHT));
		  	mediaPreview.setSize(new Dimension(RIGHT_CONTENT_WIDTH, RIGHT_MEDIA_HEIGHT));
		  	mediaPreview.setPreferredSize(new Dimension(RIGHT_CONTENT_WIDTH, RIGHT_MEDIA_HEIGHT));
		  	mediaPreview.setOpaque(true);
		  	mediaPreview.setBackground(ANNEColors.COLOR_BLACK);
		  	mediaPreview.setForeground(ANNEColors.COLOR_WHITESMOKE);
		  	mediaPreview.setVisible(true);

			rightPanel.add(mediaPreview, BorderLayout.NORTH);
		  	
		  	//File details area of the right panel
		  	detailsArea = new AnneFileDetailsJP(this, RIGHT_CONTENT_WIDTH, RIGHT_DETAILS_HEIGHT);
			rightPanel.add(detailsArea, BorderLayout.SOUTH);
			contentPanel.add(rightPanel, BorderLayout.CENTER);
			detailsArea.setBackground(ANNEColors.COLOR_BLACK);
			detailsArea.setForeground(ANNEColors.COLOR_WHITESMOKE);
			detailsArea.setStyles();
			// Hidden until a row is displayed; displayFileData shows it and wipeDisplay hides it
			// again.
			detailsArea.setVisible(false);
	             
	       // Closing the main frame ends the whole JVM, not just this window.
	       setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	       setVisible(true);
		   
		   // Drags that start on the content pane are offered as copy operations to
		   // FilesDragDropListener.
		   DragSource dragSource = DragSource.getDefaultDragSource();
		   dragSource.createDefaultDragGestureRecognizer(getContentPane(), DnDConstants.ACTION_COPY, new FilesDragDropListener(this));

		   // First fill of the table, done after the frame is visible so the rows appear in a
		   // laid-out window.
		   filesTABLE.getModel().fetchLocalOnlyData();
		   
	}

	
	
	
	
	
	/**
	 * Builds a search row sized to the full width; the field changes colours on focus to show
	 * where typing goes.
	 */
	public JPanel initSearchPane()
	{
		JPanel searchPane = new JPanel();
		searchPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    searchPane.setMaximumSize(new Dimension(TOTAL_WIDTH, SEARCH_HEIGHT));
	    searchPane.setPreferredSize(new Dimension(TOTAL_WIDTH, SEARCH_HEIGHT));
	    searchPane.setBackground(ANNEColors.COLOR_BLACK);
		searchPane.setOpaque(true);
		
		
	    searchField = new JTextField();
	    searchField.setFont(new Font(Font.MONOSPACED, Font.BOLD, 14));

	    searchField.setPreferredSize(new Dimension(300, SEARCH_HEIGHT));
	    
	    searchField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	    searchField.setMargin(new Insets(0, 20, 0, 0)); // Add left padding

		
		// Captured after the empty border is set, so losing focus restores the empty border, not
		// the look-and-feel default.
		Border defaultBorder = searchField.getBorder();
        Border focusBorder = new LineBorder(ANNEColors.COLOR_YELLOW, 2);
		
        searchField.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // Set the background and border for a focused state
            	searchField.setBackground(ANNEColors.COLOR_MATTE);
            	searchField.setForeground(ANNEColors.COLOR_WHITESMOKE);
            	searchField.setBorder(focusBorder);
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Revert to the default state
            	searchField.setBackground(ANNEColors.COLOR_LIGHT_YELLOW);
            	searchField.setForeground(ANNEColors.COLOR_BLACK);
            	searchField.setBorder(defaultBorder);
            }
        });



	    JButton searchButton = new JButton("Search", IconFontSwing.buildIcon(FontAwesome.SEARCH, 12f, ANNEColors.COLOR_BLACK));
	    searchButton.setPreferredSize(new Dimension(120, SEARCH_HEIGHT+12));
	    searchButton.setOpaque(true);
	    searchButton.setBackground(ANNEColors.COLOR_YELLOW);
	    searchButton.setForeground(ANNEColors.COLOR_BLACK);
	    
	    searchButton.addActionListener(e -> 
	    {
	    	String text = searchField.getText().trim();
	    	String [] rez = ANNESEARCHLANG.parse(text);
	    	System.out.println(rez);

	    	doTODO("to do:" + text);
	    	
	    	
	    });

	    searchPane.add(searchField);
	    searchPane.add(searchButton);
		
		return searchPane;
	}
	
	
	/**
	 * Returns null when AF is not yet set; otherwise AF decides whether to load the record and
	 * from which data space.
	 */
	public AnneFileNDE getFileRecord(Long filenid, Boolean load, RelonDataEntry.DATA_SPACE data_space)
	{
		if (AF == null) return null;
		
		return AF.getFileRecord(filenid, load,  data_space);
	}

	
	/**
	 * Does nothing when a watcher is already open. Otherwise it opens a screen-sized watcher at
	 * the origin and highlights the given antor, if any, only in this newly created window.
	 */
	public void openWatcher(Antor antor)
	{
		if (ANTOR_watcherFrame != null) return;
		
		antorus_watcher.setVisible(true);
		ANTOR_watcherFrame = new ANTOR_Watcher(this);
		ANTOR_watcherFrame.setLocation(0, 0);
		ANTOR_watcherFrame.setSize(TOTAL_WIDTH, TOTAL_HEIGHT);
		ANTOR_watcherFrame.setVisible(true);
		ANTOR_watcherFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

	    // Resetting the field on close lets the next openWatcher call create a fresh window.
	    ANTOR_watcherFrame.addWindowListener(new WindowAdapter() {
	      public void windowClosing(WindowEvent e) 
	      {
	        ANTOR_watcherFrame.dispose();
	        ANTOR_watcherFrame = null;
	        antorus_watcher.setVisible(true);
	      }
	    });

	    if (antor != null) ANTOR_watcherFrame.highlightAntor(antor);
		
	}
	
	/**
	 * Disposes the watcher if one is open, so it does not outlive the main frame.
	 */
	public void cleanupClose()
	{
	 if (ANTOR_watcherFrame != null)
	 {
       ANTOR_watcherFrame.dispose();	 
       ANTOR_watcherFrame = null;
	 }
	}
	
	/**
	 * A no-op when no watcher is open; the badge count is not changed here.
	 */
	public void removeAntorFromGUI(Antor antor)
	{
		if (ANTOR_watcherFrame != null)
			ANTOR_watcherFrame.removeOneAntorGui(antor);

	}
	
	/**
	 * The badge count comes from ANTORUS, so it is right even when no watcher is open; revalidate
	 * lets the badge resize when the number of digits changes.
	 */
	public void addAntorToGUI(Antor antor)
	{
		
		if (ANTOR_watcherFrame != null)
			ANTOR_watcherFrame.addOneAntorGui(antor);

		ANTORUS antorus = ANTORUS.getInstance();
		int antors_cnt = antorus.getAllAntors().size();
		
		antor_badge.setText(antors_cnt + "");
		
		if (antors_cnt == 0) antor_badge.setVisible(false);
		else antor_badge.setVisible(true);
		
		revalidate();
		repaint();
	}
	
	/**
	 * Same badge refresh as addAntorToGUI, without touching the watcher.
	 */
	public void updateBadge()
	{
		ANTORUS antorus = ANTORUS.getInstance();
		int antors_cnt = antorus.getAllAntors().size();

		antor_badge.setText(antors_cnt + "");
		if (antors_cnt == 0) antor_badge.setVisible(false);
		else antor_badge.setVisible(true);
		
		revalidate();
		repaint();
	}


	
	public void antorUpdated(Antor antor)
	{
		if (ANTOR_watcherFrame != null)
			ANTOR_watcherFrame.antorUpdated(antor);

	}
	
	
	public void antStatusChange(Antor antor, AntTrack at)
	{
		if (ANTOR_watcherFrame != null)
			ANTOR_watcherFrame.antStatusChange(antor, at);		
	}
	
	/**
	 * Brings an open watcher to the front; otherwise opens one, and only in that case is the antor
	 * highlighted.
	 */
	public void setWatcherFocus(Antor antor)
	{

		if (ANTOR_watcherFrame != null)
		{
		      ANTOR_watcherFrame.toFront();
		      ANTOR_watcherFrame.requestFocus();	
		}
		else
		{
			openWatcher(antor);
		}
	}
	

	
	/**
	 * Empties the preview and hides and clears the details panel; called before any new set of
	 * rows or after a delete.
	 */
	public void wipeDisplay()
	{
		mediaPreview.removeAll();
		mediaPreview.revalidate();
		mediaPreview.repaint();
		
		detailsArea.nukeIt();
		detailsArea.setVisible(false);
	}
	
	
	/**
	 * Deletes from disk first, then removes the row, then clears the display so the deleted file
	 * is not still shown.
	 */
	public void deleteAnneFileData(AnneFileNDE afr)
	{

		a2aFileHelper.deleteAnneNeuronFromDisk(afr.getNid(), afr.getExt());
	    filesTABLE.removeFileFromGUI(afr);

	    wipeDisplay();
	}
	
	/**
	 * The disk delete uses old_nid, while the row removal matches on afr.
	 */
	public void deleteLocalFileData(AnneFileNDE afr, Long old_nid)
	{
		
		a2aFileHelper.deleteLocalFile(old_nid, afr.getExt());
	    filesTABLE.removeFileFromGUI(afr);
	    
	    wipeDisplay();
	}
	
	
	/**
	 * Removes the row and the AF local entry before the helper moves the file from afr's current
	 * nid to new_nid. The helper's JsonObject is returned, and no new row is added here.
	 */
	public JsonObject upgradeLocalFileToNeuron(Long new_nid, AnneFileNDE afr)
	{
	    filesTABLE.removeFileFromGUI(afr);
	    AF.removeLocalAFR(afr.getNid());
		JsonObject ret = a2aFileHelper.upgradeLocalFileToNeuron(new_nid, afr.getNid(), afr.getExt());
		return ret;
	}


	

	
	public void doTODO(String Msg)
	{
   		JAVAGUIUTILS.showDialogue(this, "TO DO", Msg, 500, 200, null);
	}
	
	/**
	 * Static, so a listener receives events from fireFileArrive no matter which frame exists.
	 */
	public static void addFileArrivedListener(FileArrivedListener listener) 
	{
		fileEventSource.addFileArrivedListener(listener);
	}
	
	public static void addFileArrivedListener(FileArrivedListener listener, Long file_nid) 
	{
		fileEventSource.addFileArrivedListener(listener);
	}


	public static void removeFileArrivedListener(FileArrivedListener listener) 
	{
		fileEventSource.removeFileArrivedListener(listener);
	}

	public static void addAntArrivedListener(AntArrivedListener listener) 
	{
		fileEventSource.addAntListener(listener);
	}


	public static void removeAntArrivedListener(AntArrivedListener listener) 
	{
		fileEventSource.removeAntListener(listener);
	}

	
	
	
	/**
	 * setVisible on an application-modal dialog blocks this thread until the dialog closes, so the
	 * worker must be started first, or the copy would never begin while the dialog is shown.
	 */
	public void handleMultiUpload(List <File> files)
	{
		JDialog loadingDialog = new JDialog();
		loadingDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		loadingDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		loadingDialog.setTitle("Copying Files..");
		loadingDialog.setSize(200, 100);
		loadingDialog.setLocationRelativeTo(null);

		
        FileCopyWorker worker = new FileCopyWorker(this, loadingDialog, files);
        worker.execute();
        
		loadingDialog.setVisible(true);
		
	}


	
	/**
	 * lb.nid is the nid of a finished upload; the record is loaded from local storage and appended
	 * to the table.
	 */
	public void addOneFileToGUI_uploadJob(longbool lb)
	{
    	AnneFileNDE afr = AF.loadOneLocal(lb.nid);
    	filesTABLE.addOneFileToGUI(afr);
	}
	
	
	/**
	 * A thick rounded yellow border on the content panel marks an active drag over the window.
	 */
	public void dragDropActive()
	{

		Border border = new LineBorder(ANNEColors.COLOR_YELLOW, 4, true);
		contentPanel.setBorder(border);

	}

	
	/**
	 * Inserts at model index 0; with the sorter active, where the row appears depends on the
	 * current sort.
	 */
	public void addNewRow(Object[] rowData)
	{
		DefaultTableModel model = filesTABLE.getModel();
		model.insertRow(0, rowData);
	}

	
	
	/**
	 * Clears the preview and shows the details panel, then finds the record by its nid string. A
	 * local file activates the annode-only details. A neuron file with no path marks the file
	 * dead; if picOnly is not true, a path that is absent on disk offers a fetch and stops. After
	 * that come a check that the file exists, a fingerprint audit, and then a launch, an image
	 * preview or an icon.
	 */
	public void displayFileData(String nidlongstring, Boolean picOnly)
	{
		
		System.out.println("display file data for nid: " + nidlongstring);
		mediaPreview.removeAll();
		mediaPreview.revalidate();
		mediaPreview.repaint();
		detailsArea.setVisible(true);
		
		AnneFileNDE afr = AF.getFileRecord(nidlongstring);
		
		if (afr == null)
		{
			System.out.println("afr can't be null here.");
			return;
		}
		
		File file = null;
		
		// The table holds the nid as a string; the file helpers need the signed long form.
		Long nid = Conversions.getSignedLong(nidlongstring);
		
		if (afr.isLocal())
		{
			detailsArea.activateAnnodeOnly(afr);
			file = a2aFileHelper.getLocalFileByNidAndExt(nid, afr.getExt());
			
		}
		else
		{
			
			file = a2aFileHelper.getNeuronsFileByNidAndExt(nid, afr.getExt());
			
			if (file == null)
			{
				detailsArea.setDeadFile();
				return;
			}
			
			// picOnly is a Boolean, so a null counts as not true and takes the full activation
			// path.
			if (picOnly != true)
			{
			
				if (!Files.exists(Path.of(file.getPath())))
				{
					// The file is not on disk yet, so the details panel offers a download and
					// nothing is previewed.
					detailsArea.activateGetNeuronsFile(afr, true, false);
					return;
				}
				else
				{
				
					detailsArea.activateGetNeuronsFile(afr, false, true);
				}
			}
		}
		

		if (!file.exists())
		{
			System.out.println("this is a dead file, doesn't exist");
			JLabel jl = new JLabel("GHOST FILE DOESNT EXIST, it is dead");
			
			mediaPreview.add(jl);
			mediaPreview.revalidate();
			mediaPreview.repaint();
			return;
		}
	
		
		// The fingerprint is computed from the file on disk; if detailsArea does not accept it, no
		// preview or launch happens.
		String finger = a2aFileHelper.getFingerprintWithFile(file);
		Boolean cont = detailsArea.fingerAudit(finger);
		if (cont != true)
		{
			System.out.println("not showing pic, finger mismatch!");
			return;
		}
		
		
		String mimeType = afr.getMimetypeString();
		// Launching needs the pref on, desktop support, and a non-null, non-image mimetype. For
		// example "video/mp4" opens in the default player and nothing is added to the preview;
		// "image/png" is never launched.
		if (bLAUNCHVIDS == true && Desktop.isDesktopSupported() && mimeType != null && !mimeType.startsWith("image/")) 
		{
			try 
			{
				Desktop.getDesktop().open(file);
			} catch (IOException e)
			{
				System.out.println(e);
			}
		}
		else if (mimeType != null && mimeType.startsWith("image/"))
		{
			
			try
			{
				// The image is scaled to the preview panel's current size.
				JLabel pic = JAVAGUIUTILS.getScaledImageLbl(file, mediaPreview.getWidth(), mediaPreview.getHeight());
			
				if (pic != null){
					mediaPreview.add(pic);
					mediaPreview.revalidate();
					mediaPreview.repaint();
				}
				
			}catch (IOException e)
			{
				// fall back to the ico loader
				try
				{
					JLabel pic = JAVAGUIUTILS.getScaledImageICOLbl(file, mediaPreview.getWidth(), mediaPreview.getHeight());
					mediaPreview.add(pic);
					mediaPreview.revalidate();
					mediaPreview.repaint();
				} catch (IOException e2)
				{
					e2.printStackTrace();
				}
			}
		}
		else
		{
			// Reached by non-image files that were not launched, including a null mimetype, and by
			// every file when the pref is off; the ICO loader supplies something to show.
			System.out.println("(non displayable file)");
			
			try {
				JLabel pic = JAVAGUIUTILS.getScaledImageICOLbl(file, mediaPreview.getWidth(), mediaPreview.getHeight());
				mediaPreview.add(pic);
				mediaPreview.revalidate();
				mediaPreview.repaint();
			} catch (IOException e)
			{
				e.printStackTrace();
			}             
		}

		
	}


	
	
}
