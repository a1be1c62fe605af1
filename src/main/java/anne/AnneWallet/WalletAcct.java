/*
 * Holds one wallet account's state: the chain Account found by nid, flags worked out from it and
 * from its neuron record, a display name and class label, and a profile image. loadFull does the
 * main load. It takes the account, decides whether the key is usable, attaches local-only images,
 * then fills origin, name and class from the neuron and finally the primary image from the
 * account's relons. bLOADED is set true only on loadFull's exits. Images come from three sources
 * in a fixed priority, and a source that fails to load is cleared so later calls fall through to
 * the next.
 */
package anne.AnneWallet;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ALEXANNDRIA.AnneFiles;
import anne.ANNE;
import anne.db.tables.AccountBalance;
import anne.db.tables.Narr;
import anne.db.tables.records.AccountBalanceRecord;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsThisAnnodeOnlyRecord;
import anne.gui.ImgTools;
import anne.gui.RelonDataEntry;
import anne.gui.a2aFileHelper;
import anne.net.NetworkParametersAnneBase;
import anne.peer.ANNEColors;
import anne.utils.CDEBUG;
import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.LOCALRELONHELPER;
import anne.utils.NEURONCACHE;

import brs.Account;
import brs.db.sql.Db;
import brs.unconfirmedtransactions.UnconfirmedTransactionStoreImpl;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.imageio.IIOException;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.jfree.chart.ChartPanel;
import org.jooq.SelectConditionStep;

public class WalletAcct {
	
	/**
	 * Filled by loadFull only when the account has non-zero public key bytes; keyless accounts
	 * keep whatever was set before.
	 */
	private byte[] pubKey = null;
	public void setPubKey(byte[] pubKey) {
		this.pubKey = pubKey;
	}
	public byte[] getPubKey() {
		return this.pubKey;
	}
	
	/**
	 * Cached chain account; getAcct fetches it on first use, while refreshAcct and the balance
	 * getters always fetch it again.
	 */
	private Account acct = null;
	public Account getAcct() {
		if(acct==null)
			acct = Account.getAccount(nid);
		return acct;
	}
	public void refreshAcct() {
		this.acct=Account.getAccount(nid);
	}
	
	public ANNEWallet aw = null;
	/**
	 * Does not run loadFull, so every flag stays false and no name or image is set; a null nid
	 * leaves acct null.
	 */
	public WalletAcct(Long nid) {
		this.nid=nid;
		if(nid==null)
			return;
		this.acct=Account.getAccount(nid);
	}
	/**
	 * loadFull only takes acct when it is non-null, so passing null here leaves acct null and
	 * marks the key invalid.
	 */
	public WalletAcct(ANNEWallet aw, Long nid, Account acct) {
		this.aw = aw;
		this.nid=nid;
		loadFull(acct);
	}
	/**
	 * Light setup with an account and a name only; bLOADED stays false until loadFull or reload
	 * runs.
	 */
	public WalletAcct(ANNEWallet aw, Long nid, String name) {
		this.aw = aw;
		this.nid=nid;
		this.acct=Account.getAccount(nid);
		setName(name);	
		bLOADED=false;
	}
	
	//newnode pending onboarding
	private Integer expected_onboarding_height = null;
	public void setPendingOnboarding(int expected_onboarding_height) {
		CDEBUG.printf(CDEBUG.CYAN, "setting pending onboarding for "+this.getBestName() + " height:"+expected_onboarding_height);
		
		// A height of zero or below is ignored and the earlier value is kept.
		if(expected_onboarding_height>0)
			this.expected_onboarding_height=expected_onboarding_height;
	}
	/**
	 * While the wallet flags a pending onboard, each call asks the network parameters again and
	 * overwrites the stored height; aw must be set.
	 */
	public Integer getPendingPubKeyOnboarding() {
		if(aw.bONBOARD_pending) {
			CDEBUG.printf(CDEBUG.CYAN, "we have a pending onboard expected..");
			this.expected_onboarding_height = NetworkParametersAnneBase.getInstance().getPendingPubkeyAnnouncement(this.nid);
		}
		return expected_onboarding_height;
	}
	//newindentity pending onboarding
	public Boolean getPendingNeuronOnboarding() {
		if(aw.bNEURON_pending)
			return true;
		return false;
	}
	
	

