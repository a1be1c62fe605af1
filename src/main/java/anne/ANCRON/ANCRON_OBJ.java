/*
 * Runs scheduled jobs keyed to block heights and hosts the Swing window that lists and creates
 * them. The static map active_ancrons holds the schedule, from height to the jobs due at it. It is
 * filled once at startup by preloadActiveAncronNids and again after each run by scheduleNextRun,
 * both through add_ancron_trigger. When a block arrives, a caller checks has_ancrons_to_process
 * and then calls get_and_process_ancrons, which runs each due job as a bash job or as an API call
 * whose result is broadcast at once or queued in pended_to_broadcast until doPendingBroadcasts.
 * The frame switches a CardLayout between a table, a creation form and a detail panel.
 */
package anne.ANCRON;

import anne.ANNE;
import anne.ANNEGUI;
import anne.APROVIDERS.APIREADY;
import anne.APROVIDERS.API_NDE;
import anne.APROVIDERS.ORACLE;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.external_data.BashInvoker;
import anne.gui.ImgTools;
import anne.gui.JAVAGUIUTILS;
import anne.net.NetworkParametersAnneBase;
import anne.peer.ANNEColors;
import anne.utils.CDEBUG;
import anne.utils.Conversions;
import anne.utils.scatutils;

import annej.crypto.AnneCrypto;
import annej.entity.AnneAddress;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

/**
 * A window that also owns the static job schedule, which is shared by every caller in the process.
 */
public class ANCRON_OBJ extends JFrame{

	private final ANNEGUI annegui;
 
	/**
	 * add_ancron_trigger does not check for duplicates, so the same job can sit in one height's
	 * list more than once.
	 */
	public static HashMap<Integer,ArrayList<ANCRON_NDE>> active_ancrons = new HashMap<>();
	/**
	 * Set before the loading loop, so preloading takes effect only on the first call, even if that
	 * call throws partway.
	 */
	public static Boolean bPRELOADED_DONE =false;
	
	/**
	 * Builds each id into a job once and reloads its state with chase. Active jobs are registered
	 * at their next block without logging. Duplicates are skipped by a linear indexOf. A job whose
	 * next block is below the current height is only logged, so it stays unscheduled. Example: at
	 * height 100, a job due at 100 is added and one due at 99 is skipped.
	 */
	public static void preloadActiveAncronNids(ArrayList<Long> active_ancron_nids){
		
		if(bPRELOADED_DONE){
			CDEBUG.printf(CDEBUG.RED,"preloading one-time already occured");
			return;
		}
		
		bPRELOADED_DONE=true;
		ArrayList<Long> no_dupes = new ArrayList<>();
		// Read once, so every job is compared against the same height even if blocks arrive during
		// the loop.
		int h = ANNE.getHeight();
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		
		if(active_ancron_nids.size()>0){
			npab.ancronLog("BOOTUP: preloading "+active_ancron_nids.size()+" ANCON job in RAM waiting to be ran at their trigger height");
		}
		
		for(Long ancron_nid:active_ancron_nids){
			if(no_dupes.indexOf(ancron_nid)!=-1){continue;}
			no_dupes.add(ancron_nid);
			ANCRON_NDE ancron = new ANCRON_NDE(ancron_nid);
			ancron.chase();
			if(ancron.isActive()){
				if(ancron.getNextBlock()!=null){
					int next_block = ancron.getNextBlock();
					if(next_block<h){
						CDEBUG.printf(CDEBUG.RED,"preloaded an ACTIVE ANCRON with a next_block lower than current height!!!");
						npab.ancronLog("(PRELOAD) drama preloaded ancron "+ancron.nid+" has next_block "+next_block + " lower than current height "+h+".  WHAT TO DO?");
						continue;
					}
					npab.ancronLog("(PRELOAD) setting ancron trigger at "+next_block+" for "+ancron.getBestName()+" nid:"+ancron.nid);		
					add_ancron_trigger(next_block,ancron,false);
				}
			}			
		}		
	}
		
