/*
 * Builds a file neuron's metadata (name, extension, mimetype, fingerprint, size) from relation
 * records, read from the shared Narr table in the ANNE space or from the local-only table
 * otherwise. Each record goes through addNarrRel, addLocalRel or addSuperRelon, which pass it to
 * the parent class, add be-links for type-1 records and copy known relation kinds into fields. The
 * shared bCHASED flag makes loadData, chase and the chaseAll methods stop once a load has
 * happened. fromJSON builds an instance, loads it from the database and fills only the gaps from
 * client JSON. upgradeGhostToReal turns a ghost entry into a real neuron by transaction, reissues
 * its relations and moves its file.
 */
package anne.ALEXANNDRIA;

import anne.AnnePeerStream.NeuronDataEntry;
import anne.AnneWallet.ANNODE_TRANSACTIONS;
import anne.AnneWallet.RelonsSuper;
import anne.AnneWallet.WalletAcct;
import anne.db.tables.Collab3;
import anne.db.tables.Narr;
import anne.db.tables.RelonsThisAnnodeOnly;
import anne.db.tables.records.Collab3Record;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsThisAnnodeOnlyRecord;
import anne.gui.RelonDataEntry;
import anne.gui.a2aFileHelper;
import anne.net.NetworkParametersAnneBase;
import anne.utils.CDEBUG;
import anne.utils.Collab3Helper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.LOCALRELONHELPER;

import brs.db.sql.Db;
import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.jooq.SelectConditionStep;

public class AnneFileNDE extends NeuronDataEntry {
		

	
	/**
	 * Fallback for getBestName; fromJSON sets it to the storage name, nid plus extension.
	 */
	private String fileNameOnDisk = null;
	private Long size = null;
	private String finger = null;
	private Long mimetype = null;
	/**
	 * Starts as "" and setMimetypeString ignores null, so getMimetypeString never returns null.
	 */
	private String mimetype_str = "";
	private String ext = null;
	
	
	/**
	 * 1 makes upgradeGhostToReal create an instance; any other value, null included, creates a
	 * class.
	 */
	public Byte ntype = 0;
	
	/**
	 * Cached by the first getPath call that finds an extension; a later setExt does not recompute
	 * it.
	 */
	private String path = null;
	/**
	 * Only ever set to true here, so testFileData keeps reporting true after the file is gone.
	 */
	public Boolean bFILEDATAEXISTS = false;
	
	private Long txid_misc = null;
	public Long getTxidMisc() {return txid_misc;}
	public void setTxidMisc(Long txid_misc) {this.txid_misc = txid_misc;}
	


	

	/**
	 * isLocal() picks the lookup: the local directory or the neurons directory, both keyed by nid
	 * and extension.
	 */
	public Boolean testFileData() {
		File file = null;
		
		if(isLocal()) {
			file = a2aFileHelper.getLocalFileByNidAndExt(this.getNid(), this.getExt());
			if(file!=null) {
					if (file.exists()) {
						bFILEDATAEXISTS = true;
					}
			}
		} else {
				file = a2aFileHelper.getNeuronsFileByNidAndExt(this.getNid(), this.getExt());
				if(file !=null) {
					if (file.exists()) {
						bFILEDATAEXISTS = true;
					}
				}
				
		}
		return bFILEDATAEXISTS;
	}
	
	/**
	 * "nid" holds the unsigned form and "nid_signed" the raw signed long; "path" is null when no
	 * extension is known yet.
	 */
	public JsonObject getJOForSocket() {
		JsonObject jo = new JsonObject();
		
		jo.addProperty("name", getBestName());
		jo.addProperty("nid", getNidLongstr());
		jo.addProperty("nid_signed", nid + "");
		jo.addProperty("path", this.getPath());
		jo.addProperty("finger", getFinger());
		jo.addProperty("space", this.getSpaceText());
		
		return jo;
	}
	
	
	
