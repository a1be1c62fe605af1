/*
 * Keeps an in-memory cache of file records, keyed by the unsigned-string form of each record's
 * nid, and fills those records from two row sources: local-only relon rows and network Narr rows.
 * The constructor loads the mime-type table, registers itself and publishes the static instance.
 * Loading paths such as loadOne, getLocalFileNids and getA2AFileNids fetch rows and pass them to
 * processLocalRelons or processNarrs. Those methods reuse or create cached records and return each
 * one once, in first-seen order. initLocalFiles must run before getLocalFileNids or
 * getTotalFilesCnt, because both read localfileNids.
 */
package anne.ALEXANNDRIA;

import anne.AnnePeerStream.NeuronDataEntry;
import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsThisAnnodeOnlyRecord;
import anne.gui.RelonDataEntry.DATA_SPACE;
import anne.gui.a2aFileHelper;
import anne.net.NetworkParametersAnneBase;
import anne.utils.CDEBUG;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.LOCALRELONHELPER;

import annej.crypto.AnneCrypto;
import annej.entity.AnneAddress;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jooq.SelectConditionStep;

public class AnneFiles   {

	/**
	 * Assigned only by initLocalFiles, so it is null until that runs and getTotalFilesCnt would
	 * fail before then.
	 */
	public List<Long> localfileNids;
	public List<Long> a2afileNids;
	/**
	 * Once true, getLocalFileNids answers from the cache instead of querying local relons again.
	 */
	public Boolean bGOTLOCALFILES = false;
	
	/**
	 * Every lookup must convert its Long nid with Conversions.getUnsignedString, because the
	 * String overload of getFileRecord reads this map directly.
	 */
	public HashMap<String,AnneFileNDE> annefiles = new HashMap<String,AnneFileNDE>();

	
	/**
	 * Looks up the cache only and never loads, so a miss gives null.
	 */
	public AnneFileNDE localAFRExists(Long nid) {
		String nidlongstring = Conversions.getUnsignedString(nid);
		if (annefiles.get(nidlongstring) != null)
			return annefiles.get(nidlongstring);
		return null;
	}


	public void removeLocalAFR(Long nid) {
		String nidlongstring = Conversions.getUnsignedString(nid);
		annefiles.remove(nidlongstring);
	}
	
	/**
	 * Scans the whole cache, so the result follows HashMap iteration order rather than insertion
	 * order.
	 */
	public List<AnneFileNDE> getAFRLocalOnly() {
	    List<AnneFileNDE> filteredRecords = new ArrayList<>();
	    
	    // Iterate over all AnneFileNDE entries in the HashMap
	    for (Map.Entry<String, AnneFileNDE> entry : annefiles.entrySet()) {
	        AnneFileNDE record = entry.getValue();
	        
	        // Check if the AnneFileNDE record has space = LOCAL_ONLY
	        if (record.isLocal()) {
	            filteredRecords.add(record);
	        }
	    }
	    
	    return filteredRecords;
	}


	
	/**
	 * Set by the constructor, so it stays null until one AnneFiles exists, and the last one built
	 * wins.
	 */
	public static AnneFiles instance = null;
	
	
	/**
	 * Derives a sending account id from a seed and asks the record to upgrade itself. The old nid
	 * is read before the call because the record's nid is read again afterwards as the result. On
	 * success the old local neuron and local file are removed; every failure path returns null.
	 */
	public static Long upgradeFile(AnneFileNDE annefile) {
		
		if (annefile == null) {return null;}
		
		//THIS LOOKS LIKE IT PULLS SEED... 
		
		String seed=  NetworkParametersAnneBase.getInstance().getNeuronMakerDefault();
		// An empty default maker counts as missing, so the node secret is tried next.
		if (seed == null || seed.length()==0) {
			seed=  NetworkParametersAnneBase.getInstance().getNodeSecret();
			if (seed == null) {
				NetworkParametersAnneBase.getInstance().scatLog("how is null getNodeSecret possible?");
				return null;
			}
		}
			
		// Re-checked because the node secret may itself be empty; in that case nothing is upgraded
		// and null is returned.
		if (seed != null && seed.length()!=0) {
	    	   AnneCrypto ac = AnneCrypto.getInstance();
	    	   AnneAddress aa = ac.getAddressFromPassphrase(seed);
	    	   Long sending_acct_nid = aa.getSignedLongId();
	    	   Long old_nid = annefile.getNid();
	    	   Boolean result = annefile.upgradeGhostToReal(seed, sending_acct_nid);
	    	   if (result) {
	    		   LOCALRELONHELPER.nukeLocalNeuron(old_nid);
					//DELETE LOCAL FILE
					a2aFileHelper.deleteLocalFile(old_nid, annefile.getExt());
					//return the upgraded file's new nid
	    		   return annefile.getNid();
	    	   }
	    	   else {
	    		   System.out.println ("upgrade didn't work.");
	    	   }
	    	   
	       }

		return null;
	}

