package anne.neurons.loaders;
import anne.net.INCEPTIONHELPER;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.Passervars;

import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import anne.ANNE;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.NeuronPerson;
import anne.utils.DBHelper;
import anne.utils.HelperFuncts;
import anne.utils.NeuronHelper;
import brs.LegacyException;
import anne.neurons.NeuronKeylessClass;
import anne.neurons.NumberInteger;
import brs.Account;
import brs.db.sql.Db;
import anne.neurons.Neuron;
import anne.neurons.NeuronDate;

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


    public static void loadEvenMore(Passervars pvs, EarlyConcepts ECS,
                                    INCEPTIONHELPER inceptionHelper, DSLContext ctx) {


        Long USA = Conversions.getSignedLong("7774152290984691776");
        pvs.USA = USA;
        Long Israel = Conversions.getSignedLong("777200759628648175");
        pvs.Israel = Israel;

        Long zionism = makeKeylessClass(ctx, ECS.ec_nonliving, "zionism", null, null);
        pvs.zionism = zionism;
        ECS.makeAssocStrongDual(ctx, Israel, pvs.zionism);
        ECS.makeAltBe(ctx, pvs.zionism, Consts.NID_TRIBAL_IDENTITY);

        Long MAGA = makeKeylessClass(ctx, ECS.ec_nonliving, "MAGA", null, null);
        ECS.makeAltBe(ctx, MAGA, Consts.NID_TRIBAL_IDENTITY);


        Long n6000000 = makeKeylessClass(ctx, ECS.integer_nid, "6000000", null, null);
        ECS.makeAssocStrongDual(ctx, zionism, n6000000);
        ECS.makeAssocStrongDual(ctx, Israel, n6000000);

        Long lgbt_pride = makeKeylessClass(ctx, ECS.ec_nonliving, "LGBT PRIDE", null, null);
        ECS.makeAka(ctx, lgbt_pride, "LGBT");
        ECS.makeAka(ctx, lgbt_pride, "PRIDE");
        ECS.makeAltBe(ctx, lgbt_pride, Consts.NID_TRIBAL_IDENTITY);
        loadDefaultRelonToString(ctx, (byte) 0, lgbt_pride, pvs.unicode_ico, "\ud83c\udff3\ufe0f\u200d\ud83c\udf08");

        Long holo = makeKeylessClass(ctx, ECS.ec_nonliving, "holocaustianity", null, null);
        ECS.makeAltBe(ctx, holo, Consts.NID_TRIBAL_IDENTITY);
        loadDefaultRelonToBlob(ctx, (byte) 0, holo, ECS.__class_desc, "A foundational sacrosanct psuedo religious belief system of modern Westernism which cannot be questioned.");

        Long climate_chg = makeKeylessClass(ctx, ECS.ec_nonliving, "man-made climate change", null, null);
        ECS.makeAka(ctx, climate_chg, "global warming");
        loadDefaultRelonToString(ctx, (byte) 0, climate_chg, pvs.unicode_ico, "\ud83c\udf21\ufe0f");
        ECS.makeAltBe(ctx, climate_chg, Consts.NID_TRIBAL_IDENTITY);

        ECS.makeAka(ctx, ECS.GL.ENG._depopper, "over-population");
        loadDefaultRelonToString(ctx, (byte) 0, Long.valueOf(ECS.GL.ENG._depopper), pvs.unicode_ico, "\ud83d\udc80");
        ECS.makeAltBe(ctx, ECS.GL.ENG._depopper, Consts.NID_TRIBAL_IDENTITY);

        Long prolife = makeKeylessClass(ctx, ECS.ec_nonliving, "pro-life", null, null);
        ECS.makeAltBe(ctx, prolife, Consts.NID_TRIBAL_IDENTITY);
        ECS.makeAka(ctx, prolife, "anti-abortion");

        Long prochoice = makeKeylessClass(ctx, ECS.ec_nonliving, "pro-choice", null, null);
        loadDefaultRelonToString(ctx, (byte) 0, prochoice, pvs.unicode_ico, "\ud83d\udc80");
        ECS.makeAltBe(ctx, prochoice, Consts.NID_TRIBAL_IDENTITY);
        ECS.makeAka(ctx, prochoice, "pro-abortion");

        Long antifa = makeKeylessClass(ctx, ECS.ec_nonliving, "ANTIFA", null, null);
        ECS.makeAltBe(ctx, antifa, Consts.NID_TRIBAL_IDENTITY);

        Long blm = makeKeylessClass(ctx, ECS.ec_nonliving, "BLM", null, null);
        ECS.makeAltBe(ctx, blm, Consts.NID_TRIBAL_IDENTITY);
        ECS.makeAka(ctx, blm, "Black Lives Matter");

        Long France = Conversions.getSignedLong("777135004813830436");
        Long UK = Conversions.getSignedLong("7774394707491698257");

        Long lolita_express = makeKeylessInst(ctx, pvs.group, "Lolita Express Passengers", null, null);
        loadDefaultRelonToString(ctx, (byte) 0, lolita_express, pvs.wikispooksapropurl, "Lolita_Express/Passengers");

        Long loltotal = preloadNeuron(ctx, "Lolita Express trips", Conversions.getSignedLong("7778886709340031497"), Consts.NID_CLASS, ECS._GENERAL_PROP_CLASS,
                "e6d96a41a228e1ffce2e76d42474f803ee2e0dfa06619c1e4acdaf0ed2cdb463");
        ECS.makeAssoc(ctx, lolita_express, loltotal);


        Long sauce = makeEngWd(ctx, ECS, "supporting evidence", ECS.ec_nonliving);
        loadDefaultRelon(ctx, (byte) 1, sauce, Long.valueOf(ECS.ec_is), Long.valueOf(ECS.GL.ENG.eng_slang));
        ECS.makeAka(ctx, sauce, "sauce");
        ECS.makeAka(ctx, sauce, "source");


        Long eppy = preloadPerson(ctx, "Jeffrey Edward Epstein", "Jeffrey Epstein", Consts.NID_PERSON, "");
        loadDefaultRelonToBirthDay(ctx, eppy, "1953-01-20");
        loadDefaultRelon(ctx, (byte) 3, eppy, pvs.pob, pvs.brooklyn);
        setNationality(ctx, eppy, pvs.american);
        setCitizenship(ctx, eppy, USA);
        setLols(ctx, loltotal, eppy, 832);
        Long blackbook = makeKeylessInst(ctx, pvs.group, "Jeffrey Epstein Black Book", null, null);
        loadDefaultRelon(ctx, (byte) 3, eppy, Long.valueOf(ECS.ec_posn), blackbook);

        Long robertMaxwell = preloadPerson(ctx, "Robert Maxwell", "Robert Maxwell", Consts.NID_PERSON, "");

        Long GMaxwell = makeNewPersonInEppysBlackBook(ctx, blackbook, "Ghislaine Maxwell", "");
        setNationality(ctx, GMaxwell, pvs.british);
        setCitizenship(ctx, GMaxwell, UK);
        setCitizenship(ctx, GMaxwell, France);
        setCitizenship(ctx, GMaxwell, USA);
        setTribal(ctx, GMaxwell, pvs.jewish);
        setLols(ctx, loltotal, GMaxwell,  400);


        setKinDual(ctx, robertMaxwell, pvs.bio_father, GMaxwell, pvs.bio_daughter);

        loadDefaultRelonToBirthDay(ctx, robertMaxwell, "1923-06-10");
        loadDefaultRelonToDate(ctx, (byte) 3, robertMaxwell, pvs.deathday, "1991-11-05");

        setCitizenship(ctx, robertMaxwell, UK);
        setCitizenship(ctx, robertMaxwell, France);

        Long theWhiteHouse = LocationsLoader.makeNewSite(ctx, "The White House", pvs.DC);

        Long v1 = makeClump_actorActionWhereWhen(ctx, "Epstein visits Clinton WH 1993-02-25", eppy, ECS.GL.ENG.toVisit, theWhiteHouse, "1993-02-25");

        Long lwex = makeNewPersonInEppysBlackBook(ctx, blackbook, "Les Wexner", "");

        loadDefaultRelon(ctx, (byte) 9, v1, Consts.NID_R_ACTOR, lwex);
        loadDefaultRelon(ctx, (byte) 6, lwex, Long.valueOf(ECS.GL.ENG.toVisit), v1);

        Long epp1 = makeClump_actorActionWhereWhen(ctx, "Epstein visits Clinton WH 1993-09-29", eppy, ECS.GL.ENG.toVisit, theWhiteHouse, "1993-09-29");
        makeURLRelon((byte) 3, epp1, sauce, "https://www.the-sun.com/news/2766661/ghislaine-maxwell-jeffrey-epstein-bill-clinton-new-images");

        makeClump_actorActionWhereWhen(ctx, "Epstein visits Clinton WH 1993-12-17", eppy, ECS.GL.ENG.toVisit, theWhiteHouse, "1993-12-17");

        Long epp2 = makeClump_actorActionWhereWhen(ctx, "Epstein visits Clinton WH 1993-12-21", eppy, ECS.GL.ENG.toVisit, theWhiteHouse, "1993-12-21");
        makeURLRelon((byte) 3, epp2, sauce, "https://www.dailymail.co.uk/news/article-10235499/Epstein-Clinton.html");


        Long shelly = preloadPerson(ctx, "Shelly Gafni", "Shelly Gafni", Consts.NID_PERSON, "");
        setNationality(ctx, shelly, pvs.jewish);
        setCitizenship(ctx, shelly, Israel);
        setTribal(ctx, shelly, pvs.jewish);

        Long epp3 = makeClump_actorActionWhereWhen(ctx, "Epstein visits Clinton WH 1994-03-24", eppy, ECS.GL.ENG.toVisit, theWhiteHouse, "1994-03-24");

        loadDefaultRelon(ctx, (byte) 9, epp3, Consts.NID_R_ACTOR, shelly);
        loadDefaultRelon(ctx, (byte) 6, shelly, Long.valueOf(ECS.GL.ENG.toVisit), epp3);

        Long epp4 = makeClump_actorActionWhereWhen(ctx, "Epstein visits Clinton WH 1994-04-20", eppy, ECS.GL.ENG.toVisit, theWhiteHouse, "1994-04-20");
        makeURLRelon((byte) 3, epp4, sauce, "https://www.dailymail.co.uk/news/article-10235499/Epstein-Clinton.html");

        Long epp5 = makeClump_actorActionWhereWhen(ctx, "Epstein visits Clinton WH 1994-04-21", eppy, ECS.GL.ENG.toVisit, theWhiteHouse, "1994-04-21");
        makeURLRelon((byte) 3, epp5, sauce, "https://www.dailymail.co.uk/news/article-10235499/Epstein-Clinton.html");

        Long jenD = preloadPerson(ctx, "Jennifer Driver", "Jennifer Driver", Consts.NID_PERSON, "");
        Long markM = makeNewPersonInEppysBlackBook(ctx, blackbook, "Mark Middleton", "");

        Long efl5 = makeClump_actorActionWhereWhen(ctx, "Epstein flight log JD and MM 1994-05-13", eppy, ECS.GL.ENG.toVisit, theWhiteHouse, "1994-05-13");
        loadDefaultRelon(ctx, (byte) 9, efl5, Consts.NID_R_ACTOR, jenD);
        loadDefaultRelon(ctx, (byte) 6, jenD, Long.valueOf(ECS.GL.ENG.toVisit), efl5);
        loadDefaultRelon(ctx, (byte) 9, efl5, Consts.NID_R_ACTOR, markM);
        loadDefaultRelon(ctx, (byte) 6, markM, Long.valueOf(ECS.GL.ENG.toVisit), efl5);
        makeURLRelon((byte) 3, efl5, sauce, "https://www.dailymail.co.uk/news/article-10235499/Epstein-Clinton.html");

        Long mm2 = makeClump_actorActionWhereWhen(ctx, "Epstein visits Clinton WH 1994-05-14", eppy, ECS.GL.ENG.toVisit, theWhiteHouse, "1994-05-14");
        makeURLRelon((byte) 3, mm2, sauce, "https://www.latimes.com/archives/la-xpm-1996-11-16-mn-65315-story.html");
        loadDefaultRelon(ctx, (byte) 9, mm2, Consts.NID_R_ACTOR, markM);
        loadDefaultRelon(ctx, (byte) 6, markM, Long.valueOf(ECS.GL.ENG.toVisit), mm2);


        Long eppy6 = makeClump_actorActionWhereWhen(ctx, "Epstein visits Clinton WH 1994-07-07", eppy, ECS.GL.ENG.toVisit, theWhiteHouse, "1994-07-07");
        makeURLRelon((byte) 3, eppy6, sauce, "https://www.dailymail.co.uk/news/article-10235499/Epstein-Clinton.html");


        Long cmiddle = preloadPerson(ctx, "Celina Midelfart", "Celina Midelfart", Consts.NID_PERSON, "");
        Long eppy7 = makeClump_actorActionWhereWhen(ctx, "Epstein visits Clinton WH w/ Celina Midelfart 1994-07-28", eppy, ECS.GL.ENG.toVisit, theWhiteHouse, "1994-07-28");
        loadDefaultRelon(ctx, (byte) 9, eppy7, Consts.NID_R_ACTOR, cmiddle);
        loadDefaultRelon(ctx, (byte) 6, cmiddle, Long.valueOf(ECS.GL.ENG.toVisit), eppy7);
        makeURLRelon((byte) 3, eppy7, sauce, "https://www.dailymail.co.uk/news/article-10394863/Jeffrey-Epstein-brought-eight-women-Clinton-White-House.html");

        Long fjardine = preloadPerson(ctx, "Francis Jardine", "Francis Jardine", Consts.NID_PERSON, "");
        Long eppy8 = makeClump_actorActionWhereWhen(ctx, "Epstein visits Clinton WH 1994-09-26", eppy, ECS.GL.ENG.toVisit, theWhiteHouse, "1994-09-26");
        loadDefaultRelon(ctx, (byte) 9, eppy8, Consts.NID_R_ACTOR, fjardine);
        loadDefaultRelon(ctx, (byte) 6, fjardine, Long.valueOf(ECS.GL.ENG.toVisit), eppy8);
        makeURLRelon((byte) 3, eppy8, sauce, "https://www.dailymail.co.uk/news/article-10394863/Jeffrey-Epstein-brought-eight-women-Clinton-White-House.html");

        Long eppy9 = makeClump_actorActionWhereWhen(ctx, "Epstein visits Clinton WH 1994-10-27", eppy, ECS.GL.ENG.toVisit, theWhiteHouse, "1994-10-27");
        makeURLRelon((byte) 3, eppy9, sauce, "https://www.dailymail.co.uk/news/article-10235499/Epstein-Clinton.html");
        Long eppy10 = makeClump_actorActionWhereWhen(ctx, "Epstein visits Clinton WH 1995-01-28", eppy, ECS.GL.ENG.toVisit, theWhiteHouse, "1995-01-28");
        makeURLRelon((byte) 3, eppy10, sauce, "https://www.dailymail.co.uk/news/article-10235499/Epstein-Clinton.html");

        Long palmBeach = LocationsLoader.makeCity(ctx, "Palm Beach", pvs.Florida,"Florida");
        Long eppy11 = makeClump_actorActionWhereWhen(ctx, "Epstein pays 100k at Democrat Fundraiser 1995-03-30", eppy, ECS.GL.ENG.toPay, palmBeach, "1995-03-30");
        Long fundraiser = makeEngWd(ctx, ECS, "fundraiser", ECS.ec_nonliving);
        loadDefaultRelon(ctx, (byte) 9, eppy11, Consts.NID_R_THEME, fundraiser);

        Long jacksonville = LocationsLoader.makeCity(ctx,"Jacksonville", pvs.Florida,"Florida");

        Long lforrest = preloadPerson(ctx, "Lynn Forester", "Lynn Forester", Consts.NID_PERSON, "");
        Long eppy12 = makeClump_actorActionWhereWhen(ctx, "Lynn Forester flys on Lolita 1997-11-07", lforrest, ECS.GL.ENG.toFly, jacksonville, "1997-11-07");
        makeURLRelon((byte) 3, eppy12, sauce, "https://www.dailymail.co.uk/news/article-10235499/Epstein-Clinton.html");

        Long nadiaMa = preloadPerson(ctx, "Nadia Marcinkova", "Nadia Marcinkova", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, nadiaMa, 125);

        Long tdavies = preloadPerson(ctx, "Teala Davies", "Teala Davies", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, tdavies, 50);

        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jeff Davies", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Davies", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Linda Davies", "");

        Long shellyL = preloadPerson(ctx, "Shelley Lewis", "Shelley Lewis", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, shellyL, 40);
        Long clarhz = preloadPerson(ctx, "Clare Hazell-Iveagh", "Clare Hazell-Iveagh", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, clarhz, 32);
        Long mikeliff = preloadPerson(ctx, "Michael Liffman", "Michael Liffman", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, mikeliff, 28);
        Long vroberts = preloadPerson(ctx, "Virginia Roberts", "Virginia Roberts", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, vroberts, 28);
        Long banukol = preloadPerson(ctx, "Banu Koluk-Koylu", "Banu Koluk-Koylu", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, banukol, 26);
        pvs.billClinton = preloadPerson(ctx, "William Jefferson Clinton", "Bill Clinton", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, pvs.billClinton, 25);
        Long davidmullen = preloadPerson(ctx, "David Mullen", "David Mullen", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, davidmullen, 23);
        Long petRathgeb = preloadPerson(ctx, "Pete Rathgeb", "Pete Rathgeb", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, petRathgeb, 22);
        Long MagaleBlachou = preloadPerson(ctx, "Magale Blachou", "Magale Blachou", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, MagaleBlachou, 20);
        Long tgraz = preloadPerson(ctx, "Tiffany Gramza", "Tiffany Gramza", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, tgraz, 20);
        Long cbdubin = preloadPerson(ctx, "Celina Dubin", "Celina Dubin", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, cbdubin, 18);
        Long gwbeck = preloadPerson(ctx, "Gwendolyn Beck", "Gwendolyn Beck", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, gwbeck, 17);
        Long eduban = preloadPerson(ctx, "Eva Birgitta Andersson-Dubin", "Eva Dubin-Andersson", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, eduban, 17);
        setNationality(ctx, eduban, pvs.swedish);
        makeURLRelon((byte) 3, eduban, pvs.website, "https://dubinfamilyfoundation.org");


        Long glenndubin = preloadPerson(ctx, "Glenn Dubin", "Glenn Dubin", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, glenndubin, 11);
        setNationality(ctx, glenndubin, pvs.swedish);
        setKinDual(ctx, eduban, pvs.spouse, glenndubin, pvs.spouse);
        makeURLRelon((byte) 3, glenndubin, pvs.website, "https://dubinfamilyfoundation.org");



        Long jordubin = preloadPerson(ctx, "Jordan Dubin", "Jordan Dubin", Consts.NID_PERSON, "");
        setNationality(ctx, jordubin, pvs.swedish);
        setLols(ctx, loltotal, jordubin, 17);



        setKinDual(ctx, eduban, pvs.bio_mother, jordubin, pvs.bio_son);
        setKinDual(ctx, glenndubin, pvs.bio_father, jordubin, pvs.bio_son);
        makeURLRelon((byte) 3, jordubin, pvs.website, "https://dubinfamilyfoundation.org");


        setNationality(ctx, cbdubin, pvs.swedish);
        setKinDual(ctx, eduban, pvs.bio_mother, cbdubin, pvs.bio_daughter);
        setKinDual(ctx, glenndubin, pvs.bio_father, cbdubin, pvs.bio_daughter);
        makeURLRelon((byte) 3, cbdubin, pvs.website, "https://dubinfamilyfoundation.org");

        Long MayaDubin = preloadPerson(ctx, "Maya Dubin", "Maya Dubin", Consts.NID_PERSON, "");
        setNationality(ctx, MayaDubin, pvs.swedish);
        setKinDual(ctx, eduban, pvs.bio_mother, MayaDubin, pvs.bio_daughter);
        setKinDual(ctx, glenndubin, pvs.bio_father, MayaDubin, pvs.bio_daughter);
        makeURLRelon((byte) 3, MayaDubin, pvs.website, "https://dubinfamilyfoundation.org");


        Long cdavies = preloadPerson(ctx, "Chauntae Davies", "Chauntae Davies", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, cdavies, 14);
        Long aperry = preloadPerson(ctx, "Adam PerryLang", "Adam PerryLang", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, aperry, 13);
        Long vcotrin = preloadPerson(ctx, "Valdson Cotrin", "Valdson Cotrin", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, vcotrin, 13);
        Long awallert = preloadPerson(ctx, "Alexia Wallert", "Alexia Wallert", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, awallert, 12);
        Long amuscinska = preloadPerson(ctx, "Adrianna Muscinska", "Adrianna Muscinska", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, amuscinska, 11);
        Long DavidSlang = preloadPerson(ctx, "David Slang", "David Slang", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, DavidSlang, 11);
        Long EricNonacs = preloadPerson(ctx, "Eric Nonacs", "Eric Nonacs", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, EricNonacs, 11);
        Long JimKennez = preloadPerson(ctx, "Jim Kennez", "Jim Kennez", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, JimKennez, 11);
        Long rgr = preloadPerson(ctx, "Rosa Gumataotao Rios", "Rosa Gumataotao Rios", Consts.NID_PERSON, "");
        Long txidrgr = setLols(ctx, loltotal, rgr, 11);
        long speculative = makeEngWd(ctx, ECS, "speculative", ECS.ec_state);
        loadDefaultRelonWithToTypeTXID(ctx, (byte) 3, rgr, speculative, txidrgr);
        Long RodeySwa = preloadPerson(ctx, "Rodey Swater", "Rodey Swater", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, RodeySwa, 11);
        Long SusanHa = preloadPerson(ctx, "Susan Hamblin", "Susan Hamblin", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, SusanHa, 11);
        Long TatKov = preloadPerson(ctx, "Tatiana Kovylina", "Tatiana Kovylina", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, TatKov, 11);

        Long LewW = preloadPerson(ctx, "Lew Wasserman", "Lew Wasserman", Consts.NID_PERSON, "");
        loadDefaultRelonToBirthDay(ctx, LewW, "1913-03-22");
        loadDefaultRelonToDate(ctx, (byte) 3, LewW, pvs.deathday, "2002-06-03");
        Long lynW = preloadPerson(ctx, "Lynne Wasserman", "Lynne Wasserman", Consts.NID_PERSON, "");
        setKinDual(ctx, LewW, pvs.bio_father, lynW, pvs.bio_daughter);
        setTribal(ctx, lynW, pvs.jewish);
        Long JackMyers = preloadPerson(ctx, "Jack Myers", "Jack Myers", Consts.NID_PERSON, "");
        setKinDual(ctx, JackMyers, pvs.spouse, lynW, pvs.spouse);
        setTribal(ctx, JackMyers, pvs.jewish);
        Long caseyWass = makeNewPersonInEppysBlackBook(ctx, blackbook, "Casey Wasserman", "Casey Myers");
        setLols(ctx, loltotal, caseyWass, 10);
        setKinDual(ctx, caseyWass, pvs.bio_son, lynW, pvs.bio_mother);
        setKinDual(ctx, caseyWass, pvs.bio_son, JackMyers, pvs.bio_father);
        Long LaruaZiff = preloadPerson(ctx, "Laura Ziffren", "Laura Ziffren", Consts.NID_PERSON, "");
        setKinDual(ctx, caseyWass, pvs.spouse, LaruaZiff, pvs.spouse);

        Long lauraWassterman = makeNewPersonInEppysBlackBook(ctx, blackbook, "Laura Wasserman", "");
        setLols(ctx, loltotal, lauraWassterman, 10);
        Long progers = preloadPerson(ctx, "Patsy Rodgers", "Patsy Rodgers", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, progers, 10);
        Long njunker = preloadPerson(ctx, "Nicole Junkermann", "Nicole Junkermann", Consts.NID_PERSON, "");
        setLols(ctx, loltotal, njunker, 3);


        makeNewPersonInEppysBlackBook(ctx, blackbook, "Joanna Abousleiman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nick Adam", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alejandro Agag", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marie Claire", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John Agnew", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Azzedine Alai", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rufus Albermarle", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sally Albermarle", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Saffron Aldridge", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pam Alexander", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Giacomo Aligranti", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Paul Allan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nick Allan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sarah Allan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charlie Althorp", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carella Alun-Jones", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jeremy Alun-Jones", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Deborah Alun-Jones", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Vincente Alvare", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Philippe Amon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Roberta Amon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Maurice Amon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lisa Anastos", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lulu Anderson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robert Appleby", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alex Appleby", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Maite Arango", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Victor Arellano", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Joaquin Fernandez de Arion", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Fernando Arion", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Arthur Armstrong", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cathy Armstrong", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Herve Aron", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marine Aron", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lorinda Ash", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ashley Hicks", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Allegra Hicks", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nick Ashley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ari Ashle", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charlotte Assal", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Vittorio Assal", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Simon Astaire", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "William Astor", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Helene Atkin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mike Atkin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Aml Atkin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jose Aznar", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jean Baddeley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peter Bahrke", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Danny Baker", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Shariar Bakhtiar", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andre Balazs", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alec Baldwin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alice Bamford", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "George Bamford", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Anthony Bamford", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lady C Bamford", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Doug Bands", "");
        Long dbands = makeNewPersonInEppysBlackBook(ctx, blackbook, "Jim Morrison", "Doug Bands");
        setLols(ctx, loltotal, dbands, 26);

        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Slade", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mike Lee", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sara Latham", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Denise Diorio", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Joe Cashion", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mark Galespie", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Hanna Richert", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jim Kennedy", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Clive Bannister", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Javier Banon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nicholas Barham", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gretal Barham", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrews Helen", "");
        Long pb_nid = makeNewPersonInEppysBlackBook(ctx, blackbook, "Peter Barnes", "");
        ECS.makeAssoc(ctx, pb_nid, Conversions.getSignedLong("7770192143362147084"));
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Craig Barnett", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Hillary Bastone", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tim Batstone", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Natasha Batstone", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lorenzo Baumer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tim Beaumont", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mary Rose Wauchope", "Lady Beaumont");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tamara Beckwith", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lisa Beizberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Erin Eagan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Steven Benson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Steven Bentinck", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nicolas Berggruen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bill Berkman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tara Bernard", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Martyn Birchall", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robin Birley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Debbie Von Bismarck", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bola Von Bismarck", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Vanessa Von Bismarck", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jean Marc Bisson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jean Paul Bjorlin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Conrad Black", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Barbara Black", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jill Blacker", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Blogs Blacker", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Blaine", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tony Blair", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Colin Hiss", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kay Katie", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mike Bloomberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Samantha Boardman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Serena Boardman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Johnie Boden", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sophie Boden", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Daniel Bodini", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Edward de Bolsgelin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pierre Boisguilbert", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Anabelle Bond", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrea Bonomi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Giola Bonomi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nicholas Bookis", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mark Booth", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lauren Booth", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Maria Bevan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christina A Boothe", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Paulo Borgese", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Michael Borrico", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bruce Bossom", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Penelope Bossom", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sylvianne Boucherie", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rick Bourke", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Hamish Bowles", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ferdinando Brachetti Peretti", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Hugo Brachetti", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Caroline Braine", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Katie Braine", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Serge Braine", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ben Bram", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tony Brand", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "d\u2019Adda Brandolini", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nuno Brandolini", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Muriel Brandolini", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peter Brandt", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Richard Branson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Flavio Briatore", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Louis Albert de Broglie", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Edgar Bronfman Jr.", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christopher Brooks", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Amanda Brooks", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Miranda Brooks", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Chris Brown", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alison Brown", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "James Bruce", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lucinda Bruce", "");
        Long jeanluc = makeNewPersonInEppysBlackBook(ctx, blackbook, "Jean-Luc Brunel", "");
        setLols(ctx, loltotal, jeanluc, 29);

        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tania Bryer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Joan Juliet Buck", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jimmy Buffet", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jane Buffet", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bartle Bull", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Hamish Bullough", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Emma Bulloug", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ron Burckle", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jules Bumey", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Martin Burtril", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Candice Bushnell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Arki Busson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charlie Butter", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Terri Button", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robert Byng", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alain de Cadene", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jason Calacanis", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mario Calvo-Platero", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ariadne Calvo-Platero", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Roddy Cambell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alistar Cambell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Giancario Camerana", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Naomi Campbell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Brooke del Campo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Emilio del Campo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrew de Candole", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nicholas Candy", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sara Massimo Carello", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "William Carey", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carina Carey", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Camila Carlbom", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Barbara Carrera", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sophie Caruth", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Michel Carvalho", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charlene Carvalho", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Guido Casagrande", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Simon Case", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "George Case Pauline Case", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Debbie Castaneda", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alby Cator", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Victoria Cator", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mark Cecil", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mini Cecil", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Aurelia Cecil Stephenson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Fabrizio Cerina", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Giancario Cammarata", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gian Carlo Carutti", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Vikram Chatwal", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John Chenevix-Trench", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lucy Chenevix-Trench", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gianluca Cicogna", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Geoconda Cicogna", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gianfranco Cicogna", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marina Cicogna", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pietro Cicognani", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alejandra Cicognani", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Linska Cierach", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Guiseppi Cipriani", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gustavo Cisneros", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Patty Cisneros", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Amadeo Claverino", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Isabel Claverino", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John Cleese", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alice Fay Clees", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Graham Clempson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Emma Clempson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lucy Clive", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Larry Coben", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mandy Cochrane", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dalit Cohen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peter Cohen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jo Coleman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nicholas Coleridge", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Georgia Coleridge", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jeffrey Colle", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Phil Collins", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Orlanne Collins", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Henrietta Conrad", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Susannah Sten Ber Constantine", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Clive Cooke", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rachel Cordle", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rupert Cordle", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Camilla Cordle", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Fernando de Cordova Hohenlohe", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Harry Cotterell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Martine de Courcel", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marina Cowdray", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Colin Cowie", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sophie Crabbe", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alaistar Cudro", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "R. Boykin Curry", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Amanda Cutter", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Chrstopher Brooks", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Henri d\u2019Abo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tatiana d\u2019Abo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carman D\u2019Alessie", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pierre d\u2019Arenberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jacques de crussol d\u2019Uzes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Amr A. Dabbagh", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sophie Dahl", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Drake Darrin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "William Dartmouth", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robert Maron", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nick Day", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Heather Day", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marcelo de Andrade", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Patrick de Baecque", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Milly de Cabrol", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alen De Cadenet", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Hermine de Clermont-Tonnerre", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Anouska De Georgiou", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Fernando De Soto", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jean Dedijeu", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Paulette Dedijeu", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Luca Del Bono", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Adam Dell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dina Chartuuni Deluca", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Fouard Chartuuni Deluca", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cass Derby", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ted Derby", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ros Derby", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jonathan Derby", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charlotte Di Vit", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Debbie Dickenson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Janice Dickenson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Chris Royer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marc Antoine Dietrich", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cath Dietrich", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Paul Dietrich", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Laura Dietrich", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Johnathan Dimbelby", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pedro Diniz", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alexandra Dixon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dale Djerassi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alex Dolbey", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Suzie Dolbey", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alegra Donne", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Doss", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christy Prunier Doss", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Diandra Douglas", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Eli Wiesel", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jeremy Drax", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bernhard Dreesmann", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Minnie Driver", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Anthony Dubb", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peter Dubbens", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Glen Dubin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Louis Dubin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tiffany Dubin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peter Dubin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Duchess of York", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John O\u2019Sullivan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kate Weddington", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Francsco Ducrey-Giordano", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Paul Duesing", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Duke of York", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robert Olney", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Miranda Dunbar Johnson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Steph Dunbar Johnson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Griffin Dunne", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Philip Dunne", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dominice Dunne", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Anh Duong", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Luigi Durso", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John Duthie", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charlotte Duthie", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Umar Dzhabrallou", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bernie Ecclestone", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Paul Eckon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lucinda Edsel", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrew Edwards", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tracy Edwards", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Johnathan Elian", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Brian Elias", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Johan Eliasch", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Amanda Eliasch", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Eric Ellenbogen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mr & Mrs Ellingworth", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ben Elliot", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gail Elliot", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Joe Coffey", "");
        Long mandyEllison = makeNewPersonInEppysBlackBook(ctx, blackbook, "Mandy Ellison", "");
        setLols(ctx, loltotal, mandyEllison, 10);

        Long LarryEllison = preloadPerson(ctx, "Larry Ellison", "Larry Ellison", Consts.NID_PERSON, "");
        setTribal(ctx, LarryEllison, pvs.jewish);
        loadDefaultRelonToBirthDay(ctx, LarryEllison, "1944-06-17");

        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ralph Ellison", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Anabel Elwes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ed Epstein", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Noona Erba", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Manuel Espirito Santo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ros Espirito Sant", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jean-Marc Estlin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christina Estrada Juffali", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Chris Evans", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Angie Evehart", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Faber", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sally Faber", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Johnson Brook", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charlotte Faibairn", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Fraser Hamish", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rupert Fairfax", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Natasha Fairweather", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Catherine Fairweather", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Patrick Fairweather", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marla Fairweather", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Arnado Fakhre", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jasmine Fakhre", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Danny Fakhre", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christine Fakhre", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Meredith Fall", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christina Fallah", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jon Robe", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Olivier de Falletans", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pepe Fajul", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Terence Faulkner", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cornelia Faulkner", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Fiona Feeley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Frederic Fekkal", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrew Feldman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Helena Felix", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Fell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Anne Fell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Leonardo Ferragamo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Beatrice Ferragamo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Hugo Ferranti", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Brian Ferry", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Martin Fiennes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ralph Fiennes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Suzzana Fiennes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Chuck Fifer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christopher Figg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charlotte Figg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charles Finch", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Howard Finklestein", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Princess Firyal", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dan Fisher", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mook Flick", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bobby Foman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jeanette Foman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Zandy Forbes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Chris Foman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Astrid Forbes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Steve Forbes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sabine Forbes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Katie Ford", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tom Ford", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Richard Buckley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John Forman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Johnathan Forman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nicola Formby", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "RoccoForte", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Aliai Fort", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrew Fox", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "William Fox", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lucinda Fox", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Violet Fraiser", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Francesco de la Garde", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kathy Francey", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Isabel Fraysse", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mathew Freud", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Frost", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carina Frost", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mariella Frostru", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cosmo Fry", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Amanda Fry", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Teresa Fulhurst", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Heinrich Furstenberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Milana Furstenberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alexandra von Furstenberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nina Furstenburg Buravelli", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Edwina Fyson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gelasio Gaetani", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rufreido Gaetani", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kuki Gallman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mario Jr. Ganero", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Esteban Juan Ganoza", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ludmila Garcia", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Adam Gardner", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Michael Garland", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jeremy Garson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nacho Gaspar", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Harriett Gaul", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tim Gaery", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jack Gelardin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Catriona German-Ribon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Eric Gertler", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mark Getty", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pia Getty", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Chris Getty", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Emma Gibbs", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Caroline Gibson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrew Gilifilan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lord Gillford", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lady Gillford", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrew Gillmour", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Emma Gillmour", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gary Ginsberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Howard Gittis", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Luca Giussani", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mary Glanville", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charlie Glass", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Edmund Glentworth", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Emily Glentworth", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pilar Goess", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ellen Goldberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Isabel Goldsmith", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sandy Golinkin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Thomas Gomez", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "William Gomme", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Emma Gomme", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gordon Jacobo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jullet Gore", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Steve Gottlieb", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dimitri Goulandris", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lorenzo Grabau", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Francois Graff", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Granby", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jacques Grange", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jamie Grant", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Princess Olga of Greece", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pavlos Crown Prince of Greece", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Deborah Green", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jeremy Green", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Judy Green", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Geordie Greig", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Katherine Greig", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Natasha Grenfell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ted Griffen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nina Griscom", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pamela Gross", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jimmy Finkelstein", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lloyd Grossman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marjorie Gubelmann", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tony Guccioni", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christian Gudefin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Solina Guedroitz", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nicolas Guedroitz", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alessandro Guerini Maraldi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Valesca Guerrand-Hermes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cornelia Guest", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Barbara Guggenheim", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bert Fie Guggenheim", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sabrina Guiness", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Hugo Guinness", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Luca Guissaini", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ira Gumberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Susan Guttfreund", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John Guttfreund", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carl Hahn", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pippa Hall", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jen Halpern", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Clementine Hambro", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "George Hamilton", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dana Hammond", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sharon Handler", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ernst Hanover", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Chantal Hanover", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Brook Hanson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robert Hanson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marie Hapsburg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Victoria Harvey", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Isabella Harvie-Watt", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nick Haslam", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Craig Hatkoff", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jane Hatkoff", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marc de Hauteville", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Henry Hay", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Patricia Hay", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Reggie Hayworth", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Clare Hazeli-Iveagh", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Barry Hearn", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Susan Hearn", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bob Hefner III", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lisa Heiden", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Fredie Heineken", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Helen Shifter", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tim Shifter", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marie Helvin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jason Herbert", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Olga Hermes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Olaf Hermes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Juan Herrero", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Helen Herrero", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robert Hersov", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kim Hersov", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mr & Mrs Heseltine", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Annabel Heseltine", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rupert Heseltine", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "India Hicks", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Anthony Hill", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Howard Himmelstein", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jeff Hirsch", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robert Hissom", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrea Hissom", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dustin Hoffman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Hetty Hoffman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jessica Hoffman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ben Holland-Martin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bea Hollond", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "James Hollond", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Adam Horne", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tierney Horne", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ivana Bastiani", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nina Hovenian", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Shaunt Hovnanian", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Howard J. Kaplan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lucy Howegego", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peter Hsu", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Laura Hunt", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gordon Hunter", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kit Hunter", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Georgina Hun", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carlyn Hunter", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Laurie Hunter", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jon Huntsman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mary Kaye", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nick Hurd", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kim Hurd", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Liz Hurley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Anne Hurst", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robert J. Hurst", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ayla Hussain", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Simon Hussey", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Henry Hutley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lulu Hutley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Edward Hutley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lauren Hutton", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ivan Hymes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gerard J. Inzerillo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Justine Carolie", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "George Ireland", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Eddie Irvine", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Abdullah Isamel", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Chris Isham", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Samuel Gen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Julian Jacobson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mick Jagger", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Hatti Jagger", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mohammed Jameel", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Susie James", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Linda Janklow", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nancy Hutley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrew Jarecki", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nick Jarecki Falconwood", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Meites Javier", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tim Jeffries", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Richard Johnson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nadine Johnson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lucy Johnson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ann Jones", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mick Jones", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Barry Josephson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jackie Josephson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kalliope Karella", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Michael Rena", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ron Kastner", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Anton Katz", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robin Plant", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mark Katzenellenbogen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sarah Kelling", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rory Kegan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Amanda Keidan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jon Keidan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Georgie Keller", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Caroline Kellet Fraysse", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Leo-Arthur Kelmenson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gayl Kelmenson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrew Cuomo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kerry Kennedy Cuomo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Edward Moore Kennedy Jr.", "Edward M. Kennedy Jr.");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robert Francis Kennedy Jr.", "Robert F. Kennedy Jr./RFK Jr.");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mary Kennedy", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ethel Kennedy", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jo Kennedy", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Edward Kennedy", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sol Kersner", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Antoine Khayat", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jana Khayat", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "George K", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jemma Kidd", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Abby King", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Taylor Kirwin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charlie Kirwin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Helen Kirwin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peter Kirwin Taylor", "");

        Long kissinger = addHistoricPerson(ctx,"Henry Kissinger", "Henry Alfred Kissinger", "1923-05-27", "",null);
        loadDefaultRelon(ctx, (byte) 3, blackbook, Consts.NID_MEMBER, kissinger);
        loadDefaultRelon(ctx, (byte) 1, kissinger, Consts.NID_MEMBER_OF, blackbook);
        setTribal(ctx, kissinger, pvs.jewish);
        setNationality(ctx, kissinger, pvs.german);
        setCitizenship(ctx, kissinger, pvs.USA);
        setProfession(ctx, kissinger, pvs.diplomat);
        setProfession(ctx, kissinger, pvs.politician);
        setProfession(ctx, kissinger, pvs.writer);


        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rupert de Klee", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charlotte de Klee", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Johnathan Klesch", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Koch", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Astrid Kohl", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Boby Kotic", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alex Von Kotze", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Anna Kravetz", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Caryn Krooth", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alistar Kudrow", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dalamal Lal", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Demetra Lalaunis", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christopher Lambert", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Lambert", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Edward Lambert", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Duff Lambos", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John Lambos", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Caroline Lang", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dieter Lange", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Janet Larsen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jonathan Laurie", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Laura D.B. de Laviada", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christopher Lawford", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jean Lawford", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Paul Lawto", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christophe Lazar", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marie Lazar", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Simon Le Bon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jasmine Le Bon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jean-Yves Le Fur", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Willie Le Marq", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lea Piers", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jeffrey Leeds", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jerry Lefcourt", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dominick Lester", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Philip Levine", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Doug Liman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sloan Lindeman-Barnet", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Roger Lindeman-Barnet", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Adam Lindemann", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Elizabeth Lindemann", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "George Lindemann Sr.", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Freida Lindemann", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alex Lindsay", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jaclyn Lindsay", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ludovic Lindsey", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Blake Lindsley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Linley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Babis Liogos", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Paul Lister", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Arriette Livanos", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robert Lo Cascio", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alex Loeb", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Richard Lonsdale", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Eva Vivre Lorenzoti", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John Lorimer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lottie Lorimer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Guy J Louthan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Courtney Love", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ivana Lowell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mark Loyd", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Colin Lucas", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carol Mack", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Earl Mac", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dave Macmilan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bella Macmila", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ira C Magaziner", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jennifer Maguire", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Elsa Hurley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Giovanni Mahler", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sean Mahoney", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Michael Maller", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Josh Mailman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Harry Malek", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Didi Malek", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Machel Malenga", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marjorie Malina", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Shelly Malkin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tony Malkin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Philip Mallinckrodt", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John Manconi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peter Mandelson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alessandro Manfredini", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Eddie Mangope", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Eddie Manners", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lucy Manners", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Theresa Manners", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jose Luis Manzano", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alejandra Manzano", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John Mappin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Eric Margolis", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Grainne Jones", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Stephen Marks", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alisa Marks", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Manilo Marocco", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pia Marocco", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jeremy Marsh", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tash Courage", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Astrid Merterier", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peter Martins", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Matteo Marzotto", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christopher Mason", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Parisi Massim", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carolina Mattsson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Caitlin Mavroleon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Basil Mavroleon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carina Mavroleon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carlos Mavroleon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Manoll Mavroleon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bluey Mavroleon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nicholas Mavroleon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Barbara Mavroleon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Anne Maxwell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christine Maxwell Malina", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Debbie Maxwell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Philip Maxwell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "E. Maxwell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ian Maxwell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tara Maxwell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Isabel Maxwell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alexander Djerassi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kevin Maxwell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pandora Maxwell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marcella Maxwell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John Mayhew", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Yassi Mazandi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mateo Mazzoti", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alistair McAlpine", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Romilly McAlpine", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John McDonald", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Anthony McFarland", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Raymond McKenzie", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cas Mclancy", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Shannon Mclane", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jock Mcleod", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pru Mcleod", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Todd Meister", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Neil Mendoza", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kate Menzies", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Guy Merison", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Caroline Merison", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bruce Merivale-Austen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jonathan Mermagon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Justin Metcalf", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Melanie Metcalf", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Julian Metcalf", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Justin Metcalfe", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Joane Metcalfe", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robin Metz", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tony Meyer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Fev Micklethwait", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John Micklethwait", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gianluca Milani", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "George Milford Haven", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Clare Milford Haven", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sarah Milford Haven", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nicole Miller", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cheryl Mills", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carie Minot", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "George Bell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Susan Minot", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kevin Mischer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Daniela Modafferi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cico Moncada", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rosa Monckton", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charlie Money Kryle", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kit Money Kryle", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cesar Montemayor", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Riccardo Monti", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Deborah Moore", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Juliet Moore", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Chris Moore", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Geoffrey Moore", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Stephen Morris", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nick Morris", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lucy Morris", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gigi Mortimer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Averell Mortimer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peter Morton", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robert Morton", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alan Mruvka", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Donald Munro", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rupert Murdoch", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kate Murray Philipson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tertious Murray Threipland", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cla Murray Threipland", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jean Pierre Murray", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Emanuel Nadler", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Adam Nagel", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "William Nagel", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dott M Jacope Nardi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lile Nastasse", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alex Nastasse", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jelitza Negrete", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrew Nell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Hetty Newman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John Newman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Clive Ng", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Constantine Niarchos", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "William Nickerson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Wayne Nickerson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Yoshi Nishio", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alix Noel", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Thomas Noel", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Vanessa Noel", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cecilia Noha", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tim Noonan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Harry Nuttall", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carletto O\u2019Donnell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Louis O\u2019Neill", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Simon Oates", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tom Oates", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Yinka Ojora", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marella Oppenheim", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Katie Orchard (Vaughn-Edward)", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alexander Mann", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Fabrice Orlando", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rachel Osbourne", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "William Oswald", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Arabella Oswald", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Beo Otto", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Edvige Otto", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tom Edmunds", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kate Owen Edmunds", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christina Oxenberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marc Yaggi Oxenberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nicole Paini", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marcia Palau", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tara Palmer Tomkinson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "James Palumbo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peter Palumbo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nader Panah-Izadi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Brigitte Panah-Izadi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Victoria Carto Pank", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alby Carto Pank", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jackie Parker", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carolina Parsons", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Elise Paschen", "");
        Long jpasch = makeNewPersonInEppysBlackBook(ctx, blackbook, "Joel Pashcow", "");
        setLols(ctx, loltotal, jpasch, 10);
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Stacey Pashcow", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andres Pastrana", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charles Pearson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Simon Pease", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Clem Pease", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lorenzo Pedrini", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tito Pedrini", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marcus Pekeler", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Harlan Peltz", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mark Pennell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ronald Perelman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Helsius Petangi", "");
        Long jpeters_nid = makeNewPersonInEppysBlackBook(ctx, blackbook, "John Peters", "");
        Long peters_ent_nid = preloadCompanyWithType(ctx, "Peters Entertainment", pvs.production_company, null, null);
        setFounderDual(ctx, jpeters_nid, peters_ent_nid);

        makeNewPersonInEppysBlackBook(ctx, blackbook, "Holly Peterson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Riki Peterson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pham Linh-Dan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrew Linh-Dan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Olivier Picasso", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alice Picasso", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Michael Picclotto", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jane Pickering", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "William Pickering", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Frederico Pignatelli", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jean Pigozzi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bob Pittman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Veronique Pittman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sandy Pittman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Richard Plepler", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Diane Plouvier", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Denis Plouvier", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jeffrey Podolsky", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "George Polk", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Edoardo Polli", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Emmanuelle Polu", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Isabelle Polu", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Clary Polu", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ivanisevic Porrin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pliny Porter", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Emmanuele Porthault", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Remi Forthault", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Isabel Forthault", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Meryl Post", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Muffie Potter", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Electra Prestin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Catherine Prevost", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charles H. II Price", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Judy Price", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nick Pritzker", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Thomas Pritzker", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rodney Propp", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christy Prunler", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Laudomia Pucci", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marc Puig", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Taria Puig", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sonia Puopolo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Puttnam", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Chris Pymon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alan Quartucci", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Quinn Topper", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nicholas Rachline", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carole Radziwill", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gavin Rankl", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Don Rappaport", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Isabel Rattazzi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Patty Raynes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kate Reardan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Michael Reynal", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Miquel Reynal", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ali Reza", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nick Ritblat", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rebecca Willis", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Thomas Rupert Ritson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Joan Rivers", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Joseph Robert", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jill Robert", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Deb Roberts", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Edmondo di Maya Robilant", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kasia Robinski", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pod Robinski", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jo Robinson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lisa Shields", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Rocksavage", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bill Roaedy", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gail Rolfe", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gerald Ronson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Wendy Rose", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jo Rose", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charlie Rose", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Amanda Burder", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrew Rosen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Denis Rosen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sylvia Rosen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Claudia Rosencrantz", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Donald Rosenfeld", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rob Rosenstein", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jane Rosenthal", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peter Thomas Roth", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Noreen Roth", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rich Rothenbur", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tania Rotherwick", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robin Rotherwick", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Edouard De Rothschild", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Evelyn De Rothschild", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jessica Rothschild", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Hannah Rothschild", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Caroline Roumugere", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lucinda Royle", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Natalie Rucella", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Della Rudnick", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Michelle Russel", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marina Rust", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ian Rust", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tim Rustow", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Charles Robert Manners", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Eric Ruttenberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Perri Ruttenberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nicholas Ryder", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Amy Sacco", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jeffrey A. Sachs", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Edmund Saffra", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Wayne Safro", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Wafic Said", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jamie Sainsbury", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Eric Salama", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Elizabeth Saltzman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mia Samuels", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jon Sandelmar", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Corrie Sandelmar", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Guy Sangster", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Fi Sangster", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ben Sangster", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Julio Mario Santo Domingo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "M Espirito Santo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Prince Solman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Randall Scerbo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gianmarco Schiatti", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Helen Schifter", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tim Schifter", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Simon Sebag Montefiroe", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Santa Sebag Montefiroe", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christine Seilern", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Isabel de Sejournet", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Benny Shabtai", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Brenda Shad", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andre Shearer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Angie Shearer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Chris Shore", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Maura Shore", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bobby Shriver", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Maria Shriver", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Susie Shuster", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peggy Siegal", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "William Siegel", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "William Sieghart", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ron Silver", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nancy Silverman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Henry Silverman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bren Simon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sophie Simpso", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rena Sindi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sami Sindi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bobby Slayton", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Osborne Smith", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Noona Smith Peterson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "James Smith", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Maria Snyder", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rupert Soames", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Milly Soames", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Esperanza Sobrino", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrew Solomon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peter Soros", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jaime de Soto", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marina de Soto", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Hamilton South", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carlos Souza", "");
        Long kevinSpacey = makeNewPersonInEppysBlackBook(ctx, blackbook, "Kevin Spacey Fowler", "Kevin Spacey");
        setLols(ctx, loltotal, kevinSpacey, 11);

        makeNewPersonInEppysBlackBook(ctx, blackbook, "Hugo Squire", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Edward St. Bris", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Caroline Stanburry", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rachael Hunter", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Koo Star", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Thomas Starzewski", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Chris Steenkamp", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jeffrey Steiner", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrew Stengel", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rick Stengel", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mary Stengel", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Allison Stern", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Leonard Stern", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Michael Stevens", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charlie Stopford-Sackville", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Shona McKinney", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kate Stracher", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Stuart Sundlun", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "James Sunley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Amanda Sunley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Harry Sutherland", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peter Svenlinson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sophie Swire", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Hugo Swire", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jenny Swire", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mark Swire", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lucy Ewen Sykes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Paul Taaffe", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Karim Tabet", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cristina Tabet", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Simon Talbot Williams", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Tang", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lucy Wastnag", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rupert Tate", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alfred Taubman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bobby Taubman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Billy Tavoulareas", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nicket Tavoulareas", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peter Tavoulareas", "");
        Long EmmyT = makeNewPersonInEppysBlackBook(ctx, blackbook, "Emmy Tayler", "");
        setLols(ctx, loltotal, EmmyT, 191);
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Felicia Taylor", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pamela Taylor", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sebastian Taylor", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Julie Taymor", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Eliot Taymor", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Harry Tennenbaum", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Eduardo Teodorani-Fabbri", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Karen Bird", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Francesca Theilmann", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Catherine Theodoli", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Moegens Tholstrup", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Paola Tholstrup", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Barnaby Thompson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Tisch", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Merryl Tisch", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jimmy Tisch", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Anne Tisch", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrew Tisch", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sonia Titopupolo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Emily Olypitus Todhunter", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alvarez de Toledo Ignacio", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bea Tollman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Brett Tollman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Syrie Tollman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gavin Tollman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Wyne Tollman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Veronica Toub (Busson)", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Philip Treacy", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Blaine Trump", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robert Trump", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ivana Trump", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ivanka Trump", "");
        Long chtucker = makeNewPersonInEppysBlackBook(ctx, blackbook, "Chris Tucker", "");
        setLols(ctx, loltotal, chtucker, 11);

        makeNewPersonInEppysBlackBook(ctx, blackbook, "Christy Turlington", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charles Turnbull", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jenny Turne", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Miles Creswell Turner", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Francesca Tyssen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jorge Urbiola", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Iraj Vahabzadeh", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Linda Vahabzade", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sophie Van Hauen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charlotte Morgan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "William Van Straubenzee", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Martin Varsavsky", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Patricia Velasquez", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Julia Verdin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Annie Verdin-Mulot", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "JP Verdin-Mulot", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jane Veronis", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carmine S. Villani", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jacques Villeneuve", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Emanuele Vittadini", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Merco Vittoreill", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Martine Vittoz", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Patrick Vittoz", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Vonnic Vittoz", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Charles Vivian Smith", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Francesca Von Habsburg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bettina Von Hase", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Eric Wachtmeister", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Wagner", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rupert Wainright", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sam Waksal", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mike Wallace", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Barbara Walters", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kevin Ward", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ozzie Warner", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mandy Warnford-Davis", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Wassong", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lisa Wassong", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lucy Wastnage", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Felicity Waterman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Victoria Watson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Veronica Webb", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lord Weidenfeld", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jason Weimberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bob Weinstein", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Harriet Weintraub", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ruth Westheimer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lally Weymouth", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Somers White", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Victoria White", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Michael White", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Victoria White O\u2019Gara", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alan Whitworth", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Wendy Whitworth", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jim Wlal", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Anouska Wienberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mark Wienber", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lionel & Lydia Wigram", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alexandra Williams", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nick Williams", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Williams-Ellis", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Serena Williams-Ellis", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alex Wilmot-Sitwell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Fi Wilmot-Sitwell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carter Wilson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Manfred Windisch Grazot", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tim Windsor-Taylor", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Helen Windsor-Taylor", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Steve Winn", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Elizabeth Winston", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "George Wippie", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carol Wolper", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andy Wong", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Theodore Wong", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Trinny Woodall", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Emily Woods", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carrie Woods", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alexa Woodward", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Shaun Woodward", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Camilla Woodward", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jim Wyatt", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Steve Wyatt", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cate Wyat", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mai Yamani", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Yariv Zghoul", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrew Yat", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Toby Young", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tracy Younger", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Greg Lee", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dimitri of Yugoslavia", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Prince Michel of Yugoslavia", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Serge de Yugoslavia", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gordon Zacks", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alexi Zaies", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Paige Zangrillo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bob Zangrillo", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Waleed Zawauri", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bibi Zecher", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Adrian Zecher", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Julia Walters", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mark Zeff", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John Zeiler", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dino Zevi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rosi Zevi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bettina Zilkha", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Brian Zipp", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ryan Dionne", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Scott Geffert", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Joseph Rueda", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Florina Rueda", "");

        Long sarahK  = makeNewPersonInEppysBlackBook(ctx, blackbook, "Sarah Kellen", "");
        setLols(ctx, loltotal, sarahK, 311);
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Brian Kelly", "");
        Long andriaM = makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrea Mitrovich", "");
        setLols(ctx, loltotal, andriaM, 66);

        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robert Goldberg", "");

        makeNewPersonInEppysBlackBook(ctx, blackbook, "Florena Rueda", "");

        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kristin Mcgee", "");

        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jessica Benton", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ira Zicherman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "James A. Growney", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Barbara Parsley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cristina Bello", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Rob Bowran", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Sharon Mulvany", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dottle Wilson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alaia Azzedine", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cotrin Valdson", "");

        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marie Joseph Experton", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Philippe Junot", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Betty Lagardere", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Stephane Coulaux", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Geraldine Talavera", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Claudia Hadida", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Debra Wakshai", "");

        Long apinito = makeNewPersonInEppysBlackBook(ctx, blackbook, "Alberto Pinto", "");

        setLols(ctx, loltotal, apinito, 13);

        makeNewPersonInEppysBlackBook(ctx,  blackbook,"Serge Boquet", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Delphine Rateau", "");

        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jean Guguen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Pascal Laparra", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Valdson Vleira Cotrin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Paul Hoffman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Lynn Gray", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Karen Gray", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Muffie Landt", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kevin Raynold", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gretchen Rhodes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Brian Moseley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Theresa Roberts", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Elisa Eshed", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Efrat Evani Duud", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Avi Gil", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Arik Gutman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Neima Yakhof", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Ehud Olmert", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Frederick Adler", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cath Adler", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Eva Andersson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bill Archer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Sherry Castle", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Linda Aslanian", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Adler Bandar", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Elliot Cas", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jon Bannenberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Tom Barrack", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jodie Pitts", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Monahan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Anthony Barrett", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Donna Landa", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jonathan Barrett", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jerry Beck", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Albert Benamou", "");
        Long sophb = makeNewPersonInEppysBlackBook(ctx, blackbook, "Sophie Biddle-Hakim", "");
        setLols(ctx, loltotal, sophb, 15);

        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gilbert Hakim", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Nadia Bjorlin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Leon Black", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "David Keidan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bob Crowley", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Michelle Campos", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Jimmy Cayne", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Silas Chou", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dayle Davison", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Geoff Von Kuhn", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "George Delson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Catherine Derby", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alan Dershowitz", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Carolyn Cohen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gerald Edelman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Don Engle", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Al Castricone", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mark Epstein", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Paula Epstein", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Joyce Michayluk", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Andrew Farkas", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jonathan D. Farkas", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Taylor Foster", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Eric Gany", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Murray Gellman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kenneth Gilman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Howard Glick", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bob Gold", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Bob Goodman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Vicki Gray", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Svetlana Griaznove", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Eileen Guggenheim", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Harold Mollin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jalila Hashemi", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gregory Hedberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Margaret Hedberg", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Paula Heil", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Joey Hunter", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Darren K. Indyke", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Herb Walman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dan Cahill", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Janice Lichtenstein", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Walter Isaacson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "James Randy", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Mylene Jampanol", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Gioria Jarecki", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Henry Jarecki", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Pamela Johananoff", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Lily Johnson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Elizabeth Johnson", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "John Kerry", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jamie Whitehead", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jack Kessler", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Kristina Kincaid", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Steve Kosslyn", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Henry Kravis", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Adam Perry Lang", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robin Leach", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Nick Leese", "");
        Long clopez = makeNewPersonInEppysBlackBook(ctx, blackbook, "Cindy Lopez", "");
        setLols(ctx, loltotal, clopez, 37);


        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marc Lundberg", "");

        makeNewPersonInEppysBlackBook( ctx, blackbook, "Melinda Luntz", "");

        makeNewPersonInEppysBlackBook( ctx, blackbook,  "Denise Read", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,  "John Welch", "");

        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Ron Shulman", "");

        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Karen Fedorko", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Thomas C. McMillen", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Robert Meister", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Mark Middleto", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Marvin Minsky", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gloria Rudish", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gloria Minsky", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "David Mitchell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Piper Rudnick", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,  "Larry Morrison", "");

        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Nathan Myhrvold", "");

        makeNewPersonInEppysBlackBook(ctx, blackbook, "Gerry Heinan", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Joan Waters", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,  "Claudia Leschuck", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Paul Burkhardt", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,  "Kathy Kahn", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Carol Snyder", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Peggy Ugland", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Jim Weitthoff", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Timothy W. Newcombe", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Martin Nowak", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Bob Oatman", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Janice Oatman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Selma Ouertani", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Michael Ovitz", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Mark Packer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Joe Pagano", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Itzhak Perlman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Karin Palmer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Lisa Phillips", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Anne Fisher", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Stuart Pivar", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dara Preece", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Thomas H. Quinn", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Lewis S. Ranieri", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Ed Razek", "");

        pvs.david_rock = makeNewPersonInEppysBlackBook(ctx, blackbook,"David Rockefeller Sr.","David Rockefeller");

        makeNewPersonInEppysBlackBook( ctx, blackbook, "Dave Rodgers", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "David Rig", "");

        makeNewPersonInEppysBlackBook(ctx,  blackbook,  "Henry Dean Rosovsky", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Maureen McCarthy", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "David Ross", "");

        makeNewPersonInEppysBlackBook( ctx, blackbook,  "Daniel Reynolds", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Stan Schaeffer", "");

        makeNewPersonInEppysBlackBook( ctx, blackbook,  "Jeffrey Schantz", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,  "Douglas A Schoettle", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Monty Shadow", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "David Shaeffer", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Richard Snyder", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Laura Yorke", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Melissa Solomon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Dottie Sowell", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Warren Spector", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,  "Jes Staley", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Linda Toscano", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Kelly Bovino", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Lawrence S. Stroll", "Lawrence Sheldon Strulovi\u0107");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Claire Ann", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Craig Tofoya", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Larry Tobiason", "");

        makeNewPersonInEppysBlackBook( ctx, blackbook, "Bob Trossle", "");
        Long djt= makeNewPersonInEppysBlackBook( ctx, blackbook, "Donald John Trump", "Donald J. Trump/Donald Trump");
        pvs.trump = djt;
        loadDefaultRelonToBirthDay(ctx, djt, "1946-06-14");
        loadDefaultRelon(ctx, (byte) 3, djt, pvs.pob, pvs.Queens);

        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Howard Wilson", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Marty Trust", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Steve Tuckerman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Peg Ugland", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Richard Ugland", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Tony Valukas", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Larry Visoski", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Linda Wachner", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Francis Wahl", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Alexia Wallaert", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Vera Wang", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Cristalle Wasche", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Darrell Halstead", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,  "Tim Stehly", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "David Byrne", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Curt Ufkes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Karl Koon", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Ryan Daina", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook, "Jim Whitehead", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Herb Wolman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Mort Zuckerman", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Bill Wedge", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Richard Barnett", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Patricia Hughes", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Magali Blachon", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Gary Baura", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Lynn Fontanilla", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Jojo Fontanilla", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Steve Gaston", "");

        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Sue Hamblin", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Charles Miller", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Tom Sawyers", "");
        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Pat Sawyers", "");

        makeNewPersonInEppysBlackBook(ctx, blackbook, "Brent Tindall", "");

        makeNewPersonInEppysBlackBook(ctx, blackbook,  "Alan Coles", "");

        makeNewPersonInEppysBlackBook( ctx, blackbook,  "Les Wallace", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,  "Ray Perkins", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,  "Isi Entwistle", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,  "Harvey Nichols", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,  "Cherie Elling", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,  "Simon Edwards", "");
        makeNewPersonInEppysBlackBook(ctx,             blackbook,"Nessa O\u2019Neil", "");
        makeNewPersonInEppysBlackBook( ctx,            blackbook,"Anthony Outred", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "John Ray", "");
        makeNewPersonInEppysBlackBook( ctx,            blackbook,"Maxine Tobias", "");
        makeNewPersonInEppysBlackBook( ctx,            blackbook,"Debbie Nichols", "");
        makeNewPersonInEppysBlackBook( ctx,blackbook, "Dean Calakos", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Bruce Cope", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Michael Krumholtz", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Bruce Moskowitz", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Esther Sternberg", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Maggie Tom", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Dawn Devito", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Fay Goodman", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Christophe Gaie", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Francis Goldman", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Gerald Goldsmith", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Bill Maronet", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Dawn James (Devito)", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Mike Pezulo", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Larry Mogens", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Bruno Jennifer", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Joe Recarey", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Alan Stepek", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Jack Liggett", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Pierre Lemaine", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Scott Sarah", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Sarah Marden", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Bob Miranda", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Brian Moss", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Carolin Coleman", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Mauri Nesson", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Keith Oliver", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Rodolph Onakewe", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Robert Ord", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Paul Cox", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Helen Mcdowell", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Samuel Pisar", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Caroline Gravisse", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Leah Pisar", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Felix Posen", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Shaw Derek", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Shelly Aboff", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Tony Busby", "");

        makeNewPersonInEppysBlackBook( ctx, blackbook,"Paul Travis", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Jim Tutle", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Justin White", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Ken South", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Leonard Kay", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Val Cushing", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Brenda Boon", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Susan Michado", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Abdullah Amad", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Ian Roche", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Claire McArdle", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Jilly Rutherford", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Olivier Roz", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Alan Jacobson", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Penelope Foy", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Berry Bernette", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "David Gladwin", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Bradbury Stamm", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Tom Pascuzzi", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Shannon Healy","");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Gary Kerney","");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Rhonda King", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Laura Christianson", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Daniella Urbassek", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Linda Spankman", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Melinda Walker", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Bill Richardson", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Shelley Aboff", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Dick Cowley", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Sam Domb", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Georgetta Klinger", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Danielle Schwitzer", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Scott Connelly", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Jackie Iverson", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Lisa Versaci", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Lori Bregman", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Sophie Biddle","");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Scott Hobbs","");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Marie Sabe","");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Davis Cauntae","");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Alex Zosman", "");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Elizabeth Zosman","");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Christy Tharpe","");
        makeNewPersonInEppysBlackBook( ctx, blackbook,"Tim Newcombe","");

        makeNewPersonInEppysBlackBook( ctx, blackbook, "Charley Palmer","");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "David Copperfield","");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "Eve Andersson","");
        makeNewPersonInEppysBlackBook( ctx, blackbook, "David Cook","");


        Long YGL = makeKeylessClass(ctx, ECS.ec_nonliving, "Global Leaders of Tomorrow", pvs.WEF, Consts.NID_CONSTITUENT_OF);
        pvs.YGL = YGL;

        pvs.power_family = preloadNeuron(ctx, "power family", Conversions.getSignedLong("777842302370981935"),
                Consts.NID_CLASS,  ECS.ec_thing, "c70af297e36a7304de1aec658c174ea5acf1fb58e21201ef94bb36624a9f6572");

        Long rockefeller_family = makeKeylessInst(ctx, pvs.power_family, "Rockefeller family", null, null);

        Long WilliamRock = addHistoricPerson(ctx,"William Rockefeller Sr.",
                "William Avery  Rockefeller Sr", "1839-07-08", "1937-05-23", rockefeller_family);
        ECS.makeAka(ctx, WilliamRock, "Devil Bill");
        ECS.makeAka(ctx, WilliamRock, "Dr. William Levingston");
        setProfession(ctx, WilliamRock, pvs.lumberman);
        setProfession(ctx, WilliamRock, pvs.conartist);
        setProfession(ctx, WilliamRock, pvs.businessman);
        setProfession(ctx, WilliamRock, pvs.herbalist);
        setProfession(ctx, WilliamRock, pvs.salesman);

        Long johnD = addHistoricPerson(ctx,"John D Rockefeller",
                "John Davison Rockefeller Sr.", "1839-07-08", "1937-05-23", rockefeller_family);
        setPoliticalParty(ctx, johnD, pvs.us_republican);


        Long LauraSpellman = addHistoricPerson(ctx,"Laura Spelman Rockefeller",
                "Laura Celestia Spelman Rockefeller", "1839-09-09", "1915-03-12", rockefeller_family);
        ECS.makeAka(ctx, LauraSpellman, "Cettie");
        ECS.makeBirthname(ctx, LauraSpellman, "Laura Celestia Spelman");

        Long johnDJr = addHistoricPerson(ctx,"John D. Rockefeller Jr.",
                "John Davison Rockefeller Jr.", "1874-01-29", "1960-05-11", rockefeller_family);
        setKinDual(ctx, johnDJr, pvs.bio_son, johnD, pvs.bio_father);
        setKinDual(ctx, johnDJr, pvs.bio_son, LauraSpellman, pvs.bio_mother);

        Long NelsonWil = addHistoricPerson(ctx,"Nelson W. Aldrich",
                "Nelson Wilmarth Aldrich", "1841-10-06", "1915-04-16", rockefeller_family);
        setProfession(ctx, NelsonWil, pvs.USsenator);
        setPoliticalParty(ctx, NelsonWil, pvs.us_republican);
        Long AbbyRock = addHistoricPerson(ctx,"Abby Rockefeller",
                "Abby Greene Aldrich Rockefeller", "1874-10-26", "1948-04-05", rockefeller_family);
        setProfession(ctx, AbbyRock, pvs.socialite);
        setProfession(ctx, AbbyRock, pvs.philanthropist);
        setKinDual(ctx, AbbyRock, pvs.spouse, johnDJr, pvs.spouse);

        Long AbbyMauze = addHistoricPerson(ctx,"Abby Rockefeller Mauz\u00e9",
                "Abby Rockefeller Mauz\u00e9", "1903-11-09", "1976-05-27", rockefeller_family);
        setKinDual(ctx, AbbyMauze, pvs.bio_daughter, johnDJr, pvs.bio_father);
        setKinDual(ctx, AbbyMauze, pvs.bio_daughter, AbbyRock, pvs.bio_mother);

        Long JohnDIII = addHistoricPerson(ctx,"John D Rockefeller III",
                "John Davidson Rockefeller III", "1909-03-21", "1978-07-10", rockefeller_family);
        setKinDual(ctx, JohnDIII, pvs.bio_son, johnDJr, pvs.bio_father);
        setKinDual(ctx, JohnDIII, pvs.bio_son, AbbyRock, pvs.bio_mother);
        setNationality(ctx, JohnDIII, pvs.american);
        setProfession(ctx, JohnDIII, pvs.philanthropist);

        Long bfr = addHistoricPerson(ctx, "Blanchette Ferry Rockefeller", "Blanchette Ferry Hooker", "1909-10-02", "1992-11-29", rockefeller_family);
        setKinDual(ctx, JohnDIII, pvs.spouse, bfr, pvs.spouse);


        Long JayRock = addHistoricPerson(ctx,"Jay Rockefeller", "John Davison Rockefeller IV", "1937-06-18", "", rockefeller_family);
        setProfession(ctx, JayRock, pvs.USsenator);
        setKinDual(ctx, JohnDIII, pvs.bio_father, JayRock, pvs.bio_son);
        setKinDual(ctx, bfr, pvs.bio_mother, JayRock, pvs.bio_son);

        Long CharlesHartingPercy = addHistoricPerson(ctx,"Charles Harting Percy", "", "", "", rockefeller_family);
        setProfession(ctx, CharlesHartingPercy, pvs.USsenator);
        Long sharonPercy = addHistoricPerson(ctx,"Sharon Percy Rockefeller", "Sharon Lee Percy Rockefeller", "1944-12-10", "", rockefeller_family);
        setKinDual(ctx, CharlesHartingPercy, pvs.bio_father, sharonPercy, pvs.bio_daughter);
        ECS.makeBirthname(ctx, sharonPercy, "Sharon Lee Percy");

        Long ChalresRock = addHistoricPerson(ctx,"Charles RockefellerV", "Charles Rockefeller", "", "", rockefeller_family);
        setKinDual(ctx, JayRock, pvs.bio_father, ChalresRock, pvs.bio_son);
        setKinDual(ctx, sharonPercy, pvs.bio_mother, ChalresRock, pvs.bio_son);

        Long JayRockV = addHistoricPerson(ctx,"John D. Rockefeller V", "John Davison Rockefeller V", "1969", "", rockefeller_family);
        setKinDual(ctx, JayRock, pvs.bio_father, JayRockV, pvs.bio_son);
        setKinDual(ctx, sharonPercy, pvs.bio_mother, JayRockV, pvs.bio_son);

        Long JayRockVI = addHistoricPerson(ctx,"John D. Rockefeller VI", "John Davison Rockefeller VI", "", "", rockefeller_family);
        setKinDual(ctx, JayRockV, pvs.bio_father, JayRockVI, pvs.bio_son);

        Long ValerieRock = addHistoricPerson(ctx,"Valerie Rockefeller", "Valerie Rockefeller", "1971", "", rockefeller_family);
        setKinDual(ctx, JayRock, pvs.bio_father, ValerieRock, pvs.bio_daughter);
        setKinDual(ctx, sharonPercy, pvs.bio_mother, ValerieRock, pvs.bio_daughter);

        Long justinrock = addHistoricPerson(ctx,"Justin Rockefeller", "Justin Rockefeller", "1979-07-12", "", rockefeller_family);
        setKinDual(ctx, JayRock, pvs.bio_father, justinrock, pvs.bio_son);
        setKinDual(ctx, sharonPercy, pvs.bio_mother, justinrock, pvs.bio_son);

        makeMemberOfClass(ctx, rockefeller_family, pvs.david_rock);
        setKinDual(ctx, pvs.david_rock, pvs.bio_son, johnDJr, pvs.bio_father);
        setPoliticalParty(ctx, pvs.david_rock, pvs.us_republican);
        loadDefaultRelonToBirthDay(ctx, pvs.david_rock, "1915-06-12");
        loadDefaultRelonToDate(ctx, (byte) 1, pvs.david_rock, Consts.NID_DEATHDAY, "2017-03-20");

        Long margaretRock = addHistoricPerson(ctx,"Margaret Rockefeller",
                "Margaret Rockefeller", "1915-09-28", "1996-03-26", rockefeller_family);
        setKinDual(ctx, pvs.david_rock, pvs.spouse, margaretRock, pvs.spouse);
        ECS.makeAka(ctx, margaretRock, "Peggy");
        ECS.makeAka(ctx, margaretRock, "Margaret McGrath");
        ECS.makeBirthname(ctx, margaretRock, "Margaret McGrath");

        Long drockjr = addHistoricPerson(ctx,"David Rockefeller Jr.",
                "David Rockefeller Jr.", "1941-07-24", null, rockefeller_family);
        setKinDual(ctx, pvs.david_rock, pvs.bio_father, drockjr, pvs.bio_son);

        Long susanCohn = addHistoricPerson(ctx, "Susan Cohn Rockefeller", "Susan Cohn Rockefeller", "1959", null, rockefeller_family);
        ECS.makeBirthname(ctx, susanCohn, "Susan Cohn");
        setKinDual(ctx, drockjr, pvs.spouse, susanCohn, pvs.spouse);
        setProfession(ctx, susanCohn, pvs.entrepreneur);
        setProfession(ctx, susanCohn, pvs.conservationist);
        setProfession(ctx, susanCohn, pvs.filmmaker);
        setTribal(ctx, susanCohn, pvs.jewish);


        Long richardRock = addHistoricPerson(ctx, "Richard Rockefeller", "Richard Rockefeller", "1949-01-20", "2014-06-13", rockefeller_family);
        setKinDual(ctx, pvs.david_rock, pvs.bio_father, richardRock, pvs.bio_son);
        setKinDual(ctx, margaretRock, pvs.bio_mother, richardRock, pvs.bio_son);
        setProfession(ctx, richardRock, pvs.familyphysician);


        Long EileenRock = addHistoricPerson(ctx, "Eileen Rockefeller", "Eileen Rockefeller", "1952-02-26",
                null, rockefeller_family);
        setProfession(ctx, EileenRock, pvs.philanthropist);
        setKinDual(ctx, pvs.david_rock, pvs.bio_father, EileenRock, pvs.bio_daughter);
        setKinDual(ctx, margaretRock, pvs.bio_mother, EileenRock, pvs.bio_daughter);
        ECS.makeAka(ctx, EileenRock, "Eileen Rockefeller Growald");
        Long Paulgrowald = addHistoricPerson(ctx, "Paul Growald", "Paul Growald", "", null, rockefeller_family);
        setKinDual(ctx, Paulgrowald, pvs.spouse, EileenRock, pvs.spouse);

        Long NevaRock = addHistoricPerson(ctx, "Neva Rockefeller", "Neva Rockefeller", "", null, rockefeller_family);
        ECS.makeAka(ctx, NevaRock, "Neva Goodwin");
        setKinDual(ctx, pvs.david_rock, pvs.bio_father, NevaRock, pvs.bio_daughter);
        setKinDual(ctx, margaretRock, pvs.bio_mother, NevaRock, pvs.bio_daughter);

        Long arianaRock = addHistoricPerson(ctx, "Ariana Rockefeller", "Ariana Rockefeller", "", null, rockefeller_family);
        setKinDual(ctx, drockjr, pvs.bio_father, arianaRock, pvs.bio_daughter);

        Long camillaRock = addHistoricPerson(ctx, "Camilla Rockefeller ", "Camilla Rockefeller", "", null, rockefeller_family);
        setKinDual(ctx, drockjr, pvs.bio_father, camillaRock, pvs.bio_daughter);

        Long CFR_gboa = makeKeylessInst(ctx, pvs.group, "CFR Global Board of Advisors", pvs.CFR, Consts.NID_CONSTITUENT_OF);
        pvs.CFR_gboa = CFR_gboa;
        addFoundedByOn(ctx, CFR_gboa, pvs.david_rock, "1921");

        makeFounder(ctx, pvs.CFR, "Herbert Hoover", "Herbert Clark Hoover", "1874-08-10", "1964-10-20");
        makeFounder(ctx, pvs.CFR, "Allen Dulles", "Allen Welsh Dulles", "1893-04-07", "1969-01-29");
        makeFounder(ctx, pvs.CFR, "Walter Lippman", "Walter Lippman", "1889-09-23", "1974-12-14");
        Long ehouse = makeFounder(ctx, pvs.CFR, "Edward M. House", "Edward Mandell House", "1858-07-26", "1938-03-28");
        setNationality(ctx, ehouse, pvs.american);
        setPoliticalParty(ctx, ehouse, pvs.us_democrat);

        makeKeylessInst(ctx, pvs.power_family, "Warbug Family", null, null);

        Long pwarb = makeFounder(ctx, pvs.CFR, "Paul Warburg", "Paul Moritz Warburg", "1868-08-10", "1932-01-24");
        setPoliticalParty(ctx, pwarb, pvs.us_democrat);
        setNationality(ctx, pwarb, pvs.german);
        setTribal(ctx, pwarb, pvs.jewish);
        makeFounder(ctx, pvs.CFR, "Archibald Cary Coolidge", "Archibald Cary Coolidge", "1866-03-06", "1928-01-14");

        Long chert = makeFounder(ctx, pvs.CFR, "Christian Herter", "Christian Archibald Herter", "1895-03-28", "1966-12-30");
        setPoliticalParty(ctx, chert, pvs.us_republican);

        Long lcurtis = makeFounder(ctx, pvs.CFR, "Lionel Curtis", "Lionel George Curtis", "1872-05-07", "1955-05-07");
        setNationality(ctx, lcurtis, pvs.british);

        Long escp = makeFounder(ctx, pvs.CFR, "Eustace Percy", "Eustace Sutherland Campbell Percy","1887-03-21","1958-03-03");
        setNationality(ctx, escp, pvs.british);

        Long tdseymore = addHistoricPerson(ctx, "Thomas Day Seymour",
                "Thomas Day Seymour", "1848-04-01", "1907-12-31", null);
        Long csey = makeFounder(ctx, pvs.CFR, "Charles Seymour", "Charles Seymour", "1885-01-01", "1963-08-11");
        setNationality(ctx, csey, pvs.american);
        setKinDual(ctx, tdseymore, pvs.bio_father, csey, pvs.bio_son);
        makeFounder(ctx, pvs.CFR, "James T. Shotwell", "James Thomson Shotwell", "1874-08-06", "1965-07-15");
        makeFounder(ctx, pvs.CFR, "Harold Temperley", "Harold Temperley", "1879-04-20", "1939-07-11");

        Long DmRubenstein = addHistoricPerson(ctx, "David Rubenstein", "David Mark Rubenstein", "1949-08-11", "", null);
        setTribal(ctx, DmRubenstein, pvs.jewish);

        setFounderDual(ctx, DmRubenstein, pvs.CFR);


        Long WillCon = addHistoricPerson(ctx, "William E. Conway Jr.", "William E. Conway Jr.", "1949-08-27", "", null);
        pvs.ECS.makeAka(ctx, WillCon, "Bill");
        setFounderDual(ctx, WillCon, pvs.TheCarleGroup);

        pvs.CORPS.setBoardMemberDual(ctx, WillCon, pvs.JHUSOM);



        Long danad = addHistoricPerson(ctx, "Daniel A. D'Aniello", "Daniel Anthony D'Aniello", "1946-09-14", "", null);
        setProfession(ctx, danad, pvs.businessman);
        setFounderDual(ctx, danad, pvs.TheCarleGroup);

        Long snorris = addHistoricPerson(ctx, "Stephen L. Norris", "Stephen L. Norris", "1946-09-14","", null);
        setFounderDual(ctx, snorris, pvs.TheCarleGroup);

        Long gregRosenbaum = addHistoricPerson(ctx, "Greg Rosenbaum", "Greg A. Rosenbaum", "1952-08-07", "", null);
        setFounderDual(ctx, gregRosenbaum, pvs.TheCarleGroup);


        Long zhigb = addHistoricPerson(ctx, "Zbigniew Brzezinski", "Zbigniew Kazimierz Brzezi\u0144ski","1928-03-28","2017-05-26", null);

        Long mikab = addHistoricPerson(ctx, "Mika Brzezinski", "Mika Brzezinski", "1967-05-02","", null);
        setKinDual(ctx, zhigb, pvs.bio_father, mikab, pvs.bio_daughter);
        setProfession(ctx, mikab, pvs.news_presenter);
        setProfession(ctx, mikab, pvs.author);

        Long st_address = preloadNeuron(ctx, "stree address", Conversions.getSignedLong("7775651551902869673"), Consts.NID_CLASS,
                ECS._GENERAL_PROP_CLASS, "bb494ab53bba72b1ac71d150ec5159f04eee87384a1291ee06534287c39b5512");
        pvs.st_address = st_address;
        Long hqpb = LocationsLoader.makeNewSite(ctx, "Comcast Building", pvs.nyc);
        loadDefaultRelonToString(ctx, (byte) 3, hqpb, st_address, "30 Rockefeller Plaza");
    }

	
	public static Long addHistoricPerson(DSLContext ctx, String name, String name_long, String bday, String dday, Long family) {
		Long person = preloadPerson(ctx, name_long, name, Consts.NID_PERSON, "");
		if(bday != null && bday.length() > 0) {
			loadDefaultRelonToBirthDay(ctx, person, bday);
		}
		if(dday != null && dday.length() > 0) {
			loadDefaultRelonToDate(ctx, (byte) 1, person, Consts.NID_DEATHDAY, dday);
		}
		if(family != null) {
			makeMemberOfClass(ctx, family, person);
		}
		return person;
	}

	public static void makeMemberOfClass(DSLContext ctx, Long group, Long person_nid) {
		//This makes both sides of it.
		loadDefaultRelon(ctx, (byte) 3, group, Consts.NID_MEMBER, person_nid); // child
		loadDefaultRelon(ctx, (byte) 1, person_nid, Consts.NID_MEMBER_OF, group); // parent
	}

	public static Long makeMemberOfClass(DSLContext ctx, Long group, String person_name, String person_longname) {
		//This makes both sides of it.
		Long person_nid = preloadPerson(ctx, person_longname, person_name, Consts.NID_PERSON, "");
		loadDefaultRelon(ctx, (byte) 3, group, Consts.NID_MEMBER, person_nid); // child
		loadDefaultRelon(ctx, (byte) 1, person_nid, Consts.NID_MEMBER_OF, group); // parent
		return person_nid;
	}
	
	public static void loadGL4T_1993(Passervars pvs, DSLContext ctx) {
		// The class of Global Leaders for Tomorrow 1993
		Long year = Conversions.getSignedLong("7774796274147265857");
		Long yr1993 = numberPreload(ctx, 1993);
		Long LFT_class_of_1993 = makeKeylessInst(ctx, pvs.YGL, "WEF Global Leaders for Tomorrow 1993", yr1993, year);

		Long member;
		makeMemberOfClass(ctx, LFT_class_of_1993, "Esko Tapani Aho", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Leyla Alaton", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Stephen H. Alexander", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "George L. Van Amson", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Efstratios G. Arapoglou", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Pedro Aspe Armella", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Martine Aubry", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Antoine A. Auquier", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "José María Aznar", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Adnan A. Al Bahar", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Zoë Baird", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Niraj Bajaj", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jill E. Barad", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Stephen D. Barber", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "José Manuel Barroso", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Gustavo Beliz", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Daryl Bernstein", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Chandrakant Birla", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Louise T. Blouin MacBain", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Peter A. Bod", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Vincent Bolloré", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Carlos A. Bolona", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Bono", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Anna Booth", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Leonard Bosack", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Youssef Boutros-Ghali", "");

		member = makeMemberOfClass(ctx, LFT_class_of_1993, "Edgar Bronfman Jr", "Edgar Miles Bronfman Jr");
		loadDefaultRelonToBirthDay(ctx, member, "1955-05-16");
		setTribal(ctx, member, pvs.jewish);

		makeMemberOfClass(ctx, LFT_class_of_1993, "Gordon Brown", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Hasan Hasip Buldanlioglu", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Santiago Calatrava", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Dick Cashin", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Raymond K. F. Ch'ien", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Chang Dae-Whan", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Anatoly B. Chubais", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jim Cooper", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "René Cortázar", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Howard Davies", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Mick L. Davis", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Michael S. Dell", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Paul Desmarais Jr", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Whaimutu K. Dewes", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Filip Dimitrov", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Vladimir Dlouhy", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Ernst-Adrian von Doernberg", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Lubomir Dolgos", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Reto Donatsch", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Maitreya V. Doshi", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Klaus Eierhoff", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Pietro Ferrero", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Fouad Filali", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Lourdes Flores Nano", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jean-Marc Forneri", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Kazunori Fujita", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Elaine Garzarelli", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "William H. Gates", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Pete Geren", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Paul Gilding", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Robert M. Godsell", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Reinhard Goehner", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Sanjiv Goenka", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Steven D. Goldestein", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Suyanto Gondokusumo", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Trip Hawkins", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Edmundo Hermosilla", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Peter Hintze", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Ho Kwon-Ping", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Michele J. Hooper", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Ken Hsui", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jon M. Huntsman", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Kuniko Inoguchi", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Gyorgy Jaksity", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Leif Johansson", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Philippe Kahn", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Cefi J. Kamhi", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Lawrence Katz", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Joseph P. Kennedy II", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Kim Seung Youn", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Atul Kirloskar", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Mustafa V. Koç", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Yuriko Koike", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Wendy Kopp", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Franz-Josef Kortüm", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Thorleif Krarup", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Wolfgang Kubicki", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "M. Ercan Kumcu", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Raymond P. Kwok", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Thomas Kwok", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Christian Lacroix", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Anne Lauvergeon", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Lee Hsien-Loong", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Sandra Lerner", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Antony Leung", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Sabine Leutheusser", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Robert Levine", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Richard T. Li", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Victor Li Tzar-Kuoi", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Lim Thian Kiat", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Ernst-Moritz Lipp", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Ricardo Lopez Murphy", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Fredrik Lundberg", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Lance Lundberg", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Yo-Yo Ma", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Patrick Maddams", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Robert Madge", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Beatrice Marre", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Arne Martensson", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Daniel Marx", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Scott G. McNealy", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Rigoberta Menchu Tum", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Eugenio A. Mendoza", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Angela Merkel", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jean-Marie Messier", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Mohammed Bin Fahd", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Gary L. Moreau", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Plinio Musetti", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Adrian Nastase", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Boris Nemtsov", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Patrick Nicolet", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Claudia Nolte", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Archie J. Norman", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Kathleen O'Donovan", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Stan O'Neal", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Martin A. O'Neill", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Janice I. Obuchowski", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Patrick Odier", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Ben Okri", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jorma Ollila", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Viktor Orban", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Corrado Passera", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Dennis R. Patrick", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Michael Portillo", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Cyril M. Ramaphosa", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Pedro J. Ramirez", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Klaus P. Regling", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Gary M. Reiner", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Eivind Reiten", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Einars Repse", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "James T. Riady", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Brian L. Roberts", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jacques Rogozinski", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jan Maria Rokita", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Johann Rupert", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Mona Sahlin", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Juan Manuel Santos", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Nicolas Sarkozy", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Uriel Savir", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Leonard S. Schleifer", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jack C. Schoof", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Peter Sellars", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Ricardo F. Semler", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jaime Serra Puche", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Sager S. Shaheen", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Alexander Shokhin", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Boris V. Sobolev", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Masayoshi Son", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Cesar Souza", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Sergei B. Stankevich", "Sergey Borisovich Stankevich");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Benjamin Steinbruch", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "George Stephanopoulos", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Sultan Ahmed Bin Sulayem", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Lawrence H. Summers", "Lawrence Henry Summers");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Gyorgy Suranyi", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Giovanni Tamburi", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Vincent Tan Chee-Yioun", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Yasuo Tanabe", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Henry Tang Ying-Yen", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Adolfo R. Taylhardat", "Adolfo Raúl Taylhardat");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Martin Taylor", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "David Roy Thomson", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "John L. Thornton", "John Lawson Thornton");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Frank Truemper", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Serif Coskun Ulusoy", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Bernard Valcourt", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "W. Ron Van Dell", "W. Ron Van Dell");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Guy Verhofstadt", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "G. Richard Wagoner", "George Richard Wagoner Jr.");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jacob Wallenberg", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Paul S. Walsh", "Paul Steven Walsh");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Frank-Detlef Wende", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Per Westerberg", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Annette Winkler", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Stephen Wolfram", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Allan Wong Chi-Yun", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Rosanna Wong Yick-Ming", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "George Yeo Yong-Boon", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Mikhail Yuriev", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Naidansurengiin Zolzhargal", "");	
	}


    /**
     * Loads WEF World Economic Forum Young Global Leaders national membership.
     * These are the 1994 classes.
     *
     * @param ctx DSLContext for database operations
     */
    public static void loadGL4T_1994(Passervars pvs, DSLContext ctx) {
        Long year = Conversions.getSignedLong("7774796274147265857");
        Long yr1994 = numberPreload(ctx, 1994);
        Long LFT_class_of_1994 = makeKeylessInst(ctx, pvs.YGL, "WEF Global Leaders for Tomorrow 1993", yr1994, year);
        makeMemberOfClass(ctx, LFT_class_of_1994, "Charles L. Allen", "");
        Long mukesh = makeMemberOfClass(ctx, LFT_class_of_1994, "Mukesh D. Ambani", "");
        loadDefaultRelonToBirthDay(ctx, mukesh, "1957-04-19");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Rustam S. Azimov", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Guido Maria Barilla", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Afsaneh Mashayekhi Beschloss", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Ivo Besselsen", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Mohtarma Benazir Bhutto", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Lajos Bokros", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Cem Boyner", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Carol M. Browner", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Jean Charest", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Anil Chitrakar", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Ben Cohen", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Lisa Conte", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Sheila Copps", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Joaquin A. Cottani", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Roberto de Saint-Malo", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Mike Espy", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Adel M. Fakeih", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Feng Yushu", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Reto Francioni", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Alexis R. Fries", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Aldo Fumagalli Romario", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Boris G. Fyodorov", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "M. Shafik Gabr", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Ciro Ferreira Gomes", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Otto Granados", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Hanna Gronkiewicz-Waltz", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Jürgen R. Grossmann", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "William J. Hague", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "William M. Haney", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "John B. Hess", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Danny Hillis", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "John A. Hood", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Anis Al Jallaf", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Emerson Kapaz", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Irina Khakamada", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Wojciech J. Kostrzewa", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Aleksander Kwasniewski", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Michael Levi", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Eric Li Ka-Cheung", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Lim Hng Kiang", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Christine Loh", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Trevor Manuel", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Hans-Joachim Massenberg", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Jost A. Massenberg", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Francis Maude", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "John C. Mayo", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Brian McNamee", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Rajiv Mehrotra", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Mohd. Nadzmi Bin", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Masao Morita", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Isabel Mota", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Nkosana D. Moyo", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "John P. Mullen", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Stephen T. H. Ng", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Kazuhiko Nishi", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Tim Parker", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Andrés Pastrana", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Ebrahim Patel", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Jose Patricio", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Marco E. Polo", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Dickson Poon", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Alain Prestat", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Simon Rattle", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Steven Rattner", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Wolfgang H. Reichenberger", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Markus Rohrbasser", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Ricardo B. Salinas Pliego", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Vir Sanghvi", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Stefan Schwarz", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Sergei M. Shakhrai", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Sim Wong-Hoo", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Ramakrishna Sithanen", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Chartsiri Sophonpanich", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Sarah Springman", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Cezary Stypulkowski", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Sanae Takaichi", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Gloria L. Tan Climaco", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Carlos Tavares", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Supaluck Umpujh", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Ben J. Verwaayen", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Sohrab Vossoughi", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Marcus Wallenberg", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Wang Xuebing", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Roger de Weck", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Margrit Wieduwilt", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Peter A. Wuffli", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Grigory A. Yavlinsky", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Zhang Shon-Ying", "");
    }

    /**
     * Clumps
     */
    /**
     * This makes a clump which represents an actor doing an action, optionally with a place and a date
     *
     * @param ctx DSLContext for database operations
     */
    public static Long makeClump_actorActionWhereWhen(DSLContext ctx, String name, Long actor, Long action, Long where, String whenString) {
        if (actor == null) return null;
        if (action == null) return null;
        Long clump_nid = preloadKeylessNeuron(ctx, name, Consts.NID_INST, action, Consts.NID_ANNE);
        loadDefaultRelon(ctx, (byte) 9, clump_nid, Consts.NID_R_ACTOR, actor);
        if (where != null) {
            loadDefaultRelon(ctx, (byte) 9, clump_nid, Consts.NID_R_WHERE, where);
        }
        if (whenString != null && whenString.length() > 0) {
            loadDefaultRelonToDate(ctx, (byte) 9, clump_nid, Consts.NID_R_WHEN, whenString);
        }

        // Action
        loadDefaultRelon(ctx, (byte) 6, actor, action, clump_nid);
        return clump_nid;
    }

    /**
     * Loads a person into Epps BlackBook with relons
     *
     * @param ctx DSLContext for database operations
     */
    public static Long makeNewPersonInEppysBlackBook(DSLContext ctx, Long bbnid, String name, String akaName) {
        Long person_nid = preloadPerson(ctx, name, akaName, Consts.NID_PERSON, "");
        loadDefaultRelon(ctx, (byte) 3, bbnid, Consts.NID_MEMBER, person_nid);
        loadDefaultRelon(ctx, (byte) 1, person_nid, Consts.NID_MEMBER_OF, bbnid);
        return person_nid;
    }

    /**
     * Maps a verb action to a reln
     *
     * @param vb                  the word for the verb
     * @param role_mapper1        the actors role
     * @param role_mapper2        The actors alternate role
     */
    public static void actionMapper(DSLContext ctx, Long vb, Long reln_to_map, Long definedby, Long role_mapper1,
                                    Long m1val, Long role_mapper2, Long m2val) {
        long txid = loadDefaultRelon(ctx, (byte) 8, vb, Consts.NID_DEFINES, reln_to_map);

        loadDefaultRelon(ctx, (byte) 8, vb, role_mapper1, m1val, txid);
        if (role_mapper2 != null && m2val != null) {
            loadDefaultRelon(ctx, (byte) 8, vb, role_mapper2, m2val, txid);
        }
        loadDefaultRelon(ctx, (byte) 8, reln_to_map, Consts.NID_ROLE_MAPPER_ACTION, vb);
        loadDefaultRelon(ctx, (byte) 8, reln_to_map, Consts.NID_DEFINEDBY, definedby);
    }

    /**
     * Maps a stative verb to an English reln phrase
     *
     * @param ctx           context
     * @param state_nid     state nid
     * @param reln_to_map   reln to map
     * @param betense       betense N
     * @param m1            mapper 1
     * @param m1val         mapper 1 value
     * @param m2            mapper 2
     * @param m2val         mapper 2 value
     */
    public static void beStateMapper(DSLContext ctx, Long state_nid, Long reln_to_map, Long betense, Long m1, Long m1val,
                                     Long m2, Long m2val) {
        loadDefaultRelon(ctx, (byte) 8, reln_to_map, Consts.NID_ROLE_MAPPER_BETENSE, betense);
        loadDefaultRelon(ctx, (byte) 8, reln_to_map, Consts.NID_ROLE_MAPPER_BESTATE, state_nid);
        loadDefaultRelon(ctx, (byte) 8, state_nid, m1, m1val);
        loadDefaultRelon(ctx, (byte) 8, state_nid, m2, m2val);
        loadDefaultRelon(ctx, (byte) 8, state_nid, Consts.NID_DEFINES, reln_to_map);
    }

    public static Long preloadPerson(DSLContext ctx, String fullName, String name, Long parentClassNid, Long OPTIONALnationality) {
        Long person_nid = preloadPerson(ctx, fullName, name, parentClassNid, "");
        if (OPTIONALnationality != null) {
            loadDefaultRelon(ctx, (byte) 3, person_nid, Consts.NID_NATIONALITY, OPTIONALnationality);
        }
        return person_nid;
    }

    public static Long preloadPerson(DSLContext ctx, String fullName, String name, Long parentClassNid, String disambig) {
        if ("".equals(fullName)) fullName = name;
        if ("".equals(fullName)) return null;
        String firstname = "", lastname = "";
        Boolean bNONAMEALIAS = false;

        // FULL NAME
        Long pnid = NetworkParametersAnneBase.getInstance().inceptionHelper
                .getByStringAndClass(fullName + disambig, parentClassNid);
        if (pnid == null) {
            // MAKE NEW PERSON
            if (disambig != null) {
                pnid = preloadKeylessNeuron(ctx, fullName, Consts.NID_INST, parentClassNid, Consts.NID_ANNE, disambig);
            } else {
                pnid = preloadKeylessNeuron(ctx, fullName, Consts.NID_INST, parentClassNid, Consts.NID_ANNE);
            }
            NetworkParametersAnneBase.getInstance().inceptionHelper.add(fullName + disambig, parentClassNid, pnid);
        }
        String[] arrOfStr = fullName.split(" ", 4);
        loadDefaultRelonToString(ctx, (byte) 1, pnid, Consts.NID_NAME, fullName);
        Long nid_suffix = NeuronPerson.validSuffixText(arrOfStr[arrOfStr.length - 1]);
        if (nid_suffix != null) {
            loadDefaultRelon(ctx, (byte) 3, pnid, NeuronPerson.NID_SUFFIX, nid_suffix);
        }
        int skip = 0;
        if (nid_suffix != null) {
            skip = 1; // Skip the last name if it has a suffix like JR.
        }
        int maxNames = arrOfStr.length - skip;

        // Parse by Spaces
        int a;
        for (a = 0; a < maxNames; a++) {
            String name_part = arrOfStr[a];
            Long nm = null;
            if (name_part.length() != 0 && !name_part.equals("")) {
                if (name_part.length() == 2 && Character.isLetter(name_part.charAt(0)) && name_part.charAt(1) == '.') {
                    if (a == 0) {
                        bNONAMEALIAS = true;
                    }
                    // Initials are not stored
                } else {
                    // Get the name nid, or make it. Names are globally unique
                    if (NetworkParametersAnneBase.getInstance() != null && ANNE.getBlockchainProcessor().isInception()) {
                        Long test = NetworkParametersAnneBase.getInstance().inceptionHelper
                                .getByStringAndClass(name_part, Consts.NID_NAME);
                        if (test != null) {
                            nm = test;
                        } else {
                            nm = getOrMakeKeylessNeuron(ctx, name_part, Consts.NID_CLASS, Consts.NID_NAME, Consts.NID_ANNE);
                        }
                    } else {
                        nm = getOrMakeKeylessNeuron(ctx, name_part, Consts.NID_CLASS, Consts.NID_NAME, Consts.NID_ANNE);
                        if (NetworkParametersAnneBase.getInstance() != null && ANNE.getBlockchainProcessor().isInception()) {
                            NetworkParametersAnneBase.getInstance().inceptionHelper.add(name_part, Consts.NID_NAME, nm);
                        }
                    }

                    if (a == 0) {
                        firstname = name_part;
                        loadDefaultRelon(ctx, (byte) 3, pnid, NeuronPerson.NID_FIRSTNAME, nm);
                    } else if (a == maxNames - 1) {
                        lastname = name_part;
                        loadDefaultRelon(ctx, (byte) 3, pnid, NeuronPerson.NID_LASTNAME, nm);
                    } else if (a > 0 && a < maxNames - 1) {
                        loadDefaultRelon(ctx, (byte) 3, pnid, NeuronPerson.NID_MIDDLENAME, nm);
                    } else {
                        break;
                    }

                    // Relon
                    loadDefaultRelonToString(ctx, (byte) 1, nm, Consts.NID_NAME, name_part);
                } // Good name part
            }
        } //end parsing name parts

        // ALIAS --> Make sure there is no AKA first last name
        String firstAndLastName = firstname + " " + lastname;
        Boolean bDOFirstNameLastNameAlias = true;
        if (bNONAMEALIAS) {
            bDOFirstNameLastNameAlias = false;
        } else if (fullName.equals(firstAndLastName)) {
            bDOFirstNameLastNameAlias = false;
        }
        if (name.length() > 0) {
            String[] arrOfNames = name.split("/", 10);
            for (int n = 0; n < arrOfNames.length; n++) {
                String namealias = arrOfNames[n];
                if (!namealias.equals("") && namealias.length() != 0) {
                    if (!namealias.equals(fullName) && nid_suffix == null) {
                        loadDefaultRelonToString(ctx, (byte) 1, pnid, Consts.NID_AKA, namealias);
                    }
                    if (namealias.equals(firstAndLastName)) {
                        bDOFirstNameLastNameAlias = false; //in case they had thought of it and typed it out...
                    }
                }
            }
        }
        if (!bNONAMEALIAS && nid_suffix == null) {
            if (bDOFirstNameLastNameAlias == true) {
                loadDefaultRelonToString(ctx, (byte) 1, pnid, Consts.NID_AKA, firstAndLastName);
            }
        }
        return pnid;
    }

    public static Long preloadEngNeuron(DSLContext ctx, String name, Long nid, Long parentreln, Long parent, String pubKey) {
        Long newNid = preloadNeuron(ctx, name, nid, parentreln, parent, pubKey);
        loadDefaultRelon(ctx, (byte) 1, newNid, Consts.NID_LANG, Consts.NID_LANG_ENGLISH);
        return newNid;
    }

    // preloadOwnerlessNeuron() - Preloads a neuron at inception with no creator or ownership
    public static Long preloadOwnerlessNeuron(DSLContext ctx, String name, Long nid, Long parentreln, Long parent, String pubKey) {
        byte ntype = 0;
        if (parentreln.equals(Consts.NID_INST)) {
            ntype = 1;
        }
        byte origin = 2;

        // BE parent emulation
        Long txidname_emulated = Conversions.getSeededLongFromString(nid.toString() + "BEEMU");
        if ((parent != null) && (parentreln != null)) {
            Long txidparent_emulated = Conversions.getSeededLongFromString(txidname_emulated.toString() + "BEPARENT");
            if (ANNE.getBlockchainProcessor().isLive()) {
                logger.trace("(preloadNeuron) txid:" + txidparent_emulated);
            }

            DBHelper.insertBeParentRelonPreload(ctx, txidparent_emulated, nid, parentreln, parent);
        }

        // BE name emulation
        Long txidname_emulated2 = Conversions.getSeededLongFromString(nid.toString() + "BEMU2");
        Long anbl_id = DBHelper.insertBeNameRelonPreload(ctx, txidname_emulated2, nid, name);

        // Insert the neuron
        NeuronHelper.insertNewNeuron_INCEPTION(nid, anbl_id, parent, nid, null, origin, ntype, (byte) 1, (byte) 0,
                Long.valueOf(0L), null, Long.valueOf(0L), 0);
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
				Long nid = NetworkParametersAnneBase.getInstance().inceptionHelper.getByStringAndClass(name.length() > 63 ? name.substring(0, 62) : name, parent);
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


	public static Long loadDefaultMemeImgAndRelon(DSLContext context, final Long MIMETYPE, final byte type, final Long from, final Long reln, String url,
			String name) {

		long anbl_id = DBHelper.makeOrGetUniqueAmblStrID(context, name, from, (byte) 1);
		Long nid_emulated = Conversions.getSeededLongFromString(type + from.toString() + reln.toString() + url + "meme");
		NeuronHelper.insertNewNeuron_INCEPTION(context, nid_emulated, anbl_id, Consts.NID_IMG, Consts.NID_ANNE, null, (byte) 6, (byte) 1, (byte) 1,
				(byte) 0, 0l, null, 0l, 0);
		Account account = Account.getOrAddAccount(nid_emulated);
		account.apply(new byte[32], 0);
		Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
		DBHelper.insertManualStandardRelon(context, txid_emulated, nid_emulated, (byte) 1, Consts.NID_INST, (byte) 1, Consts.NID_IMG, null);
		Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
		DBHelper.insertManualStandardRelon(context, txid_emulated2, nid_emulated, (byte) 3, Consts.NID_DATA_URL, (byte) 3, null, url);
		Long txid_emulated3 = Conversions.getSeededLongFromAnotherLong(txid_emulated2);
		DBHelper.insertManualStandardRelon(context, txid_emulated3, from, (byte) 3, reln, (byte) 1, nid_emulated, null);
		Long txid_emulated4 = Conversions.getSeededLongFromAnotherLong(txid_emulated3);
		DBHelper.insertManualStandardRelon(context, txid_emulated4, nid_emulated, (byte) 3, Consts.NID_MIMETYPE, (byte) 1, MIMETYPE, null);
		return (nid_emulated);
	}

	public static Long loadDefaultFileAndRelon(final Long class_nid, final Long MIMETYPE, final byte type, final Long from, final Long reln, String url,
			String name) {
		return Db.useDSLContext(ctx -> {
			long anbl_id = DBHelper.makeOrGetUniqueAmblStrID(ctx, name, from, (byte) 1);
			Long nid_emulated = Conversions.getSeededLongFromString(type + from.toString() + reln.toString() + url + "file");
			NeuronHelper.insertNewNeuron_INCEPTION(ctx, nid_emulated, anbl_id, class_nid, Consts.NID_ANNE, null, (byte) 6, (byte) 1, (byte) 1, (byte) 0,
					0l, null, 0l, 0);
			Account account = Account.getOrAddAccount(nid_emulated);
			account.apply(new byte[32], 0);
			Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
			DBHelper.insertManualStandardRelon(ctx, txid_emulated, nid_emulated, (byte) 1, Consts.NID_INST, (byte) 1, class_nid, null);
			Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
			DBHelper.insertManualStandardRelon(ctx, txid_emulated2, nid_emulated, (byte) 3, Consts.NID_DATA_URL, (byte) 3, null, url);
			Long txid_emulated3 = Conversions.getSeededLongFromAnotherLong(txid_emulated2);
			DBHelper.insertManualStandardRelon(ctx, txid_emulated3, from, (byte) 3, reln, (byte) 1, nid_emulated, null);
			Long txid_emulated4 = Conversions.getSeededLongFromAnotherLong(txid_emulated3);
			DBHelper.insertManualStandardRelon(ctx, txid_emulated4, nid_emulated, (byte) 3, Consts.NID_MIMETYPE, (byte) 1, MIMETYPE, null);
			return (nid_emulated);
		});
	}

	public static Long makeFounder(DSLContext ctx, final Long corp, final String name, final String name_long, final String bday, final String dday) {
    
    Long person = preloadPerson(ctx, name_long, name, Consts.NID_PERSON, "");
		loadDefaultRelon(ctx, (byte) 3, corp, Consts.NID_FOUNDER, person);
		loadDefaultRelon(ctx, (byte) 1, person, Consts.NID_FOUNDER_OF, corp);

		if (bday != null && bday.length() > 0)
			loadDefaultRelonToBirthDay(ctx, person, bday);

		if (dday != null && dday.length() > 0)
			loadDefaultRelonToDate(ctx, (byte) 1, person, Consts.NID_DEATHDAY, dday);

		return person;
	}

	public static Long makePosition(DSLContext ctx, final String positionName, final Long position, final EarlyConcepts ECS) {
		Long new_pos_nid = preloadKeylessNeuron(ctx, positionName, Consts.NID_CLASS, (long) ECS.ec_nonliving, Consts.NID_ANNE);
		loadDefaultRelon(ctx, (byte) 1, new_pos_nid, (long) ECS.ec_is, position);
		return (new_pos_nid);
	}

	public static void setFounderDual(DSLContext ctx, final Long the_person_founder_nid, final Long company_nid) {
		loadDefaultRelon(ctx, (byte) 3, company_nid, Consts.NID_FOUNDER, the_person_founder_nid);
		loadDefaultRelon(ctx, (byte) 1, the_person_founder_nid, Consts.NID_FOUNDER_OF, company_nid);
	}

	public static void addFoundedByOn(DSLContext ctx, final Long corp, final Long person, final String foundedOnDate) {

		setFounderDual(ctx, person, corp);

		loadDefaultRelonToDate(ctx, (byte) 1, person, Consts.NID_FOUNDED_ON, foundedOnDate);

	}

	public static Long loadDefaultRelonToBirthDay(DSLContext ctx, final Long from, final String datestring) {
		return loadDefaultRelonToDate(ctx, (byte) 1, from, Consts.NID_BIRTHDAY, datestring);
	}

	public static Long loadDefaultRelonToDate(DSLContext ctx, final byte type, final Long from, final Long reln, final String datestring) {
		/* during inception, reuse a date neuron already registered for this string */
		if (NetworkParametersAnneBase.getInstance() != null && ANNE.getBlockchainProcessor().isInception()) {
			Long nid = NetworkParametersAnneBase.getInstance().inceptionHelper.getByStringAndClass(datestring, Consts.NID_DATE_GREGORIAN);
			if (nid != null) {

				Long txid_emulated2 = Conversions.getSeededLongFromString(from.toString() + nid.toString() + "blowout");

				DBHelper.insertManualStandardRelon(ctx, txid_emulated2, from, type, reln, (byte) 1, nid, null);

				return nid;
			}
		}

		Long txid_emulated = Conversions.getSeededLongFromString(type + from.toString() + reln.toString() + datestring + "date");
		NeuronDate date = new NeuronDate(datestring, from, datestring, (byte) 7, txid_emulated);
		date.setSponsoredBy(null);
		Long nid_date_emulated = null;
		Long date_nid = date.lookupDate();
		if (date_nid == null) {
			try {
				Neuron.NEWNEURONSTATUS nns = date.validateTxStage(null, Consts.NID_ANNE);
				if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW)
					return (null);
				nid_date_emulated = date.getNidEmulated();
			} catch (LegacyException e) {
				e.printStackTrace();
				return (null);
			}
			Account account = Account.getOrAddAccount(nid_date_emulated);
			account.apply(new byte[32], 0);

			String datestr = date.getName();
			date.parseDateString(datestr);
			date.setSponsoredBy(null);
			date.checkAndReserve_apply();
		} else {
			nid_date_emulated = date_nid;
		}
		Long txid_emulated2 = Conversions.getSeededLongFromString(from.toString() + nid_date_emulated.toString() + "blowout");

		DBHelper.insertManualStandardRelon(ctx, txid_emulated2, from, type, reln, (byte) 1, nid_date_emulated, null);

		if (NetworkParametersAnneBase.getInstance() != null && ANNE.getBlockchainProcessor().isInception()) {
			NetworkParametersAnneBase.getInstance().inceptionHelper.add(datestring, Consts.NID_DATE_GREGORIAN, nid_date_emulated);
		}

		return nid_date_emulated;
	}

	public static void loadDefaultRelonToString(DSLContext ctx, final byte type, final Long from, final Long reln, final String to_s, Long parent) {

		String txid = to_s + reln.toString() + from.toString() + type;
		StringBuilder sb = new StringBuilder(txid);
		sb.reverse();
		txid = txid + sb.toString();

		Long txid_emulated = Conversions.getSeededLongFromString(txid);

		DBHelper.insertManualStandardRelon(ctx, txid_emulated, from, type, reln, (byte) 7, null, to_s);

		if (ANNE.getBlockchainProcessor().isLive())
			logger.trace("(insertManualStandardRelon) txid:" + txid_emulated);

	}

	public static Long loadDefaultRelonWithToTypeTXID(DSLContext ctx, final byte type, final Long from, final Long reln, final Long to_a) {
		String txidemu = to_a.toString() + reln.toString() + from.toString() + type + "txid";
		Long txid_emulated = Conversions.getSeededLongFromString(txidemu);

		DBHelper.insertManualStandardRelon(ctx, txid_emulated, from, type, reln, (byte) 2, to_a, "");

		if (ANNE.getBlockchainProcessor().isLive())
			logger.trace("(insertManualStandardRelon) txid:" + txid_emulated);
		return txid_emulated;
	}

	public static void loadDefaultRelonToBlob(DSLContext ctx, final byte type, final Long from, final Long reln, final String blob) {
		String txidemu = blob + reln.toString() + from.toString() + type + "blob";
		Long txid_emulated = Conversions.getSeededLongFromString(txidemu);
		String blobmax = blob.substring(0, Math.min(255, blob.length()));

		DBHelper.insertManualStandardRelon(ctx, txid_emulated, from, type, reln, (byte) 8, null, blobmax);

		if (ANNE.getBlockchainProcessor().isLive())
			logger.trace("(insertManualStandardRelon) txid:" + txid_emulated);

	}

	public static Long makePastTense(DSLContext ctx, final EarlyConcepts ECS, final Long presentTenseNid, final String past_tense_str) {
		if (presentTenseNid == null) {
			return (null);
		}
		Long pastNid = EarlyConcepts.pkn(ctx, past_tense_str, Consts.NID_CLASS, presentTenseNid, Consts.NID_ANNE);
		English.ldr(ctx, (byte) 1, pastNid, ECS.GL.vb_form, ECS.GL.ENG.eng_vb_v2);
		return (pastNid);
	}

	public static Long makeTense(DSLContext ctx, final EarlyConcepts ECS, final Long baseTenseNid, final String str, final Long tense) {
		if (baseTenseNid == null) {
			return (null);
		}
		Long newNid = EarlyConcepts.pkn(ctx, str, Consts.NID_CLASS, baseTenseNid, Consts.NID_ANNE);
		English.ldr(ctx, (byte) 1, newNid, ECS.GL.vb_form, tense);
		return (newNid);
	}

	public static Long makeKeylessEngClass(DSLContext ctx, final EarlyConcepts ECS, final String name, final Long parent_nid, final Long alt_be, final Long alt_be_reln) {
		Long newNid = EarlyConcepts.pkn(ctx, name, Consts.NID_CLASS, parent_nid, Consts.NID_ANNE);
		loadDefaultRelon(ctx, (byte) 1, newNid, (long) ECS.ec_language, Consts.NID_LANG_ENGLISH);
		if (alt_be != null && alt_be_reln != null) {
			English.ldr(ctx, (byte) 1, newNid, alt_be_reln, alt_be);
		}
		return newNid;
	}

	public static Long makeKeylessClass(DSLContext ctx, final Long parent_nid, final String name, final Long alt_be, final Long alt_be_reln) {
		Long newNid = EarlyConcepts.pkn(ctx, name, Consts.NID_CLASS, parent_nid, Consts.NID_ANNE);
		if (alt_be != null && alt_be_reln != null) {
			English.ldr(ctx, (byte) 1, newNid, alt_be_reln, alt_be);
		}
		return newNid;
	}

	public static Long makeKeylessInst(DSLContext ctx, final Long parent_nid, final String name, final Long alt_be, final Long alt_be_reln) {
		Long newNid = EarlyConcepts.pkn(ctx, name, Consts.NID_INST, parent_nid, Consts.NID_ANNE);
		if (alt_be != null && alt_be_reln != null) {
			English.ldr(ctx, (byte) 1, newNid, alt_be_reln, alt_be);
		}
		return newNid;
	}

	public static void loadDefaultRelonToBoolean(DSLContext ctx, final byte type, final Long from, final Long reln, final String booleanstring) {
		// TODO check if valid boolean
		String txid = booleanstring + reln.toString() + from.toString() + type;
		StringBuilder sb = new StringBuilder(txid);
		sb.reverse();
		txid = txid + sb.toString();

		Long txid_emulated = Conversions.getSeededLongFromString(txid);

		DBHelper.insertManualStandardRelon(ctx, txid_emulated, from, type, reln, (byte) 10, null, booleanstring);

		if (ANNE.getBlockchainProcessor().isLive())
			logger.trace("(insertManualStandardRelon) txid:" + txid_emulated);

	}

	public static Long makeNewGeoSite(DSLContext ctx, final String name, final Long contituentOf) {
		Long new_site = preloadKeylessNeuron(ctx, name, Consts.NID_INST, Consts.NID_LOCATION, Consts.NID_ANNE);
		loadDefaultRelon(ctx, (byte) 1, new_site, Consts.NID_CONSTITUENT_OF, contituentOf);
		loadDefaultRelon(ctx, (byte) 1, new_site, Consts.NID_IS, Consts.NID_GEO_SITE);
		loadDefaultRelon(ctx, (byte) 3, contituentOf, Consts.NID_GEO_SITE, new_site);
		return (new_site);
	}

	public static void loadGeoCoords(DSLContext ctx, Long nid, String lattitude, String longitude) {
		loadDefaultRelonToNumber(ctx, (byte) 3, nid, Consts.NID_LAT, lattitude);
		loadDefaultRelonToNumber(ctx, (byte) 3, nid, Consts.NID_LONG, longitude);
	}

	public static Long preloadCompanyWithType(DSLContext ctx, final String fullName, final Long companyType, final Long registrationPolity, final Long headquarters) {
		if (fullName.length() == 0)
			return null;
		if (companyType == null)
			return null;
		Long newCorp = preloadKeylessNeuron(ctx, fullName, Consts.NID_INST, Consts.NID_COMPANY, Consts.NID_ANNE);

		NetworkParametersAnneBase.getInstance().inceptionHelper.add(fullName, Consts.NID_COMPANY, newCorp);
		loadDefaultRelon(ctx, (byte) 1, newCorp, Consts.NID_COMPANY_TYPE, companyType);
		loadDefaultRelonToString(ctx, (byte) 1, newCorp, Consts.NID_NAME, fullName);
		if (registrationPolity != null)
			loadDefaultRelon(ctx, (byte) 3, newCorp, Consts.NID_CORP_REGISTRATION_POLITY, registrationPolity);
		if (headquarters != null)
			loadDefaultRelon(ctx, (byte) 3, newCorp, Consts.NID_HEADQUARTERS, headquarters);

		return newCorp;
	}

	public static void setImgFingerTypeSize(Long imgnid, String finger, String filesize) {
		Long txid_emulated_finger = Conversions.getSeededLongFromString(imgnid.toString() + "finger");
		DBHelper.insertManualStandardRelon(txid_emulated_finger, imgnid, (byte) 3, Consts.NID_FILE_FINGERPRINT, (byte) 11, null, finger);

		Long txid_emulated_sz = Conversions.getSeededLongFromString(txid_emulated_finger.toString() + "size");
		DBHelper.insertManualStandardRelon(txid_emulated_sz, imgnid, (byte) 3, Consts.NID_FILE_SIZE, (byte) 4, null, filesize);
	}

	public static void setImgFingerTypeSize(DSLContext ctx, Long imgnid, String finger, String filesize) {
		Long txid_emulated_finger = Conversions.getSeededLongFromString(imgnid.toString() + "finger");
		DBHelper.insertManualStandardRelon(ctx, txid_emulated_finger, imgnid, (byte) 3, Consts.NID_FILE_FINGERPRINT, (byte) 11, null, finger);

		Long txid_emulated_sz = Conversions.getSeededLongFromString(txid_emulated_finger.toString() + "size");
		DBHelper.insertManualStandardRelon(ctx, txid_emulated_sz, imgnid, (byte) 3, Consts.NID_FILE_SIZE, (byte) 4, null, filesize);
	}

	public static void loadDefaultRelonWithToTypeUrl(DSLContext ctx, final byte type, final Long from, final Long reln, final String to_s) {

		String txid = to_s + reln.toString() + from.toString() + type;
		StringBuilder sb = new StringBuilder(txid);
		sb.reverse();
		txid = txid + sb.toString();

		Long txid_emulated = Conversions.getSeededLongFromString(txid);

		DBHelper.insertManualStandardRelon(ctx, txid_emulated, from, type, reln, (byte) 3, null, to_s);

		if (ANNE.getBlockchainProcessor().isLive())
			logger.trace("(insertManualStandardRelon) txid:" + txid_emulated);
	}

	public static Long preloadEduWithType(DSLContext ctx, final String fullName, final Long companyType, final Long Location, final String EstablishedYear) {
		if (fullName.length() == 0)
			return null;
		if (companyType == null)

			return null;
		Long newEdu = preloadKeylessNeuron(ctx, fullName, Consts.NID_INST, Consts.NID_COMPANY, Consts.NID_ANNE);
		loadDefaultRelonToString(ctx, (byte) 1, newEdu, Consts.NID_NAME, fullName);
		loadDefaultRelon(ctx, (byte) 1, newEdu, Consts.NID_COMPANY_TYPE, companyType);
		if (Location != null)
			loadDefaultRelon(ctx, (byte) 3, newEdu, Consts.NID_LOCATION, Location);
		if (EstablishedYear != null)
			loadDefaultRelonToDate(ctx, (byte) 1, newEdu, Consts.NID_ESTABLISHED, EstablishedYear);
		return newEdu;
	}

}