	/**
	 * A cached path wins even if it differs from the argument. The argument is used only when the
	 * own extension is null or empty, and it is stored directly, bypassing setExt, so a leading
	 * dot is kept.
	 */
	public String getPath(String ext) {
		if(path != null) {
			return path;
		}
		if(this.ext == null|| this.ext.length() == 0) {
			this.ext = ext;
		}
		
		if(this.ext == null) {
			return null;
		}
		
		path = a2aFileHelper.getFilePathForFile(this,this.nid,this.ext);
		return path;
	}
	
	
	/**
	 * Same as getPath(String) but with no fallback: null until an extension is known.
	 */
	public String getPath() {
		if(path != null) {
			return path;
		}
		if(ext == null) {
			return null;
		}
		path = a2aFileHelper.getFilePathForFile(this,this.nid,this.ext);
		return path;
	}
	
	
	public AnneFileNDE(Long nid, RelonDataEntry.DATA_SPACE space) {
		super(nid, space);
		
	}
	
	public AnneFileNDE(Long nid) {
		super(nid);
	}
	
	/**
	 * bCHASED is set before any query, so a second call returns at once even if this one threw
	 * partway through.
	 */
	public void loadData() {
		if(bCHASED) {return;}
		bCHASED = true;
		if(this.space == RelonDataEntry.DATA_SPACE.ANNE) {
			
			Collection<NarrRecord> relons = Db.useDSLContext(ctx -> {
				SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(nid));
				return request.fetch();
			});
			
			
			if(relons.size() > 0) {
				System.out.println("processing " + relons.size() + " relons for image file " + nid + " (" + Conversions.getUnsignedString(nid) + ")");
			}
			
			// A jOOQ Result is a mutable List, so the converted Collab3 rows can be appended to
			// the fetched rows.
			if(relons.size() == 1) {
				// only one relon: add relons emulated from the collab3 records
				
				Collection<Collab3Record> c3relons = Db.useDSLContext(ctx -> {
					SelectConditionStep<Collab3Record> request = ctx.selectFrom(Collab3.COLLAB3).where(Collab3.COLLAB3.FROM_NID.eq(nid));
					return request.fetch();
				});
				
				
				for(Collab3Record c3 : c3relons) {
					NarrRecord emulatedNarr = Collab3Helper.Collab3ToNarr(c3, this);
					relons.add(emulatedNarr);
				}
				
				
			}
			
			// addNarrRel already copies name, mimetype, fingerprint, size and extension; the chain
			// below runs after it, so its values win, for example setName instead of setNameLocal.
			for(NarrRecord r : relons) {
				if(r == null) {System.out.println("what???");}
					
				try {
					addNarrRel(r);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				Long reln = r.getReln();
				
				if(reln.equals(Consts.NID_NAME)) {
					
					setName(r.getToS());
					
				} else if (reln.equals(MEMHANDLER.extension)) {
					setExt(r.getToS());
					
				} else if (reln.equals((Consts.NID_MIMETYPE)) && r.getToType().byteValue() == 7) {
					String mimetypestring = r.getToS();
					System.out.println(mimetypestring);
					
				} else if (reln.equals((Consts.NID_MIMETYPE)) && r.getToType().byteValue() == 1) {
					setMimetype(r.getToA());
					
					setMimetypeString(MEMHANDLER.getMimetypeTextByNid_STATIC(r.getToA()));
					
					
					//if we have a mimetype, set the extension
					String ext = MEMHANDLER.getExtByMimetypeNid_STATIC(r.getToA());
					// With no extension mapped to this mimetype, the extension set earlier, from
					// the name or an extension relation, stays.
					if(ext == null) { 
						if(getMimetypeString() != null) {
							System.out.println(getMimetypeString());
						}
					} else {
					setExt(ext);
					}
					
				} else if (reln.equals(Consts.NID_FILE_FINGERPRINT)) {
					setFinger(r.getToS());
				} else if (reln.equals(Consts.NID_FILE_SIZE)) {
					// A null size skips the rest of this record. A non-numeric one is logged and
					// the size is left unchanged.
					String toS = r.getToS();
					if(toS == null) {
						continue;
					}
					
					
					try {
						String hack =  r.getToS();
						if(hack == null ) {
							
							continue;
						}
						System.out.println("file size: " + hack);
						setSize(Long.parseLong(hack));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
					
			}
		} else {
			// Local space: no Collab3 merge, and no extension relation is handled beyond what
			// addLocalRel does.
			Collection<RelonsThisAnnodeOnlyRecord> relons = Db.useDSLContext(ctx -> {
				SelectConditionStep<RelonsThisAnnodeOnlyRecord> request = ctx.selectFrom(RelonsThisAnnodeOnly.RELONS_THIS_ANNODE_ONLY).where(RelonsThisAnnodeOnly.RELONS_THIS_ANNODE_ONLY.FROM_NID.eq(nid));
				return request.fetch();
			});
			CDEBUG.printf2(CDEBUG.GREEN, "processing " + relons.size() + " local relons for image file ", CDEBUG.BLUE, Conversions.getUnsignedString(nid));
			
			for(RelonsThisAnnodeOnlyRecord r : relons) {
				this.addLocalRel(r);
				Long reln = r.getReln();
				// addLocalRel above runs this same be-link step for the record as well.
				if (r.getType().equals((byte) 1)) {
					if(r.getToType().equals((byte) 1)) {
						addAnyBe(r.getToA(), r.getReln());
					} else if (r.getToType().equals((byte) 7)) {
						addBeText(r.getToS(), r.getReln());
						CDEBUG.printf2(CDEBUG.GREEN, "processing be relon", CDEBUG.BLUE, r.getToS());
					}
				}
				
				if(reln.equals(Consts.NID_NAME)) {
					String name = r.getToS();
					if(name == null) {
						// Skips only this record; the other relations of the loop still get
						// processed.
						continue;
					}
					setNameLocal(name);
					
				} else if (reln.equals((Consts.NID_MIMETYPE))) {
					if(r.getToType().byteValue() == 1) {
						setMimetype(r.getToA());
						CDEBUG.printf2(CDEBUG.GREEN, "processing mimtype relon", CDEBUG.BLUE, Conversions.getUnsignedString(r.getToA()));
						
					} else {
						setMimetypeString(r.getToS());
						CDEBUG.printf2(CDEBUG.GREEN, "processing mimtype relon", CDEBUG.BLUE, r.getToS());
						
					}
					
				} else if (reln.equals(Consts.NID_FILE_FINGERPRINT)) {
					setFinger(r.getToS());
				} else if (reln.equals(Consts.NID_FILE_SIZE)) {
					try {
						setSize(Long.parseLong(r.getToS()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
			}
			
			
		}
		
		
		
	}
	
	

	/**
	 * A name equal to the nid string is treated as missing. For example, with name "123" and nid
	 * string "123" the disk name is returned, and "" if that is null too, so this never returns
	 * null.
	 */
	@Override
	public String getBestName() {
		if(name != null && ! name.equals(this.getNidLongstr())) {
			return name;
		} else if (fileNameOnDisk != null) {
			return fileNameOnDisk;
		}
		return "";
	}
	
	public Long getBe() {
		
		return be_nid;
	}
	
	public String getBeStr() {
		// Resolves the be nid to its text through the static ALEXANNDRIA_OBJ lookup.
		return ALEXANNDRIA_OBJ.getTextStatic(be_nid);
	}
	
	public Byte getNtype() {
		return ntype;
	}
	
	/**
	 * Returns the target of the first relation in getRelonsSuper order with that reln, or null
	 * when none matches.
	 */
	public Long getToLong(Long reln_nid) {
		for(RelonsSuper r : this.getRelonsSuper()) {
			if(r.getReln().equals(reln_nid)) {
				return r.getToA();
			}
		}
		return null;
	}
	
	/**
	 * Same first-match rule as getToLong, but returns the text target.
	 */
	public String getToString(Long reln_nid) {
		for(RelonsSuper r : this.getRelonsSuper()) {
			if(r.getReln().equals(reln_nid)) {
				return r.getToS();
			}
		}
		return null;
	}
	
	public Long getNid() {return nid;}
	public String getFilename(){return fileNameOnDisk;}
	public void setFilenameOnDisk(String fn){this.fileNameOnDisk = fn;}
	public Long getSize(){return size;}
	public void setSize(Long sz){this.size = sz;}
	public Long getMimetype(){return mimetype;}
	
	
	public void setMimetype(Long mt){this.mimetype = mt;}
	public String getMimetypeString(){return mimetype_str;}
	/**
	 * A null text is ignored. When no mimetype nid is set yet, it is derived from the text, so a
	 * nid set earlier takes priority over the text.
	 */
	public void setMimetypeString(String mt) {
		if(mt == null) { return; }
				
		this.mimetype_str = mt;
		if(this.mimetype == null) {
			setMimetype(MEMHANDLER.getMimetypeNidByText_STATIC(mimetype_str));
		}
	}
	
	public void setExt(String ext) {
		
		// The literal "undefined" is rejected and the previous extension is kept. Null, by
		// contrast, is stored and clears it.
		if("undefined".equals(ext)) {
			
			System.out.println("fix this reference/data error");
			return;
		}
		
		this.ext = ext;
		if(this.ext == null) {
			System.out.println("really?");
		} else if (this.ext.length() > 3 || this.ext.startsWith(".")){
			System.out.println("who is doign this??? " + this.ext);
			if(this.ext.substring(0,1).equals(".")) {
				this.ext = this.ext.substring(1);
			}
				
		}
	}
	public String getExt(){return ext;}


	
	@Override
	public String getName(){return name;}
	/**
	 * Derives the extension from the text after the last dot, and only when none is set yet:
	 * "photo.tar.gz" gives "gz", and "a." gives "". A name with no dot leaves it null.
	 */
	public void setNameLocal(String name){
		this.name = name;
		if(ext == null && this.name != null) {
			int extensionIndex = this.name.lastIndexOf(".");
			CDEBUG.printf(CDEBUG.CYAN, "setting extension from local file name.");
			if(extensionIndex != -1) {
			this.setExt(this.name.substring(extensionIndex + 1));
			}
		}
	}
	public String getFinger(){return finger;}
	public void setFinger(String finger){this.finger = finger;}
	
	/**
	 * Kept apart from finger, so a client-supplied fingerprint never shows up in getFinger or
	 * getJOForSocket.
	 */
	public String fingerFromUser = null;
	public void setFingerFromUser(String fingerFromUser){this.fingerFromUser = fingerFromUser;}
	
	
	
	
	
	/**
	 * Same dispatch as addNarrRel. Here the size is parsed without a try, so a non-numeric size
	 * throws NumberFormatException to the caller after the parent has already stored the relation.
	 */
	@Override
	public void addSuperRelon(RelonsSuper r) {
		super.addSuperRelon(r);
		Long reln = r.getReln();
		if (r.getType().equals((byte) 1)) {
			if (r.getToType().equals((byte) 1)) {
				addAnyBe(r.getToA(), r.getReln());
			} else if (r.getToType().equals((byte) 7)) {
				addBeText(r.getToS(), r.getReln());
			}
		}
		
		if (reln.equals((Consts.NID_NAME))) {
			setNameLocal(r.getToS());
			
		} else	if (reln.equals((Consts.NID_MIMETYPE))) {
			if(r.getToType().byteValue() == 1) {
				setMimetype(r.getToA());
				
			} else {
				setMimetypeString(r.getToS());
			}
			
		} else if (reln.equals(Consts.NID_FILE_FINGERPRINT)) {
			setFinger(r.getToS());
		} else if (reln.equals(Consts.NID_FILE_SIZE)) {
			String hack =  r.getToS();
			if(hack == null ) { return; }
			
			setSize(Long.parseLong(hack));
		} else if (reln.equals(MEMHANDLER.extension)) {
			setExt(r.getToS());
		}
	}
	
	@Override
	public void addLocalRel(RelonsThisAnnodeOnlyRecord r) {
		// A null record is ignored before the parent sees it. Size parse failures are logged and
		// leave the size unchanged.
		if(r == null) { return;}
		 super.addLocalRel(r);
		 Long reln = r.getReln();
		
		 
		 //additionally pick up things we already know like name, mimetype, etc
		 
		 if (r.getType().equals((byte) 1)) {
				if (r.getToType().equals((byte) 1)) {
					addAnyBe(r.getToA(), r.getReln());
				} else if (r.getToType().equals((byte) 7)) {
					addBeText(r.getToS(), r.getReln());
				}
			}
			
			if (reln.equals((Consts.NID_NAME))) {
				setNameLocal(r.getToS());
				
			} else	if (reln.equals((Consts.NID_MIMETYPE))) {
				if(r.getToType().byteValue() == 1) {
					setMimetype(r.getToA());
					
				} else {
					setMimetypeString(r.getToS());
				}
				
			} else if (reln.equals(Consts.NID_FILE_FINGERPRINT)) {
				setFinger(r.getToS());
			} else if (reln.equals(Consts.NID_FILE_SIZE)) {
				
				try {
					setSize(Long.parseLong(r.getToS()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (reln.equals(MEMHANDLER.extension)) {
				setExt(r.getToS());
			}
	}
	
	
	@Override
	public void addNarrRel(NarrRecord r) {
		// A failure in the parent is logged and the field updates below still run.
		try {super.addNarrRel(r);} catch (Exception e) {e.printStackTrace();}
		
		Long reln = r.getReln();
		
		if (r.getType().equals((byte) 1)) {
			if (r.getToType().equals((byte) 1)) {
				addAnyBe(r.getToA(), r.getReln());
			} else if (r.getToType().equals((byte) 7)) {
				addBeText(r.getToS(), r.getReln());
			}
		}
		
		if (reln.equals((Consts.NID_NAME))) {
			setNameLocal(r.getToS());
			
		} else	if (reln.equals((Consts.NID_MIMETYPE))) {
			if(r.getToType().byteValue() == 1) {
				setMimetype(r.getToA());
			} else {
				setMimetypeString(r.getToS());
			}
			
		} else if (reln.equals(Consts.NID_FILE_FINGERPRINT)) {
			setFinger(r.getToS());
		} else if (reln.equals(Consts.NID_FILE_SIZE)) {
			try {
				String hack =  r.getToS();
				// Returning here is the same as skipping, because the size branch is the last work
				// the method does.
				if(hack == null ) { return; }
				
				setSize(Long.parseLong(hack));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (reln.equals(MEMHANDLER.extension)) {
			setExt(r.getToS());
		}
	
	}
	
	
	@Override
	public void chase() {
		CDEBUG.printf(CDEBUG.GREEN, "API_NDE.chase");
		if(bCHASED) {
			System.out.println("this has already been chased");
			return;
		}
		
		if(this.space.equals(RelonDataEntry.DATA_SPACE.LOCAL_ONLY)) {
			this.chaseAllLocal();
		} else if (this.space.equals(RelonDataEntry.DATA_SPACE.ANNE)) {
			this.chaseAllReal();
		}
	}
	

	@Override
	public Boolean chaseAllReal() {
		
		// Returns false for a null nid or no rows. In that case bCHASED stays false, so an empty
		// neuron is queried again on the next call.
		if(nid == null) {return false;}
		
		if(bCHASED) {return true;}
		
		// Unlike loadData, this path does not merge Collab3 records.
		Collection<NarrRecord> rels = DBHelper.getAllOuts(nid);
		if(rels == null || rels.size() == 0) {
			return false;
		} else {
			addNarrRels(rels);
			setChased(true);
			return true;
		}
		
	}

	@Override
	public void addNarrRels(Collection<NarrRecord> rels) {
		
		for (NarrRecord rel : rels) {
			addNarrRel(rel);
		}
	}


	@Override
	public Boolean chaseAllLocal() {
		// Same contract as chaseAllReal, but reads the local-only relations through
		// LOCALRELONHELPER.
		if(nid == null) {return false;}
		
		
		
		if(bCHASED) {return true;}
		
		
		Collection<RelonsThisAnnodeOnlyRecord> rels2 = LOCALRELONHELPER.getAllFrom(nid);
		if(rels2 == null || rels2.size() == 0) {
			return false;
		} else {
			this.addLocalRels(rels2);
			setChased(true);
			return true;
		}
		
	}
	
	
	@Override
	public void addLocalRels(Collection<RelonsThisAnnodeOnlyRecord> rels) {
		for (RelonsThisAnnodeOnlyRecord rel : rels) {
			addLocalRel(rel);
		}
	}


	
	
	/**
	 * Database data takes precedence and each JSON field only fills a field still empty after
	 * loadData. The space defaults to ANNE unless the JSON holds exactly "LOCAL_ONLY".
	 */
	public static AnneFileNDE fromJSON(JsonObject afrJO) {
		String fileName = JSON.getAsString(afrJO.get("fileName"));
		Long fileSize = JSON.getAsLong(afrJO.get("fileSize"));
		String fileFinger = JSON.getAsString(afrJO.get("fileFinger"));
		String fileExt = JSON.getAsString(afrJO.get("fileExtension"));
		Long fileNid = Conversions.getAsLongFromJSON(afrJO, "fileNid");
		
		String spaceString = JSON.getAsString(afrJO.get("space"));
		
		RelonDataEntry.DATA_SPACE space = RelonDataEntry.DATA_SPACE.ANNE;
		if(spaceString!=null && spaceString.equals("LOCAL_ONLY")) {
			space = RelonDataEntry.DATA_SPACE.LOCAL_ONLY;
		}
		
		AnneFileNDE afr = new AnneFileNDE(fileNid,space);
		
		// Load failures are logged so the JSON values can still populate the entry.
		try {
			afr.loadData();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		System.out.println("jo fileName:" + fileName);
		if(afr != null && afr.getBestName() != null && afr.getBestName().length() > 0) {
			System.out.println("vs afr fn" + afr.getBestName());
		} else {
		 afr.setName(fileName);
		}
		
		System.out.println("jo fileSize:" + fileSize);
		if(afr != null && afr.getSize() != null) {
			System.out.println("vs afr size" + afr.getSize());
		} else {
			afr.setSize(fileSize);
		}
		
		System.out.println("jo fileFinger:" + fileFinger);
		if(afr != null && afr.getFinger()!=null) {
			System.out.println("vs afr finger" + afr.getFinger());
		} else {
			// With no stored fingerprint, the JSON one goes to fingerFromUser, not finger.
			afr.setFingerFromUser(fileFinger);
		}
		
		System.out.println("jo fileExt:" + fileExt);
		if(afr != null && afr.getExt()!=null) {
			System.out.println("vs afr ext" + afr.getExt());
		} else {
			afr.setExt(fileExt);
		}
		// Runs after the extension is settled. For example, nid string "123" and extension "png"
		// give "123.png".
		afr.setFilenameOnDisk(afr.getFileStorageName());
		System.out.println("jo fileNid:" + Conversions.getUnsignedString(fileNid));
		if(afr != null && afr.getNidLongstr()!=null) {
			System.out.println("vs afr nid" + afr.getNidLongstr());
		}
		
		return afr;
	}
	
	private Long msgId = null;
	
	public void setMsgId(Long msgId) {
		this.msgId = msgId;
	}
	public Long getMsgId() {
		return msgId;
	}

	
	
	
	
	/**
	 * Without an extension the bare nid string is used, e.g. "123".
	 */
	public String getFileStorageName() {
		if(getExt() != null) {
			return getNidLongstr()  + "." + this.getExt();
		} else {
			return getNidLongstr();
		}
	}
	
	private Long src_nid = null; //annode this file comes from
	
	public void setSrc(Long annodeNid) {src_nid = annodeNid;}
	public Long getSrcNid() {return src_nid;}
	
	
	

	
	/**
	 * Synchronized so that two upgrades of one entry cannot interleave. It returns false before
	 * any transaction if the entry is already real, the seed or account is null, or there is no be
	 * nid.
	 */
	public synchronized Boolean upgradeGhostToReal(String seed, Long sending_acct_nid) {
		
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		
		if(isReal()) {
			npab.scatLog("error - only ghost neurons can be upgraded to real with upgradeTempToReal.");
			return false;
		}
		
		if(seed == null) {
			npab.scatLog("error - we must have a seed.");
			return false;
		}
		
		if(sending_acct_nid == null) {
			npab.scatLog("error - we must have a sending_acct_nid.");
			return false;
		}
		
		
		npab.scatLog("upgrading temp to real using sending account_nid:" + Conversions.getUnsignedString(sending_acct_nid));
		 
		ANNODE_TRANSACTIONS at = new ANNODE_TRANSACTIONS();
		
		WalletAcct activeWa = new WalletAcct(sending_acct_nid);
		
		//determine if we will be a class or instance
		Long classinst = Consts.NID_CLASS;
		
		if( ntype != null && ntype.equals((byte) 1)) {
			
			classinst = Consts.NID_INST;
			
		} 
		
		if(this.getBeNid() == null) {
			npab.scatLog("must have a be nid to make a neuron");
			return false;
		}
		
		// The be nid is passed as its unsigned string form.
		Long new_nid = at.makeKeylessNeuronFull(activeWa, seed, classinst,  Conversions.getUnsignedString(this.getBeNid()));
		if(new_nid == null) {
			npab.scatLog("NEW NEURON FAILED");
			return false;
		} 
		
		ArrayList<Long> delete_txids = new ArrayList<Long>();
		
		// Captured before updateNEWNID so the local file can still be found under the old nid at
		// the end.
		Long old_nid = nid;
		
		
		
		npab.scatLog("NEW NEURON SUCESS!  nid: " + new_nid + " (" + Conversions.getUnsignedString(new_nid) + ")");
		
		
		updateNEWNID(delete_txids, old_nid, new_nid);
		
		JsonArray ja = new JsonArray();
		//now recreate each child relon under the new nid and log it
		for(RelonsSuper rel : this.getRelonsSuper()) {
			
			// Skips relations that come from the sending account, be-makers, and relations whose
			// source is null or a local-9s nid or whose type or target type is null; none of these
			// are reissued.
			if(sending_acct_nid.equals(rel.getFromNid())) { continue;}
			
			if(rel.isBEMaker()) {
				continue;
			}
			
			if(rel.getFromNid() == null || NeuronDataEntry.isLocal9s(rel.getFromNid())) {
				CDEBUG.printf(CDEBUG.RED, "fix this, MRSCATMAN");
				continue;
			}
			
			if(rel.getType() == null){
				CDEBUG.printf(CDEBUG.RED, "fix this, MRSCATMAN");
				continue;
			}
			
			if(rel.getToType() == null) {
				CDEBUG.printf(CDEBUG.RED, "fix this, MRSCATMAN");
				continue;
			}
			JsonObject result = at.buildSignAndSendStandardChildRelon(seed, activeWa, rel.getFromNid(), rel.getType(), rel.getReln(), rel.getToType(), rel.getToS(), rel.getToA());
			
			// Success means the reply has no "error" key. A returned transaction id moves the
			// relation into the ANNE space under that id.
			if (result.get("error") == null) {
				ja.add(result);
				Long new_txid = Conversions.getAsLongFromJSON(result, "transaction");
				if(new_txid != null) {
					rel.updateSpace(RelonDataEntry.DATA_SPACE.ANNE, new_txid);
				}
				npab.scatLog(rel.getStringForLog());
			} else {
				String error=  JSON.getAsString(result.get("error"));
				CDEBUG.printf2(CDEBUG.RED, "problem with TX.", CDEBUG.CYAN, error); 
				npab.scatLog("error:" + error);
				continue;
			}
		}
		
		// The file is moved and true is returned even when some relations failed to reissue.
		a2aFileHelper.upgradeLocalFileToNeuron(new_nid, old_nid, ext);
		
		return true;
	}
	
	
	//whether the peer is allowed to access this local file
	public Boolean peerHasAccessToLocal(Long neuronNid, Long userTryingToAccessFile) {
		// Checks the nid passed in, not this entry's own nid.
		return LOCALRELONHELPER.userHasApprovalToNeuron(neuronNid, userTryingToAccessFile);
	}
}