	/**
	 * Returns true only in live mode and when a list exists for that exact height. A list emptied
	 * by remove_ancron_trigger still counts, because that method leaves the key in place.
	 */
	public static Boolean has_ancrons_to_process(int height){
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
				
		if(!npab.isLive()){return false;}
		if(active_ancrons.get(height)!=null){
			npab.ancronLog("ANCRONS to process at height" + height+" cnt:"+active_ancrons.get(height).size());
			return true;
		}
		return false;		
	}
		
	public static Boolean hasPendedBroadcasts(){
		if( pended_to_broadcast.size()>0){return true;}
		return false;		
	}
	/**
	 * Oracle results made while the blockchain processor was not live, drained oldest first by
	 * doPendingBroadcasts.
	 */
	public static ArrayList<NeuronDataEntry> pended_to_broadcast = new ArrayList<>();

	/**
	 * For each queued entry, picks the ancron default passphrase, or the node secret when none is
	 * set. It derives the sending account id from that passphrase and calls upgradeTempToReal. The
	 * passphrase and address are worked out again for every entry.
	 */
	public static void doPendingBroadcasts(){
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

		while(hasPendedBroadcasts()){
			NeuronDataEntry oracleDataRun = pended_to_broadcast.remove(0);		
			npab.ancronLog("****LIVE MODE****, resuming broadcast of "+oracleDataRun.nid);
			String seed = NetworkParametersAnneBase.getInstance().getAncronDefault(); 
			if(seed==null){
				seed = NetworkParametersAnneBase.getInstance().getNodeSecret();	
			}
			AnneCrypto ac = AnneCrypto.getInstance();
			AnneAddress aa = ac.getAddressFromPassphrase(seed);
			Long sending_acct_nid = aa.getSignedLongId();
			
			oracleDataRun.upgradeTempToReal(seed,sending_acct_nid);			
			npab.ancronLog("--------------------------------------");
		}		
	}
	
