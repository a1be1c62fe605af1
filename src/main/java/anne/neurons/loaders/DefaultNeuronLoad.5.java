package anne.neurons.loaders;

import anne.ANNE;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.NeuronKeylessClass;
import anne.neurons.NumberInteger;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.HelperFuncts;
import anne.utils.NeuronHelper;

import brs.Account;
import brs.LegacyException;
import brs.db.sql.Db;

import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This file is to load preload tables with hard-coded defaults _ONLY_
 * 
 * EVERYTHING done here is fully hardcoded offline:
 * this class sends to PRELOAD tables ONLY,
 * 		and generates all txids and nids "from offline". 
 */
public class DefaultNeuronLoad {
    private static final Logger logger = LoggerFactory.getLogger(DefaultNeuronLoad.class);

    // ==================================================
    /**
     * 
     * For when the nontrivial, non-number, non-path-nid neuron is RAW TEXT-STRING NAME.  
     */
    public static Long preloadNeuron(DSLContext ctx, String name, Long nid, Long parentreln, Long parent, String pubKey) {
    	byte ntype;
    	if (Consts.NID_INST.equals(parentreln)) {
    		ntype = 1;//keyed
    	} else {
            ntype = 0;//"path nid"
        }
    	byte origin = 2;//"internal" (initial default contents)
	        Long txidname_emulated = Conversions.getSeededLongFromString(nid.toString() + "BEEMU");
	        if (parent != null && parentreln != null) {
	            Long txidparent_emulated = Conversions.getSeededLongFromString(txidname_emulated.toString() + "BEPARENT");
	            if (ANNE.getBlockchainProcessor().isLive())
	            	logger.trace("(preloadNeuron) txid:" +txidparent_emulated);
	            DBHelper.insertBeParentRelonPreload(ctx, txidparent_emulated, nid, parentreln, parent);
	        }
    	
        
            Long txidname_emulated2 = Conversions.getSeededLongFromString(nid.toString() + "BEMU2");
            Long anbl_id = DBHelper.insertBeNameRelonPreload(ctx, txidname_emulated2, nid, name);
            
            try {
				NeuronHelper.insertNewNeuron_INCEPTION(ctx, nid,
						anbl_id,//anbl_id, 

						parent,
						Consts.NID_ANNE,
						null,//Account acc, 
						origin,
						ntype,
						(byte) 1,//nptype_int, 
						(byte) 0,//state_flags
						0L,//nfees, 
						null,//end_date_sql, 
					    0L,//vis_mask
					    0//initial_alive
						);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	    	if (NetworkParametersAnneBase.getInstance() != null && ANNE.getBlockchainProcessor().isInception()) {
    	    		NetworkParametersAnneBase.getInstance().inceptionHelper.add(name, parent, nid);
    	    	}
    	    	
				try {
					HelperFuncts.registerPubKeyAndNid(pubKey, nid);
				} catch (LegacyException.NotCurrentlyValidException e) {
					e.printStackTrace();
				}
    	    	
        return nid;

    }
    
   
  
    /**
     * 
    Set Eng Word and its ClassKin.
    e.g. "NID_NOUN" , "NID_VERB"
     */
    public static long makeEngWd(DSLContext ctx, EarlyConcepts ECS, String str, Long class_nid) {
        Long newNid = ECS.makeWd(ctx, str, class_nid);
        // add relon as well:
        loadDefaultRelon(ctx, (byte) 1, newNid, Long.valueOf(ECS.ec_language), Consts.NID_LANG_ENGLISH);
        return newNid;
    }
    
 
    
    /**
     * 
     * Keyless neuron whose txid is seeded from name + parentreln + parent.
     * During inception an already known name/parent pair is returned as is.
     * 
     */
    public static Long preloadKeylessNeuron(DSLContext ctx, String name, Long parentreln, Long parent, Long owned_by) {
    	if (NetworkParametersAnneBase.getInstance() != null && ANNE.getBlockchainProcessor().isInception()) {
				Long nid = NetworkParametersAnneBase.getInstance().inceptionHelper.getByStringAndClass(name, parent);
				if (nid != null) {
					return nid;
				}	
    	}
    	
    	// long names are cut before seeding
    	if (name.length() > 63) {
    		name = name.substring(0, 62);
    	}
    	
    	String seed = name + Conversions.getUnsignedString(parentreln) + Conversions.getUnsignedString(parent);

    	Long txidemulated = Conversions.getSeededLongFromString(seed);
    	
    	 NeuronKeylessClass keylessClass = new NeuronKeylessClass(
    	 		name,
    	 		null, 
    	 		"", 
    	 		(byte) 7, 
    	 		txidemulated,
    	 		parent
        );

        keylessClass.setOwnedBy(owned_by);
        keylessClass.setParent(parent);
        
        Byte ntype = null;
        if (Consts.NID_CLASS.equals(parentreln)) {
        	ntype = 0;
        } else {
        	ntype = 1;
        }
        keylessClass.setNType(ntype);
        
		try {
			keylessClass.makekeyless_preload(ctx);
		} catch (LegacyException.NotCurrentlyValidException e) {
			e.printStackTrace();
			return null;
		}
		Long nid_emulated = keylessClass.getNidEmulated();
		if (NetworkParametersAnneBase.getInstance() != null && ANNE.getBlockchainProcessor().isInception())
	    	NetworkParametersAnneBase.getInstance().inceptionHelper.add(name, parent, nid_emulated);
			Account account = Account.getOrAddAccount(nid_emulated);
			byte[] pubkey = new byte[32];// artificial pubkey & pubkeyblockid
			account.apply(pubkey, 0);
    	 return nid_emulated;		
    }
    
    public static Long preloadKeylessNeuron(DSLContext ctx, String name, Long parentreln, Long parent, Long owned_by, Long disambig) {

	String seed = name + Conversions.getUnsignedString(parentreln) + Conversions.getUnsignedString(parent) + Conversions.getUnsignedString(disambig);

	Long txidemulated = Conversions.getSeededLongFromString(seed);

	 NeuronKeylessClass keylessClass = new NeuronKeylessClass(
            name,
            null,
            "",
            (byte) 7,
            txidemulated,
            parent
    );

    keylessClass.setOwnedBy(owned_by);
    keylessClass.setParent(parent);

    Byte ntype = null;
    if (Consts.NID_CLASS.equals(parentreln)) {
        ntype = 0;
    } else {
        ntype = 1;
    }
    keylessClass.setNType(ntype);

	try {
		keylessClass.makekeyless_preload(ctx);
	} catch (LegacyException e) {
		e.printStackTrace();
		return null;
	}
	NetworkParametersAnneBase.getInstance().inceptionHelper.uptickNeurons(1);
	Long nid_emulated = keylessClass.getNidEmulated();
		Account account = Account.getOrAddAccount(nid_emulated);
		byte[] pubkey = new byte[32];// artificial pubkey & pubkeyblockid
		account.apply(pubkey, 0);
	 return nid_emulated;
}

    public static Long preloadKeylessNeuron(DSLContext ctx, String name, Long parentreln, Long parent, Long owned_by, String disambig) {

	String seed = name + Conversions.getUnsignedString(parentreln) + Conversions.getUnsignedString(parent) +
			disambig;

	Long txidemulated = Conversions.getSeededLongFromString(seed);

	 NeuronKeylessClass keylessClass = new NeuronKeylessClass(
            name,
            null,
            "",
            (byte) 7,
            txidemulated,
            parent
    );

    keylessClass.setOwnedBy(owned_by);
    keylessClass.setParent(parent);

    Byte ntype = null;
    if (Consts.NID_CLASS.equals(parentreln)) {
        ntype = 0;
    } else {
        ntype = 1;
    }
    keylessClass.setNType(ntype);

	try {
		keylessClass.makekeyless_preload(ctx);
	} catch (LegacyException e) {
		e.printStackTrace();
		return null;
	}
	NetworkParametersAnneBase.getInstance().inceptionHelper.uptickNeurons(1);
	Long nid_emulated = keylessClass.getNidEmulated();
		Account account = Account.getOrAddAccount(nid_emulated);

		byte[] pubkey = new byte[32];// artificial pubkey & pubkeyblockid
		account.apply(pubkey, 0);
	 return nid_emulated;
}
    
    public static Long getOrMakeKeylessNeuron(DSLContext ctx, String name, Long parentreln, Long parent, Long owned_by) {
    		if (NetworkParametersAnneBase.getInstance().inceptionHelper != null) {
    			Long nid = NetworkParametersAnneBase.getInstance().inceptionHelper.getByStringAndClass(name, parent);
    			if (nid != null) {
    				return nid;
    			}
    			Long nid1 = preloadKeylessNeuron(ctx, name, parentreln, parent, owned_by);

    			if (NetworkParametersAnneBase.getInstance().inceptionHelper != null) {
    				NetworkParametersAnneBase .getInstance().inceptionHelper.add(name, parent, nid1);
    			}

    			return nid1;
    		} else {
    			Long dupe_nid = DBHelper.getNeuronByTextParentOwner_NOVIEW(ctx, name, parent, owned_by);
    			if (NetworkParametersAnneBase.getInstance().inceptionHelper != null) {
        			NetworkParametersAnneBase .getInstance().inceptionHelper.add(name, parent, dupe_nid);
        		}
    			return dupe_nid;
    		
    		}
    
}

    public static Long getOrMakeKeylessNeuronDISAMBIG(DSLContext ctx, String name, Long parentreln, Long parent, Long owned_by, Long disambig) {
        return preloadKeylessNeuron(ctx, name, parentreln, parent, owned_by, disambig);
    }

    public static Long getOrMakeKeylessNeuronCASE_NOVIEW(DSLContext ctx, String name, Long parentreln, Long parent, Long owned_by) {
        if (NetworkParametersAnneBase.getInstance().inceptionHelper != null) {
            Long nid = NetworkParametersAnneBase.getInstance().inceptionHelper.getByStringAndClass(name, parent);
            if (nid != null) {
                return nid;
            }
        }
            Long dupe_nid = DBHelper.getNeuronByTextParentOwnerCASE_NOVIEW(ctx, name, parent, owned_by);
            if (dupe_nid == null) {
                Long new_nid = preloadKeylessNeuron(ctx, name, parentreln, parent, owned_by);

                if (NetworkParametersAnneBase.getInstance().inceptionHelper != null) {
                    NetworkParametersAnneBase .getInstance().inceptionHelper.add(name, parent, new_nid);
                }

                return new_nid;
            } else {
                return dupe_nid;
            }
    }


    /**
     * 
     * 1st is A, 2nd is B
     */
    public static void setKinDual(DSLContext ctx, Long p1, Long r1, Long p2, Long r2) {
        // A---B>>
        loadDefaultRelon(ctx, (byte) 3, p1, r2, p2);
        // B---A>>
        loadDefaultRelon(ctx, (byte) 3, p2, r1, p1);
    }



    /**
     * Creates or looks up the preloaded Number neuron for a number.
     * 
     * @return the number's nid, or null on failure
     */
    public static Long numberPreload(DSLContext ctx, Integer number) {
        try {
            Long numberInt = NumberInteger.singleNumbPreload(ctx, number);
            return numberInt;
        } catch (LegacyException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For a unique number, create/lookup Number and assign to Subject Neuron, using relon.
     * 
     * @param loltotal
     * @param nid
     * @param number
     * @return the relon's txid, or null on failure
     */
    public static Long setLols(DSLContext ctx, Long loltotal, Long nid, Integer number) {
        try {
            Long numberInt = NumberInteger.singleNumbPreload(ctx, number);
            Long txid = loadDefaultRelon(ctx, (byte) 3, nid, loltotal, numberInt);
            return txid;
        } catch (LegacyException e) {
            e.printStackTrace();
            return null;
        }
    }


    public static void setNationality(DSLContext ctx, Long nid, Long nationality) {
        loadDefaultRelon(ctx, (byte) 1, nid, Consts.NID_NATIONALITY, nationality);
    }


    public static void setPoliticalParty(DSLContext ctx, Long nid, Long party) {
        loadDefaultRelon(ctx, (byte) 1, nid, Consts.NID_POLITICAL_PARTY, party);
    }


    public static void setReligion(DSLContext ctx, Long nid, Long religion) {
        loadDefaultRelon(ctx, (byte) 1, nid, Consts.NID_RELIGION, religion);
    }


    public static void setCitizenship(DSLContext ctx, Long nid, Long citizenship) {
        loadDefaultRelon(ctx, (byte) 1, nid, Consts.NID_CITIZENSHIP, citizenship);
    }


    public static void setTribal(DSLContext ctx, Long nid, Long tribal) {
        loadDefaultRelon(ctx, (byte) 1, nid, Consts.NID_TRIBAL_IDENTITY, tribal);
    }


    public static void setProfession(DSLContext ctx, Long nid, Long occupation) {
        loadDefaultRelon(ctx, (byte) 1, nid, Consts.NID_OCCUPATION, occupation);
    }


    public static void setFka(DSLContext ctx, Long nid, Long fka_reln, String fka_value_nid) {
        loadDefaultRelonToString(ctx, (byte) 1, nid, fka_reln, fka_value_nid);
    }
    
    
    
    
    // ===================================================
     /**
     * 
     * Preloads a standard relon whose txid is seeded from type + from + reln + to_a.
     * 
     * @param type
     * @param from
     * @param reln
     * @param to_a
     * @return the emulated txid, or null if from, reln or to_a is null
     */
    public static Long loadDefaultRelon(DSLContext ctx, byte type, Long from, Long reln, Long to_a) {
    	NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);

        if (from != null && reln != null && to_a != null) {
            String txid = type + from.toString() + reln.toString() + to_a.toString();
            Long txid_emulated = Conversions.getSeededLongFromString(txid);
            if (ANNE.getBlockchainProcessor().isLive())
            	logger.trace("(loadDefaultRelon) txid:" +txid_emulated);
            DBHelper.insertStandardRelonPreload(ctx, txid_emulated , from, type, reln, to_a);

            return txid_emulated;
        }
        return null;
    }

    public static Long loadDefaultRelon(DSLContext ctx, byte type, Long from, Long reln, Long to_a, Long sys_ref_txid) {
        NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
        String txid = type + from.toString() + reln.toString() + to_a.toString();
        Long txid_emulated = Conversions.getSeededLongFromString(txid);

        DBHelper.insertStandardRelonPreload(ctx, txid_emulated, from, type, reln, to_a, sys_ref_txid);

        return txid_emulated;
    }

    public static Long loadDefaultRelonWithFHI(DSLContext ctx, byte type, Long from, Long reln, Long to_a, int flathexint) {
        String txid = type + from.toString() + reln.toString() + to_a.toString();
        Long txid_emulated = Conversions.getSeededLongFromString(txid);
        DBHelper.insertStandardRelonPreloadWithFHI(ctx, txid_emulated, from, type, reln, to_a, flathexint);
        return txid_emulated;
    }


    public static Long getDefaultRelonTXID(byte type, Long from, Long reln, Long to_a) {
        String txid = type + from.toString() + reln.toString() + to_a.toString();
        return Conversions.getSeededLongFromString(txid);
    }

    public static void loadDefaultRelonWithParent(byte type, Long from, Long reln, Long to_a, Long parent_nid) {
        String txid = type + from.toString() + reln.toString() + to_a.toString();
        Long txid_emulated = Conversions.getSeededLongFromString(txid);
        DBHelper.insertStandardRelonPreload(txid_emulated , from, type, reln, to_a);
        if (ANNE.getBlockchainProcessor().isLive())
        	logger.trace("(loadDefaultRelon) txid:" +txid_emulated);
        NetworkParametersAnneBase .getInstance().inceptionHelper.uptickRelons(1);
    }

    /**
     * Repoints the preloaded relon keyed by oldToA at a new to_a.
     */
    public static void editDefaultRelonToA(byte type, Long from, Long reln, Long oldToA, Long to_a) {
        String txid = type + from.toString() + reln.toString() + oldToA.toString();
        Long txid_emulated = Conversions.getSeededLongFromString(txid);
        DBHelper.editStandardRelonPreload(txid_emulated.longValue() , from.longValue(), type, reln.longValue(), to_a.longValue());
        if (ANNE.getBlockchainProcessor().isLive())
        	logger.trace("(loadDefaultRelon) txid:" +txid_emulated);
    }
    
    
    
    public static void loadDefaultRelonToNumber(byte type, Long from, Long reln, String to_number) {
        String txid = type + from.toString() + reln.toString() + to_number;
        Long txid_emulated = Conversions.getSeededLongFromString(txid);

        DBHelper.insertManualStandardRelon(txid_emulated , from, type, reln, (byte) 4, null, to_number);
        NetworkParametersAnneBase .getInstance().inceptionHelper.uptickRelons(1);
    }
    

    public static void loadDefaultRelonToNumber(DSLContext ctx, byte type, Long from, Long reln, String to_number) {
        String txid = type + from.toString() + reln.toString() + to_number;
        Long txid_emulated = Conversions.getSeededLongFromString(txid);
        DBHelper.insertManualStandardRelon(ctx, txid_emulated , from, type, reln, (byte) 4, null, to_number);
        NetworkParametersAnneBase .getInstance().inceptionHelper.uptickRelons(1);
    }
    

    /**
     * Preloads a string relon. The txid is seeded from
     * to_s + reln + from + type followed by the reverse of that string.
     */
    public static void loadDefaultRelonToString(DSLContext ctx, byte type, Long from, Long reln, String to_s) {
        String txid = to_s + reln.toString() + from.toString() + type;
        StringBuilder sb = new StringBuilder(txid);
        sb.reverse();
        txid = txid+ sb.toString();
        Long txid_emulated = Conversions.getSeededLongFromString(txid);
        DBHelper.insertManualStandardRelon(ctx, txid_emulated , from, type, reln, (byte) 7, null, to_s);
        if (ANNE.getBlockchainProcessor().isLive())
        	logger.trace("(insertManualStandardRelon) txid:" +txid_emulated);
        NetworkParametersAnneBase .getInstance().inceptionHelper.uptickRelons(1);
        
    }
    
    /**
     * Make special relon using URL as TO_S.
     */
    public static Long makeURLRelon(Byte type, Long from, Long reln, String url)  {
        Long txid_emu = Conversions.getSeededLongFromString(url + from.toString() + reln.toString());

        DBHelper.insertManualStandardRelon(txid_emu, from, type, reln, (byte) 3, null, url);
        return txid_emu;
	}
    
    
    public static Long makeOrGetNumber(DSLContext ctx, Integer thenumber) {
        try {
            return  NumberInteger.resolveOrMakeNumber(ctx, null, thenumber,
                    "numbgen" + thenumber + "numb" + thenumber, Consts.NID_ANNE);
        } catch (LegacyException e) {
            e.printStackTrace();
        }
        return null;
    }
    

    
    /**
     * For loading images: makes the image neuron with its instance, name, url and
     * mimetype relons, and links it from "from" via reln.
     */
    
    public static Long loadDefaultMemeImgAndRelon(Long MIMETYPE, byte type, Long from, Long reln, String url, String name) {

    	return Db.useDSLContext(ctx -> {
       
        long anbl_id = DBHelper.makeOrGetUniqueAmblStrID(ctx, name, from, type);
        Long nid_emulated = Conversions.getSeededLongFromString(type + from.toString() + reln.toString() + url + "meme");
        
    
    NeuronHelper.insertNewNeuron_INCEPTION(ctx, nid_emulated,
    		anbl_id,//anbl_id, 
    		Consts.NID_IMG,//parent,
    		    Consts.NID_ANNE,//nowned_by,
    		    null,//Account acc, 
    		    (byte) 6,//origin, 
    		    (byte) 1,//type, 
    		    (byte) 1,//nptype_int, 
    		    (byte) 0,//state_flags
    		    0L,//nfees, 
    		    null,//end_date_sql, 
    		    0L,//vis_mask
			0//initial_alive
    		);
    	
    	Account account = Account.getOrAddAccount(nid_emulated);
    	byte[] pubkey = new byte[32];// artificial pubkey & pubkeyblockid
    	account.apply(pubkey, 0);
        //NOUN  IMG for file
        Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
        DBHelper.insertManualStandardRelon(ctx, txid_emulated , nid_emulated, (byte) 1,//keyed-neuron --typed np
                Consts.NID_INST, //instance_of
                (byte) 1,//keyed-neuron
                Consts.NID_IMG,//target instance
                null);
        // NAME
        Long txid_emulatedN = Conversions.getSeededLongFromString(nid_emulated.toString()+"Nmimg");
        DBHelper.insertManualStandardRelon(ctx, txid_emulatedN , nid_emulated, (byte) 1,//keyed-neuron --typed np
                Consts.NID_NAME, (byte) 7,//string relon
                null,
                name);
        // FILE_PATH
        Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
        DBHelper.insertManualStandardRelon(ctx, txid_emulated2 , nid_emulated, (byte) 3,//atomic
                Consts.NID_DATA_URL,// uri_for
                (byte) 3,//atomic
                null,
                url);
        // from --reln--> image neuron
        Long txid_emulated3 = Conversions.getSeededLongFromAnotherLong(txid_emulated2);
        DBHelper.insertManualStandardRelon(ctx, txid_emulated3 , from, (byte) 3,//atomic typed
                reln,// isMemeFor
                (byte) 1,//keyed-neuron
                nid_emulated,//memeFor file
                null);
        //FILE_TYPE, between nid_emulated and Mimetype
        Long txid_emulated4 = Conversions.getSeededLongFromAnotherLong(txid_emulated3);
        DBHelper.insertManualStandardRelon(ctx, txid_emulated4 ,  nid_emulated, (byte) 3,//atomic typed
                Consts.NID_MIMETYPE,
                (byte) 1,//keyed-neuron
                MIMETYPE,
                null);

        return nid_emulated;
        
    	});
    }

    /**
     * 
     * FILE NEURON creator for the backend: instantiates a new file neuron for
     * the path, as an instance of file_class_nid, and links it from from_nid via reln_nid.
     * 
     * @param ctx
     * @param from_nid
     * @param reln_nid
     * @param file_class_nid
     * @param name
     * @param path
     * @param MIMETYPE
     * @return the file neuron's nid
     */
    public static Long loadDefaultInternalFile(DSLContext ctx, Long from_nid, Long reln_nid, Long file_class_nid, String name, String path, Long MIMETYPE) {
        long anbl_id = DBHelper.makeOrGetUniqueAmblStrID(ctx, name, from_nid, (byte) 1);
        //use file_path, not name, for base nid.
        Long nid_emulated = Conversions.getSeededLongFromString(from_nid.toString() + reln_nid.toString() + path);

        NeuronHelper.insertNewNeuron_INCEPTION(ctx, nid_emulated,
                Long.valueOf(anbl_id),
                Consts.NID_IMG,
                Consts.NID_ANNE,//nowned_by,
                null,//Account acc,
                (byte) 6,//origin,
                (byte) 1,//type,
                (byte) 1,//nptype_int,
                (byte) 0,//state_flags
                0L,//nfees,
                null,//end_date_sql,
                0L,//vis_mask
                0//initial_alive
        );

        Account account = Account.getOrAddAccount(nid_emulated);
        byte[] pubkey = new byte[32];// artificial pubkey & pubkeyblockid
        account.apply(pubkey, 0);


        //NOUN file instance relon for file
        Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
        DBHelper.insertManualStandardRelon(ctx, txid_emulated , nid_emulated, (byte) 1,//keyed-neuron --typed np
                Consts.NID_INST, //instance_of
                (byte) 1,//keyed-neuron
                file_class_nid,//target instance
                null);

        //F PATH relon for file
        Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
        DBHelper.insertManualStandardRelon(ctx, txid_emulated2 , nid_emulated, (byte) 3,//atomic
                Conversions.getSignedLong("7772478183226777305"),//path,
                (byte) 7,//string, text
                null,
                path);

        // from_nid --reln_nid--> file neuron
        Long txid_emulated3 = Conversions.getSeededLongFromAnotherLong(txid_emulated2);
        DBHelper.insertManualStandardRelon(ctx, txid_emulated3 , from_nid, (byte) 3,//atomic typed
                reln_nid,
                (byte) 1,//keyed-neuron
                nid_emulated,
                null);

        //MIMETYPE relon.
        Long txid_emulated4 = Conversions.getSeededLongFromAnotherLong(txid_emulated3);
        DBHelper.insertManualStandardRelon(ctx, txid_emulated4 ,  nid_emulated, (byte) 3,//atomic typed
                Consts.NID_MIMETYPE,
                (byte) 1,//keyed-neuron
                MIMETYPE,
                null);
        return nid_emulated;

    }
	
}