	public static AnneFiles getInstance() {
		return instance;
	}

	/**
	 * The mime table is loaded before registration, since processNarrs resolves mime types through
	 * it.
	 */
	public AnneFiles() {
		MEMHANDLER.loadMimeTypeTextArraySTATIC();
		MEMHANDLER.registerANNEFILES_STATIC(this);
		instance = this;
	}
	
	
	
	
	
	/**
	 * On a cache miss with load true, the record comes from getANNEFILE and is not put into the
	 * cache; a null nid returns null at once.
	 */
	public AnneFileNDE getFileRecord(Long nid, Boolean load, DATA_SPACE data_space) {
		if (nid == null) {System.out.println("DUMBASS"); return null;}
		String nidlongstring = Conversions.getUnsignedString(nid);
		AnneFileNDE afr = getFileRecord(nidlongstring);
		if (afr == null && load) {
			return getANNEFILE(nid, data_space);
		}
		return afr;
	}
	
	//NID VERS!
	public AnneFileNDE getFileRecord(String nidlongstring) {
		return annefiles.get(nidlongstring);
	}
	
	/**
	 * Errors from loadData are printed and swallowed, so the result is never null but may be only
	 * partly filled.
	 */
	public static AnneFileNDE getANNEFILE(Long filenid, DATA_SPACE data_space) {
		AnneFileNDE afr = new AnneFileNDE(filenid, data_space);
		try  {
			afr.loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return afr;
	}
	
	
	/**
	 * Only logs which space was edited and changes no state.
	 */
	public void afrEdited(AnneFileNDE afr) {
		if (afr.space == DATA_SPACE.LOCAL_ONLY) {
			System.out.println("if local, update local relon");
		}
		else { 
			System.out.println ("real relon space edited, must broadast TX.");
		}
	}
	
	
	/**
	 * Puts an empty LOCAL_ONLY record in the cache for each nid, replacing any cached record with
	 * the same key.
	 */
	public void initLocalFiles() {
		localfileNids = getAllFileNids();	
		for (Long filenid : localfileNids) {
	 		String nidlonstr = Conversions.getUnsignedString(filenid);
			AnneFileNDE afr = new AnneFileNDE(filenid,DATA_SPACE.LOCAL_ONLY);	
			annefiles.put(nidlonstr, afr);
		}
		
		
	}
	
 	/**
 	 * Overwrites any cached record under the same key, so earlier relations on it are dropped from
 	 * the cache.
 	 */
 	public AnneFileNDE makeNewOne(Long nid,DATA_SPACE space) {
		AnneFileNDE afr = new AnneFileNDE(nid,space);
 		String nidlonstr = Conversions.getUnsignedString(nid);
		annefiles.put(nidlonstr, afr);
		return afr;
	}
	
	public List<Long> getAllFileNids() {
		return LOCALRELONHELPER.getAllFileNids();
	}

	
	public int getTotalFilesCnt() {
		return localfileNids.size();
	}

	
	public AnneFileNDE loadOne(Long nid) {
		if (NeuronDataEntry.isLocal9s(nid)) {
			CDEBUG.printf(CDEBUG.CYAN,"loadingOne -- local");
			return loadOneLocal(nid);
		}
		else {
			CDEBUG.printf(CDEBUG.CYAN,"loadingOne --real");
			return loadOneReal(nid);
		}
	}
	
	/**
	 * The fresh record is cached first. With no rows it is returned empty; otherwise the first
	 * record built from the rows is returned.
	 */
	public AnneFileNDE loadOneLocal(Long nid) {
		AnneFileNDE afr = makeNewOne(nid, DATA_SPACE.LOCAL_ONLY);

	    Collection<RelonsThisAnnodeOnlyRecord> relons = LOCALRELONHELPER.getAllFrom(nid);
	    if (relons.size() == 0) {
	    	return afr;
	    }
	    return processLocalRelons(relons).get(0);
	}

	public AnneFileNDE loadOneReal(Long nid) {
		AnneFileNDE afr = makeNewOne(nid, DATA_SPACE.ANNE);
	    Collection<NarrRecord> relons = DBHelper.getAllOuts(nid);
	    if (relons.size() == 0) {
	    	return afr;
	    }
	    return processNarrs(relons).get(0);	}

	
	/**
	 * The first call queries relons for localfileNids. Later calls filter the cache by isLocal, so
	 * they also include local records added since.
	 */
	public List<AnneFileNDE> getLocalFileNids() {
		
		if (bGOTLOCALFILES) {
			return getAFRLocalOnly();			
		}
		
		
		Collection<RelonsThisAnnodeOnlyRecord> relons = LOCALRELONHELPER.getAllFileLocalRelons(localfileNids);
		bGOTLOCALFILES = true;
		return processLocalRelons(relons);
				
	    
	}

	
	/**
	 * Loads network rows whose BE is the image, file, video or audio nid, filtered by the type,
	 * ntype and owner conditions below.
	 */
	public List<AnneFileNDE> getA2AFileNids() {
		
		List<Long> bes = new ArrayList<Long>();
		bes.add(Consts.NID_IMG);
		bes.add(Consts.NID_FILE);
		bes.add(Consts.NID_VID);
		bes.add(Consts.NID_AUDIO);
		
		Collection<NarrRecord> relons = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(
							Narr.NARR.BE.in(bes)
						)
						.and(Narr.NARR.TYPE.notEqual((byte)2))
						.and(Narr.NARR.NTYPE.eq((byte)1))
						.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
					;
			return request.fetch();
		});
		return processNarrs(relons);
				
	    
	}
	
	
	/**
	 * Groups rows by from-nid. Example: rows from A, B, A give [A, B], with A holding two
	 * relations. Records created here are marked chased, while existing cached records are reused
	 * unchanged.
	 */
	public List<AnneFileNDE> processLocalRelons(Collection<RelonsThisAnnodeOnlyRecord> relons) {

		List<AnneFileNDE> afrs = new ArrayList<AnneFileNDE>();
		ArrayList<Long> afrs_nid_dupes = new ArrayList<Long>(); // to track the unique entries
		for (RelonsThisAnnodeOnlyRecord r:relons) {
			String nidlonstr = Conversions.getUnsignedString(r.getFromNid());
			AnneFileNDE afr = annefiles.get(nidlonstr);
			if (afr == null) {
				afr = makeNewOne(r.getFromNid(), DATA_SPACE.LOCAL_ONLY);
				afr.setChased(true);
			}
			// ntype is copied only for 0 or 1; any other value keeps the record's current ntype.
			if (r.getNtype() == (byte)0) {
				afr.ntype = (byte)(0);
			}
			else if (r.getNtype() == (byte)(1)) {
				afr.ntype = (byte)(1);
			}

			afr.addLocalRel(r);
			
	 		// indexOf is a linear scan, so deduplication costs grow with the square of the number
	 		// of distinct nids.
	 		if (afrs_nid_dupes.indexOf(r.getFromNid())==-1) {
				afrs.add(afr);
		 		afrs_nid_dupes.add(r.getFromNid());
	 		}
			

		}
		return afrs;
	}
	
	
	/**
	 * Groups rows by from-nid like processLocalRelons, but each row's reln picks which field it
	 * fills: name, mime type and extension, fingerprint or size.
	 */
	public List<AnneFileNDE> processNarrs(Collection<NarrRecord> relons) {

		List<AnneFileNDE> afrs = new ArrayList<AnneFileNDE>();
		ArrayList<Long> afrs_nid_dupes = new ArrayList<Long>(); // to track the unique entries
		for (NarrRecord r:relons) {
			String nidlonstr = Conversions.getUnsignedString(r.getFromNid());
			AnneFileNDE afr = annefiles.get(nidlonstr);
			if (afr == null) {
				afr = makeNewOne(r.getFromNid(), DATA_SPACE.ANNE);
			}

			afr.addNarrRel(r);
			
			Long reln = r.getReln();
			if (reln.equals(Consts.NID_NAME)) {
				afr.setName(r.getToS());	
			}
			else if (reln.equals(Consts.NID_MIMETYPE)) {
				afr.setMimetype(r.getToA());
				afr.setMimetypeString(MEMHANDLER.getMimetypeTextByNid_STATIC(r.getToA()));
				String ext = MEMHANDLER.getExtByMimetypeNid_STATIC(r.getToA());
				// With no table extension, only the mime string application/zip gets an extension
				// ("zip"); any other unknown type leaves the extension unset.
				if (ext == null) {
					System.out.println ("WHO IS THIS??? " + r.getToA());
					if (afr.getMimetypeString() != null) {
						System.out.println(afr.getMimetypeString());
						if (afr.getMimetypeString().equals("application/zip")) {
							ext = "zip";
							afr.setExt(ext);
						}
					}
					else {
						System.out.println ("toA:" + r.getToA());
						System.out.println ("get him");
					}
					
				}
				else {
					afr.setExt(ext);	
				}
			}
			else if (reln.equals(Consts.NID_FILE_FINGERPRINT)) {
				afr.setFinger(r.getToS());
			}
			else if (reln.equals(Consts.NID_FILE_SIZE)) {
				String toS = r.getToS();
				if (toS==null) {
					// continue also skips the dedupe step below, so this row alone does not add
					// the record to the result, though it stays cached.
					continue;
				}
				try {
					afr.setSize(Long.parseLong(r.getToS()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

	 		if (afrs_nid_dupes.indexOf(r.getFromNid())==-1) {
				afrs.add(afr);
		 		afrs_nid_dupes.add(r.getFromNid());
	 		}
			

		}
		return afrs;
	}
}
