package anne.neurons.loaders;
import anne.net.INCEPTIONHELPER;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.Passervars;

import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultNeuronLoad {

    private static final Logger logger = LoggerFactory.getLogger(DefaultNeuronLoad.class);

	/**
	 * Loads external data variables - labels that link the keys to data in external systems.
	 *
	 * @param ECS a collection of early concepts.
	 * @param pvs a collection of global variables.
	 * @param inceptionHelper the inception helper.
	 * @param ctx a database connection to be used with jOOQ
	 */
	public static void loadExternalDataVars(EarlyConcepts ECS, Passervars pvs, INCEPTIONHELPER inceptionHelper, DSLContext ctx) {

		// Public Organizations and Projects
		pvs.bioguide = preloadNeuron(ctx, "bioguide", Conversions.getSignedLong("7775032836974177659"), Consts.NID_CLASS, ECS.id, "c6fcd011e31c3aa7a5844a057bf860096eb228a7afde96d1f81b52cffba42226");
		pvs.thomas_id = preloadNeuron(ctx, "thomas id", Conversions.getSignedLong("7778923864354766137"), Consts.NID_CLASS, ECS.id, "7ce97e6f2fea24a4de322dbd1145638172037beab913429da2bcb90495a14a0b");
		pvs.youtube_id = preloadNeuron(ctx, "youtube id", Conversions.getSignedLong("7771610674492367662"), Consts.NID_CLASS, ECS.id, "6eada936b7d2eb07665608b08bab29d1c87e4451a2eb7ef4cb30a553d45ff27a");
		pvs.govtrack = preloadNeuron(ctx, "govtrack", Conversions.getSignedLong("7770925240349684802"), Consts.NID_CLASS, ECS.id, "785dcb160c1f1dde7be8284dfab41a88499d9219c55eacca698ba32090effc13");
		pvs.icpsr_prez = preloadNeuron(ctx, "icpsr prez", Conversions.getSignedLong("7773850913328907555"), Consts.NID_CLASS, ECS.id, "a610ab987bb584bf7e3bd22f51f48cd41cf77b16ad6131866b98c78ea7f2f625");
		pvs.opensecrets = preloadNeuron(ctx, "opensecrets", Conversions.getSignedLong("7770478812806785802"), Consts.NID_CLASS, ECS.id, "2010ac0ea21d3fcfc127dceb76e59dcb50390791cd0dc7a520d67be032f97e79");
		pvs.fec = preloadNeuron(ctx, "fec", Conversions.getSignedLong("7779064998469501513"), Consts.NID_CLASS, ECS.id, "4acdf9ec1fcfe5dab00294863aaae9aa07820edd0f7fd8b1736e8a3eb1fa2575");
		pvs.votesmart = preloadNeuron(ctx, "votesmart", Conversions.getSignedLong("7777143372995579784"), Consts.NID_CLASS, ECS.id, "dfaddb6aa7b78d0b53a6f93871f122f6605c97442de1c01ee47f5356860a8c6d");
		pvs.lis = preloadNeuron(ctx, "lis", Conversions.getSignedLong("7775005862771329923"), Consts.NID_CLASS, ECS.id, "26e1e31b6e7742435d1ce6c2f4afd48cb12526d692eebe09d2020368099f093e");
		pvs.ballotpedia = preloadNeuron(ctx, "ballotpedia", Conversions.getSignedLong("7770151981975829494"), Consts.NID_CLASS, ECS.id, "a6b4ede3a568c0d73b86b8e00d385a59c720cacc6196142220cb247393b9434e");
		pvs.maplight = preloadNeuron(ctx, "maplight", Conversions.getSignedLong("7770298099837584694"), Consts.NID_CLASS, ECS.id, "c52405c57bcbf61dd5ac4a568ea92b132394150566b740a54dd73d78927fdd4c");
		pvs.cspan = preloadNeuron(ctx, "cspan", Conversions.getSignedLong("7776274437771740534"), Consts.NID_CLASS, ECS.id, "7201773d869be91697c353368a13d0a6a5c885b875102918ee1169821bc0de00");
		pvs.icpsr = preloadNeuron(ctx, "icpsr", Conversions.getSignedLong("7776338279415159744"), Consts.NID_CLASS, ECS.id, "9a92c3464fca3e18de12bdd8fb1fcbd0da838e3d1ead646bec1eba6e44b4530f");

		// Public APIs
		pvs.google_entity_id = preloadNeuron(ctx, "google entity id", Conversions.getSignedLong("7772247736870247808"), Consts.NID_CLASS, ECS.id, "e48c129884a8996c84ce089733268d655c25640541b02f740c47c76dab15f92e");
		pvs.house_history = preloadNeuron(ctx, "house history", Conversions.getSignedLong("7772280668716687175"), Consts.NID_CLASS, ECS.id, "335bfab36ec40834791130bdb6613195098b5d544f2da7267d7b4e7dc4054f15");

		pvs.wikidata = preloadNeuron(ctx, "wikidata", Conversions.getSignedLong("7775289459331965701"), Consts.NID_CLASS, ECS.id, "6434e400efdc19acbaf02a18840ea390a1d8f66f7c7d0b9ebfdc6352f565771f");
		pvs.wikipedia = preloadNeuron(ctx, "wikipedia", Conversions.getSignedLong("7772905047713397630"), Consts.NID_CLASS, ECS.id, "caa0fa819dfd2cadaa3a3a275f73eb0db3517955c3fc5cfddc8a89567b6dda37");
		
		// Wikicommons images - url parts, each linked to its url base.
		Long wcImgFlag = preloadNeuron(ctx, "wc flag part", Conversions.getSignedLong("7772262837359918982"), Consts.NID_CLASS, pvs.urlpart, "a7408f4de8f69cda3793bece7783a97249ff7bbc61b41a8e526c623015bbb00e");
		loadDefaultRelonToString(ctx, (byte) 3, wcImgFlag, pvs.urlbase, "https://commons.wikimedia.org/wiki/");
		Long wcImgMap = preloadNeuron(ctx, "wc map part", Conversions.getSignedLong("7771813649898124264"), Consts.NID_CLASS, pvs.urlpart, "fcc8e06c9d307b75fb189d9dcc6cc9c63900d6416e8e588e995aa5b0cc4a577c");
		loadDefaultRelonToString(ctx, (byte) 3, wcImgMap, pvs.urlbase, "https://commons.wikimedia.org/wiki/");
		Long wcImgSeal = preloadNeuron(ctx, "wc seal part", Conversions.getSignedLong("7776167254082509668"), Consts.NID_CLASS, pvs.urlpart, "502ca7aa77bd9787bb9dcb33da386e9a4e038fbea1d72cea8e0c4e6d2d32f73e");
		loadDefaultRelonToString(ctx, (byte) 3, wcImgSeal, pvs.urlbase, "https://commons.wikimedia.org/wiki/");
		Long wcImgSkyline = preloadNeuron(ctx, "wc skyline part", Conversions.getSignedLong("7774254145083522907"), Consts.NID_CLASS, pvs.urlpart, "7e555e54987df946e869159002b1c9aa814a039ce289284dbe66c2fa3f92262e");
		loadDefaultRelonToString(ctx, (byte) 3, wcImgSkyline, pvs.urlbase, "https://commons.wikimedia.org/wiki/");
		Long wcImgUriPart_thumbnail = preloadNeuron(ctx, "wc thumbnail part", Conversions.getSignedLong("777446366696254759"), Consts.NID_CLASS, pvs.urlpart, "b7a3d8c3cf1dae1b7aaf4e4e57d7189ad1f8815d845c6d81f65342bad3919f70");
		loadDefaultRelonToString(ctx, (byte) 3, wcImgUriPart_thumbnail, pvs.urlbase, "https://commons.wikimedia.org/wiki/");
		
		// Named after
		Long named_after = preloadNeuron(ctx, "named after", Conversions.getSignedLong("7779919689813420887"), Consts.NID_CLASS, ECS._GENERAL_PROP_CLASS, "0ac9e5bdb845a22b03c7951db113e01ff07d2ab2051ca44992837351a1ecbd5e");
		loadDefaultRelon(ctx, (byte) 2, Consts.NID_PERSON, named_after, ECS.ec_thing);
		loadDefaultRelon(ctx, (byte) 2, Consts.NID_COMPANY, named_after, ECS.ec_thing);
		loadDefaultRelon(ctx, (byte) 2, Consts.NID_LOCATION, named_after, ECS.ec_thing);
		loadDefaultRelonToBlob(ctx, (byte) 0, named_after, ECS.__class_desc, "Used to reference what a person, company or location was named after.");

		// Demonym - label for population
		Long pop_demonym = preloadNeuron(ctx, "population demonym", Conversions.getSignedLong("777505779900849159"), Consts.NID_CLASS, ECS._GENERAL_PROP_CLASS, "ca0fc4d8d2b8e194fd38915a32ac7f0cb05520148651361379c3464990317d30");
		loadDefaultRelonToBlob(ctx, (byte) 0, pop_demonym, ECS.__class_desc, "A label a population refers to itself as.  People from a given location.");

		// Service Term
		pvs.service_term = preloadNeuron(ctx, "service term", Conversions.getSignedLong("7778128204103734929"), Consts.NID_CLASS, ECS._GENERAL_PROP_CLASS, "75f792e021171917045ef57e612a53d95fe5a202fbe1d33c9f9220e26660d10e");
		loadDefaultRelonToBlob(ctx, (byte) 0, pvs.service_term, ECS.__class_desc, "The term a politician, military person or executive has served in an official capacity in a position.");
		loadDefaultRelon(ctx, (byte) 2, Consts.NID_PERSON, pvs.service_term, pvs.service_term);

		// Term Type
		Long term_type = preloadNeuron(ctx, "term type", Conversions.getSignedLong("7779295328199112418"), Consts.NID_CLASS, ECS._GENERAL_PROP_CLASS, "12b72e0029f396edc3be69cac06ee20147fa787c891d5157d205d2f5a8022902");
		loadDefaultRelonToBlob(ctx, (byte) 0, term_type, ECS.__class_desc, "The type of term.  Alternate to using a role_theme in a term clump.");

		// DBPEDIA
		pvs.dbpedia_ontology = preloadNeuron(ctx, "dbpedia ontology", Conversions.getSignedLong("7772639887636556525"), Consts.NID_CLASS, ECS._GENERAL_PROP_CLASS, "e686adbc74f408a8bfc6c816f5d160835fc128b271d5394336ba6cd3be7c8c6f");
		Long dbpediurl = preloadNeuron(ctx, "dbpedia url", Conversions.getSignedLong("7770376071486883535"), Consts.NID_CLASS, pvs.urlpart, "7169ee8746177c994a8cc43cc45f2a7c72eac5806c58128df37490e4c7ba6957");
		loadDefaultRelonToString(ctx, (byte) 3, dbpediurl, pvs.urlbase, "http://dbpedia.org/");
		pvs.dbpediaresourceuri = preloadNeuron(ctx, "dbpedia resource url", Conversions.getSignedLong("7779668581171663468"), Consts.NID_CLASS, pvs.urlpart, "bfc95c22342858527ec8c6bbbedf005e1c68c806ac285d9ab790f5d7e3c90157");
		loadDefaultRelonToString(ctx, (byte) 3, pvs.dbpediaresourceuri, pvs.urlbase, "http://dbpedia.org/resource/");
		Long dbpediapropurl = preloadNeuron(ctx, "dbpedia prop url", Conversions.getSignedLong("7778505396470036503"), Consts.NID_CLASS, pvs.urlpart, "ba425967dae316c0dd054eb06eccfcfef6a624e3168a8fb81e049d77510b9446");
		loadDefaultRelonToString(ctx, (byte) 3, dbpediapropurl, pvs.urlbase, "http://dbpedia.org/property/");
		loadDefaultRelon(ctx, (byte) 2, Consts.NID_PERSON, dbpediapropurl, ECS.___STRING); // This defines that the default datatype for all dbpedia properties of a persons field is string - not NID
		// WikiSpooks
		pvs.wikispooksapropurl = preloadNeuron(ctx, "wikispooks resource url", Conversions.getSignedLong("7778158657377162702"), Consts.NID_CLASS, pvs.urlpart, "0fdeacdd8458a1bacf135b1d7066721e7c0b33bd6561f86fc58c007f34eccc13");
		loadDefaultRelonToString(ctx, (byte) 3, pvs.wikispooksapropurl, pvs.urlbase, "http://wikispooks.com/w/index.php?title=Special:ExportRDF/");
		loadDefaultRelon(ctx, (byte) 2, Consts.NID_PERSON, pvs.wikispooksapropurl, ECS.___STRING); // This defines that the default datatype for all wikispooks properties of a persons field is string - not NID
		// DBPEDIA LABELS
		loadDefaultRelonToString(ctx, (byte) 3, Consts.NID_BIRTHDAY, dbpediapropurl, "birthDate");
		preloadNeuron(ctx, "Birth Name", Consts.NID_BIRTH_NAME, Consts.NID_CLASS, pvs.urlpart, "c77d6009e0113018dc4f8cdf539662234fb12d1b94d3302cc03e966bea97ba59");
		loadDefaultRelonToString(ctx, (byte) 3, Consts.NID_BIRTH_NAME, dbpediapropurl, "birthName");
		loadDefaultRelonToString(ctx, (byte) 3, pvs.pob, dbpediapropurl, "birthPlace");
		loadDefaultRelonToString(ctx, (byte) 3, pvs.occupation, dbpediapropurl, "occupation");
		Long txidoccup = loadDefaultRelon(ctx, (byte) 2, Consts.NID_PERSON, pvs.occupation, ECS.ec_nonliving);
		loadDefaultRelonWithToTypeTXID(ctx, (byte) 0, Consts.NID_PERSON, ECS._multiples_ok, txidoccup); // Allow for multiple occupations listed.
		loadDefaultRelonToString(ctx, (byte) 3, pvs.primaryNeuronImg_nid, dbpediapropurl, "thumbnail");
		loadDefaultRelonToString(ctx, (byte) 3, pvs.kinfolk_child, dbpediapropurl, "child");
		Long txidchild = loadDefaultRelon(ctx, (byte) 2, Consts.NID_PERSON, pvs.kinfolk_child, Consts.NID_PERSON);
		loadDefaultRelonWithToTypeTXID(ctx, (byte) 0, pvs.kinfolk_child, ECS._multiples_ok, txidchild); // Allow for multiple children listed.
		loadDefaultRelonToString(ctx, (byte) 3, pvs.kinfolk_parent, dbpediapropurl, "parent");
		Long txidparent = loadDefaultRelon(ctx, (byte) 2, Consts.NID_PERSON, pvs.kinfolk_parent, Consts.NID_PERSON);
		loadDefaultRelonWithToTypeTXID(ctx, (byte) 0, pvs.kinfolk_parent, ECS._multiples_ok, txidparent); // Allow for multiple parents listed.
		Long txidsibbling = loadDefaultRelon(ctx, (byte) 2, Consts.NID_PERSON, pvs.kinfolk_sibbling, Consts.NID_PERSON);
		loadDefaultRelonWithToTypeTXID(ctx, (byte) 0, pvs.kinfolk_sibbling, ECS._multiples_ok, txidsibbling); // Allow for multiple siblings listed.
		loadDefaultRelonToString(ctx, (byte) 3, Consts.NID_DEATHDAY, dbpediapropurl, "deathDate");
		loadDefaultRelonToString(ctx, (byte) 3, Consts.NID_DEATHDAY, dbpediapropurl, "deathDay");
		loadDefaultRelonToString(ctx, (byte) 3, Consts.NID_POLITICAL_PARTY, dbpediapropurl, "party");

		// Military Rank
		pvs.military_rank = preloadNeuron(ctx, "military rank", Conversions.getSignedLong("7770904604329112073"), Consts.NID_CLASS, ECS._GENERAL_PROP_CLASS, "cc1772b80b2bd0a9ee71604858e2d86180264fd77fec84e5fadbe425f7111e3d");
		loadDefaultRelonToString(ctx, (byte) 3, pvs.military_rank, dbpediapropurl, "rank");
		Long txidrank = loadDefaultRelon(ctx, (byte) 2, Consts.NID_PERSON, pvs.military_rank, ECS.ec_nonliving);
		loadDefaultRelonWithToTypeTXID(ctx, (byte) 0, Consts.NID_PERSON, ECS._multiples_ok, txidrank); // Allow for multiple ranks listed.
		// MILITARY HONOURS
		Long mho_nid = preloadNeuron(ctx, "military honours", Conversions.getSignedLong("7775417006091441836"), Consts.NID_CLASS, ECS._GENERAL_PROP_CLASS, "c0c3d181e22a74dacd45c89b1d9451a676f4f0a43a891e1d91717227da1cf82c");
		Long txidmho = loadDefaultRelon(ctx, (byte) 2, Consts.NID_PERSON, mho_nid, ECS.ec_nonliving);
		loadDefaultRelonWithToTypeTXID(ctx, (byte) 0, Consts.NID_PERSON, ECS._multiples_ok, txidmho); // Allow for multiple honours listed.
		// MILITARY OFFICE
		Long miloff_nid = preloadNeuron(ctx, "military office", Conversions.getSignedLong("7771182245027462135"), Consts.NID_CLASS, ECS._GENERAL_PROP_CLASS, "419cab50dd50c965eaa93ce32cad0dbf9401a56f0e9912614308d66c1383ed77");
		Long txidmoff = loadDefaultRelon(ctx, (byte) 2, Consts.NID_PERSON, miloff_nid, ECS.ec_nonliving);
		loadDefaultRelonWithToTypeTXID(ctx, (byte) 0, Consts.NID_PERSON, ECS._multiples_ok, txidmoff); // Allow for multiple offices listed.

	}

}