	/**
	 * Net change from unconfirmed transactions for this nid; a missing entry counts as 0.
	 */
	public Long getUnconfBalanceAnniesDelta() {
		UnconfirmedTransactionStoreImpl unconf = (UnconfirmedTransactionStoreImpl)ANNE.getStores().getUnconfirmedTransactionStore();
		Long unconfannies = unconf.getUnconfScatDelta(nid);
		if(unconfannies==null)
			return 0L;
		return unconfannies;
	}
	/**
	 * Returns 0 if acct was never loaded, even if the account exists now; otherwise it fetches a
	 * fresh account before reading.
	 */
	public Long getSpendableNowAnnies() {
		if(acct==null)
			return 0L;
		acct=Account.getAccount(nid);
		if(acct==null)
			return 0L;
		return acct.getSpendableBalaneAnnies();
	}
	public Long getScatBalanceAnnies() {
		if(acct==null)
			return 0L;
		acct=Account.getAccount(nid);
		if(acct==null)
			return 0L;
		return acct.getScatBalanceAnnies();
	}
	/**
	 * Reads the cached account without fetching again; integer division by 100 drops the
	 * remainder, e.g. 12345 gives 123.
	 */
	public Long getAnniesMined() {
		if(acct==null)
			return 0L;
		return acct.getForgedBalanceNQT() / 100L;
	}
	
	private Boolean bPRIMARY = false;
	public void setAsPrimary() { bPRIMARY=true; }
	public Boolean isPrimary() { return this.bPRIMARY; }
	
	public Long nid = null;
	public String getNidlongstr() { return Conversions.getUnsignedString(nid); }
	
	public String name = null;
	public Boolean nameExists() {
		if(name==null || name.length()<=0)
			return false;
		return true;
	}
	/**
	 * Falls back to the unsigned form of nid, which setName also treats as no name.
	 */
	public String getBestName() {
		if(name!=null)
			return name;
		
		return Conversions.getUnsignedString(nid);
	}
	/**
	 * Reads the neuron's current name text; if it still equals the removed name the name is
	 * cleared, otherwise the current text is used.
	 */
	public void namedDeleted(Long txid_pruned, String name) {
		NeuronsRecord nr = NEURONCACHE.getNeuron(nid);
		String nm = DBHelper.getTextFromAnblId(nr.getAnblId());
		if(nm!=null && nm.equals(name))
			setName(null);
		else
			setName(nm);				
	}
	public String pending_name=null;
	/**
	 * Only the name is stored; the transaction id is not kept.
	 */
	public void setPendingName(Long txid, String name) {
		this.pending_name=name;
	}
	
	
	public Long pending_identity_class = null;
	public void setPendingClass(Long txid, Long class_nid) {
		this.pending_identity_class = class_nid;			
	}
	
	/**
	 * These flags are set by loadFull and setParentClass and stay false on objects that were never
	 * fully loaded.
	 */
	public Boolean bPUBKEYVALID = false;
	public Boolean bKEYLESS_OK_FOR_FUNDS = false;
	public Boolean bNEURONEXISTS = false;
	public Long parentClass = null;
	public String parentClassText = null;
	public String getBeName() {
		return parentClassText;
	}
	public Boolean bVALID_IDENTITY_TYPE = false;
	public Boolean bNOT_AN_IDENTITY = false;
	
	private String encryptedSeed = null;
	public void setEncryptedSeed(String eseed) {
		this.encryptedSeed=eseed;
	}
	public Boolean hasESEED() {
		if(this.encryptedSeed!=null)
			return true;
		return false;
	}
	public String getESEED() {
		return this.encryptedSeed;
	}
	public Long getIdentityClass() {
		if(this.parentClass!=null)
			return this.parentClass;
		return null;
	}
	public void setClassNidGUI(JButton acctClass, Color bgColor) {
	
		acctClass.setBackground(bgColor);
		// When no class text is present the button shows a placeholder in yellow; the text branch
		// leaves the foreground as it was.
		if(this.parentClassText!=null && !this.parentClassText.isEmpty())
			acctClass.setText(this.parentClassText);
		else {
			acctClass.setText("(no id type)");
			acctClass.setForeground(ANNEColors.COLOR_YELLOW);
		}
		acctClass.repaint();
	}
	
