/*
 * Keeps one shared, process-wide cache of NeuronDataEntry objects keyed by signed long id, reached
 * through the static instance. The constructor registers itself as that instance and seeds the
 * cache with fixed ids and their display names. Later lookups go through getOrMakeNeuron, which
 * asks the registered AnneFiles for a file record first and otherwise returns a cached entry or
 * creates one. The static wrappers create the instance on demand and pick the data space from
 * NeuronDataEntry.isLocal9s. Separately, mimetype names and extensions are read once from the Narr
 * table into three maps.
 */
package anne.ALEXANNDRIA;

import anne.ANNE;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.gui.RelonDataEntry;
import anne.props.Props;
import anne.utils.Consts;
import anne.utils.Conversions;

import brs.db.sql.Db;
import brs.util.Convert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MEMHANDLER
{

	/**
	 * Cache of entries by id. Only loadNeuronBasic and addNeuronIfNew put into it, and nothing in
	 * this class removes entries.
	 */
	private HashMap<Long, NeuronDataEntry> neurons = new HashMap<>();

	/**
	 * Set by registerANNEFILES_STATIC. While it is non-null, getOrMakeNeuron returns its file
	 * records ahead of anything in the neurons map.
	 */
	public AnneFiles af = null;
	
	/**
	 * Fixed ids, each parsed once at class load from a decimal string by
	 * Conversions.getSignedLong. The constructor gives most of them display names.
	 */
	public static Long ___SELF___ = Conversions.getSignedLong("7777089034065106708");
	public static Long __genPropClass = Conversions.getSignedLong("7770801601458804038");
	public static Long __SYSBRAIN = Conversions.getSignedLong("777683243654836824");
	
	public static Long multiples_ok 	= Conversions.getSignedLong("7777251338142322352");
	public static Long relon_dimension = Conversions.getSignedLong("7770927391413238961");
	public static Long required_nid 	= Conversions.getSignedLong("7774954569060780571");
	public static Long BE_CHILDREN_RELN = Conversions.getSignedLong("7775936058919519512");
	public static Long BE_PARENT		= Conversions.getSignedLong("7775942183860735787");
	public static Long classes_only	= Conversions.getSignedLong("7775050740207039709");
	public static Long insts_only			= Conversions.getSignedLong("7778060997442299009");
	
	// some data types
	public static Long abbreviation 	= Conversions.getSignedLong("7777362664060857182");
	public static Long data_type	 	= Conversions.getSignedLong("7776990924864902362");
	public static Long blob				= Conversions.getSignedLong("7772915831532867191");
	public static Long anneid			= Conversions.getSignedLong("7777571073929239436");
	public static Long txid			= Conversions.getSignedLong("7774781823726482570");
	public static Long url			= Conversions.getSignedLong("7771426118341686899");
	public static Long number			= Conversions.getSignedLong("777466536043042154");
	public static Long date			= Conversions.getSignedLong("7776322997340577329");
	public static Long string			= Conversions.getSignedLong("7777506478065484896");
	public static Long datetime			= Conversions.getSignedLong("7770829136782284019");
	public static Long time			= Conversions.getSignedLong("7771199207074827487");
	public static Long bool			= Conversions.getSignedLong("7777601580469353964");
	public static Long filehash		= Conversions.getSignedLong("7771966589026475642");
	public static Long ipv4		= Conversions.getSignedLong("7770686966970402490");
	public static Long ipv6		= Conversions.getSignedLong("7774737336689250477");
	
	public static Long class_desc = Conversions.getSignedLong("7777732071930766985");
	public static Long text_example_desc = Conversions.getSignedLong("7773316485030888229");
	public static Long eval			= Conversions.getSignedLong("7776011636867438465");
	public static Long garden_type = Conversions.getSignedLong("7773397126684636358");
	public static Long fka = Conversions.getSignedLong("7775797982596188653");
	
	public static Long author = Conversions.getSignedLong("7779863026234386372");
	
	public static Long subsidary = Conversions.getSignedLong("777364764299065896");
	public static Long subsidary_of = Conversions.getSignedLong("77754005942822853");
	public static Long alumni = Conversions.getSignedLong("7775772515552382303");
	public static Long alumni_of = Conversions.getSignedLong("7770037193997679017");
	
	public static Long wikispooks_desc	= Conversions.getSignedLong("7775709052747670582");

	public static Long foundedOn			= Conversions.getSignedLong("7772745521469079754");

	public static Long power_family		= Conversions.getSignedLong("777842302370981935");


	public static Long extension = Conversions.getSignedLong("7776905444108840772");
	
	public static Long R_SOURCE = Conversions.getSignedLong("7779889734760631010");

	
	/**
	 * Assigned only inside the constructor, so a bare "new MEMHANDLER();" is enough to make it
	 * available even though callers discard the new object.
	 */
	public static MEMHANDLER instance = null;
	
	/**
	 * Creates the shared instance if needed and then attaches the file store. Every
	 * getOrMakeNeuron call after this checks files before the map.
	 */
	public static void registerANNEFILES_STATIC(AnneFiles af)
	{
		if(instance == null)
		{
			new MEMHANDLER();
		}
		
		instance.af = af;
	}
	
	/**
	 * Adds one extra id only when the configured network name is exactly "ANNE-TESTNET". The entry
	 * is created in the ANNE space with no name.
	 */
	public static void loadNetworkSpecificNids()
	{
		if(ANNE.getPropertyService().getString(Props.NETWORK_NAME).equals("ANNE-TESTNET"))
		{
			getOrMakeNeuronStatic(Conversions.getSignedLong("16247369277462809562"), RelonDataEntry.DATA_SPACE.ANNE);
		}
	}
	
	
	/**
	 * A null id gives null without creating the instance. The instance lookup uses the
	 * data_space that is passed.
	 */
	public static NeuronDataEntry getOrMakeNeuronStatic(Long nid, RelonDataEntry.DATA_SPACE data_space)
	{
		if(nid == null)
			return null;

		if(instance == null)
			instance = new MEMHANDLER();
		
		return instance.getOrMakeNeuron(nid, data_space);
	}
	
	
	/**
	 * Does not create the instance; it returns null if none exists yet. Ids that pass isLocal9s
	 * are looked up in LOCAL_ONLY and all others in ANNE. Unlike getText, it applies no
	 * unsigned-number fallback when the name is null.
	 */
	public static String getTextStatic(Long nid)
	{
		if(instance == null)
			return null;
		
		if(nid == null)
			return null;
		
		if(NeuronDataEntry.isLocal9s(nid))
		{
			NeuronDataEntry neuron = instance.getOrMakeNeuron(nid, RelonDataEntry.DATA_SPACE.LOCAL_ONLY);
			if(neuron == null) return null;

			return neuron.getName();
		}
		else
		{
			NeuronDataEntry neuron = instance.getOrMakeNeuron(nid, RelonDataEntry.DATA_SPACE.ANNE);
			if(neuron == null) return null;

			return neuron.getName();
		}
	}
	
	/**
	 * Uses the same space choice as getTextStatic and returns the entry itself. A missing entry is
	 * created rather than giving null.
	 */
	public static NeuronDataEntry getNDEStatic(Long nid)
	{
		if(instance == null)
			return null;
		
			
		if(NeuronDataEntry.isLocal9s(nid))
		{
			return instance.getOrMakeNeuron(nid, RelonDataEntry.DATA_SPACE.LOCAL_ONLY);
		}
		else
		{
			return instance.getOrMakeNeuron(nid, RelonDataEntry.DATA_SPACE.ANNE);
		}
	}
	
	
	
	//==========================
	// mimetype functions
	//===========================
	public static void loadMimeTypeTextArraySTATIC()
	{
		// The constructor stores itself in instance, so the call on the next line works right
		// after creation.
		if(instance == null) new MEMHANDLER();
		
		instance.loadMimeTypeTextArray();
	}
	
	/**
	 * Guards the database query so it runs once per instance. It is set only after all three maps
	 * are filled.
	 */
	public Boolean bLOADEDMIMETYPES = false;
	/**
	 * Maps a mimetype id to its name.
	 */
	public HashMap<Long, String> mimetypehash;
	/**
	 * Maps a mimetype id to its extension with the first stored character removed.
	 */
	public HashMap<Long, String> mimetypeexthash;
	/**
	 * Reverse of mimetypehash, from name to id. If two ids share a name, the row fetched last
	 * wins.
	 */
	public HashMap<String, Long> mimetypeexthash3;

	public void loadMimeTypeTextArray()
	{
		if(bLOADEDMIMETYPES) return;
		
		// Same id as the static extension field.
		final Long ext = Conversions.getSignedLong("7776905444108840772");
		// Selects rows whose BE is the mimetype id and whose owner is NID_ANNE. Each row must be
		// either an extension row, or a type-1 row whose relation is the name relation.
		Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {
			return ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.BE.eq(Consts.NID_MIMETYPE))

					.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
					.and(Narr.NARR.RELN.eq(ext).or(Narr.NARR.TYPE.eq((byte) 1).and(Narr.NARR.RELN.eq(Consts.NID_NAME))))
					.fetch();
		});
		
		// The maps are built fresh on each successful load. If the query throws, the flag stays
		// false and the next call tries again.
		mimetypehash = new HashMap<Long, String>();
		mimetypeexthash = new HashMap<Long, String>();
		mimetypeexthash3 = new HashMap<String, Long>();
		for(NarrRecord nr : dbRecords)
		{
			// Routes each row by relation. Name rows fill both name maps, and extension rows fill
			// the extension map.
			if(nr.getReln().equals(Consts.NID_NAME))
			{			
				mimetypehash.put(nr.getNid(), nr.getToS());
				mimetypeexthash3.put(nr.getToS(), nr.getNid());
			}
			else if(nr.getReln().equals(ext))
			{
				// stored extension starts with a leading character that is dropped
				mimetypeexthash.put(nr.getNid(), nr.getToS().substring(1));
			}
		}
		
		// Marks the load as finished so later calls return at once.
		bLOADEDMIMETYPES = true;
	}
	
	/**
	 * The load runs here only when no instance existed before. An instance that already exists is
	 * used with whatever maps an earlier loadMimeTypeTextArray call built.
	 */
	public static String getMimetypeTextByNid_STATIC(Long nid)
	{
		if(instance == null)
		{
			new MEMHANDLER();
			instance.loadMimeTypeTextArray();
		}
		
		return instance.getMimetypeTextByNid(nid);
	}
	
	/**
	 * Returns null for an id that has no name row.
	 */
	public String getMimetypeTextByNid(Long nid)
	{
		return mimetypehash.get(nid);
	}
	
	public static Long getMimetypeNidByText_STATIC(String text)
	{
		if(instance == null)
		{
			new MEMHANDLER();
			instance.loadMimeTypeTextArray();
		}
		
		// Exact, case-sensitive match against the stored name text.
		return instance.mimetypeexthash3.get(text);
	}
	
	public static String getExtByMimetypeNid_STATIC(Long nid)
	{
		if(instance == null)
		{
			new MEMHANDLER();
			instance.loadMimeTypeTextArray();
		}
		
		return instance.getExtByMimetypeNid(nid);
	}
	
	/**
	 * Prints a message and returns null when the mimetype has no extension row.
	 */
	public String getExtByMimetypeNid(Long mtnid)
	{
		String test = mimetypeexthash.get(mtnid);
		if(test == null)
		{
			System.out.println("no ext for mt " + mtnid);
			return null;
		}
		else
		{
			return test;
		}
	}
	
	
	/**
	 * Picks the abbreviation first, then the shortest name, then the unsigned decimal form of the
	 * id. For example, an entry with neither gives the id as an unsigned number string.
	 */
	public static String getShortNameStatic(Long nid)
	{
		if(instance == null)
			return null;
		
		if(nid == null)
			return null;
		
		NeuronDataEntry neuron = instance.getOrMakeNeuron(nid, RelonDataEntry.DATA_SPACE.ANNE);
		
		if(neuron == null)
			return null;
		else if(neuron.abbreviation != null)
			return neuron.abbreviation;
		else
		{
			String name = neuron.getShortestName();
			
			if(name == null)
			{
				return Conversions.getUnsignedString(nid);
			}

			return name;
		}
	}	
	
	
	/**
	 * A second construction prints a message and returns at once. That object is neither
	 * registered nor seeded, so its own map stays empty.
	 */
	public MEMHANDLER()
	{
		if(instance != null)
		{
			System.out.println("there is alreayd a MEMHANDLER instance");
			return;
		}
			
		instance = this;
		

		// af is still null during construction, so every seed goes straight into the map. Seeding
		// goes through addNeuronBasic, so an id given twice keeps its first name and gets the
		// later one as an AKA.
		addNeuronBasic(___SELF___, "___SELF___", RelonDataEntry.DATA_SPACE.ANNE);

		addNeuronBasic(Consts.NID_ANNE, 			"A.N.N.E.", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(__genPropClass, 				"general property class", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_ANNE_SYS_CLASS,         		"ANNE Sys Class", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(__SYSBRAIN,		 "SYS Brain class", RelonDataEntry.DATA_SPACE.ANNE);

		addNeuronBasic(Consts.NID_CLASS,	 				"class", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_INST,	 					"inst",  RelonDataEntry.DATA_SPACE.ANNE);

		addNeuronBasic(Consts.NID_EC_NON_LIVING_THING,  	"non-living thing",  RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_EC_LIVING_THING,  		"living thing",  RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_EC_ACTION,  				"action",  RelonDataEntry.DATA_SPACE.ANNE);
		
		addNeuronBasic(multiples_ok, "multiples ok", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(relon_dimension, "relon dimension", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(required_nid, "required nid", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(BE_PARENT, "BE PARENT", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(BE_CHILDREN_RELN, "BE CHILDREN RELN", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(classes_only, "classes only", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(insts_only, "insts only", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(abbreviation, "abbreviation", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(data_type, "data_type", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(blob, "blob", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(anneid, "anneid", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(txid, "txid", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(url, "url", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(date, "date", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(number, "number", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(string, "string", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(datetime, "datetime", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(bool, "boolean", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(filehash, "filehash", RelonDataEntry.DATA_SPACE.ANNE);
		
		addNeuronBasic(class_desc, "class description", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(text_example_desc, "text example", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(eval, "eval", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(garden_type, "garden_type", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(fka, "formerly known as", RelonDataEntry.DATA_SPACE.ANNE);
		
		// relations
		addNeuronBasic(Consts.NID_AKA, "aka", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(author, "author", RelonDataEntry.DATA_SPACE.ANNE);
		
		
		addNeuronBasic(Consts.NID_CONSTITUENT, "constituent", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_CONSTITUENT_OF, "constituent of", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_HISTORIC_CONSTITUENT_OF, "historic constituent of", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_HISTORIC_CONSTITUENT, "historic constituent", RelonDataEntry.DATA_SPACE.ANNE);	
		
		addNeuronBasic(Consts.NID_MEMBER, "member", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_MEMBER_OF, "member of", RelonDataEntry.DATA_SPACE.ANNE);	

		addNeuronBasic(Consts.NID_PARTICIPANT, "participant", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_PARTICIPANT_OF, "participant of", RelonDataEntry.DATA_SPACE.ANNE);	
		
		addNeuronBasic(Consts.NID_BOARD_MEMBER, "board member", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_BOARD_MEMBER_OF, "board member of", RelonDataEntry.DATA_SPACE.ANNE);
		
		addNeuronBasic(Consts.NID_FOUNDER, "founder", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_FOUNDER_OF, "founder of", RelonDataEntry.DATA_SPACE.ANNE);
		
		addNeuronBasic(Consts.NID_CORPSPONSOR, "corp sponsor", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_CORPSPONSOR_OF, "corp sponsors of", RelonDataEntry.DATA_SPACE.ANNE);
		
		addNeuronBasic(subsidary, "subsidary", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(subsidary_of, "subsidary of", RelonDataEntry.DATA_SPACE.ANNE);
		
		addNeuronBasic(alumni, "alumni", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(alumni_of, "alumni of", RelonDataEntry.DATA_SPACE.ANNE);
		
		addNeuronBasic(wikispooks_desc, "wikispooks description", RelonDataEntry.DATA_SPACE.ANNE);
		
		addNeuronBasic(foundedOn, "foundedOn", RelonDataEntry.DATA_SPACE.ANNE);
		
		addNeuronBasic(Consts.NID_IDENTITY, "identity", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_ID_MINER, "miner", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_ID_ANNODE, "annode", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_ID_APP, "application", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_ID_CORP, "corp", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_ID_GOV_BODY, "gov body", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_ID_INDIV, "individual", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_ID_ORACLE, "oracle", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(Consts.NID_ID_PGP, "PGP", RelonDataEntry.DATA_SPACE.ANNE);
		
		addNeuronBasic(extension, "extension", RelonDataEntry.DATA_SPACE.ANNE);
		addNeuronBasic(R_SOURCE, "role_source", RelonDataEntry.DATA_SPACE.ANNE);
	}
	
	
	/**
	 * Gets or creates the entry in ANNE space and asks it for its to-type ender.
	 */
	public NeuronDataEntry getToTypeEnder(Long nid)
	{
		NeuronDataEntry nde = getOrMakeNeuron(nid, RelonDataEntry.DATA_SPACE.ANNE);
		return nde.getToTypeEnder();
	}
	
	/**
	 * Returns the entry's cached parameter list once bLOADED_PARAM_DEFINITION is set. Otherwise it
	 * loads the list, passing this handler so the entry can resolve other ids through it.
	 */
	public ArrayList<RelonDataEntry> getAllParamsFor(Long be_nid)
	{
		NeuronDataEntry neuron = getOrMakeNeuron(be_nid, RelonDataEntry.DATA_SPACE.ANNE);

		System.out.println("-----------------------------------");
		System.out.println("   getParamsFor: " + neuron.getBestName());
		System.out.println("-----------------------------------");

		// if the full list is already loaded (all params in the hash)
		if(neuron.bLOADED_PARAM_DEFINITION)
		{
			System.out.println("return existing list, already loaded");
			return neuron.getAllParamsList();
		}
		else
		{	
			return neuron.loadAllParams(this);
		}
	}
	
	/**
	 * The check is done entirely by the entry itself.
	 */
	public Boolean neuronHasMetParamDef(RelonDataEntry paramRelon, NeuronDataEntry neuron)
	{
		return neuron.hasMetDef(paramRelon);
	}
	
	
	
	/**
	 * If the id is already cached, a null name is replaced by the new one and an existing name
	 * keeps it, with the new name added as an AKA. For example, seeding one id with "a" and then
	 * "b" leaves the name "a" and the AKA "b".
	 */
	public NeuronDataEntry addNeuronBasic(Long nid, String name, RelonDataEntry.DATA_SPACE space)
	{
		NeuronDataEntry nde = neurons.get(nid);
		if(nde != null)
		{
			if(nde.getName() == null)
				nde.setName(name);
			else
				nde.addAKA(name);
			
			return nde;
		}
		else
		{
			nde = loadNeuronBasic(nid, name, space);
		}
		
		return nde;
	}
	
	/**
	 * Always builds a new entry and puts it in the map, replacing any entry already stored under
	 * the same id.
	 */
	public NeuronDataEntry loadNeuronBasic(Long nid, String name, RelonDataEntry.DATA_SPACE space)
	{
		NeuronDataEntry nde = new NeuronDataEntry(nid, name, space);
		neurons.put(nid, nde);
		return nde;
	}
	
	/**
	 * Creates the entry if it is missing. When a file record exists for the id, that record is the
	 * one renamed.
	 */
	public void setNeuronName(Long nid, String name)
	{
		NeuronDataEntry neuron = getOrMakeNeuron(nid, RelonDataEntry.DATA_SPACE.ANNE);
		neuron.setName(name);
	}
	
	/**
	 * Reads only the neurons map and never the file store. Only an entry created on this call gets
	 * the unsigned-number fallback; a cached entry returns its name as is, which may be null.
	 */
	public String getText(Long nid)
	{
		RelonDataEntry.DATA_SPACE space = RelonDataEntry.DATA_SPACE.ANNE;
		
		if(NeuronDataEntry.isLocal9s(nid))
		{
			space = RelonDataEntry.DATA_SPACE.LOCAL_ONLY;
		}
		
		NeuronDataEntry nde = neurons.get(nid);
		if(nde == null)
		{
			nde = loadNeuronBasic(nid, null, space);
			
			if(nde == null)
				return null;

			String text = nde.getName();
			
			if(text == null)
			{
				// Writes the id as an unsigned decimal string, so -1 becomes
				// "18446744073709551615".
				return Convert.toUnsignedLong(nid);
			}
			
			
			return text;
		}
		else
		{
			return nde.getName();
		}
	}
	
	/**
	 * Works like getText(Long), but the caller picks the space. The space only matters when a new
	 * entry has to be created.
	 */
	public String getText(Long nid, RelonDataEntry.DATA_SPACE space)
	{
		NeuronDataEntry nde = neurons.get(nid);
		if(nde == null)
		{
			nde = loadNeuronBasic(nid, null, space);
			
			if(nde == null)
				return null;

			String text = nde.getName();
			
			if(text == null)
			{
				return Convert.toUnsignedLong(nid);
			}
			
			
			return text;
		}
		else
		{
			return nde.getName();
		}
	}
	public NeuronDataEntry loadNeuronDefinition(Long nid)
	{
		return null;
	}
	
	/**
	 * Asks the file store twice, once to test for a record and once to return it. Without a file
	 * record it returns the cached entry whatever its space, or creates and caches a new unnamed
	 * one.
	 */
	public NeuronDataEntry getOrMakeNeuron(Long nid, RelonDataEntry.DATA_SPACE data_space)
	{
		if(af != null && af.getFileRecord(nid, false, data_space) != null)
		{
			return af.getFileRecord(nid, false, data_space);
		}
		else
		{
			NeuronDataEntry nde = neurons.get(nid);
			if(nde == null)
			{
				return loadNeuronBasic(nid, null, data_space);
			}
			else
			{
				return nde;
			}
		}
	}
	
	
	/**
	 * The first entry registered for an id wins, and a later call with the same id leaves the
	 * cached entry in place.
	 */
	public static void addNeuronIfNew(Long nid, NeuronDataEntry afr)
	{
		if(instance == null)
			new MEMHANDLER();
		
		NeuronDataEntry nde = instance.neurons.get(nid);
		if(nde == null)
		{
			instance.neurons.put(nid, afr);
		}
		else
		{
			return;
		}
	}


	/**
	 * Loads parameters for every id in the list each time. Unlike getAllParamsFor, it does not
	 * check bLOADED_PARAM_DEFINITION first.
	 */
	public void preloadParams(List<Long> chase_defs)
	{
		for(Long N : chase_defs)
		{
			NeuronDataEntry neuron = getOrMakeNeuron(N, RelonDataEntry.DATA_SPACE.ANNE);
			neuron.loadAllParams(this);
		}
	}
	
	
}
