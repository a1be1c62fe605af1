/*
 * The inception ("early concepts") graph of a fresh node. NetworkParametersAnneBase builds one
 * inside the first database transaction and calls initBrain, which makes the base neurons every
 * loader links to (the class/instance roots, the system brain, the general relns and roles, the
 * data types, thing/entity/person/location ...), then runs the loaders in the order their data
 * needs: languages, locations, external-data labels, companies, the rest, and the GL4T years.
 * Ids named in Consts or MEMHANDLER are used as they are; the other base ids are seeded from their
 * names, as the loaders seed theirs, so every node builds the same graph. The helpers (pln, ldr,
 * pkn, makeAka, makeAltBe, ...) are the shorthands the loaders use to add neurons and relons.
 */
package anne.neurons.loaders;

import anne.ALEXANNDRIA.MEMHANDLER;
import anne.net.INCEPTIONHELPER;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.Passervars;

import brs.db.sql.Db;
import brs.db.store.Stores;

import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EarlyConcepts {

	private static final Logger logger = LoggerFactory.getLogger(EarlyConcepts.class);

	/** The language words the loaders reach as ECS.GL.ENG, and the verb-form reln. */
	public static class GeneralLanguage {
		public English ENG;
		public Long vb_form;
	}

	private Stores stores = null;

	public GeneralLanguage GL = new GeneralLanguage();

	// roots and system classes
	public Long __SYSBRAIN = MEMHANDLER.__SYSBRAIN;
	public Long __ANNE_SYS_CLASS = Consts.NID_ANNE_SYS_CLASS;
	public Long _GENERAL_PROP_CLASS = Consts.NID_GEN_PROP_CLASS;
	public Long ec_thing = Consts.NID_EC_THING;
	public Long ec_nonliving = Consts.NID_EC_NON_LIVING_THING;
	public Long ec_language = Consts.NID_LANG;
	public Long ec_state = seeded("ec state");
	public Long id = seeded("id");

	// general relns
	public Long ec_is = Consts.NID_IS;
	public Long constituent_of = Consts.NID_CONSTITUENT_OF;
	public Long ec_name = Consts.NID_NAME;
	public String ec_posn = String.valueOf(seeded("possesses"));
	public Long BE_PARENT = MEMHANDLER.BE_PARENT;
	public Long BE_CHILDREN_RELN = MEMHANDLER.BE_CHILDREN_RELN;
	public Long _multiples_ok = MEMHANDLER.multiples_ok;
	public Long _classes_only = MEMHANDLER.classes_only;
	public Long __class_desc = Consts.NID_CLASS_DESC;
	public Long _param_nm_nid = Conversions.getSignedLong("7772502840575856680");
	public Long brain_assoc_strong = seeded("brain assoc strong");
	public Long uo = seeded("unique on");
	public Long no_new_children_nid = seeded("no new children");

	// governance types of a class and of its instances
	public Long _gt_nid = seeded("governance type");
	public Long _inst_gt_nid = seeded("instance governance type");
	public Long _gt_owner_collab = Consts.NID_GT_OWNER_COLLAB;
	public Long _gt_owner_only = Consts.NID_GT_OWNER_ONLY;

	// data types
	public Long ___STRING = MEMHANDLER.string;
	public Long ___NUMBER = Consts.NID_NUMBER;
	public Long integer_nid = Consts.NID_INTEGER;

	// clump roles
	public Long R_ACTOR = Consts.NID_R_ACTOR;
	public Long R_WHEN = Consts.NID_R_WHEN;
	public Long R_THEME_THING = Consts.NID_R_THEME;
	public Long R_SRC_REF = MEMHANDLER.R_SOURCE;
	public Long R_ACTION = seeded("role action");
	public Long R_AFFECTED_THING = seeded("role affected thing");
	public Long R_INSTRUMENT = seeded("role instrument");
	public Long R_INSTRUMENT_MOD = seeded("role instrument modifier");

	// sequence positions
	public Long _n0 = seeded("n0");
	public Long _n1 = seeded("n1");
	public Long _n2 = seeded("n2");
	public Long _n3 = seeded("n3");
	public Long _n4 = seeded("n4");
	public Long _n5 = seeded("n5");
	public Long _n6 = seeded("n6");
	public Long _n7 = seeded("n7");
	public Long _n8 = seeded("n8");
	public Long _n9 = seeded("n9");

	public EarlyConcepts(Stores stores) {
		this.stores = stores;
	}

	/** Seeds a base id from its name the way the loaders seed generated ids (name + reversed name). */
	private static Long seeded(String name) {
		return Conversions.getSeededLongFromString(name + new StringBuilder(name).reverse().toString());
	}

	/**
	 * Builds the whole inception graph. Runs inside the caller's open stores transaction;
	 * LocationsLoader commits it part way, as it always has.
	 */
	public void initBrain(INCEPTIONHELPER inceptionHelper) {
		Passervars pvs = new Passervars();
		pvs.ECS = this;

		Db.useDSLContext(ctx -> {
			loadBase(ctx);
			GL.vb_form = pln(ctx, "verb form", seeded("verb form"), Consts.NID_CLASS, _GENERAL_PROP_CLASS);
			GL.ENG = new English(ctx, this, GL.vb_form);
			loadPassedVars(ctx, pvs);
		});
		logger.info("early concepts: base graph loaded");

		try {
			Db.useDSLContext(ctx -> {
				try {
					new LanguagesLoader().load("languages", this, inceptionHelper, ctx);
				} catch (Exception e) {
					logger.error("languages load failed", e);
				}
			});
			Db.useDSLContext(ctx -> {
				try {
					new LocationsLoader(pvs).load("locations", this, ctx, stores, inceptionHelper);
				} catch (Exception e) {
					logger.error("locations load failed", e);
				}
			});
			Db.useDSLContext(ctx -> {
				DefaultNeuronLoad.loadExternalDataVars(this, pvs, inceptionHelper, ctx);
				pvs.CORPS = new Corps(this, pvs, inceptionHelper);
				pvs.CORPS.load(ctx);
				DefaultNeuronLoad.loadEvenMore(pvs, this, inceptionHelper, ctx);
				DefaultNeuronLoad.loadGL4T_1993(pvs, ctx);
				DefaultNeuronLoad.loadGL4T_1994(pvs, ctx);
			});
		} finally {
			pvs.wipeNationalityRAM();
		}
		logger.info("early concepts: inception graph loaded");
	}

	// the neurons every loader links to
	private void loadBase(DSLContext ctx) {
		pln(ctx, "class", Consts.NID_CLASS, null, null);
		pln(ctx, "instance", Consts.NID_INST, Consts.NID_CLASS, Consts.NID_CLASS);
		pln(ctx, "SYS Brain class", __SYSBRAIN, Consts.NID_CLASS, Consts.NID_CLASS);
		pln(ctx, "ANNE sys class", __ANNE_SYS_CLASS, Consts.NID_CLASS, __SYSBRAIN);
		pln(ctx, "general property", _GENERAL_PROP_CLASS, Consts.NID_CLASS, __SYSBRAIN);
		pln(ctx, "thing", ec_thing, Consts.NID_CLASS, Consts.NID_CLASS);
		pln(ctx, "non-living thing", ec_nonliving, Consts.NID_CLASS, ec_thing);
		pln(ctx, "living thing", Consts.NID_EC_LIVING_THING, Consts.NID_CLASS, ec_thing);
		pln(ctx, "action", Consts.NID_EC_ACTION, Consts.NID_CLASS, ec_thing);
		pln(ctx, "state", ec_state, Consts.NID_CLASS, ec_thing);
		pln(ctx, "entity", Consts.NID_ENTITY, Consts.NID_CLASS, ec_thing);
		pln(ctx, "identity", Consts.NID_IDENTITY, Consts.NID_CLASS, Consts.NID_ENTITY);
		pln(ctx, "ANNE", Consts.NID_ANNE, Consts.NID_INST, Consts.NID_IDENTITY);
		pln(ctx, "person", Consts.NID_PERSON, Consts.NID_CLASS, Consts.NID_EC_LIVING_THING);
		pln(ctx, "location", Consts.NID_LOCATION, Consts.NID_CLASS, ec_nonliving);
		pln(ctx, "memetic", Consts.NID_MEMETIC, Consts.NID_CLASS, ec_nonliving);
		pln(ctx, "image", Consts.NID_IMG, Consts.NID_CLASS, Consts.NID_MEMETIC);
		pln(ctx, "file", Consts.NID_FILE, Consts.NID_CLASS, Consts.NID_MEMETIC);
		pln(ctx, "video", Consts.NID_VID, Consts.NID_CLASS, Consts.NID_MEMETIC);
		pln(ctx, "audio", Consts.NID_AUDIO, Consts.NID_CLASS, Consts.NID_MEMETIC);
		pln(ctx, "mimetype", Consts.NID_MIMETYPE, Consts.NID_CLASS, _GENERAL_PROP_CLASS);
		pln(ctx, "language", ec_language, Consts.NID_CLASS, ec_nonliving);
		pln(ctx, "nationality", Consts.NID_NATIONALITY, Consts.NID_CLASS, ec_nonliving);
		pln(ctx, "citizenship", Consts.NID_CITIZENSHIP, Consts.NID_CLASS, ec_nonliving);
		pln(ctx, "tribal identity", Consts.NID_TRIBAL_IDENTITY, Consts.NID_CLASS, ec_nonliving);
		pln(ctx, "religion", Consts.NID_RELIGION, Consts.NID_CLASS, ec_nonliving);
		pln(ctx, "political party", Consts.NID_POLITICAL_PARTY, Consts.NID_CLASS, ec_nonliving);
		pln(ctx, "occupation", Consts.NID_OCCUPATION, Consts.NID_CLASS, ec_nonliving);
		pln(ctx, "id", id, Consts.NID_CLASS, _GENERAL_PROP_CLASS);

		// data types
		pln(ctx, "string", ___STRING, Consts.NID_CLASS, _GENERAL_PROP_CLASS);
		pln(ctx, "number", ___NUMBER, Consts.NID_CLASS, _GENERAL_PROP_CLASS);
		pln(ctx, "integer", integer_nid, Consts.NID_CLASS, ___NUMBER);
		pln(ctx, "gregorian date", Consts.NID_DATE_GREGORIAN, Consts.NID_CLASS, _GENERAL_PROP_CLASS);

		// general relns
		Long[] relns = { ec_is, constituent_of, ec_name, Long.valueOf(ec_posn), BE_PARENT, BE_CHILDREN_RELN, _multiples_ok,
				_classes_only, __class_desc, _param_nm_nid, brain_assoc_strong, uo, no_new_children_nid, _gt_nid, _inst_gt_nid,
				MEMHANDLER.relon_dimension, Consts.NID_AKA, Consts.NID_ASSOC, Consts.NID_MEMBER, Consts.NID_MEMBER_OF,
				Consts.NID_FOUNDER, Consts.NID_FOUNDER_OF, Consts.NID_FOUNDED_ON, Consts.NID_ESTABLISHED, Consts.NID_BIRTHDAY,
				Consts.NID_DEATHDAY, Consts.NID_LAT, Consts.NID_LONG, Consts.NID_DATA_URL, Consts.NID_FILE_SIZE,
				Consts.NID_FILE_FINGERPRINT, Consts.NID_DEFINES, Consts.NID_DEFINEDBY, Consts.NID_ROLE_MAPPER_ACTION,
				Consts.NID_ROLE_MAPPER_BESTATE, Consts.NID_ROLE_MAPPER_BETENSE };
		String[] names = { "is", "constituent of", "name", "possesses", "BE PARENT", "BE CHILDREN RELN", "multiples ok",
				"classes only", "class description", "parameter name", "strong association", "unique on", "no new children",
				"governance type", "instance governance type", "relon dimension", "aka", "association", "member", "member of",
				"founder", "founder of", "founded on", "established", "birthday", "deathday", "latitude", "longitude",
				"data url", "file size", "file fingerprint", "defines", "defined by", "role mapper action",
				"role mapper be state", "role mapper be tense" };
		for (int n = 0; n < relns.length; n++) {
			pln(ctx, names[n], relns[n], Consts.NID_CLASS, _GENERAL_PROP_CLASS);
		}
		pln(ctx, "owner and collaborators", _gt_owner_collab, Consts.NID_INST, _gt_nid);
		pln(ctx, "owner only", _gt_owner_only, Consts.NID_INST, _gt_nid);

		// clump roles and sequence positions
		Long[] roles = { R_ACTOR, R_WHEN, Consts.NID_R_WHERE, R_THEME_THING, R_SRC_REF, R_ACTION, R_AFFECTED_THING, R_INSTRUMENT,
				R_INSTRUMENT_MOD };
		String[] role_names = { "actor", "when", "where", "theme", "source", "action", "affected thing", "instrument",
				"instrument modifier" };
		for (int n = 0; n < roles.length; n++) {
			pln(ctx, "role " + role_names[n], roles[n], Consts.NID_CLASS, _GENERAL_PROP_CLASS);
		}
		Long[] ns = { _n0, _n1, _n2, _n3, _n4, _n5, _n6, _n7, _n8, _n9 };
		for (int n = 0; n < ns.length; n++) {
			pln(ctx, "n" + n, ns[n], Consts.NID_CLASS, _GENERAL_PROP_CLASS);
		}
	}

	// pvs ids that no loader sets but the loaders link to
	private void loadPassedVars(DSLContext ctx, Passervars pvs) {
		pvs.entity_nid = Consts.NID_ENTITY;
		pvs.occupation = Consts.NID_OCCUPATION;
		pvs.deathday = Consts.NID_DEATHDAY;
		pvs.author = MEMHANDLER.author;
		pvs.fka = MEMHANDLER.fka;
		pvs.abbreviation = Conversions.getSignedLong("7770043314931693691");
		pln(ctx, "author", pvs.author, Consts.NID_CLASS, _GENERAL_PROP_CLASS);
		pln(ctx, "formerly known as", pvs.fka, Consts.NID_CLASS, _GENERAL_PROP_CLASS);
		pln(ctx, "abbreviation", pvs.abbreviation, Consts.NID_CLASS, ___STRING);

		// property relns
		pvs.urlbase = prop(ctx, "url base");
		pvs.urlpart = prop(ctx, "url part");
		pvs.website = prop(ctx, "website");
		pvs.unicode_ico = prop(ctx, "unicode icon");
		pvs.logo_nid = prop(ctx, "logo");
		pvs.primaryNeuronImg_nid = prop(ctx, "primary image");
		pvs.pob = prop(ctx, "place of birth");
		pvs.group = prop(ctx, "group");
		pvs.joinedConfederation = prop(ctx, "joined confederation");
		pvs.spouse = prop(ctx, "spouse");
		pvs.bio_father = prop(ctx, "biological father");
		pvs.bio_mother = prop(ctx, "biological mother");
		pvs.bio_son = prop(ctx, "biological son");
		pvs.bio_daughter = prop(ctx, "biological daughter");
		pvs.kinfolk_parent = prop(ctx, "kinfolk parent");
		pvs.kinfolk_child = prop(ctx, "kinfolk child");
		pvs.kinfolk_sibbling = prop(ctx, "kinfolk sibling");

		// image types
		pvs.jpg = pkn(ctx, "image/jpeg", Consts.NID_INST, Consts.NID_MIMETYPE, Consts.NID_ANNE);
		pvs.svg = pkn(ctx, "image/svg+xml", Consts.NID_INST, Consts.NID_MIMETYPE, Consts.NID_ANNE);

		// occupations
		pvs.businessman = job(ctx, "businessman");
		pvs.conartist = job(ctx, "con artist");
		pvs.conservationist = job(ctx, "conservationist");
		pvs.diplomat = job(ctx, "diplomat");
		pvs.entrepreneur = job(ctx, "entrepreneur");
		pvs.familyphysician = job(ctx, "family physician");
		pvs.filmmaker = job(ctx, "filmmaker");
		pvs.herbalist = job(ctx, "herbalist");
		pvs.lumberman = job(ctx, "lumberman");
		pvs.news_presenter = job(ctx, "news presenter");
		pvs.philanthropist = job(ctx, "philanthropist");
		pvs.politician = job(ctx, "politician");
		pvs.salesman = job(ctx, "salesman");
		pvs.socialite = job(ctx, "socialite");
		pvs.writer = job(ctx, "writer");
		pvs.USsenator = pkn(ctx, "US senator", Consts.NID_CLASS, pvs.politician, Consts.NID_ANNE);

		// parties and currency
		pvs.us_democrat = pkn(ctx, "US Democratic Party", Consts.NID_INST, Consts.NID_POLITICAL_PARTY, Consts.NID_ANNE);
		pvs.us_republican = pkn(ctx, "US Republican Party", Consts.NID_INST, Consts.NID_POLITICAL_PARTY, Consts.NID_ANNE);
		pvs.USD = pkn(ctx, "US dollar", Consts.NID_INST, ec_nonliving, Consts.NID_ANNE);

		// places
		pvs.Cali = place(ctx, "California");
		pvs.DC = place(ctx, "Washington, D.C.");
		pvs.Deleware = place(ctx, "Delaware");
		pvs.Florida = place(ctx, "Florida");
		pvs.NewYork = place(ctx, "New York");
		pvs.Penn = place(ctx, "Pennsylvania");
		pvs.nyc = place(ctx, "New York City");
		pvs.baltimore = place(ctx, "Baltimore");
		pvs.brooklyn = place(ctx, "Brooklyn");
		pvs.Queens = place(ctx, "Queens");
		pvs.cambridge = place(ctx, "Cambridge");
		pvs.menlopark = place(ctx, "Menlo Park");
		pvs.sf = place(ctx, "San Francisco");
		pvs.vegas = place(ctx, "Las Vegas");
		pvs.switz = place(ctx, "Switzerland");
	}

	private Long prop(DSLContext ctx, String name) {
		return pkn(ctx, name, Consts.NID_CLASS, _GENERAL_PROP_CLASS, Consts.NID_ANNE);
	}

	private Long job(DSLContext ctx, String name) {
		return pkn(ctx, name, Consts.NID_CLASS, Consts.NID_OCCUPATION, Consts.NID_ANNE);
	}

	private Long place(DSLContext ctx, String name) {
		return pkn(ctx, name, Consts.NID_INST, Consts.NID_LOCATION, Consts.NID_ANNE);
	}

	private static Long pln(DSLContext ctx, String name, Long nid, Long parentreln, Long parent) {
		return DefaultNeuronLoad.preloadNeuron(ctx, name, nid, parentreln, parent, "");
	}

	/** Preloads a neuron with a fixed nid and public key (hex, "" for none) under parent. */
	public static void pln(DSLContext ctx, String name, Long nid, Long parentreln, Long parent, String pubKey) {
		DefaultNeuronLoad.preloadNeuron(ctx, name, nid, parentreln, parent, pubKey);
	}

	/** Loads one inception relon from, reln, to_a in the given dimension. */
	public static void ldr(DSLContext ctx, byte type, Long from, Long reln, Long to_a) {
		DefaultNeuronLoad.loadDefaultRelon(ctx, type, from, reln, to_a);
	}

	/** Preloads a keyless neuron whose nid is seeded from its name and parent; returns the nid. */
	public static Long pkn(DSLContext ctx, String name, Long parentreln, Long parent, Long owned_by) {
		return DefaultNeuronLoad.preloadKeylessNeuron(ctx, name, parentreln, parent, owned_by);
	}

	/** A word (keyless class) of the given class. */
	public Long makeWd(DSLContext ctx, String str, Long class_nid) {
		return pkn(ctx, str, Consts.NID_CLASS, class_nid, Consts.NID_ANNE);
	}

	public void makeAka(DSLContext ctx, Long nid, String aka) {
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 1, nid, Consts.NID_AKA, aka);
	}

	public void makeAka(DSLContext ctx, String nid, String aka) {
		makeAka(ctx, Long.valueOf(nid), aka);
	}

	/** An alternate BE: nid is also an alt_be. */
	public void makeAltBe(DSLContext ctx, Long nid, Long alt_be) {
		ldr(ctx, (byte) 1, nid, ec_is, alt_be);
	}

	public void makeAltBe(DSLContext ctx, String nid, Long alt_be) {
		makeAltBe(ctx, Long.valueOf(nid), alt_be);
	}

	public void makeAssoc(DSLContext ctx, long from, Long to) {
		ldr(ctx, (byte) 8, from, Consts.NID_ASSOC, to);
	}

	/** A strong association both ways. */
	public void makeAssocStrongDual(DSLContext ctx, Long nid1, Long nid2) {
		ldr(ctx, (byte) 8, nid1, brain_assoc_strong, nid2);
		ldr(ctx, (byte) 8, nid2, brain_assoc_strong, nid1);
	}

	public void makeBirthname(DSLContext ctx, Long nid, String birthname) {
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 1, nid, Consts.NID_BIRTH_NAME, birthname);
	}

	/** Sets the relon dimension (cardinality) of a class. */
	public void setRD(DSLContext ctx, Long nid, String dimension) {
		DefaultNeuronLoad.loadDefaultRelonToNumber(ctx, (byte) 0, nid, MEMHANDLER.relon_dimension, dimension);
	}
}