	public void setNameGUI(JButton acctName, Color bgColor) {
		acctName.setBackground(bgColor);
		if(this.name!=null && this.name!="") {
			// Names over 30 characters are cut to 30 and followed by "...", so a 35-character name
			// loses its last 5.
			if(this.name.length()>30)
				acctName.setText(this.name.substring(0,30) + "...");
			else
				acctName.setText(this.name);
		} else{		
			acctName.setText("(no name)");
			acctName.setForeground(ANNEColors.COLOR_YELLOW);
		}
		acctName.repaint();
	}
	
	private RelonsThisAnnodeOnlyRecord ghostImgRelon = null;
	public void setGhostImg(RelonsThisAnnodeOnlyRecord ghostImgRelon) {
		this.ghostImgRelon = ghostImgRelon;
		// The relon's target is tried as a png; if it cannot be loaded as an icon, the local
		// avatar stays as it was.
		setAvatarInLocalOnly(this.ghostImgRelon.getToA(), "png");
	}
	
	/**
	 * Tries the chain file first, then the local-only image, then the cache name; a source that
	 * fails is dropped so the next call tries the next one.
	 */
	public ImageIcon getBestProfileIcoImg(Integer size) {
		ImageIcon ii = null;
		//best - from the blockchain
		if(this.primary_img_afr!=null) {
			try {
				ii = a2aFileHelper.getNeuronIconByNid(this.primary_img_afr.getNid(),this.primary_img_afr.getExt(),size,size);
				return ii;
			} catch (IIOException e) {
				e.printStackTrace();
				if(ii==null)
					this.primary_img_afr=null; //remove it
				return null;
			}
		//then from local only
		} else if(this.localAvatarNid!=null) {
			ii = a2aFileHelper.getLocalIconByNid(this.localAvatarNid,this.localAvatarNid_ext,size,size);
			if(ii==null)
				this.localAvatarNid=null; //remove it 					
			return ii;
		//last - from graphics in our anne folder
		} else if(this.avatar_in_cache!=null) {
			ii = a2aFileHelper.getCacheIconByName(this.avatar_in_cache,size, size);
			if(ii==null)
				this.avatar_in_cache=null; //remove it
			return ii;
		}
		return null;
	}
	
	/**
	 * Uses the same priority, but the chain image is cut to a square by ImgTools; sources that
	 * fail here are not cleared.
	 */
	public ImageIcon getBestProfileImgAutoCrop(Integer size) {
		//best - from the blockchain
		if(this.primary_img_afr!=null) {
			File neuronfile = a2aFileHelper.getNeuronsFile(this.primary_img_afr);
			return ImgTools.smartSquareCropper(neuronfile, size);
		//then from local only
		} else if(this.localAvatarNid!=null) {
			return a2aFileHelper.getLocalIconByNid(this.localAvatarNid,this.localAvatarNid_ext,size,size);
		//last - from graphics in our anne folder
		} else if(this.avatar_in_cache!=null) {
			return a2aFileHelper.getCacheIconByName(this.avatar_in_cache,size, size);	
		}
		return null;
	}
	
	private String avatar_in_cache = "";
	public Boolean setAvatarInCache(String avatarName) {
		// A name is accepted only if it loads as a 12x12 icon; otherwise the previous value is
		// kept and false is returned.
		if(a2aFileHelper.getCacheIconByName(avatarName, 12, 12)==null)
			return false;
		
		this.avatar_in_cache=avatarName;		
		return true;
	}
	public String getAvatarInCache() {
		return this.avatar_in_cache;
	}
	
	private Long localAvatarNid = null;
	public String localAvatarNid_ext = null;
	public Boolean setAvatarInLocalOnly(Long localAvatarImg,String ext) {
		// Accepts the id and extension only if a 12x12 local icon loads from them.
		if(a2aFileHelper.getLocalIconByNid(localAvatarImg,ext, 12, 12)==null)
			return false;
		this.localAvatarNid=localAvatarImg;
		this.localAvatarNid_ext=ext;
		return true;
		
	}
	public Long getLocalAvatarInLocalOnly() {
		return this.localAvatarNid;
	}
	/**
	 * Clears the local avatar, then lets the owning wallet reset its copy and redraw the active
	 * card.
	 */
	public void unlinkGhostImg() {
		this.localAvatarNid=null;
		this.localAvatarNid_ext=null;
		if(aw!=null)
			aw.resetLocalAvatar();
		if(aw!=null)
			aw.refreshActiveCard();	
	}
	public void resetAvatarInLocal() {
		this.localAvatarNid=null;
		this.localAvatarNid_ext=null;
	}
	
	
	/**
	 * Returns true even when setPrimaryAFR rejects the file and leaves the image unchanged.
	 */
	public Boolean setAvatarInNeurons(Long txid, Long file_nid) {
		setPrimaryAFR(txid, file_nid);	
		return true;
	}
	