	/**
	 * Runs a bash job by name and reschedules it whether or not JSON came back. A null or empty
	 * name returns before any scheduling, so that job gets no new trigger. If the run throws, the
	 * error is printed and the job is not rescheduled here.
	 */
	public static void processBashAncron(ANCRON_NDE ancronNDE){
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

		npab.ancronLog("--------------------------------------------------");
		npab.ancronLog("(BASH ANCRON) height:"+ANNE.getHeight()+" name: " + ancronNDE.getName()+" nid:"+ancronNDE.nid);

		String bashName = ancronNDE.getBashName();	
		if(bashName == null){return;}
		if(bashName.length()==0){return;}
			
		try{
			JsonObject JOTestResults  = BashInvoker.runBashJob(bashName);  //java has already parsed the json string
			if(JOTestResults != null) {
				scheduleNextRun(ancronNDE, npab);
	
				Gson gson = new Gson();
				// The parsed result is turned back into a string only for the log.
				String results = gson.toJson(JOTestResults);
						
				npab.ancronLog("results: " + results);
				npab.ancronLog("--------------------------------------");
				
			}else{
				scheduleNextRun(ancronNDE, npab);
				npab.ancronLog("results: 0");
				npab.ancronLog("--------------------------------------");
			}			
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	// after a run, with or without results: trigger the next run and count this one
	private static void scheduleNextRun(ANCRON_NDE ancronNDE, NetworkParametersAnneBase npab) {
		// The job computes and stores its own next height. The entry at the current height is left
		// in its list until get_and_process_ancrons drops older heights.
		int next_block = ancronNDE.setNextBlockAfterRun();
		add_ancron_trigger(next_block,ancronNDE,true);
		ancronNDE.incrimentRuns();
		npab.ancronLog("setting next block to run at: " + next_block);
		npab.ancronLog("bump times ran to: "+ancronNDE.getTimesRan());
	}

	/**
	 * Runs each job registered for this height in list order. Because the method is synchronized
	 * on the class, the add_ancron_trigger calls made through scheduleNextRun re-enter the same
	 * lock. Example: at height 120, the lists for heights 110 to 115 are dropped, while the list
	 * for 120 itself stays in the map.
	 */
	public static synchronized void get_and_process_ancrons(int height){
		ArrayList<ANCRON_NDE> next_ancrons = active_ancrons.get(height);
		// drop stale trigger lists from earlier heights
		active_ancrons.remove(height-5);
		active_ancrons.remove(height-6);
		active_ancrons.remove(height-7);
		active_ancrons.remove(height-8);
		active_ancrons.remove(height-9);
		active_ancrons.remove(height-10);	
		
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		npab.ancronLog("processing " + next_ancrons+" ancrons for heigth "+height);
		for(ANCRON_NDE ancronNDE : next_ancrons){	
			
			// Reloads the stored state before the type and parameters are read.
			ancronNDE.chase();
			
			if(ancronNDE.isBash()){
				processBashAncron(ancronNDE);
				continue;
			}
				
			API_NDE providerNDE = ancronNDE.getProviderNDE(true,"from get provider");
			// Builds the provider request, then fills its URI from this job's parameters into
			// live_ready_uri.
			APIREADY AR  = ORACLE.build(providerNDE, true);
			AR.buildFullURI_fromANCRON(ancronNDE.getUriParams());
			
			npab.ancronLog("--------------------------------------------------");
			npab.ancronLog("name: " + ancronNDE.getName()+" nid:"+ancronNDE.nid);
			npab.ancronLog("live_ready_uri:"+AR.live_ready_uri);

			try{
				JsonObject JOTestResults  = ORACLE.executeAPI(AR);  //java has already parsed the json string		
				if(JOTestResults != null) {
					// The job is rescheduled before any broadcast step. A later exception
					// therefore finds the next block above this height, and the catch does not
					// schedule it again.
					NeuronDataEntry oracleDataRun = AR.applyOracleResults(JOTestResults,null);
					npab.ancronLog("success getting external data " + oracleDataRun.getSuperRelonCnt()+ " relons");
										
					scheduleNextRun(ancronNDE, npab);

					// When not live, the entry waits in pended_to_broadcast, and
					// doPendingBroadcasts later signs it in the same way as below.
					if(!ANNE.getBlockchainProcessor().isLive()){	
						pended_to_broadcast.add(oracleDataRun);
						npab.ancronLog("DELAYING BROADCAST, ANNODE NOT IN LIVE MODE.  WILL RESUME ASAP");
						continue;
					}

					// Uses the same passphrase fallback as doPendingBroadcasts.
					String seed = NetworkParametersAnneBase.getInstance().getAncronDefault(); 
					if(seed==null){
						seed = NetworkParametersAnneBase.getInstance().getNodeSecret();	
					}
					AnneCrypto ac = AnneCrypto.getInstance();
					AnneAddress aa = ac.getAddressFromPassphrase(seed);
					Long sending_acct_nid = aa.getSignedLongId();
					
					oracleDataRun.upgradeTempToReal(seed,sending_acct_nid);
						
					npab.ancronLog("--------------------------------------");
				}else{
					scheduleNextRun(ancronNDE, npab);
					npab.ancronLog("results: 0");
					npab.ancronLog("--------------------------------------");
				}
			}catch(Exception e){
				e.printStackTrace();
				// a failed run is rescheduled like a run without results, unless it failed after that
				if(ancronNDE.getNextBlock()!=null && ancronNDE.getNextBlock()<=height){
					scheduleNextRun(ancronNDE, npab);
				}
			}	
		}	
	}
	
	/**
	 * Appends the job to the list for next_block and creates the list on first use. Only the call
	 * that creates the list logs, and only when bPRINTLOG is true. Example: for two jobs due at
	 * 500, the second add logs nothing.
	 */
	public static synchronized void add_ancron_trigger(Integer next_block,ANCRON_NDE ancron,Boolean bPRINTLOG){
		if(active_ancrons.containsKey(next_block)){
			active_ancrons.get(next_block).add(ancron);				
		}else{
			ArrayList<ANCRON_NDE> new_acrons_list = new ArrayList<>();
			new_acrons_list.add(ancron);
			active_ancrons.put(next_block, new_acrons_list);
			
			NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
			if(bPRINTLOG){npab.ancronLog("adding ancron trigger at block " +  next_block+ " for ancron "+ancron.nid);}			
		}		
	}
	
	/**
	 * Removes one occurrence of the job and returns true whenever the height has a list, even if
	 * the job was not in it. The key stays even when the list becomes empty.
	 */
	public static synchronized Boolean remove_ancron_trigger(Integer next_block,ANCRON_NDE ancron){
		if(active_ancrons.containsKey(next_block)){
			active_ancrons.get(next_block).remove(ancron);
			return true;
		}
		return false;
	}
	
	/**
	 * Advances each job past its current run and registers the new height with logging, but
	 * without counting a run as scheduleNextRun does.
	 */
	public static void updateANCRONS_NEXT_BLOCK(ArrayList<ANCRON_NDE> ancrons){
		for(ANCRON_NDE ancron : ancrons){
			int next_block = ancron.setNextBlockAfterRun();
			add_ancron_trigger(next_block,ancron,true);
		}
	}

	public static Boolean bPREQS_NOT_MET=true;

	private JPanel topBar = null;
			
	/**
	 * Fixed identifiers published as statics; the later ones are parsed from decimal strings by
	 * Conversions.getSignedLong instead of being written as literals.
	 */
	public static Long NID_ANCRON = -1409239911267824192L;
	public static Long NID_NEXT_BLOCK = -6783272588167175739L;
	public static Long NID_TIMES_RAN = 4193248198246417185L;
	public static Long NID_ANCRON_TYPE = 8581958725355145478L;
	public static Long NID_FULL_FILE_PATH = -3767644535635857555L;
	public static Long NID_BASH_NAME = 3119438675990889776L; 
	
	public static Long NID_ACTIVE = Conversions.getSignedLong("7778810467984387174");
	
	public static Long NID_API = Conversions.getSignedLong("7772593894568059769");
	public static Long NID_FREQ = Conversions.getSignedLong("7772686674875797392");
	
	public static Long NID_NO = Conversions.getSignedLong("7775849543552546059");
	public static Long NID_YES =Conversions.getSignedLong("7773442870220826516");
	
	
	public static Long NID_MIN_START = Conversions.getSignedLong("7776489666160494893");//=Minute to start every hour	
	
	private ANCRONTable atbl = null;
	
    /**
     * Switches bodyCardPanels between three cards by name: cardTableView, cardNewANCRONview and
     * cardFullDetails.
     */
    private CardLayout cl=null;
	private JPanel bodyCardPanels = null;
		private JPanel cardNewANCRONview = null;
		private JPanel cardTableView = null;
		private JPanel cardFullDetails = null;
		
	private JButton btnTableView = null;
	private JButton btnNEW = null;	
	
/**
 * Callers clear this card, add a panel with addToFullDetails and then show it with showDetailView.
 */
public void clearFullDetails(){
	cardFullDetails.removeAll();
	cardFullDetails.repaint();
}

/**
 * The panel goes to the BorderLayout center, so a second panel added without clearing replaces the
 * first one on screen.
 */
public void addToFullDetails(JPanel addme){
	cardFullDetails.add(addme);
	cardFullDetails.repaint();	
}
	private JLabel blocknumber =null;
	
	/**
	 * Only updates the height label in the header; it runs no jobs.
	 */
	public void inbound_newblock(int height){
		CDEBUG.printf2(CDEBUG.GREEN,"new block inbound ",CDEBUG.YELLOW,"height " + height);
		blocknumber.setText("#"+height);
		blocknumber.repaint();	
	}
	
	/**
	 * Builds the header buttons and the height label, then the three body cards, and starts on the
	 * table. The close button is ignored. Because pack runs after setVisible, the frame is first
	 * shown and then resized to its preferred size, which replaces the w and h given to setSize.
	 */
	public ANCRON_OBJ(ANNEGUI annegui,int w,int h){		
		this.annegui=annegui;
		setName("ANCRON");
		setSize(new Dimension(w,h));
		setIconImage(ImgTools.loadScaledImageIcon("ANCRON.png",24,24).getImage());
	    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        this.setLayout(new BorderLayout());
        
        this.setTitle("ACRON");  

    //topbar
      topBar = new JPanel(new FlowLayout(FlowLayout.CENTER));
      	 JPanel topButtons= new JPanel(new FlowLayout(FlowLayout.CENTER));
      	     btnNEW = scatutils.localButton("new ANCRON");
      	         topButtons.add(btnNEW);
      	  	     btnNEW.addActionListener(e ->{newAntorForm();});	        
                 
        		Icon icoTbl = IconFontSwing.buildIcon(FontAwesome.TABLE, 18f, ANNEColors.COLOR_WHITESMOKE);
        	btnTableView = new JButton("table view",icoTbl);
        		btnTableView.setBackground(ANNEColors.COLOR_BLUE);
                 btnTableView.setForeground(ANNEColors.COLOR_WHITESMOKE);
                 
                 topButtons.add(btnTableView);
             	  	    btnTableView.addActionListener(e ->{showTableView();});	            
      	  	    // Hidden at start because the table is the first card; the show methods toggle it
      	  	    // against btnNEW.
      	  	    btnTableView.setVisible(false);      	  	    
                 
        		JLabel block = new JLabel("current block");
            	topButtons.add(block);
                blocknumber = new JLabel("#"+ANNE.getHeight());
                blocknumber.setForeground(ANNEColors.COLOR_WHITESMOKE);		 
                blocknumber.setFont(new Font(Font.MONOSPACED, Font.BOLD, 11));
                blocknumber.setBackground(ANNEColors.COLOR_TRANSPARENT);
                blocknumber.setOpaque(false);	  
                topButtons.add(blocknumber);      	  
             topBar.add(topButtons);
        
      add(topBar,BorderLayout.NORTH);
      
    //body            
        cl = new CardLayout();
        bodyCardPanels = new JPanel(cl);
        
           //table view
           cardTableView = new JPanel(new BorderLayout());
           bodyCardPanels.add(cardTableView,"cardTableView");           
              atbl = new ANCRONTable(this,w,h);
              // The table is initialised once here, before it is placed in its card.
              atbl.intiFirstTime();
              cardTableView.add(atbl);           	           

	      //form view
           cardNewANCRONview = new JPanel(new BorderLayout());
           bodyCardPanels.add(cardNewANCRONview,"cardNewANCRONview");
   
	      //card details
           cardFullDetails = new JPanel(new BorderLayout());
           bodyCardPanels.add(cardFullDetails,"cardFullDetails");
            	           	           
        add(bodyCardPanels,BorderLayout.CENTER);
       
        this.setVisible(true);
        this.pack();
                	
	     // Show initial state
	     cl.show(bodyCardPanels, "cardTableView");
	}
	
	public void showTableView(){
        this.setTitle("ACRON");  
		btnTableView.setVisible(false);
		btnTableView.repaint();
		cl.show(bodyCardPanels, "cardTableView");
   	    btnNEW.setVisible(true);
		btnNEW.repaint();
		
	}
	
	public void showDetailView(){
        this.setTitle("ACRON - details");  
		btnTableView.setVisible(true);
		btnTableView.repaint();
		showCard("cardFullDetails");
   	    btnNEW.setVisible(false);
		btnNEW.repaint();		
	}
	
	public void showCard(String card){
		cl.show(bodyCardPanels, card);
	}
	
	private ANCRONMaker amaker =null;
	
	/**
	 * Creates a fresh ANCRONMaker each time and removes the previous one, so the form starts with
	 * no earlier input.
	 */
	public void newAntorForm(){	
        this.setTitle("NEW ACRON");  
		btnNEW.setVisible(false);
		btnNEW.repaint();		
		btnTableView.setVisible(true);
		btnTableView.repaint();
		
		if(amaker!=null){
			cardNewANCRONview.remove(amaker);
		}
		 amaker = new ANCRONMaker(this);
		 cardNewANCRONview.add(amaker,BorderLayout.CENTER);
		 cardNewANCRONview.revalidate();
		 cardNewANCRONview.repaint();		 
		cl.show(bodyCardPanels, "cardNewANCRONview");
	}

	/**
	 * apiNDE must be non-null because its name is read for logging. The new job is added to the
	 * table, and the form is removed before the view returns to the table.
	 */
	public void makeNewANCRON(String ancronType,API_NDE apiNDE,String name,int freq,JsonObject runtimevals){
		
		CDEBUG.printf2(CDEBUG.CYAN,"makeNewAncront type:",CDEBUG.YELLOW,ancronType);
		CDEBUG.printf2(CDEBUG.CYAN,"makeNewAncront api:",CDEBUG.YELLOW,apiNDE.getBestName());
		CDEBUG.printf2(CDEBUG.CYAN,"makeNewAncront freq:",CDEBUG.YELLOW,freq+"");
		ANCRON_NDE nde = ANCRON_NDE.newLocalOracleAncron(apiNDE,name,apiNDE.nid,ancronType,freq,runtimevals);

		atbl.addItem(nde);
		
		if(amaker!=null){
			cardNewANCRONview.remove(amaker);
			cardNewANCRONview.revalidate();
		    cardNewANCRONview.repaint();		
		}	
		 
		showTableView();
	}	

	/**
	 * Follows the same flow for a bash maintenance job, which also calls chaseAllLocal before the
	 * job enters the table.
	 */
	public void makeNewMainentanceANCRON(String ancronType,String name,int freq,String bashname){
		
		CDEBUG.printf2(CDEBUG.CYAN,"makeNewAncront type:",CDEBUG.YELLOW,ancronType);		
		CDEBUG.printf2(CDEBUG.CYAN,"makeNewAncront freq:",CDEBUG.YELLOW,freq+"");
		ANCRON_NDE nde = ANCRON_NDE.newLocalMaintenanceAncron(bashname,name,ancronType,freq);

		nde.chaseAllLocal();
		atbl.addItem(nde);
		
		if(amaker!=null){
			cardNewANCRONview.remove(amaker);
			cardNewANCRONview.revalidate();
		    cardNewANCRONview.repaint();		
		}	
		 
		showTableView();
	}
	
	/**
	 * Runs a job once for display only: results go to a JSON popup, and nothing is rescheduled,
	 * counted or queued. The bash run sits outside the try. An API job without a provider returns
	 * with nothing shown.
	 */
	public void testRun(ANCRON_NDE ancronNDE){			
		ancronNDE.chase();
		if(ancronNDE.isBash()){
			JsonObject JOTestResults  = BashInvoker.runBashJob(ancronNDE.getBashName());  //java has already parsed the json string
			JAVAGUIUTILS.popup_json(this,"bash test results",JOTestResults,0,0,400,400,false);
			return;
		}
		
		API_NDE providerNDE = ancronNDE.getProviderNDE(true,"from get provider");
		if(providerNDE==null){return;}			
		APIREADY AR  = ORACLE.build(providerNDE, true);
		AR.buildFullURI_fromANCRON(ancronNDE.getUriParams());		
		try{
			JsonObject JOTestResults  = ORACLE.executeAPI(AR);  //java has already parsed the json string		
			if(JOTestResults != null) {
				NeuronDataEntry oracleDataRun = AR.applyOracleResults(JOTestResults,null);
				JsonObject joDR = oracleDataRun.getJOForAPIPrint();
				JAVAGUIUTILS.popup_json(this,"API test json results",joDR,0,0,400,400,false);	
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
}