	public Long getAvatarInNeurons() {
		if(this.primary_img_afr==null)
			return null;
		return this.primary_img_afr.getNid();
	}
	public Boolean hasAvatarAndExtInNeurons() {
		if(this.primary_img_afr!=null)
			return true;
		return false;
		
	}
	public void unlinkRealImg() {
		// Clears the stored txid on the shared file record before dropping it; primary_img_afr
		// must be set.
		this.primary_img_afr.setTxidMisc(null);
		this.primary_img_afr=null;
		if(aw!=null)
			aw.refreshActiveCard();
	}
	
	public Boolean bLOADED = false;
	public ChartPanel balanceHistory = null;
	/**
	 * Built once and then cached; an account without a usable key gets null, and balance rows are
	 * read in ascending height order.
	 */
	public ChartPanel getBalanceHistoryChart() {
		if(balanceHistory!=null)
			return balanceHistory;
		if(!bPUBKEYVALID)
			return null;
		Collection<AccountBalanceRecord> dbRecords = null;
    	dbRecords = Db.useDSLContext(ctx -> {
    		//WHERE id = nid ORDER BY height
            SelectConditionStep<AccountBalanceRecord> request = ctx.selectFrom(AccountBalance.ACCOUNT_BALANCE)
            		.where(AccountBalance.ACCOUNT_BALANCE.ID.eq(this.nid));
            return request.orderBy(AccountBalance.ACCOUNT_BALANCE.HEIGHT.asc()).fetch();     
		}); 
        balanceHistory = BalanceChart.makeBalanceHistoryChart(dbRecords);
        return balanceHistory;
	}
	/**
	 * Fetches a fresh account first, so loadFull always takes the non-null path when the account
	 * exists.
	 */
	public void reload() {
		acct = Account.getAccount(nid);
		loadFull(acct);
	}
	public NeuronsRecord getNR() {
		return NEURONCACHE.getNeuron(nid);
	}
	public Byte origin = null;
	/**
	 * Maps origin codes 0 to 6 to labels and any other value to "?"; origin is set only when
	 * loadFull finds a neuron.
	 */
	public String getOriginText() {
		if(origin.byteValue()==0)
			return "broadcast";
		if(origin.byteValue()==1)
			return "node";
		if(origin.byteValue()==2)
			return "inception";
		if(origin.byteValue()==3)
			return "owner proved";
		if(origin.byteValue()==4)
			return "contract";
		if(origin.byteValue()==5)
			return "keyless";
		if(origin.byteValue()==6)
			return "global";	
		return "?";
	}
	public void loadFull(Account acct) {
		System.out.println("load full ");
				
		if(acct!=null)
			this.acct=acct;
		
		NeuronsRecord neuron = getNR(); 
		
		if(this.acct==null) {
			System.out.println("NO ACCT");
			bPUBKEYVALID=false;
		
		} else if(!bPUBKEYVALID && neuron!=null && Consts.isKeylessOrigin(neuron.getOrigin())){
		
			
			Long be_nid = neuron.getBe();
			// A keyless origin makes the account usable only when it belongs to the fund or
			// lockbox class; otherwise the flag is left unchanged.
			if(be_nid.equals(Consts.NID_FUND) || be_nid.equals(Consts2.NID_LOCKBOX)) {
				bPUBKEYVALID=true;
				bKEYLESS_OK_FOR_FUNDS=true;
			}
		
		} else if(this.acct.hasNonZeroPubKeyBytes()) {
			this.setPubKey(this.acct.getPublicKey());
			bPUBKEYVALID=true;
		} else {
			bPUBKEYVALID=false;
		}

		// Ghost images load before the neuron check, so local avatars are attached even when no
		// neuron exists.
		loadGhosts();
		
		
		NeuronsRecord nr = NEURONCACHE.getNeuron(nid);
		// Without a neuron, origin, name, class and relons keep their earlier values.
		if(nr==null) {
			bNEURONEXISTS=false;
			bLOADED=true;
			return;
		}
		
		this.origin=nr.getOrigin();
		
		bNEURONEXISTS=true;
						
		String nm = DBHelper.getTextFromAnblId(nr.getAnblId());
		setName(nm);

		setParentClass(nr.getBe());
		
		//TODO some are accounts and not like others seperate call(s)?
		
		loadRelonsFromHG();
		bLOADED=true;
	}
	public void loadGhosts() {
		final Long primary_img_nid = Conversions.getSignedLong("7776249509320308559");
		Collection<RelonsThisAnnodeOnlyRecord> localRels = LOCALRELONHELPER.getAllFrom(nid);
		// Every matching local relon goes through setGhostImg, so the last one that loads wins.
		for(RelonsThisAnnodeOnlyRecord local : localRels) {
			if(local.getReln().equals(primary_img_nid))
				setGhostImg(local);
		}
	}
	
	public void setName(String name) {
		if(name==null||name.length()==0)
			this.name=null;
		else if(name.equals(Conversions.getUnsignedString(this.nid)))
			this.name = null; //it is the full thing, don't bother flagging other than nulling
		else
			this.name = name;
	}
	public Collection<NarrRecord> getNames() {
		return DBHelper.getAllBesText(nid);		
	}
	public void setParentClass(Long be_class) {
		this.parentClass = be_class;
		// parentClass must not be null here, because equals is called on it.
		if(parentClass.equals(Consts.NID_ID_EI))
			this.parentClassText = "E.I.";
		else
			this.parentClassText = DBHelper.getTextFromNid(this.parentClass);
		
		if(this.parentClassText!=null && this.parentClassText.equals("ANNE-CHAIN miner"))
			this.parentClassText = "miner";
		
		// Only identity classes and the organisation class count as valid identity types.
		if(!(Consts.IsIdentity_class(this.parentClass) || this.parentClass.equals(Consts.NID_ANORG))) {
			bVALID_IDENTITY_TYPE=false;
			bNOT_AN_IDENTITY=true;
		} else
			bVALID_IDENTITY_TYPE=true;
		
	}
	private Collection<NarrRecord> rels = null;
		
	public AnneFileNDE primary_img_afr = null;
	
	public Long getImgRelonTXID() {
		if(this.primary_img_afr==null)
			return null;
		return this.primary_img_afr.getTxidMisc();
	}
	
	public Boolean setPrimaryAFR(Long txid, Long nid) {
		if(txid==null || nid==null)
			return false;
		
		// Loads the file's data only when the record is not yet chased, then rejects it if it has
		// no extension or its data test fails.
		AnneFileNDE afr = AnneFiles.getInstance().getFileRecord(nid, true, RelonDataEntry.DATA_SPACE.ANNE);
		if(!afr.isChased())
			afr.loadData();
		
		if(afr.getExt()==null||!afr.testFileData())
			return false;
		
		this.primary_img_afr=afr;
		// The relon's transaction id is kept on the file record so getImgRelonTXID and
		// unlinkRealImg can reach it.
		this.primary_img_afr.setTxidMisc(txid);
		
		return true;
	}
	public Boolean loadRelonsFromHG() {
		// sets the primary image from the first usable primary-image relon of this wallet
		
		final Long primary_img_nid = Conversions.getSignedLong("7776249509320308559");
			
		// Relons are kept in rels; if none gives a usable file, the previous primary image stays
		// in place.
		rels = DBHelper.getOutsForWalletId(nid);
		for(NarrRecord narr : rels) {
			if(narr.getReln().equals(primary_img_nid)) {
				Boolean good = setPrimaryAFR(narr.getTransactionId(), narr.getToA());
				if(good)
					return true;
			}
		}
		return false;
	}

	
	/**
	 * Collects the distinct from-nids of image relons owned by this nid, in first-seen order; the
	 * indexOf check makes this quadratic in the row count.
	 */
	public ArrayList<Long> getMyNeuronImgNids() {
		  Collection<NarrRecord> dbRecords = null;
		  dbRecords = Db.useDSLContext(ctx -> {
	          SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
	                  .where(Narr.NARR.OWNED_BY.eq(nid))
	                  .and(Narr.NARR.BE.eq(Consts.NID_IMG));
	                  
	          return request.fetch();
	      });
		  ArrayList<Long> img_nids = new ArrayList<Long>();
		  for (NarrRecord narr : dbRecords) {
			  if(img_nids.indexOf(narr.getFromNid())==-1)
				  img_nids.add(narr.getFromNid());
		  }		 
		  return img_nids;
	}

}
