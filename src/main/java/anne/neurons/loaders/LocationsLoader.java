/*
 * Seeds the neuron store with a taxonomy of locations and polities, and with their instances,
 * using DefaultNeuronLoad preload and relon calls. load builds the classes, the UN-M49 region tree
 * and the code classes, then commits. It then turns each loadLocations row that has a nid into a
 * country neuron attached to at most one region parent, and commits again. Last, it runs doExtras
 * in a fresh context for home nations, historic states, provinces, capitals, islands and empires.
 * Most static helpers pair a child-to-parent link with a parent-to-child one. doExtras reads
 * earth_nid and island_nid, so it works only after load has set them.
 */
package anne.neurons.loaders;

import anne.net.INCEPTIONHELPER;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.Passervars;

import brs.db.sql.Db;
import brs.db.store.Stores;

import java.io.IOException;
import java.util.ArrayList;

import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import anne.neurons.NeuronDate;
import anne.utils.TheMother;

/**
 * An instance carries pvs and the ids that load produces for later steps. The constants and most
 * helpers are static, so the helpers can be called without an instance as long as a DSLContext is
 * supplied.
 */
public class LocationsLoader {
	/**
	 * Logs one warning for each row without a nid, and trace lines with each row's region names
	 * and codes, so the region matching can be followed when trace logging is on.
	 */
	private static final Logger logger = LoggerFactory.getLogger(LocationsLoader.class);
	/**
	 * Fixed ids parsed from decimal strings once, when the class initialises. NID_CONSTITUENT
	 * holds the same id as the constituent concept preloaded in load, so the constituent links
	 * that doExtras writes with it name that concept. It and NID_CONSTITUENT_OF are boxed Long
	 * while the rest are primitive long; the primitives are autoboxed wherever a helper takes a
	 * Long.
	 */
	public static Long NID_CONSTITUENT = Conversions.getSignedLong("7775238842023699728");
	/**
	 * Used in two roles: as the id of the country class preloaded in load, and as the target of
	 * the polity link that every country row receives in the loop.
	 */
	public static long NID_COUNTRY = Conversions.getSignedLong("7773279276859581115");
	/**
	 * Relation id for the child-to-parent links written in doExtras. The static helpers use
	 * Consts.NID_CONSTITUENT_OF for the same kind of link.
	 */
	public static Long NID_CONSTITUENT_OF = Conversions.getSignedLong("7771195041236647730");
	/**
	 * Id of the state class preloaded in load. makeUS_state and makeUS_state_force_new use it as
	 * the polity of each new state.
	 */
	public static long NID_STATE = Conversions.getSignedLong("7772399593363773393");
	/**
	 * Territory class id. load preloads it with the polity child rule and the location parent
	 * rule; makeUS_territory and the British America wiring use it as a polity target.
	 */
	public static long NID_TERRITORY = Conversions.getSignedLong("7779776635715128867");
	/**
	 * Empire class id. makeNewEmpire passes it both to preloadKeylessNeuron and as the polity
	 * target, and the colony class declares its constituent-of field against it.
	 */
	public static long NID_EMPIRE = Conversions.getSignedLong("7774987933806776971");
	/**
	 * Colony class id. load preloads it and declares its constituent-of field as an empire.
	 */
	public static long NID_COLONY = Conversions.getSignedLong("7778348550919189443");
	/**
	 * Capital class id. It is a polity target for makeCapitalCity, makeExistingCapital and the
	 * capitals in doExtras. In makeCapitalCity it is also the relation from a parent to its
	 * capital.
	 */
	public static long NID_CAPITAL = Conversions.getSignedLong("7770776933030070645");
	/**
	 * Id of the polity class and also the relation id of every polity link written here. A row
	 * such as (country, NID_POLITY, NID_COUNTRY) uses the class itself as the relation.
	 */
	public static long NID_POLITY = Conversions.getSignedLong("7773730208317207007");
	/**
	 * Same id as region_nid in load. The continent-level regions Asia, Europe, Americas, Oceania
	 * and Africa get a polity link to it.
	 */
	public static long NID_REGION = Conversions.getSignedLong("7771114886139770106");
	/**
	 * Same id that load passes when it preloads the continent class. Asia, Europe and Africa get
	 * an is link to it.
	 */
	public static long NID_CONTINENT = Conversions.getSignedLong("7775425056480129205");
	/**
	 * Same id as sub_region_nid in load. The sub-region and intermediate-region instances use it
	 * as their polity target.
	 */
	public static long NID_SUB_REGION = Conversions.getSignedLong("777527863255304644");
	/**
	 * Same id as inter_region_nid in load, the class that load declares a constituent of the
	 * sub-region class.
	 */
	public static long NID_INTER_REGION = Conversions.getSignedLong("7775294107245005244");
	/**
	 * Same id as aton_area in load. doExtras passes it to editDefaultRelonToA for dependent areas
	 * such as the Faroe Islands, Aruba, Curaçao and Sint Maarten.
	 */
	public static long NID_ATON_AREA = Conversions.getSignedLong("7775491443891783838");
	/**
	 * City class id. load preloads it; makeCity and makeCapitalCity then use it as the polity of
	 * each new city.
	 */
	public static long NID_CITY = Conversions.getSignedLong("7779778654320523970");
	/**
	 * City-state class id. load gives it the child rule, the parent rule and the lat/long fields.
	 * Unlike city, town, village and borough, it gets no is link to municipality.
	 */
	public static long NID_CITY_STATE = Conversions.getSignedLong("7778256709910658028");
	/**
	 * Same id as boro_nid in load. makeBorough uses it as the polity of each new borough.
	 */
	public static long NID_BOROUGH = Conversions.getSignedLong("7777725950484554475");
	/**
	 * Same id as prov_nid in load. The Canadian provinces in doExtras take it as their polity.
	 */
	public static long NID_PROVINCE = Conversions.getSignedLong("7773009519142577067");
	/**
	 * Coalition id. Unlike the other polity kinds, it is preloaded with Consts.NID_INST rather
	 * than Consts.NID_CLASS. The Eastern and Western blocs in doExtras are created under it.
	 */
	public static long NID_COALITION = Conversions.getSignedLong("7773122582197693350");
	/**
	 * Same id as the United States row in loadLocations, so makeUS_state and makeUS_territory
	 * attach their new neurons to that country neuron. It must stay in step with that row.
	 */
	public static long NID_USA = Conversions.getSignedLong("7774152290984691776");
	/**
	 * Same id as the Germany row in loadLocations. makeGerman_state wires each new state under it.
	 */
	public static long NID_GERMANY = Conversions.getSignedLong("7771470603272373391");
	/**
	 * Motto class id, preloaded in load under the nonliving concept. makeMotto creates each motto
	 * as a keyless class beneath it.
	 */
	public static long NID_MOTTO = Conversions.getSignedLong("7775617504524778859");

	/**
	 * Set when Earth is created in load. The oceans and the continent-level regions read it, and
	 * so do Eurasia and the European Union in doExtras.
	 */
	public long earth_nid;
	/**
	 * Set in load from the keyless island chain class and kept on the instance with the other
	 * landform ids.
	 */
	public long island_chain_nid;
	/**
	 * Island class id set in load. Liberty Island is typed with it, and doExtras passes it in each
	 * Indonesian island call.
	 */
	public long island_nid;
	/**
	 * Plateau class id, set in load from its keyless preload.
	 */
	public long plateau_nid;

	/**
	 * Shared state object. load stores the district class id in it, calls getOrMakeNationality on
	 * it, captures selected nationality ids into it and calls wipeNationalityRAM at the end;
	 * doExtras reads joinedConfederation from it. It must be non-null before load runs.
	 */
	public Passervars pvs = null;

	/**
	 * Only keeps the Passervars; nothing is written until load runs.
	 */
	public LocationsLoader(Passervars _pvs) {
		pvs = _pvs;
	}

	/**
	 * ctx carries the writes for the first two stages. ECS supplies the shared concepts: is, class
	 * description, parent and child rules, number and string types, and the multiples flag. stores
	 * is used only to commit, and inceptionHelper only has its commits counter raised. The two
	 * commits split the work into a taxonomy stage and a country stage, and doExtras follows in
	 * its own context.
	 */
	public void load(String fileName, EarlyConcepts ECS, DSLContext ctx, Stores stores,
			INCEPTIONHELPER inceptionHelper) throws ClassNotFoundException, IOException {
		/// Geo objects

		// General
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "motto", Consts.NID_CLASS, Consts.NID_MEMETIC,
				Consts.NID_ANNE);
		// code_nid is the parent class of the M49, phone, region, sub-region and
		// intermediate-region code classes. It is only referenced by id here, never preloaded.
		Long code_nid = Conversions.getSignedLong("7770043314931693691");
		// abbreviation is the parent class of the alpha2 and alpha3 code classes. It is also the
		// relation of the string-typed field declared on ECS.ec_thing, and doExtras uses the same
		// id for the bloc abbreviation.
		Long abbreviation = Conversions.getSignedLong("7770043314931693691");

		/// Geoobjects
		Long entity = Conversions.getSignedLong("7775965067238290504");
		// A polity is any kind of territorial administrative object, country,
		// region, continent, city, state, etc
		Long polity = DefaultNeuronLoad.preloadNeuron(ctx, "polity", NID_POLITY, Consts.NID_CLASS, entity,
				"44097e005ed57843383c6e5baf89447cda379a92eff66fdf21a488894ae0f65d");

		// Cardinality
		ECS.setRD(ctx, polity, "1");

		// Government: the ruling or governing polity over some territory
		DefaultNeuronLoad.preloadNeuron(ctx, "government", Conversions.getSignedLong("7771617258474403563"),
				Consts.NID_CLASS, polity, "0764ca1d41d1e62dc810af950ce0af72c8c0cfbd89420505fe9be3a2cecc530a");

		// motto
		DefaultNeuronLoad.preloadNeuron(ctx, "motto", NID_MOTTO, Consts.NID_CLASS, ECS.ec_nonliving,
				"7929b59d5caba768dde0ee0e67b18dbf394b676927cac600add64c85ac31d713");

		// Celestial Body Objects
		Long celestial_body_nid = DefaultNeuronLoad.preloadNeuron(ctx, "celestial body",
				Conversions.getSignedLong("7774680379527992511"), Consts.NID_CLASS, ECS.ec_thing,
				"6fd0f35319c214900e87fa02e2e8bb80fe52bef96be586490814b02c07de8e77");

		// a celestial body is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, celestial_body_nid,
				ECS.ec_is, Consts.NID_LOCATION);

		// the constituent relon NID
		Long constituent = DefaultNeuronLoad.preloadNeuron(ctx, "constituent",
				Conversions.getSignedLong("7775238842023699728"), Consts.NID_CLASS, ECS._GENERAL_PROP_CLASS,
				"2603186faab4b12a161b3f0d46a3820181785cd5bc32125d77cdaff986dae241");

		// Universe
		Long universe = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "the (hardly known) universe", Consts.NID_CLASS,
				celestial_body_nid, Consts.NID_ANNE);
		// galaxy filament, also known as Supercluster Complex
		Long sc_complex = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "galaxy filament", Consts.NID_CLASS,
				celestial_body_nid, Consts.NID_ANNE);
		// Aliases are separate string relons under Consts.NID_AKA. The neuron keeps the name it
		// was preloaded with, so "galaxy filament" stays the primary name and "Supercluster
		// Complex" is only an alternative.
		makeAka(ctx, sc_complex, "Supercluster Complex");

		// Kept in a local because the superclusters and clusters below are typed with it through
		// makeNewLocation.
		Long supercluster = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "supercluster", Consts.NID_CLASS,
				celestial_body_nid, Consts.NID_ANNE);

		// Parent class of both the star-bound system class and galaxy. It is itself a child of
		// celestial body, so galaxies reach celestial body through two class steps.
		Long GravitationallyBoundSystem = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "gravitationally bound system",
				Consts.NID_CLASS, celestial_body_nid, Consts.NID_ANNE);

		// The Solar System is typed with this class rather than with galaxy or supercluster, which
		// places it under gravitationally bound system.
		Long StarBoundGBS = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "Star bound system", Consts.NID_CLASS,
				GravitationallyBoundSystem, Consts.NID_ANNE);

		// a galaxy is a gravitationally bound system
		Long Galaxy = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "galaxy", Consts.NID_CLASS,
				GravitationallyBoundSystem, Consts.NID_ANNE);

		// Star, constellation, satellite, artificial satellite, asteroid and comet are created as
		// classes under celestial body. Their ids are dropped because nothing later in load refers
		// to them.
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "star", Consts.NID_CLASS, celestial_body_nid, Consts.NID_ANNE);

		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "constellation", Consts.NID_CLASS, celestial_body_nid,
				Consts.NID_ANNE);

		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "satellite", Consts.NID_CLASS, celestial_body_nid,
				Consts.NID_ANNE);

		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "artificial satellite", Consts.NID_CLASS, celestial_body_nid,
				Consts.NID_ANNE);

		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "asteroid", Consts.NID_CLASS, celestial_body_nid,
				Consts.NID_ANNE);

		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "comet", Consts.NID_CLASS, celestial_body_nid,
				Consts.NID_ANNE);

		// Kept because the Virgo Cluster and the Local Group below are typed as galaxy groups.
		Long GalaxyGroup = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "galaxy group", Consts.NID_CLASS,
				celestial_body_nid, Consts.NID_ANNE);

		// solar system planet
		Long planet_nid = DefaultNeuronLoad.preloadNeuron(ctx, "planet", Conversions.getSignedLong("7774687702841847799"),
				Consts.NID_CLASS, celestial_body_nid,
				"32df58d6373d7cb238fa35e4f3bc27fd5bc0a7513d68565489640b77841c8771");

		// Each makeNewLocation call creates a keyless location instance and links it
		// constituent-of the given parent, and the parent lists it back as a constituent. Because
		// ECS.ec_is is passed as the relation, the call also adds an is link to the given class.
		// Here the result is that Pisces-Cetus is a galaxy filament inside the universe.
		Long PiscesCetus = makeNewLocation(ctx, "Pisces-Cetus Supercluster Complex", universe, sc_complex, ECS.ec_is);

		// The named objects form a strict chain in which each parent is an object created just
		// above. Reordering these calls would either fail to compile or point at a location that
		// does not exist yet.
		Long Laniakea = makeNewLocation(ctx, "Laniakea", PiscesCetus, supercluster, ECS.ec_is);

		// The Local Supercluster is kept as the parent of the Virgo Cluster and the Local Group.
		Long LocalSupercluster = makeNewLocation(ctx, "Local Supercluster", Laniakea, supercluster, ECS.ec_is);
		// The second name is stored only as an alias string on the same neuron.
		makeAka(ctx, LocalSupercluster, "Virgo Supercluster");

		// Hydra-Centaurus is kept as the parent of the three clusters created next. Each of those
		// is typed with the supercluster class and then discarded.
		Long hsc = makeNewLocation(ctx, "Hydra-Centaurus Supercluster", Laniakea, supercluster, ECS.ec_is);

		makeNewLocation(ctx, "IC4329 Cluster", hsc, supercluster, ECS.ec_is);

		makeNewLocation(ctx, "Hydra Cluster", hsc, supercluster, ECS.ec_is);

		makeNewLocation(ctx, "Centarus Cluster (A3526)", hsc, supercluster, ECS.ec_is);

		// Pavo-Indus is placed directly in Laniakea, beside Hydra-Centaurus and the Local
		// Supercluster.
		makeNewLocation(ctx, "Pavo-Indus Supercluster", Laniakea, supercluster, ECS.ec_is);

		// Typed as a galaxy group and placed in the Local Supercluster. The Local Group below gets
		// the same two links, but its id is kept.
		makeNewLocation(ctx, "Virgo Cluster", LocalSupercluster, GalaxyGroup, ECS.ec_is);

		Long LocalGroup = makeNewLocation(ctx, "Local Group", LocalSupercluster, GalaxyGroup, ECS.ec_is);

		// The Milky Way is a galaxy inside the Local Group and becomes the parent of The Solar
		// System.
		Long TheMilkyWay = makeNewLocation(ctx, "The Milky Way", LocalGroup, Galaxy, ECS.ec_is);

		// Andromeda shares the Local Group parent with The Milky Way; its id is not kept.
		makeNewLocation(ctx, "Andromeda Galaxy", LocalGroup, Galaxy, ECS.ec_is);

		/// Solar System
		Long TheSolarSystem = makeNewLocation(ctx, "The Solar System", TheMilkyWay, StarBoundGBS, ECS.ec_is);

		// Each planet becomes a constituent of The Solar System and is-a planet, and is then
		// associated with one ECS concept in sequence: Mercury with _n1, Venus with _n2, and so on
		// through Pluto with _n9.
		Long merc = makeNewLocation(ctx, "Mercury", TheSolarSystem, planet_nid, ECS.ec_is);
		ECS.makeAssoc(ctx, merc, ECS._n1);

		Long ven = makeNewLocation(ctx, "Venus", TheSolarSystem, planet_nid, ECS.ec_is);
		ECS.makeAssoc(ctx, ven, ECS._n2);

		// Kept in a field rather than a local because the oceans, the continent-level regions and
		// doExtras all place things under Earth.
		earth_nid = makeNewLocation(ctx, "Earth", TheSolarSystem, planet_nid, ECS.ec_is);
		ECS.makeAssoc(ctx, earth_nid, ECS._n3);

		wireNewLocation(ctx, earth_nid, TheSolarSystem, null);
		Long mars = makeNewLocation(ctx, "Mars", TheSolarSystem, planet_nid, ECS.ec_is);
		ECS.makeAssoc(ctx, mars, ECS._n4);

		Long jupiter = makeNewLocation(ctx, "Jupiter", TheSolarSystem, planet_nid, ECS.ec_is);
		ECS.makeAssoc(ctx, jupiter, ECS._n5);

		Long saturn = makeNewLocation(ctx, "Saturn", TheSolarSystem, planet_nid, ECS.ec_is);
		ECS.makeAssoc(ctx, saturn, ECS._n6);

		Long uranus = makeNewLocation(ctx, "Uranus", TheSolarSystem, planet_nid, ECS.ec_is);
		ECS.makeAssoc(ctx, uranus, ECS._n7);

		Long neptune = makeNewLocation(ctx, "Neptune", TheSolarSystem, planet_nid, ECS.ec_is);
		ECS.makeAssoc(ctx, neptune, ECS._n8);

		Long pluto = makeNewLocation(ctx, "Pluto", TheSolarSystem, planet_nid, ECS.ec_is);
		ECS.makeAssoc(ctx, pluto, ECS._n9);

		wireNewLocation(ctx, pluto, TheSolarSystem, null);

		/// Geo points
		// non-geological site that can be referenced by coordinates
		DefaultNeuronLoad.preloadNeuron(ctx, "site", Consts.NID_SITE, Consts.NID_CLASS, Consts.NID_LOCATION,
				"b7f3980b732b873fa41b5f5bb14ae7fea9372dc21d2fc318bc14025684a93518");

		// Class description
		DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte) 0, Consts.NID_SITE,
				ECS.__class_desc,
				"Non-geological sites that can be referenced by GPS or other coordinates.");

		// is these concepts
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, Consts.NID_SITE,
				ECS.BE_CHILDREN_RELN, ECS.ec_is);
		// Sites get the same pair of rows that geo sites, countries, territories and the polity
		// classes get below: a BE_CHILDREN_RELN row and a BE_PARENT row. Here they name ECS.ec_is
		// and the location class.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, Consts.NID_SITE,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// X = LAT, double
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, Consts.NID_SITE,
				Consts.NID_LAT, ECS.___NUMBER);
		// X = LON, double
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, Consts.NID_SITE,
				Consts.NID_LONG, ECS.___NUMBER);

		// geo site
		DefaultNeuronLoad.preloadNeuron(ctx, "geo site", Consts.NID_GEO_SITE, Consts.NID_CLASS, Consts.NID_LOCATION,
				"e15308b50e28a4c8e58e7396e63761633d2540c45242eaff4394e0b694931023");

		// Class description
		DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte) 0, Consts.NID_GEO_SITE,
				ECS.__class_desc, "A geological site.");

		// abbreviation of a thing is a string
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, ECS.ec_thing,
				abbreviation, ECS.___STRING);

		// Is these concepts
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, Consts.NID_GEO_SITE,
				ECS.BE_CHILDREN_RELN, ECS.ec_is);
		// Geo site repeats the site rules, including the number-typed NID_LAT and NID_LONG fields.
		// The two classes differ in name, pubkey and description text.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, Consts.NID_GEO_SITE,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// X = LAT, double
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, Consts.NID_GEO_SITE,
				Consts.NID_LAT, ECS.___NUMBER);
		// X = LON, double
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, Consts.NID_GEO_SITE,
				Consts.NID_LONG, ECS.___NUMBER);

		// Constituent list of geo sites
		Long geositetxid = DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2,
				Consts.NID_LOCATION, Consts.NID_GEO_SITE, Consts.NID_LOCATION);
		// The txid returned for the geo-site field declaration on the location class is passed on,
		// so ECS._multiples_ok is attached to that relon itself rather than to a neuron. Sites and
		// generic constituents get the same two-step treatment just below.
		DefaultNeuronLoad.loadDefaultRelonWithToTypeTXID(ctx, (byte) 0,
				Consts.NID_LOCATION, ECS._multiples_ok, geositetxid);

		// Constituent list of sites
		Long sitetxid = DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2,
				Consts.NID_LOCATION, Consts.NID_SITE, Consts.NID_LOCATION);
		// Same two-step for the site field on the location class: declare it, then attach the
		// multiples flag to the txid of that declaration.
		DefaultNeuronLoad.loadDefaultRelonWithToTypeTXID(ctx, (byte) 0,
				Consts.NID_LOCATION, ECS._multiples_ok, sitetxid);

		// Constituent list of any kind of location
		Long constitxid = DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2,
				Consts.NID_LOCATION, NID_CONSTITUENT, Consts.NID_LOCATION);
		// Uses the class constant NID_CONSTITUENT, which holds the id of the constituent concept
		// preloaded above. Its declaration relon also gets the multiples flag.
		DefaultNeuronLoad.loadDefaultRelonWithToTypeTXID(ctx, (byte) 0,
				Consts.NID_LOCATION, ECS._multiples_ok, constitxid);

		// Landform
		Long landform = DefaultNeuronLoad.preloadNeuron(ctx, "landform", Conversions.getSignedLong("7775431594043701760"),
				Consts.NID_CLASS, ECS.ec_nonliving, "2b497beca27e027bbc42ae621517a76ed9583b57434f1668a7e65f68ef7eba7f");
		// Landform is preloaded with a fixed id under ECS.ec_nonliving and then tied to the geo
		// site class with makeAssocStrongDual. Body of water gets the same treatment below.
		ECS.makeAssocStrongDual(ctx, landform, Consts.NID_GEO_SITE);
		// This alias goes through ECS.makeAka; the static makeAka of this class writes a
		// Consts.NID_AKA string relon instead.
		ECS.makeAka(ctx, landform, "landmass");

		// Continent
		DefaultNeuronLoad.preloadNeuron(ctx, "continent", Conversions.getSignedLong("7775425056480129205"),
				Consts.NID_CLASS, landform, "1576f62e29c20ac16c9872aa885424054ec86d0f5c8ced4d820f340f3fe7b430");

		// island
		island_nid = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "island", Consts.NID_CLASS, landform, Consts.NID_ANNE);
		// Island chain
		island_chain_nid = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "island chain", Consts.NID_CLASS, landform,
				Consts.NID_ANNE);

		// Mountain
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "mountain", Consts.NID_CLASS, landform, Consts.NID_ANNE);

		// Plateau
		plateau_nid = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "plateau", Consts.NID_CLASS, landform, Consts.NID_ANNE);

		// Plains
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "plains", Consts.NID_CLASS, landform, Consts.NID_ANNE);

		// Hill
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "hill", Consts.NID_CLASS, landform, Consts.NID_ANNE);

		// Mound
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "mound", Consts.NID_CLASS, landform, Consts.NID_ANNE);

		// Valley
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "valley", Consts.NID_CLASS, landform, Consts.NID_ANNE);

		// Ravine
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "ravine", Consts.NID_CLASS, landform, Consts.NID_ANNE);

		// Gorge
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "gorge", Consts.NID_CLASS, landform, Consts.NID_ANNE);

		// Buttes
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "buttes", Consts.NID_CLASS, landform, Consts.NID_ANNE);

		// Canyons
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "canyons", Consts.NID_CLASS, landform, Consts.NID_ANNE);

		// Basins
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "basins", Consts.NID_CLASS, landform, Consts.NID_ANNE);

		// Desert
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "desert", Consts.NID_CLASS, landform, Consts.NID_ANNE);

		// Dunes
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "dune", Consts.NID_CLASS, landform, Consts.NID_ANNE);

		// Body of water
		Long bofw = DefaultNeuronLoad.preloadNeuron(ctx, "body of water", Consts.NID_BODY_OF_WATER, Consts.NID_CLASS,
				ECS.ec_nonliving, "84171f6452b1273fdcbb86e38d10d36717fedfb75c93a2223db90597cafc8107");
		// Same association as for landform, so both landform and body of water are tied to the geo
		// site class.
		ECS.makeAssocStrongDual(ctx, bofw, Consts.NID_GEO_SITE);

		// ocean
		Long ocean = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "ocean", Consts.NID_CLASS, Consts.NID_BODY_OF_WATER,
				Consts.NID_ANNE);

		// river
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "river", Consts.NID_CLASS, Consts.NID_BODY_OF_WATER, Consts.NID_ANNE);

		// lake
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "lake", Consts.NID_CLASS, Consts.NID_BODY_OF_WATER, Consts.NID_ANNE);

		// stream
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "stream", Consts.NID_CLASS, Consts.NID_BODY_OF_WATER,
				Consts.NID_ANNE);

		// water fall
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "water fall", Consts.NID_CLASS, Consts.NID_BODY_OF_WATER,
				Consts.NID_ANNE);

		// bay
		Long bay = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "bay", Consts.NID_CLASS, Consts.NID_BODY_OF_WATER,
				Consts.NID_ANNE);

		// sea
		Long sea = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "sea", Consts.NID_CLASS, Consts.NID_BODY_OF_WATER,
				Consts.NID_ANNE);

		// wetlands
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "wetlands", Consts.NID_CLASS, Consts.NID_BODY_OF_WATER,
				Consts.NID_ANNE);

		// glacier
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "glacier", Consts.NID_CLASS, Consts.NID_BODY_OF_WATER,
				Consts.NID_ANNE);

		// Pacific Ocean
		Long ThePacific = makeNewGeoSite(ctx, "Pacific Ocean", earth_nid);
		// makeNewGeoSite types the new neuron only as a geo site, so each ocean receives its ocean
		// class through a separate is relon like this one. The seas below come from
		// makeNewGeoOfGeo, which adds that extra is link itself.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, ThePacific,
				Consts.NID_IS, ocean);

		// Seas in the Pacific Ocean
		// Coral Sea
		makeNewGeoOfGeo(ctx, "Coral Sea", ThePacific, sea);

		// Tasman Sea
		makeNewGeoOfGeo(ctx, "Tasman Sea", ThePacific, sea);

		// Sea of Japan
		makeNewGeoOfGeo(ctx, "Sea of Japan", ThePacific, sea);

		// Celebes Sea
		makeNewGeoOfGeo(ctx, "Celebes Sea", ThePacific, sea);

		// Philippine Sea
		makeNewGeoOfGeo(ctx, "Philippine Sea", ThePacific, sea);

		// Bering Sea
		makeNewGeoOfGeo(ctx, "Bering Sea", ThePacific, sea);

		// East China Sea
		makeNewGeoOfGeo(ctx, "East China Sea", ThePacific, sea);

		// Solomon Sea
		makeNewGeoOfGeo(ctx, "Solomon Sea", ThePacific, sea);

		// Yellow Sea
		makeNewGeoOfGeo(ctx, "Yellow Sea", ThePacific, sea);

		// Atlantic Ocean
		Long TheAtlantic = makeNewGeoSite(ctx, "Atlatnic Ocean", earth_nid);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, TheAtlantic,
				Consts.NID_IS, ocean);

		// New York Bay
		makeNewGeoOfGeo(ctx, "New York Bay", ThePacific, bay);

		// Liberty Island
		Long freedomIsland = makeNewGeoOfGeo(ctx, "Liberty Island", ThePacific, island_nid);

		// Statue of Liberty on Liberty Island
		Long statueOfLiberty = makeNewSite(ctx, "Statue of Liberty", freedomIsland);
		DefaultNeuronLoad.loadGeoCoords(ctx, statueOfLiberty, "40.689249", " -74.044500");

		// Arctic Ocean
		Long TheArctic = makeNewGeoSite(ctx, "Arctic Ocean", earth_nid);
		// The Arctic, Southern and Indian Oceans follow the Pacific pattern: a geo site under
		// Earth plus an is link to the ocean class.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, TheArctic,
				Consts.NID_IS, ocean);

		// Southern Ocean
		Long TheSouthernOcean = makeNewGeoSite(ctx, "Southern Ocean", earth_nid);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, TheSouthernOcean,
				Consts.NID_IS, ocean);

		// Indian Ocean
		Long TheIndianOcean = makeNewGeoSite(ctx, "Indian Ocean", earth_nid);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, TheIndianOcean,
				Consts.NID_IS, ocean);

		// Polity classes
		// A supranational union
		Long supernational_union_nid = DefaultNeuronLoad.preloadNeuron(ctx, "supranational union",
				Conversions.getSignedLong("7775622296138393784"), Consts.NID_CLASS, NID_POLITY,
				"49c78823273ee3138a98240b355c57de83c0eac871615064334fc4deabf14f37");

		// No new children
		DefaultNeuronLoad.loadDefaultRelonToBoolean(ctx, (byte) 0,
				supernational_union_nid, ECS.no_new_children_nid, "1");

		// Country
		Long country_nid = DefaultNeuronLoad.preloadNeuron(ctx, "country", NID_COUNTRY, Consts.NID_CLASS, NID_POLITY,
				"0b2190c099fcd6dfca19735981b01bcf4999b0adeb4b2797829b4ee46c72d029");

		// No new children
		DefaultNeuronLoad.loadDefaultRelonToBoolean(ctx, (byte) 0,
				country_nid, ECS.no_new_children_nid, "1");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, country_nid,
				ECS.BE_CHILDREN_RELN, polity);
		// Completes the country rules. The same three-part pattern (class preload, children are
		// polities, parent is location) repeats for territory, coalition, empire, colony, state,
		// county, township, municipality, borough, town, city, city-state, village, province,
		// district and neighbourhood. Several of these add number-typed lat and long fields.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, country_nid,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// Describe these fields (note the circular reference to a concept NID)
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, Consts.NID_LOCATION,
				polity, polity);

		// Declares constituent_of as a location-valued field of the location class, with kind 2
		// like the other field declarations in load. The polity-to-polity row just above declares
		// the polity field the same way.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, Consts.NID_LOCATION,
				ECS.constituent_of, Consts.NID_LOCATION);

		// autonomous property
		Long aton = DefaultNeuronLoad.preloadNeuron(ctx, "atonomous", Conversions.getSignedLong("777549496556026128"),
				Consts.NID_CLASS, ECS._GENERAL_PROP_CLASS,
				"fd612447699c6b836fe87a238ec509509ca226c3211e73991ed817944c6b1b18");

		// region
		Long region_nid = DefaultNeuronLoad.preloadNeuron(ctx, "region", Conversions.getSignedLong("7771114886139770106"),
				Consts.NID_CLASS, NID_POLITY, "ddb5b3f79e41e53360d683398d13cf971c32f389a498f8bcf761de8324ed3119");

		// sub-region
		Long sub_region_nid = DefaultNeuronLoad.preloadNeuron(ctx, "sub-region",
				Conversions.getSignedLong("777527863255304644"), Consts.NID_CLASS, NID_POLITY,
				"697dd3d32e066fbe245d7800dcfbf7f6414f4e4698e4d595f32497be7690323e");
		// Class-level chain: sub-region is a constituent of region, and intermediate region (next)
		// is a constituent of sub-region. The instance tree built further down follows this chain,
		// and the country loop attaches each row to the finest of the three levels it can match.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, sub_region_nid,
				ECS.constituent_of, region_nid);

		// intermediate region goes to sub region goes to region
		Long inter_region_nid = DefaultNeuronLoad.preloadNeuron(ctx, "intermediate region",
				Conversions.getSignedLong("7775294107245005244"), Consts.NID_CLASS, NID_POLITY,
				"ef273fd8ec124cff31b54a03ee117c5ad6c25ab06eb41dd3db0814e6328ff32e");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, inter_region_nid,
				ECS.constituent_of, sub_region_nid);

		// area
		Long area = DefaultNeuronLoad.preloadNeuron(ctx, "area", Conversions.getSignedLong("7775458186989611708"),
				Consts.NID_CLASS, NID_POLITY, "dcbc1589b2017e5084b8e3001afbbe91453bea9bde0bfd19abb04700379d7d2d");

		// Autonomous area: is autonomous and is an area
		Long aton_area = DefaultNeuronLoad.preloadNeuron(ctx, "autonomous area",
				Conversions.getSignedLong("7775491443891783838"), Consts.NID_CLASS, NID_POLITY,
				"4defb6c5aa203ab152dc4a41026aa0a21924ad4ddcf791db7f96b88195bf4b29");
		// The autonomous property is a class under ECS._GENERAL_PROP_CLASS; this first is link
		// makes autonomous area carry it.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, aton_area,
				Consts.NID_IS, aton);
		// A second is link, to the area class, gives autonomous area two is parents besides the
		// polity parent it was preloaded with.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, aton_area,
				Consts.NID_IS, area);

		// Territory
		DefaultNeuronLoad.preloadNeuron(ctx, "territory", NID_TERRITORY, Consts.NID_CLASS, NID_POLITY,
				"52732740b2dbbb994ac9c4a48e44a38567e3c3b81431bd805ac6a03e7ac23603");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_TERRITORY,
				ECS.BE_CHILDREN_RELN, polity);

		// Territory gets the same parent rule as country and carries no lat/long fields.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_TERRITORY,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// coalition
		DefaultNeuronLoad.preloadNeuron(ctx, "coalition", NID_COALITION, Consts.NID_INST, Consts.NID_POLITY,
				"48cf3f9371ed4d6ace2207447c9245e893e1f672b86246339d45553d249bc60b");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_COALITION,
				ECS.BE_CHILDREN_RELN, polity);

		// Coalition's rules mirror territory's, even though the coalition neuron itself was
		// preloaded as an instance rather than a class.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_COALITION,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// empire
		DefaultNeuronLoad.preloadNeuron(ctx, "empire", NID_EMPIRE, Consts.NID_CLASS, NID_POLITY,
				"e4e671b65823142e04887f82891c9620fc54557fb29389924b626a9991a98962");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_EMPIRE,
				ECS.BE_CHILDREN_RELN, polity);

		// Empire gets the standard polity rules. Each empire made by makeNewEmpire is an instance
		// of the location class with a polity link to NID_EMPIRE.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_EMPIRE,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// Colony
		DefaultNeuronLoad.preloadNeuron(ctx, "colony", NID_COLONY, Consts.NID_CLASS, NID_POLITY,
				"84c159d3fcced9e9055ab33af988fad9b7dc62f16704c31691f17d660dc59166");

		// describe colony relons
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_COLONY,
				ECS.BE_CHILDREN_RELN, polity);

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_COLONY,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// Class-level field declaration with kind 2, like the lat/long rows: a colony's
		// constituent-of field is typed as an empire. It uses Consts.NID_CONSTITUENT_OF, the same
		// relation the static helpers use.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, NID_COLONY,
				Consts.NID_CONSTITUENT_OF, NID_EMPIRE);

		// State
		DefaultNeuronLoad.preloadNeuron(ctx, "state", NID_STATE, Consts.NID_CLASS, NID_POLITY,
				"ed22dc6eb3b2712bd2f565e00b25356af45fb318a2abf2517ac1c1df79b32735");

		// State gets only the standard rules. The states themselves come from makeUS_state, which
		// sets their polity to NID_STATE.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_STATE,
				ECS.BE_CHILDREN_RELN, polity);

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_STATE,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// County
		Long county_nid = DefaultNeuronLoad.preloadNeuron(ctx, "county",
				Conversions.getSignedLong("7771790616029822741"), Consts.NID_CLASS, NID_POLITY,
				"28f0ab20e65418f71fa1b7d2293c0c35259ffcb195e5502225c9cfdb3a7d171e");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, county_nid,
				ECS.BE_CHILDREN_RELN, polity);

		// County adds lat and long fields to the standard rules; township is then declared a
		// constituent of county.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, county_nid,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, county_nid,
				Consts.NID_LAT, ECS.___NUMBER);

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, county_nid,
				Consts.NID_LONG, ECS.___NUMBER);

		// township
		Long township_nid = DefaultNeuronLoad.preloadNeuron(ctx, "township",
				Conversions.getSignedLong("7778646826837879126"), Consts.NID_CLASS, NID_POLITY,
				"2378fd57dce0c88048b7430ecd99b27f04dc5b26dd3bd84c7883480744647623");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, township_nid,
				ECS.BE_CHILDREN_RELN, polity);
		// Besides the standard rules, township gets a kind 1 constituent-of link to county. Colony
		// uses a kind 2 field declaration for the same sort of containment.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, township_nid,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// township is a location constituent of county
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, township_nid,
				Consts.NID_CONSTITUENT_OF, county_nid);

		// capital
		DefaultNeuronLoad.preloadNeuron(ctx, "capital", NID_CAPITAL, Consts.NID_CLASS, NID_POLITY,
				"e9553c191e19ce24e319fc27d885c5b134057d569a552a86e2968a9476626420");

		// municipality
		Long municipality = DefaultNeuronLoad.preloadNeuron(ctx, "municipality",
				Conversions.getSignedLong("7777535309259956067"), Consts.NID_CLASS, NID_POLITY,
				"06d1c9d9c3f04bc393062bfad5462d7dfc72b8201add4f1b78d97d9b03158535");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, municipality,
				ECS.BE_CHILDREN_RELN, polity);

		// Municipality is the shared parent class: borough, town, city and village each get an
		// ECS.ec_is link to it below, while city-state does not.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, municipality,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// lat and long
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, municipality,
				Consts.NID_LAT, ECS.___NUMBER);

		// The municipality's lat and long fields are typed as ECS.___NUMBER, the same as for
		// sites, counties and the smaller polity kinds.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, municipality,
				Consts.NID_LONG, ECS.___NUMBER);

		// boroughs
		Long boro_nid = DefaultNeuronLoad.preloadNeuron(ctx, "borough",
				Conversions.getSignedLong("7777725950484554475"), Consts.NID_CLASS, NID_POLITY,
				"c926aa18ca04554e31f4abfca5c6497b4a2cd6ec0ea2b7aad8b7e63253aec827");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, boro_nid,
				ECS.BE_CHILDREN_RELN, polity);

		// Borough repeats the municipality rules and then links is-a municipality. makeBorough
		// uses this id when wiring new boroughs.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, boro_nid,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// lat and long
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, boro_nid,
				Consts.NID_LAT, ECS.___NUMBER);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, boro_nid,
				Consts.NID_LONG, ECS.___NUMBER);

		// a borough is a municipality
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, boro_nid,
				ECS.ec_is, municipality);

		// town
		Long town_nid = DefaultNeuronLoad.preloadNeuron(ctx, "town", Conversions.getSignedLong("7778609523517376983"),
				Consts.NID_CLASS, NID_POLITY, "868cbcdca8791ce1aba4d709ba3f368d0d4b6b1890b679f567410e1e8a3aa30b");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, town_nid,
				ECS.BE_CHILDREN_RELN, polity);

		// Town follows the borough pattern: standard rules, lat and long, then its own is-a
		// municipality link.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, town_nid,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// lat and long
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, town_nid,
				Consts.NID_LAT, ECS.___NUMBER);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, town_nid,
				Consts.NID_LONG, ECS.___NUMBER);

		// all towns are municipalities
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, town_nid,
				ECS.ec_is, municipality);

		// city

		DefaultNeuronLoad.preloadNeuron(ctx, "city", NID_CITY, Consts.NID_CLASS, NID_POLITY,
				"822390194e221800b2c9f6d73ae6da37f9748723407e289810a343af46aafc73");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_CITY,
				ECS.BE_CHILDREN_RELN, polity);

		// City rules. NID_CITY is the polity that makeCity and makeCapitalCity give each new city.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_CITY,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// lat and long
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, NID_CITY,
				Consts.NID_LAT, ECS.___NUMBER);

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, NID_CITY,
				Consts.NID_LONG, ECS.___NUMBER);

		// A city is a municipality
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_CITY,
				ECS.ec_is, municipality);

		// city-state

		DefaultNeuronLoad.preloadNeuron(ctx, "city-state", NID_CITY_STATE, Consts.NID_CLASS, NID_POLITY,
				"0ab08515c9e128eb429247eced4c9945647f01afdec8aeea5eb8f2425f89b475");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_CITY_STATE,
				ECS.BE_CHILDREN_RELN, polity);

		// City-state has the lat/long fields but no is link to municipality.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_CITY_STATE,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// lat and long
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, NID_CITY_STATE,
				Consts.NID_LAT, ECS.___NUMBER);

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, NID_CITY_STATE,
				Consts.NID_LONG, ECS.___NUMBER);

		// village
		Long village_nid = DefaultNeuronLoad.preloadNeuron(ctx, "village",
				Conversions.getSignedLong("7776417680332246752"), Consts.NID_CLASS, NID_POLITY,
				"b63ca4ad232865b400891ac00e8ca29eccffb3e041803fc4ceb265ea0c1d165f");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, village_nid,
				ECS.BE_CHILDREN_RELN, polity);

		// Village follows the town pattern: standard rules, lat and long, and is-a municipality.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, village_nid,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// lat and long
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, village_nid,
				Consts.NID_LAT, ECS.___NUMBER);

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, village_nid,
				Consts.NID_LONG, ECS.___NUMBER);

		// All villages are municipalities
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, village_nid,
				ECS.ec_is, municipality);

		// Province
		Long prov_nid = DefaultNeuronLoad.preloadNeuron(ctx, "province",
				Conversions.getSignedLong("7773009519142577067"), Consts.NID_CLASS, NID_POLITY,
				"ff6bf504f6e9ce5c12beae35ae2ccf1c9f4cdba225d1585de8eb4f75b3603a7b");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, prov_nid,
				ECS.BE_CHILDREN_RELN, polity);

		// Province has the standard rules but no lat/long fields. The Canadian provinces in
		// doExtras are its only instances in this file.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, prov_nid,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// district
		Long district_nid = DefaultNeuronLoad.preloadNeuron(ctx, "district",
				Conversions.getSignedLong("7770117249951034246"), Consts.NID_CLASS, NID_POLITY,
				"482f954ddc8317511b0d560ebd2ec522546a9801961bce1f534b44bcbc8b2a49");
		// The district class id is the only one from this section handed to pvs. The other ids
		// stay local or live in this class's constants.
		pvs.district = district_nid;

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, district_nid,
				ECS.BE_CHILDREN_RELN, polity);

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, district_nid,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// lat and long
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, district_nid,
				Consts.NID_LAT, ECS.___NUMBER);

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, district_nid,
				Consts.NID_LONG, ECS.___NUMBER);

		// neigborhood
		Long neigh_nid = DefaultNeuronLoad.preloadNeuron(ctx, "neigborhood",
				Conversions.getSignedLong("7771529247443574142"), Consts.NID_CLASS, NID_POLITY,
				"bf7b8389a7beb37bc74f4774cb611f022ccab0624c52761dd24674b802aaf500");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, neigh_nid,
				ECS.BE_CHILDREN_RELN, polity);

		// Neighbourhood gets the standard polity rules and the number-typed lat and long fields.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, neigh_nid,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// lat and long
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, neigh_nid,
				Consts.NID_LAT, ECS.___NUMBER);

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, neigh_nid,
				Consts.NID_LONG, ECS.___NUMBER);

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, neigh_nid,
				Consts.NID_LAT, ECS.___NUMBER);

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, neigh_nid,
				Consts.NID_LONG, ECS.___NUMBER);

		// Parameter name
		Long param_nm_nid = Conversions.getSignedLong("7772502840575856680");

		// ISO 3166-1 alpha2 (two-letter country code)
		Long alpha2_nid = DefaultNeuronLoad.preloadNeuron(ctx, "ISO 3166-1 alpha2",
				Conversions.getSignedLong("7772900924690383255"), Consts.NID_CLASS, abbreviation,
				"5f90e4170dfc975d2168d448247a2d6140699fc454b1c9cb755ff0c4e308de2c");
		// param_nm_nid is only referenced by id. Each ISO code class gets a kind 0 string under it
		// holding a short key: "alpha2" here, "alpha3" for the next class.
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 0, alpha2_nid,
				param_nm_nid, "alpha2");

		// ISO alpha3 (three-letter country code)
		Long alpha3_nid = DefaultNeuronLoad.preloadNeuron(ctx, "ISO 3166-2 alpha3",
				Conversions.getSignedLong("7779600398557091035"), Consts.NID_CLASS, abbreviation,
				"3ac7ad3e3d12db91d1ef13f12b391afb73525df60773885f7f739fa1e0e68c2e");
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 0, alpha3_nid,
				param_nm_nid, "alpha3");

		// UN-M49 (UN code) aka UN Geoscheme
		Long UN_code_nid = DefaultNeuronLoad.preloadNeuron(ctx, "M49 code",
				Conversions.getSignedLong("777847758950856188"), Consts.NID_CLASS, code_nid,
				"26c2a5d0103ca8e0e13dd249c644409b861786fb7b353d50fcb7e5376982505f");
		// country code
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 1, UN_code_nid,
				Consts.NID_AKA, "country code");
		// UN code
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 1, UN_code_nid,
				Consts.NID_AKA, "UN code");

		// Keys on country records
		// primary key
		Long primary_key = Conversions.getSignedLong("7770289090923457729");

		// secondary unique key
		Long secondary_key = Conversions.getSignedLong("7772038105301798922");

		// alpha2 is the primary key, alpha3 the secondary key
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, country_nid, primary_key, alpha2_nid);
		// The country class names alpha2 as its primary key relation and alpha3 as its secondary
		// one, both with kind 3. The country loop later writes each row's two codes under these
		// same code-class ids.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, country_nid, secondary_key, alpha3_nid);

		// Phone code
		DefaultNeuronLoad.preloadNeuron(ctx, "phone code",
				Conversions.getSignedLong("7774678673105457267"), Consts.NID_CLASS, code_nid,
				"00498826ef53807a72f7a3359451df88e3f737f7112177f64ffffb253ac89139");

		// Regions
		Long asia = DefaultNeuronLoad.preloadNeuron(ctx, "Asia", Conversions.getSignedLong("7774536906449433804"),
				Consts.NID_INST, Consts.NID_LOCATION,
				"7e18dc7517a39470698871207dfdb2231e6287fb48101da9306d58fbe22f191a");
		// Asia is a fixed-id instance of the location class. Each continent-level region gets
		// constituent-of Earth, Earth listing it under the constituent concept, and a polity link
		// to NID_REGION. Asia, Europe and Africa also get an is-continent link; the Americas and
		// Oceania do not.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, asia,
				ECS.constituent_of, earth_nid);
		// The parent-side link uses the constituent local, the concept preloaded above, written
		// with kind 3 as in the static helpers.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, earth_nid, constituent, asia);

		// asia is a continent
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, asia, Consts.NID_IS,
				NID_CONTINENT);

		// asia is a region polity
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, asia, NID_POLITY, NID_REGION);

		Long europe = DefaultNeuronLoad.preloadNeuron(ctx, "Europe", Conversions.getSignedLong("7774543358650401021"),
				Consts.NID_INST, Consts.NID_LOCATION,
				"6448c4037823b3b87d893ebfb1add3b1d8c78152805d52e21e03893a9966e529");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, europe,
				ECS.constituent_of, earth_nid);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, earth_nid, constituent, europe);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, europe, Consts.NID_IS,
				NID_CONTINENT);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, europe, NID_POLITY, NID_REGION);

		// The Americas get no continent link. The sub-regions Northern America and Latin America
		// and the Caribbean sit beneath them.
		Long americas = DefaultNeuronLoad.preloadNeuron(ctx, "Americas",
				Conversions.getSignedLong("7774569643219735138"), Consts.NID_INST, Consts.NID_LOCATION,
				"09138c0469944be5c8dd0b1f3f423491e76151b87876898712dfd9225b93d252");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, americas,
				ECS.constituent_of, earth_nid);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, earth_nid, constituent, americas);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, americas, NID_POLITY,
				NID_REGION);

		// Oceania, like the Americas, gets only the constituent and polity-region links.
		Long oceania = DefaultNeuronLoad.preloadNeuron(ctx, "Oceania",
				Conversions.getSignedLong("7774574611181839836"), Consts.NID_INST, Consts.NID_LOCATION,
				"4d74ac4808a02ecb56103ae7cbcebaff303df2e8cb1ca3e91b2d43ceb7737d38");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, oceania,
				ECS.constituent_of, earth_nid);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, earth_nid, constituent, oceania);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, oceania, NID_POLITY,
				NID_REGION);

		// Africa gets the full set, including the is-continent link.
		Long africa = DefaultNeuronLoad.preloadNeuron(ctx, "Africa", Conversions.getSignedLong("7774609589842543412"),
				Consts.NID_INST, Consts.NID_LOCATION,
				"48585522242273f1cdfe037e0a448604a853773b0c727c58355c269df0e69719");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, africa,
				ECS.constituent_of, earth_nid);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, earth_nid, constituent, africa);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, africa, Consts.NID_IS,
				NID_CONTINENT);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, africa, NID_POLITY,
				NID_REGION);

		///// UN-M49 code classes
		// Region Code
		Long region_code_nid = DefaultNeuronLoad.preloadNeuron(ctx, "Region Code",
				Conversions.getSignedLong("777462933511336657"), Consts.NID_CLASS, code_nid,
				"22ee779505c05cc167f39f943d0a224f6a32d35b7a658bb20a6188d449d58327");

		// Sub-Region Code
		Long sub_region_code = DefaultNeuronLoad.preloadNeuron(ctx, "Sub-Region Code",
				Conversions.getSignedLong("7774495160493442068"), Consts.NID_CLASS, code_nid,
				"e3c85816ea560af9baa61a05a3ac373bb069cec2e8bf79069fa8d825a21ad96f");

		// Intermediate Region Code
		Long inter_region_code = DefaultNeuronLoad.preloadNeuron(ctx, "Intermediate Region Code",
				Conversions.getSignedLong("7775108056247661715"), Consts.NID_CLASS, code_nid,
				"ce6c4a3394a3bd90a7cd7567fcc0027f5108083b81f7786f80989e4ae088b566");

		//// Region codes
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, asia, region_code_nid, "142");
		// Region codes are stored as strings with their leading zeros. These are the strings the
		// country loop compares row codes against: a row with region code "002" goes under africa
		// when no finer code matches.
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, africa, region_code_nid, "002");
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, oceania, region_code_nid, "009");
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, europe, region_code_nid, "150");
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, americas, region_code_nid, "019");

		///// The Sub-Regions
		// Western Asia

		Long w_asia = DefaultNeuronLoad.preloadNeuron(ctx, "Western Asia",
				Conversions.getSignedLong("7774759376743618912"), Consts.NID_INST, Consts.NID_LOCATION,
				"dca672adce626bf786b5a9abb848f3d72c87150d86c9463fa9e233959298b467");
		// A sub-region block writes constituent-of its region, the region listing it, the code
		// string under sub_region_code, and a polity link to NID_SUB_REGION. The country loop maps
		// the same codes back to these locals; for example, "145" maps to w_asia.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, w_asia,
				ECS.constituent_of, asia);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, asia, constituent, w_asia);
		// The code string here matches the one the loop's sub-region chain compares against.
		// Changing one side without the other leaves the rows of this sub-region without a parent.
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, w_asia, sub_region_code, "145");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, africa, NID_POLITY,
				NID_SUB_REGION);

		// Central Asia
		Long c_asia = DefaultNeuronLoad.preloadNeuron(ctx, "Central Asia",
				Conversions.getSignedLong("7774759780784940074"), Consts.NID_INST, Consts.NID_LOCATION,
				"6ead2dc103706689ecd50939fdbb35a2d5e337232fbf85e1ee4d57bf8ce35c18");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, c_asia,
				ECS.constituent_of, asia);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, asia, constituent, c_asia);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, c_asia, sub_region_code, "143");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, c_asia, NID_POLITY,
				NID_SUB_REGION);

		// Eastern Asia
		Long e_asia = DefaultNeuronLoad.preloadNeuron(ctx, "Eastern Asia",
				Conversions.getSignedLong("7774770740156864396"), Consts.NID_INST, Consts.NID_LOCATION,
				"f38f7aef8606ceab3ff3e1eb50eb3ddbca5aab71bbf5849fccb6be825fd14145");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, e_asia,
				ECS.constituent_of, asia);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, asia, constituent, e_asia);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, e_asia, sub_region_code, "030");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, e_asia, NID_POLITY,
				NID_SUB_REGION);

		// Southern Asia
		Long s_asia = DefaultNeuronLoad.preloadNeuron(ctx, "Southern Asia",
				Conversions.getSignedLong("7774776308285124587"), Consts.NID_INST, Consts.NID_LOCATION,
				"63ee53a8b97132ea1e59c189901fe28c4593afecd3ad9b94b29799a9d0e40b6c");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, s_asia,
				ECS.constituent_of, asia);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, asia, constituent, s_asia);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, s_asia, sub_region_code, "034");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, s_asia, NID_POLITY,
				NID_SUB_REGION);

		// South-eastern Asia
		Long se_asia = DefaultNeuronLoad.preloadNeuron(ctx, "South-eastern Asia",
				Conversions.getSignedLong("7775350753824719256"), Consts.NID_INST, Consts.NID_LOCATION,
				"dba7e0ee93f6afd83da32b8aedbd34b935dd2b0c9294da05a4ed386219c84704");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, se_asia,
				ECS.constituent_of, asia);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, asia, constituent, se_asia);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, se_asia, sub_region_code, "035");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, se_asia, NID_POLITY,
				NID_SUB_REGION);

		// Northern Europe
		Long n_europe = DefaultNeuronLoad.preloadNeuron(ctx, "Northern Europe",
				Conversions.getSignedLong("777480254200217395"), Consts.NID_INST, Consts.NID_LOCATION,
				"e0a29ad7e24c262f45d7e5ba9fb1c816c5317219065916d058d5f8d55bc1c412");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, n_europe,
				ECS.constituent_of, europe);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, europe, constituent, n_europe);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, n_europe, sub_region_code, "154");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, n_europe, NID_POLITY,
				NID_SUB_REGION);

		// Southern Europe
		Long s_europe = DefaultNeuronLoad.preloadNeuron(ctx, "Southern Europe",
				Conversions.getSignedLong("7774815829345755988"), Consts.NID_INST, Consts.NID_LOCATION,
				"ff932754ba49f7d86354221249260a536da7ce6a53ccd2aec34fc6f57829b31b");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, s_europe,
				ECS.constituent_of, europe);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, europe, constituent, s_europe);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, s_europe, sub_region_code, "039");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, s_europe, NID_POLITY,
				NID_SUB_REGION);

		// Eastern Europe
		Long e_europe = DefaultNeuronLoad.preloadNeuron(ctx, "Eastern Europe",
				Conversions.getSignedLong("7774840858758281154"), Consts.NID_INST, Consts.NID_LOCATION,
				"832cb6473b0e5608c58a5ec842450701e06bc9315c60fc43a4f20f2bb4358f4c");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, e_europe,
				ECS.constituent_of, europe);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, europe, constituent, e_europe);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, e_europe, sub_region_code, "151");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, e_europe, NID_POLITY,
				NID_SUB_REGION);

		// Western Europe
		Long w_europe = DefaultNeuronLoad.preloadNeuron(ctx, "Western Europe",
				Conversions.getSignedLong("7775302518886356389"), Consts.NID_INST, Consts.NID_LOCATION,
				"80f998e91eaf12c5cd0d98a793bfc62301fc541509122ac27d111de0c9a1ff70");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, w_europe,
				ECS.constituent_of, europe);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, europe, constituent, w_europe);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, w_europe, sub_region_code, "155");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, w_europe, NID_POLITY,
				NID_SUB_REGION);

		// Northern America
		Long n_america = DefaultNeuronLoad.preloadNeuron(ctx, "Northern America",
				Conversions.getSignedLong("7774849700329773508"), Consts.NID_INST, Consts.NID_LOCATION,
				"8714dea25ab0f504d933e62cca93c16eba211af81ca811198b0fbd87adefba3f");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, n_america,
				ECS.constituent_of, americas);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, americas, constituent, n_america);
		// Northern America is the sub-region for the Bermuda, Canada, Greenland, Saint Pierre and
		// Miquelon and United States rows. They carry code "021" and no intermediate code.
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, n_america, sub_region_code, "021");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, n_america, NID_POLITY,
				NID_SUB_REGION);

		// British America
		Long ba = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "British America", Consts.NID_INST, Consts.NID_LOCATION,
				Consts.NID_ANNE);
		// British America is keyless and has no code, so the country loop never attaches rows to
		// it. wireNewLocation gives it the two constituent links to Northern America and a polity
		// link to territory.
		wireNewLocation(ctx, ba, n_america, NID_TERRITORY);

		// Latin America and the Caribbean
		Long landc_america = DefaultNeuronLoad.preloadNeuron(ctx, "Latin America and the Caribbean",
				Conversions.getSignedLong("7774853727016001838"), Consts.NID_INST, Consts.NID_LOCATION,
				"c9792a86555243d44d0e15a332f972f7c13faf8154a256c2737b131ed768b45b");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, landc_america,
				ECS.constituent_of, americas);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, americas, constituent, landc_america);
		// Code "419" names Latin America and the Caribbean, but every "419" row in loadLocations
		// also carries an intermediate code. Those rows end up under Caribbean, Central America or
		// South America instead.
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, landc_america, sub_region_code, "419");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, landc_america, NID_POLITY,
				NID_SUB_REGION);

		// Polynesia
		Long poly = DefaultNeuronLoad.preloadNeuron(ctx, "Polynesia",
				Conversions.getSignedLong("7774878850018878320"), Consts.NID_INST, Consts.NID_LOCATION,
				"1e720d5a214da6ad6c3b87399262a31be5eec6540748687d6b7b1298ab89d074");
		// The four Oceania sub-regions follow. Their rows carry no intermediate code, so countries
		// attach directly to Polynesia, Melanesia, Micronesia or Australia and New Zealand.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, poly,
				ECS.constituent_of, oceania);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, oceania, constituent, poly);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, poly, sub_region_code, "061");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, poly, NID_POLITY,
				NID_SUB_REGION);

		// Melanesia
		Long melanesia = DefaultNeuronLoad.preloadNeuron(ctx, "Melanesia",
				Conversions.getSignedLong("7774915461105232011"), Consts.NID_INST, Consts.NID_LOCATION,
				"38270d1cb9740dfa0f3922eb514b732480b85abd2d82dd44764fa09aedf44d6b");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, melanesia,
				ECS.constituent_of, oceania);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, oceania, constituent, melanesia);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, melanesia, sub_region_code, "054");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, melanesia, NID_POLITY,
				NID_SUB_REGION);

		// Micronesia
		Long micronesia = DefaultNeuronLoad.preloadNeuron(ctx, "Micronesia",
				Conversions.getSignedLong("7774931879750305751"), Consts.NID_INST, Consts.NID_LOCATION,
				"f23c8c6d9726f2dab7998b523bedb24634750c48f8f24b44421dbad28221e970");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, micronesia,
				ECS.constituent_of, oceania);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, oceania, constituent, micronesia);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, micronesia, sub_region_code, "057");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, micronesia, NID_POLITY,
				NID_SUB_REGION);

		// Australia and New Zealand
		Long ausnz = DefaultNeuronLoad.preloadNeuron(ctx, "Australia and New Zealand",
				Conversions.getSignedLong("7774957110624206060"), Consts.NID_INST, Consts.NID_LOCATION,
				"65193e66de01416c5e925cf651e73ad1a6d82a600deb7dfe78e5bd8d5d8d1521");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, ausnz,
				ECS.constituent_of, oceania);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, oceania, constituent, ausnz);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, ausnz, sub_region_code, "053");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, ausnz, NID_POLITY,
				NID_SUB_REGION);

		// Sub-Saharan Africa
		Long ss_africa = DefaultNeuronLoad.preloadNeuron(ctx, "Sub-Saharan Africa",
				Conversions.getSignedLong("777499109441861853"), Consts.NID_INST, Consts.NID_LOCATION,
				"a724d31bfb0c0d34584742345f1bf7fc6ee5b5e4c86a2bd55daa242214ad2143");
		// Sub-Saharan Africa holds the four African intermediate regions below. The "202" rows in
		// loadLocations also carry an intermediate code, so they attach one level lower.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, ss_africa,
				ECS.constituent_of, africa);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, africa, constituent, ss_africa);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, ss_africa, sub_region_code,
				"202");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, ss_africa,
				NID_POLITY, NID_SUB_REGION);

		// Northern Africa
		Long n_africa = DefaultNeuronLoad.preloadNeuron(ctx, "Northern Africa",
				Conversions.getSignedLong("7775030093170210735"), Consts.NID_INST, Consts.NID_LOCATION,
				"8008a359bea428998005065169f86bc14b467013ea143c26c6225f48ea7b3d04");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, n_africa,
				ECS.constituent_of, africa);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, africa, constituent, n_africa);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, n_africa, sub_region_code, "015");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, n_africa,
				NID_POLITY, NID_SUB_REGION);

		/////////////
		//// Intermediate Regions
		/////////////
		// Southern Africa
		Long southern_africa = DefaultNeuronLoad.preloadNeuron(ctx, "Southern Africa",
				Conversions.getSignedLong("7775137045656034943"), Consts.NID_INST, Consts.NID_LOCATION,
				"d8211c5019f92cd67b1e582494c9a672cc845bc2f2e8975cae1260c9860d4f4c");
		// Intermediate regions sit under a sub-region and store their code under
		// inter_region_code. The loop matches rows on these codes before any other; for example,
		// "018" places Botswana, Eswatini, Lesotho, Namibia and South Africa here.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, southern_africa,
				ECS.constituent_of, ss_africa);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, ss_africa, constituent,
				southern_africa);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, southern_africa,
				inter_region_code, "018");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, southern_africa,
				NID_POLITY, NID_SUB_REGION);

		// Middle Africa
		Long middle_africa = DefaultNeuronLoad.preloadNeuron(ctx, "Middle Africa",
				Conversions.getSignedLong("7775163697328965950"), Consts.NID_INST, Consts.NID_LOCATION,
				"3512aedb8fedc9e85d4dd7f6e032e259d333a515a1d5f5e471ac5318b2266e31");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, middle_africa,
				ECS.constituent_of, ss_africa);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, ss_africa, constituent, middle_africa);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, middle_africa, inter_region_code,
				"017");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, middle_africa,
				NID_POLITY, NID_SUB_REGION);

		// Western Africa
		Long west_africa = DefaultNeuronLoad.preloadNeuron(ctx, "Western Africa",
				Conversions.getSignedLong("7775176004923830420"), Consts.NID_INST, Consts.NID_LOCATION,
				"2d29caa557fa7d0590a83756ea52ff38762b9f9005882b1af3cc0a10abb3b451");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, west_africa,
				ECS.constituent_of, ss_africa);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, ss_africa, constituent, west_africa);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, west_africa, inter_region_code,
				"011");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, west_africa,
				NID_POLITY, NID_SUB_REGION);

		// Eastern Africa
		Long east_africa = DefaultNeuronLoad.preloadNeuron(ctx, "Eastern Africa",
				Conversions.getSignedLong("7775381592465021824"), Consts.NID_INST, Consts.NID_LOCATION,
				"1f0fa1b8e1859196a35dbab5452fff8b52c0ae1bfb49a3c22ca532d3ac1e1f3e");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, east_africa,
				ECS.constituent_of, ss_africa);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, ss_africa, constituent, east_africa);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, east_africa, inter_region_code,
				"014");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, east_africa,
				NID_POLITY, NID_SUB_REGION);

		// Caribbean
		Long caribbean = DefaultNeuronLoad.preloadNeuron(ctx, "Caribbean",
				Conversions.getSignedLong("7775180678904344188"), Consts.NID_INST, Consts.NID_LOCATION,
				"0e1d32f165887c3a9a95e8d491455151653560c92f486762f5a2a5149a71000d");
		// Caribbean hangs under Latin America and the Caribbean. Rows with code "029", such as
		// Cuba and Jamaica, attach here.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, caribbean,
				ECS.constituent_of, landc_america);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, landc_america, constituent, caribbean);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, caribbean, inter_region_code,
				"029");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, caribbean,
				NID_POLITY, NID_SUB_REGION);

		// South America
		Long south_america = DefaultNeuronLoad.preloadNeuron(ctx, "South America",
				Conversions.getSignedLong("7775181211547227251"), Consts.NID_INST, Consts.NID_LOCATION,
				"1709178fb205256ea52b3271e50443a9a38432cb58f86ebb25039b22bc8f8016");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, south_america,
				ECS.constituent_of, landc_america);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, landc_america, constituent,
				south_america);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, south_america,
				inter_region_code, "05");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, south_america,
				NID_POLITY, NID_SUB_REGION);

		// Central America
		Long central_america = DefaultNeuronLoad.preloadNeuron(ctx, "Central America",
				Conversions.getSignedLong("7775247232648429891"), Consts.NID_INST, Consts.NID_LOCATION,
				"d639120b29cb855e6895b6aaf0e4a017ff26649c490090439e1823943109b67f");
		// Rows with code "013", such as Mexico and Panama, attach to Central America through the
		// loop's intermediate chain.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, central_america,
				ECS.constituent_of, landc_america);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, landc_america, constituent,
				central_america);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, central_america,
				inter_region_code, "013");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, central_america,
				NID_POLITY, NID_SUB_REGION);

		// Channel Islands
		Long channel_islands = DefaultNeuronLoad.preloadNeuron(ctx, "Channel Islands",
				Conversions.getSignedLong("7775260145578578244"), Consts.NID_INST, Consts.NID_LOCATION,
				"aad2cfcfdc7b58b83b7c1e272b5697f5c646d9177c265ab3fbc3cdd0e8a0ce5e");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, n_europe,
				ECS.constituent_of, channel_islands);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, channel_islands, constituent, n_europe);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, channel_islands,
				inter_region_code, "830");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, channel_islands,
				NID_POLITY, NID_SUB_REGION);

		// Created last before the first commit. Its id is used in the loop for each country's and
		// nationality's flag, and doExtras reuses it by literal for the European Union flag.
		Long unicode_flag_nid = DefaultNeuronLoad.preloadNeuron(ctx, "unicode flag",
				Conversions.getSignedLong("777438148923039119"), Consts.NID_CLASS, ECS._GENERAL_PROP_CLASS,
				"2643a42fa50ad1aebbb58b1d42cb7cc902799caf8c98ff94446e0188cd7f662d");
		// Commits everything written so far as one transaction before the per-row loop starts. The
		// loop still refers to the region neurons, code classes and flag class through the locals
		// above.
		stores.commitTransaction();
		// The counter only tallies commits; the second commit after the loop raises it again.
		inceptionHelper.commits++;

		///// Now load the countries, regions and cities

		ArrayList<Locations> locationArr = loadLocations();

		// Rows are processed in list order, and a null entry is skipped without a log line.
		for (int locationIndex = 0; locationIndex < locationArr.size(); locationIndex++) {
			Locations loc = locationArr.get(locationIndex);
			if (null != loc) {
				// The first comma-separated name is the primary one, the rest are akas
				String country_name = loc.name;
				// Example: "Bolivia, Plurinational State of Bolivia" splits into "Bolivia" and "
				// Plurinational State of Bolivia". The first becomes the neuron name untrimmed,
				// and the second is trimmed later before makeAka. A name with no comma yields only
				// the primary name and no aliases.
				String[] names = country_name.split(",");
				String primary_name = "";
				ArrayList<String> akas = new ArrayList<String>();
				for (int n = 0; n < names.length; n++) {
					if (n == 0) {
						primary_name = names[0];
					} else {
						akas.add(names[n]);
					}
				}
				// A row without a nid is logged and skipped entirely, so it gets no neuron, codes,
				// nationality or region links.
				if (null == loc.nid) {
					logger.warn("preload empty nid in location");
				} else {
					// Country neurons use the row's fixed nid and pubkey, unlike the keyless
					// neurons elsewhere, so doExtras can refer to them by literal id after the
					// second commit.
					Long nid = DefaultNeuronLoad.preloadNeuron(ctx, primary_name, Conversions.getSignedLong(loc.nid),
							Consts.NID_INST, Consts.NID_LOCATION, loc.pubkey);
					// Each location is a country polity
					DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, nid,
							NID_POLITY, NID_COUNTRY);

					// Unicode flag
					String unicodeflag = loc.unicodeflag;
					// A flag is written only for a non-empty string. The Bonaire, Yugoslavia and
					// Northern Ireland rows pass an empty flag and get none.
					if (!"".equals(unicodeflag)) {
						DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 0, nid, unicode_flag_nid,
								unicodeflag);
					}
					// Nationality
					if (!"".equals(loc.nationality)) {
						// Same comma rule as for names. For example, "Saudi,Saudi Arabian" gives
						// the primary "Saudi" and the alias "Saudi Arabian"; a row with an empty
						// nationality skips this whole block.
						String[] names2 = loc.nationality.split(",");
						String primaryNationality = "";
						ArrayList<String> akas2 = new ArrayList<String>();
						for (int n = 0; n < names2.length; n++) {
							if (n == 0) {
								primaryNationality = names2[0];
							} else {
								akas2.add(names2[n]);
							}
						}
						// Called with the country nid and the primary nationality. Several rows
						// share a nationality string (two use "Congolese" and two use "Irish"), so
						// the same name is passed more than once.
						Long nat_nid = pvs.getOrMakeNationality(ctx, primaryNationality, nid);

						// Nationalities remembered in pvs
						if (primaryNationality.equals("Swedish")) {
							// Exact, case-sensitive comparisons on the primary nationality only;
							// aliases are never tested. For the Israel row, "Jewish,Israeli"
							// splits to the primary "Jewish", which matches the fourth branch, and
							// "Israeli" becomes an alias of that nationality.
							pvs.swedish = nat_nid;
						} else if (primaryNationality.equals("German")) {
							pvs.german = nat_nid;
						} else if (primaryNationality.equals("American")) {
							pvs.american = nat_nid;
						} else if (primaryNationality.equals("Jewish") || primaryNationality.equals("Israeli")) {
							pvs.jewish = nat_nid;
						} else if (primaryNationality.equals("British")) {
							pvs.british = nat_nid;
						}

						// The country points to its nationality with kind 3 under
						// Consts.NID_NATIONALITY.
						DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, nid, Consts.NID_NATIONALITY,
								nat_nid);

						// Unicode flag
						if (!"".equals(unicodeflag)) {
							// The nationality neuron gets the same flag string as its country,
							// with the same kind 0 relation.
							DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 0, nat_nid,
									unicode_flag_nid, unicodeflag);
						}
						// akas
						if (akas2.size() > 0) {
							for (int akaIndex = 0; akaIndex < akas2.size(); akaIndex++) {
								// Nationality aliases are trimmed, so any space after a comma in
								// the source string is dropped.
								ECS.makeAka(ctx, nat_nid, akas2.get(akaIndex).trim());
							}
						}
					}
					// UN-M49 code
					String cc = loc.cc;
					// Each code is written only when non-empty. The England, Scotland, Wales,
					// Northern Ireland and Kosovo rows carry empty codes and so get no M49, alpha2
					// or alpha3 relon. The code fields must be non-null, since length() is called
					// on them directly.
					if (cc.length() > 0) {
						DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 1, nid, UN_code_nid,
								loc.cc);
					}
					// ISO-2
					String alpha2 = loc.alpha2;
					if (alpha2.length() > 0) {
						DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 1, nid, alpha2_nid,
								loc.alpha2);
					}
					// ISO-3
					String alpha3 = loc.alpha3;
					if (alpha3.length() > 0) {
						DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 1, nid, alpha3_nid,
								loc.alpha3);
					}

					// akas
					if (akas.size() > 0) {
						// Country aliases from the name split are trimmed here, so " Plurinational
						// State of Bolivia" is stored without its leading space.
						for (int akaIndex = 0; akaIndex < akas.size(); akaIndex++) {
							ECS.makeAka(ctx, nid, akas.get(akaIndex).trim());
						}
					}
					// intermediate-region
					String imregion = loc.imregion;

					// Intermediate-region lookup by exact string; an empty or unknown code leaves
					// this_im_region null. For example, Angola carries "017" and so lands under
					// Middle Africa.
					String imregioncode = loc.imregioncode;
					Long this_im_region = null;
					if (imregioncode.equals("005")) {
						this_im_region = south_america;
					} else if (imregioncode.equals("011")) {
						this_im_region = west_africa;
					} else if (imregioncode.equals("013")) {
						this_im_region = central_america;
					} else if (imregioncode.equals("014")) {
						this_im_region = east_africa;
					} else if (imregioncode.equals("017")) {
						this_im_region = middle_africa;
					} else if (imregioncode.equals("018")) {
						this_im_region = southern_africa;
					} else if (imregioncode.equals("029")) {
						this_im_region = caribbean;
					} else if (imregioncode.equals("830")) {
						this_im_region = channel_islands;
					}

					// When an intermediate region is found, the country is linked both ways to it
					// and the two coarser steps add nothing. The sub-region step checks
					// this_im_region, and the region step runs only when both lookups are null.
					if (this_im_region != null) {
						logger.trace("imregion: " + imregion + " code:" + imregioncode);

						DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, nid,
								ECS.constituent_of, this_im_region);
						DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, this_im_region, constituent,
								nid);
					}
					// sub-region
					String subregion = loc.subregion;
					String subregioncode = loc.subregioncode;

					Long this_sub_region = null;
					logger.trace("subregion: " + subregion + " code:" + subregioncode);
					// For example, Afghanistan has no intermediate code and sub-region "034", so
					// it lands under Southern Asia with kind 1 and kind 3 links.
					if (subregioncode.equals("145")) {
						this_sub_region = w_asia;
					} else if (subregioncode.equals("143")) {
						this_sub_region = c_asia;
					} else if (subregioncode.equals("030")) {
						this_sub_region = e_asia;
					} else if (subregioncode.equals("034")) {
						this_sub_region = s_asia;
					} else if (subregioncode.equals("035")) {
						this_sub_region = se_asia;
					} else if (subregioncode.equals("154")) {
						this_sub_region = n_europe;
					} else if (subregioncode.equals("039")) {
						this_sub_region = s_europe;
					} else if (subregioncode.equals("151")) {
						this_sub_region = e_europe;
					} else if (subregioncode.equals("021")) {
						this_sub_region = n_america;
					} else if (subregioncode.equals("419")) {
						this_sub_region = landc_america;
					} else if (subregioncode.equals("202")) {
						this_sub_region = ss_africa;
					} else if (subregioncode.equals("015")) {
						this_sub_region = n_africa;
					} else if (subregioncode.equals("061")) {
						this_sub_region = poly;
					} else if (subregioncode.equals("057")) {
						this_sub_region = micronesia;
					} else if (subregioncode.equals("054")) {
						this_sub_region = melanesia;
					} else if (subregioncode.equals("053")) {
						this_sub_region = ausnz;
					}

					// Angola matches sub-region "202" too, but because its intermediate region was
					// already set, this branch writes nothing for it.
					if (this_sub_region != null) {
						// Do not populate both intermediate and sub-regions' constituent lists
						// If intermediate region has been populated, skip sub-region
						if (this_im_region == null) {
							DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, nid,
									ECS.constituent_of, this_sub_region);
							DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, this_sub_region,
									constituent, nid);
						}
					} else if (this_sub_region == null && this_im_region == null) {
						// region
						String region = loc.region;
						// Reached only when neither finer level matched. Antarctica's row has
						// every region code empty, so it falls through here, matches nothing and
						// ends with no region parent.
						String regioncode = loc.regioncode;

						logger.trace("region: " + region + " code:" + regioncode);
						Long this_region = null;
						if (regioncode.equals("009")) {
							this_region = oceania;
						} else if (regioncode.equals("142")) {
							this_region = asia;
						} else if (regioncode.equals("002")) {
							this_region = africa;
						} else if (regioncode.equals("150")) {
							this_region = europe;
						} else if (regioncode.equals("019")) {
							this_region = americas;
						}
						if (this_region != null) {
							DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, nid,
									ECS.constituent_of, this_region);
							DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, this_region, constituent,
									nid);
						}
					}
				}
			}
		}

		// Commits all country rows as a second transaction before doExtras runs. doExtras refers
		// to those rows only by literal nid.
		stores.commitTransaction();
		inceptionHelper.commits++;

		// doExtras gets its context from Db.useDSLContext rather than from ctx. It still reads
		// earth_nid, island_nid and pvs from this instance, so it depends on load having set them
		// first.
		Db.useDSLContext(extrasCtx -> {
			doExtras(ECS, extrasCtx);
		});

		// Called after both the country loop and doExtras, so every getOrMakeNationality call of
		// this load has finished by then.
		pvs.wipeNationalityRAM();

	}

    // Builds the full list of location entries, one call to Locations.add per entry, and returns the list.
    public ArrayList<Locations> loadLocations() {
        // A fresh list is built on each call and filled in the fixed order the rows appear below;
        // load walks it in that order.
        ArrayList<Locations> lc = new ArrayList<>();
        // Rows with an empty nationality get no nationality neuron in load. Rows like this one,
        // with a nationality, get one through pvs.getOrMakeNationality.
        Locations.add(lc, "Afghan", "🇦🇫", "7770027603668030257", "77e38f93bff6bd5c08ff80aa831b11283d72f49573b31d0a06958f92044e3217", "Afghanistan", "AF", "AFG", "004", "AF", "Asia", "Southern Asia", "", "142", "034", "");
        Locations.add(lc, "", "🇦🇽", "7770039103583395874", "40fc6b5afae85706b7685e1c9a4c13c5c000f05e47b8e58b717ffac1d3a35128", "Aland Islands", "AX", "ALA", "248", "AX", "Europe", "Northern Europe", "", "150", "154", "");
        Locations.add(lc, "", "🇦🇱", "7770048486675997009", "161c43b34c0babf5152cdfb5d78e75ed2a447ad1b2e5e8a46276093d9acc5234", "Albania", "AL", "ALB", "008", "AL", "Europe", "Southern Europe", "", "150", "039", "");
        Locations.add(lc, "Algerian", "🇩🇿", "7770049016079464657", "14f32c04675652c070ee07cf903b842a9047033ef8950b939cfe09786c99c200", "Algeria", "DZ", "DZA", "012", "DZ", "Africa", "Northern Africa", "", "002", "015", "");
        Locations.add(lc, "", "🇦🇸", "7770064763390859025", "88e8610931a7da129dc5b3162ce2c8b2261dadf6f292847e1a5b4e925a828a31", "American Samoa", "AS", "ASM", "016", "AS", "Oceania", "Polynesia", "", "009", "061", "");
        Locations.add(lc, "", "🇦🇩", "7770070697643514941", "d1876b2a0f8d8c0e4a8a51b9f2a856cbce9a67f8bd62b45bb14463b5227ab97f", "Andorra", "AD", "AND", "020", "AD", "Europe", "Southern Europe", "", "150", "039", "");
        // Angola carries both sub-region "202" and intermediate code "017". In load only the
        // intermediate code takes effect, placing it under Middle Africa.
        Locations.add(lc, "Angolan", "🇦🇴", "7770075728007690538", "e206b77cd09d20464b6af7376bb8bc586de966f476040adda3f2d0ad01828205", "Angola", "AO", "AGO", "024", "AO", "Africa", "Sub-Saharan Africa", "Middle Africa", "002", "202", "017");
        Locations.add(lc, "", "🇦🇮", "7770078500188283674", "b1a7f09bddb3919c57a9e693ebbeb4aed755278d950e2702a97f7b2281edef7f", "Anguilla", "AI", "AIA", "660", "AI", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        // Antarctica carries empty region names and codes, so load gives it codes and a flag but
        // no region parent.
        Locations.add(lc, "", "🇦🇶", "7770103323154749400", "1efa4a082906391fa23dc177a291bafaa99c3aef048d6235ba160df21cfb5173", "Antarctica", "AQ", "ATA", "010", "AQ", "", "", "", "", "", "");
        Locations.add(lc, "", "🇦🇬", "7770131908178821381", "62b523c9cd260f2cfeb9e83454935457b89a2a9ceeff0a19e8b9c33671c89966", "Antigua and Barbuda", "AG", "ATG", "028", "AG", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "Argentine", "🇦🇷", "7770144011369217009", "bec4b2f0560199600f3427d9d022bfe8abc9660e0ae43f8cf2f4f60297826054", "Argentina", "AR", "ARG", "032", "AR", "Americas", "Latin America and the Caribbean", "South America", "019", "419", "005");
        Locations.add(lc, "", "🇦🇲", "7770159979836893618", "495b0115f4111e35b709292288807e4d503a4560f64e6c93e824f184c85e4a73", "Armenia", "AM", "ARM", "051", "AM", "Asia", "Western Asia", "", "142", "145", "");
        Locations.add(lc, "", "🇦🇼", "7770167779617312140", "8f484b549f167725a52e07cde38c6aff648abc0a42af7a4a2c1e9c15b536ca55", "Aruba", "AW", "ABW", "533", "AW", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "Australian", "🇦🇺", "7770192143362147084", "5cae7f0fa1a3e4d51c7a24591ecfb837e9bf8139c5a80834c5c9fe11e640446f", "Australia", "AU", "AUS", "036", "AU", "Oceania", "Australia and New Zealand", "", "009", "053", "");
        Locations.add(lc, "Austrian", "🇦🇹", "7774454914113901166", "81e723a812352c49aec410f74196af0125d3efa28fe90471c0e0f21dee276334", "Austria", "AT", "AUT", "040", "AT", "Europe", "Western Europe", "", "150", "155", "");
        Locations.add(lc, "", "🇦🇿", "7770200518405126814", "43c4a4b21d3a4c4cabb6604f6a6a44a2d6f1d31edd3bb039cde6c5fe7862c800", "Azerbaijan", "AZ", "AZE", "031", "AZ", "Asia", "Western Asia", "", "142", "145", "");
        Locations.add(lc, "", "🇧🇸", "7770201181223205858", "e6f0a792069dc06749733c720410504c7998bada58d01ea66a4ddb8de1e56e69", "Bahamas", "BS", "BHS", "044", "BS", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "", "🇧🇭", "777021280344774070", "a89f58e0e7b4fa446eb4719fde69c26f24b6c9c8a4ad76a5090bc347e7c8f250", "Bahrain", "BH", "BHR", "048", "BH", "Asia", "Western Asia", "", "142", "145", "");
        Locations.add(lc, "Bangladeshi", "🇧🇩", "777021882335968085", "504aa3b8b6288b1b6cee91c7db8a70af78caed48d36f084fc68ed6b4f4e9587a", "Bangladesh", "BD", "BGD", "050", "BD", "Asia", "Southern Asia", "", "142", "034", "");
        Locations.add(lc, "", "🇧🇧", "7770236893046370670", "2fa8c7194b37c0055aa9847ba3d629f356f2a5483ee0e37c5346f6714639d83e", "Barbados", "BB", "BRB", "052", "BB", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "Belarusian", "🇧🇾", "7770264435057999789", "33204ce1eb26af557e22a5bd6daad98218ba77d3c4d697969e6cccbfa8059c59", "Belarus", "BY", "BLR", "112", "BY", "Europe", "Eastern Europe", "", "150", "151", "");
        Locations.add(lc, "Belgian", "🇧🇪", "7770291634111028572", "6184129d095f5d9c988d70a94be79142b1992fd09f6ed7336c3986372b81d211", "Belgium", "BE", "BEL", "056", "BE", "Europe", "Western Europe", "", "150", "155", "");
        Locations.add(lc, "", "🇧🇿", "7770297835510649989", "d0a0b5a2ec274bc9917b480b00683f4272067db9dfe1d193d929c75ef2910b40", "Belize", "BZ", "BLZ", "084", "BZ", "Americas", "Latin America and the Caribbean", "Central America", "019", "419", "013");
        Locations.add(lc, "", "🇧🇯", "7770311030745965278", "e42c563771af08d27b275f2fa177805e9b9f1fe99956e5a221c1098bb425375b", "Benin", "BJ", "BEN", "204", "BJ", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "", "🇧🇲", "7770365821601815147", "0a539038908dfbf435eb87e138dc8d3e5dec19ee2902b01bb35d6d86685af95b", "Bermuda", "BM", "BMU", "060", "BM", "Americas", "Northern America", "", "019", "021", "");
        Locations.add(lc, "", "🇧🇹", "7770394706440109391", "89bf86bcc564f7b7a76cfcc0a0ee91415f0b5d315c3548267a6ccf4359b18036", "Bhutan", "BT", "BTN", "064", "BT", "Asia", "Southern Asia", "", "142", "034", "");
        // The comma-separated name gives a primary name plus one alias. Rows such as Hong Kong,
        // with three comma-separated names, give two aliases.
        Locations.add(lc, "Bolivian", "🇧🇴", "7770401365583911379", "51394d2dfa916e4ebd0a703be8db27da17c0c25d1f1e05e9a33ad095058bd80d", "Bolivia, Plurinational State of Bolivia", "BO", "BOL", "068", "BO", "Americas", "Latin America and the Caribbean", "South America", "019", "419", "005");
        // Empty flag and empty nationality: load writes neither a flag relon nor a nationality for
        // this row.
        Locations.add(lc, "", "", "7770405678157370919", "223355207e97ecee8d2e4d6567d63a6f52f0f190732f377a71a407b9a07b2c5a", "Bonaire Sint Eustatius and Saba", "BQ", "BES", "535", "BQ", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "Bosnian", "🇧🇦", "7770432085861847715", "f3d26cb56e810781e81c1fefc7f91afd9a6e1d5c0bf37e78370e67386c69e33d", "Bosnia and Herzegovina", "BA", "BIH", "070", "BA", "Europe", "Southern Europe", "", "150", "039", "");
        Locations.add(lc, "", "🇧🇼", "7770441002187393171", "772add0224a7796bcfc3b07e5fd2a5e720d301a583e827ff52e296d426c88b38", "Botswana", "BW", "BWA", "072", "BW", "Africa", "Sub-Saharan Africa", "Southern Africa", "002", "202", "018");
        Locations.add(lc, "", "🇧🇻", "7770505800124273441", "cab7be030a404259812b116e635c52a61a02e9357f8a20537842fd2ce2c5526c", "Bouvet Island", "BV", "BVT", "074", "BV", "Americas", "Latin America and the Caribbean", "South America", "019", "419", "005");
        Locations.add(lc, "Brazilian", "🇧🇷", "7770506378847878262", "0800559f85d116eda5bf9d3cc0fa982372454b113aa8b7b629ea498bce4c2d76", "Brazil", "BR", "BRA", "076", "BR", "Americas", "Latin America and the Caribbean", "South America", "019", "419", "005");
        Locations.add(lc, "", "🇮🇴", "777050861282921595", "f1ca78a9a8a02241e223cf57827cecb0ecda388693bf7899a917f7359e086923", "British Indian Ocean Territory", "IO", "IOT", "086", "IO", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "", "🇧🇳", "7770526126340042439", "3142884b407ed1f9ead56c3e06e919bda450c6a305b4ad7b8fb27acb75accc31", "Brunei Darussalam", "BN", "BRN", "096", "BN", "Asia", "South-eastern Asia", "", "142", "035", "");
        Locations.add(lc, "Bulgarian", "🇧🇬", "7770533491459615486", "3dacdd0f943da1fee1a59b6d9ba38f0d6501fee216687156f90cb968879ad72f", "Bulgaria", "BG", "BGR", "100", "BG", "Europe", "Eastern Europe", "", "150", "151", "");
        Locations.add(lc, "", "🇧🇫", "7770535473828843678", "2bd7d303d8ad09cac59a85404176def24123b52e0fe6aa33d8a5c828c478e30c", "Burkina Faso", "BF", "BFA", "854", "BF", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "", "🇧🇮", "7770574590125194410", "e363b370a92da6fcb994257d6a3b0344cfffc52e03ed847175f3aa59bf918839", "Burundi", "BI", "BDI", "108", "BI", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "", "🇨🇻", "7770613963448064607", "14f04a4ca21eb43129322ec50966b26b13c82da9aaf6a120c337fd1e4d30822b", "Cabo Verde, Cape Verde", "CV", "CPV", "132", "CV", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "Cambodian", "🇰🇭", "7770646328211518689", "ad3abbfa0184cd0b5e91eb500e3b42420cfb2f20eb71106c731512fb0c773b5e", "Cambodia", "KH", "KHM", "116", "KH", "Asia", "South-eastern Asia", "", "142", "035", "");
        Locations.add(lc, "Cameroonian", "🇨🇲", "7770655066414596746", "0afeac6da57672fb2986611b23a06f1ebb2f07bdbd1bc29ace713a261859fc1c", "Cameroon", "CM", "CMR", "120", "CM", "Africa", "Sub-Saharan Africa", "Middle Africa", "002", "202", "017");
        Locations.add(lc, "Canadian", "🇨🇦", "7770657315499958065", "5dade7ac81d0aeb473e5bae7a37626f4d74b006f8a9b5909a647994abf7b9c76", "Canada", "CA", "CAN", "124", "CA", "Americas", "Northern America", "", "019", "021", "");
        Locations.add(lc, "", "🇰🇾", "7770703176257332442", "896ffaf30b2e4c9adb5499025366957e53b81794c56e821c711430ab18ab6241", "Cayman Islands", "KY", "CYM", "136", "KY", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "Central African", "🇨🇫", "7770706988871839560", "ee8cbfe796e01a4bfeb02916ee7e15322ee389c2356a4cfd66e1216d0846a03f", "Central African Republic", "CF", "CAF", "140", "CF", "Africa", "Sub-Saharan Africa", "Middle Africa", "002", "202", "017");
        Locations.add(lc, "Chadian", "🇹🇩", "7770757987054098636", "54e6ec6f6f54821f128de69e7ce0bb4a2676b686496b3c60a932966800ad0c3d", "Chad", "TD", "TCD", "148", "TD", "Africa", "Sub-Saharan Africa", "Middle Africa", "002", "202", "017");
        Locations.add(lc, "", "🇨🇱", "777075919124783477", "fbd3ef9ab18c8437ff83c83deec374f7634a276998a54a1a69f1fb5483fb6601", "Chile", "CL", "CHL", "152", "CL", "Americas", "Latin America and the Caribbean", "South America", "019", "419", "005");
        Locations.add(lc, "Chinese", "🇨🇳", "7770795477146129278", "ff62ca58cf8e23af6d47d540f86744ce6803b7c3c0ff4a2f341e5e0bf467ca08", "China", "CN", "CHN", "156", "CN", "Asia", "Eastern Asia", "", "142", "030", "");
        Locations.add(lc, "", "🇨🇽", "7770804284824455096", "24d14c227477fb193f4ef17b053de1189e4058b560d6b15b5e4ed90bffe3b650", "Christmas Island", "CX", "CXR", "162", "CX", "Oceania", "Australia and New Zealand", "", "009", "053", "");
        Locations.add(lc, "", "🇨🇨", "7770826546241563527", "d8dfa7d94d70eaa4c78164b6fea210edd002d5d975f52db48c85da93cc933004", "Cocos (Keeling) Islands", "CC", "CCK", "166", "CC", "Oceania", "Australia and New Zealand", "", "009", "053", "");
        Locations.add(lc, "Colombian", "🇨🇴", "777085034463156946", "4cda8ad8e565616a4f1ddc6888eaebdc161e956b8715e76349ccab81aa2da44c", "Colombia", "CO", "COL", "170", "CO", "Americas", "Latin America and the Caribbean", "South America", "019", "419", "005");
        Locations.add(lc, "", "🇰🇲", "7770861272989246729", "799edfccb3a2f68d624a7396ee340e63f2465b2a333f507621dd419f26a2c564", "Comoros", "KM", "COM", "174", "KM", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "Congolese", "🇨🇬", "7770864917846274782", "0f624143ec2618bfbceed03dcb6c7e5969d18a88a7e2c186cade2de06641e93d", "Congo, Brazzaville", "CG", "COG", "178", "CG", "Africa", "Sub-Saharan Africa", "Middle Africa", "002", "202", "017");
        // The name splits at its comma, so "Kinshasa" becomes an alias of the country neuron after
        // trimming.
        Locations.add(lc, "Congolese", "🇨🇩", "7770867302020793492", "c750ff1ea409eaf7af4bb5c19a10b7b9732df22f8df8df1d9102f3f5367e2924", "Democratic Republic of the Congo, Kinshasa", "CD", "COD", "180", "CD", "Africa", "Sub-Saharan Africa", "Middle Africa", "002", "202", "017");
        Locations.add(lc, "", "🇨🇰", "7770892596469141165", "f1110cd15f0c2fa37df657452623c352c4f351dbd8acdd75b543bb8b1a4d7c7a", "Cook Islands", "CK", "COK", "184", "CK", "Oceania", "Polynesia", "", "009", "061", "");
        Locations.add(lc, "Costa Rican", "🇨🇷", "7770902271824434386", "09239be4f1d8754392cf19aa4f2c8e2f2b402269bdfc2b985e93a0c284aa9e50", "Costa Rica", "CR", "CRI", "188", "CR", "Americas", "Latin America and the Caribbean", "Central America", "019", "419", "013");
        // No space after the comma here; trimming the alias "Ivory Coast" changes nothing.
        Locations.add(lc, "Ivorian", "🇨🇮", "7770919913136504406", "83745dbbe6f0b2b35bb65ffbc4eea5dc7a167dbf12c36ea95ce9808d999a4a39", "Côte d'Ivoire,Ivory Coast", "CI", "CIV", "384", "CI", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "Croatian", "🇭🇷", "7770926740887673398", "636c4dfff91aff3973d02b244ebfec14f9ac9acd2e74c081f863e75b15192439", "Croatia", "HR", "HRV", "191", "HR", "Europe", "Southern Europe", "", "150", "039", "");
        Locations.add(lc, "", "🇨🇺", "7770932787433504003", "e09e7256408ed046ef4570230c2e4468297973b6020270f5955ccf4ea7bebf1b", "Cuba", "CU", "CUB", "192", "CU", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "", "🇨🇼", "7770950867419684756", "217d1cad8af105a21142e00298694a07e68f9e3dec4257e769863c4c65ec9d0e", "Curaçao", "CW", "CUW", "531", "CW", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "", "🇨🇾", "7770998893957092252", "c53771a11b05698ef17e9f16bee10ff1df6b091f11eab28d080bfdf3813af421", "Cyprus", "CY", "CYP", "196", "CY", "Asia", "Western Asia", "", "142", "145", "");
        Locations.add(lc, "Czech", "🇨🇿", "777102159019630675", "9ab1b05368da36730742c42a0cedbf70c4310ea9f5c52066c12e043cd701b918", "Czechia, Czech Republic", "CZ", "CZE", "203", "CZ", "Europe", "Eastern Europe", "", "150", "151", "");
        Locations.add(lc, "", "🇩🇰", "7771040316004674127", "6328b5fe975a5b11d262f061ca5a4fc2b353d1d9ebd82e730b7f3e41a2fec169", "Denmark", "DK", "DNK", "208", "DK", "Europe", "Northern Europe", "", "150", "154", "");
        Locations.add(lc, "Danish", "🇩🇯", "7771049009682603367", "0611a1147bcf1cc295b6301d47b490a82359baf846869b33680e32e894cfc408", "Djibouti", "DJ", "DJI", "262", "DJ", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "", "🇩🇲", "7771114411681679740", "17c3aabff2486bad8e4a399c7d89d5ea1bf5105e6a250cb0eb4882bc87e71724", "Dominica", "DM", "DMA", "212", "DM", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "", "🇩🇴", "7771118532868089584", "137e3f6156d2dada23c4e51b37424b9acb099cdbb53f610f170a6b23c8f2fa69", "Dominican Republic", "DO", "DOM", "214", "DO", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "Ecuadorian", "🇪🇨", "7771151517111378187", "96cd684bd599f160574f0e3f7a3d45d9df480de1e42a952bde648c497529f36d", "Ecuador", "EC", "ECU", "218", "EC", "Americas", "Latin America and the Caribbean", "South America", "019", "419", "005");
        Locations.add(lc, "Egyptian", "🇪🇬", "7771219325507065932", "5cfcef5d39f69c76375aaf89af66a4eb681e2b305698553a1f3877632664290d", "Egypt", "EG", "EGY", "818", "EG", "Africa", "Northern Africa", "", "002", "015", "");
        Locations.add(lc, "Salvadoran", "🇸🇻", "7771219376489819454", "4a7ad219973d989acecc7ffed04bfbe510905fcaed1ff2f23b6a20dcf2e44659", "El Salvador", "SV", "SLV", "222", "SV", "Americas", "Latin America and the Caribbean", "Central America", "019", "419", "013");
        Locations.add(lc, "", "🇬🇶", "7771247986708922569", "579abb05b3fdd5594e07834524e1f003c8c87b7c5f63000052a54bc17df37d41", "Equatorial Guinea", "GQ", "GNQ", "226", "GQ", "Africa", "Sub-Saharan Africa", "Middle Africa", "002", "202", "017");
        Locations.add(lc, "", "🇪🇷", "7771256745286611931", "8a4f637435df12206b3483baad4fd55212eb8da5c8f71723a42b67a63dda6a3e", "Eritrea", "ER", "ERI", "232", "ER", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "", "🇪🇪", "7771277280653580508", "5fcedfa233e5a51aee0bfb6723fe9cca53c04ddda31ce8f1c177bde30c24bc2e", "Estonia", "EE", "EST", "233", "EE", "Europe", "Northern Europe", "", "150", "154", "");
        Locations.add(lc, "Estonian", "🇸🇿", "7771305751861868568", "3b4554c56bab128648c6d102928d63e9ec3a8d631354e72e4719fb80c6d91119", "Eswatini", "SZ", "SWZ", "748", "SZ", "Africa", "Sub-Saharan Africa", "Southern Africa", "002", "202", "018");
        Locations.add(lc, "Ethiopian", "🇪🇹", "7771309575000440036", "5dad20a07754b5165bab06eb7e6f8509030accd7f732adac2714e35d6f72e704", "Ethiopia", "ET", "ETH", "231", "ET", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "", "🇫🇰", "7771317988150567935", "7533e9a81f9e1be0ac965ac71585e748dc1ec937990ac27ae1b762836783333c", "Falkland Islands (Malvinas)", "FK", "FLK", "238", "FK", "Americas", "Latin America and the Caribbean", "South America", "019", "419", "005");
        Locations.add(lc, "", "🇫🇴", "7771326294301531949", "963b99b261b92c2268831386ff65d764f00f63dcba0421528ac34ee61a467f5a", "Faroe Islands", "FO", "FRO", "234", "FO", "Europe", "Northern Europe", "", "150", "154", "");
        Locations.add(lc, "", "🇫🇯", "777134358449358627", "945e7b5c5b32d6d983922fcac452ce63b9596296ca57a26c8c019c0c742adc74", "Fiji", "FJ", "FJI", "242", "FJ", "Oceania", "Melanesia", "", "009", "054", "");
        Locations.add(lc, "Finnish", "🇫🇮", "77713469540521002", "4231b78a852b33fdb4ca7c8a007f03a58389ccb60f4718c785ac3395febf4a21", "Finland", "FI", "FIN", "246", "FI", "Europe", "Northern Europe", "", "150", "154", "");
        Locations.add(lc, "French", "🇫🇷", "777135004813830436", "22a7b54f3d33475662ad7c4ba596769b45d493e4a22ba2a9aa74168ecc3adb55", "France", "FR", "FRA", "250", "FR", "Europe", "Western Europe", "", "150", "155", "");
        Locations.add(lc, "", "🇬🇫", "7771361840179193151", "7884acc8d802d9659c969be0dda198a63d7aa78e86d355189b8b9dc9dc3b8e52", "French Guiana", "GF", "GUF", "254", "GF", "Americas", "Latin America and the Caribbean", "South America", "019", "419", "005");
        Locations.add(lc, "", "🇵🇫", "7771396726761237442", "baae99c29ca06d8b2bdd2b416b6cf6eb1dfb75b21186c97dfd0e92a3ed9d713f", "French Polynesia", "PF", "PYF", "258", "PF", "Oceania", "Polynesia", "", "009", "061", "");
        Locations.add(lc, "", "🇹🇫", "777140445479752136", "5efd64027a9be674f3e268f832be50707f59e6de1a68d3be111b83292f78843a", "French Southern Territories", "TF", "ATF", "260", "TF", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "", "🇬🇦", "7771423825576347673", "2924e69f52d055df0926990dbfd97b2dd2f52d31079fee3a1b736a4983c4f463", "Gabon", "GA", "GAB", "266", "GA", "Africa", "Sub-Saharan Africa", "Middle Africa", "002", "202", "017");
        Locations.add(lc, "", "🇬🇲", "777143477230045017", "8c3ad58b42c6dcbaeff53e1c65ebfd5f6a30ba29563cfd18bb78023ebf7f5a33", "Gambia", "GM", "GMB", "270", "GM", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "", "🇬🇪", "7771449974965447268", "28b333b5a38a7a12a53252114b2d8bc7edfdb0330a50de0f3f27614b4c4f4576", "Georgia", "GE", "GEO", "268", "GE", "Asia", "Western Asia", "", "142", "145", "");
        // This nid is the value held in NID_GERMANY, so makeGerman_state hangs states under this
        // country neuron.
        Locations.add(lc, "German", "🇩🇪", "7771470603272373391", "0465fd0c094dec6a8ef23461977136d64057142158a437e237274c946808a318", "Germany", "DE", "DEU", "276", "DE", "Europe", "Western Europe", "", "150", "155", "");
        Locations.add(lc, "Ghanaian", "🇬🇭", "7771482301371454965", "415f44988ab90a7aa67a25ccfd237f36cc42a5dc3d05a3629c32cc311175c715", "Ghana", "GH", "GHA", "288", "GH", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "", "🇬🇮", "7771495925066532787", "63abe0fcf3b5687c1ff1f3a2b192fa52d277a6958db96252a674029400e43844", "Gibraltar", "GI", "GIB", "292", "GI", "Europe", "Southern Europe", "", "150", "039", "");
        Locations.add(lc, "Greek", "🇬🇶", "7771568796530170997", "f53551efb24cc8fc2d78fb19de775bc94c5c92edf03ec57409784901491da065", "Greece", "GR", "GRC", "300", "GR", "Europe", "Southern Europe", "", "150", "039", "");
        Locations.add(lc, "", "🇬🇱", "7771570897794150805", "d10766bccfac55507e24d359de4aedd9142fa5e7fa10925549db335ac0fb003e", "Greenland", "GL", "GRL", "304", "GL", "Americas", "Northern America", "", "019", "021", "");
        Locations.add(lc, "", "🇬🇩", "7771607018164917841", "24bc307c3a1ad67f7165997023ea0e4b12b57eab48643fba70918caa043a2669", "Grenada", "GD", "GRD", "308", "GD", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "", "🇬🇵", "7771619390025607748", "c288e62f3f94a10d88cf8093c38e5573ac06bde117b6136a5f36a4d86930ac54", "Guadeloupe", "GP", "GLP", "312", "GP", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "", "🇬🇹", "7771636772060549150", "aadb0958d4280f39658657f471c1d25a20459d0c740a94dfb214e20745760c1f", "Guam", "GU", "GUM", "316", "GU", "Oceania", "Micronesia", "", "009", "057", "");
        Locations.add(lc, "Guatemalan", "🇬🇹", "7771639659634319443", "9f1f531d80944f020ea69bbf3335e5d454cd4b9830b21b44450534d23836c21e", "Guatemala", "GT", "GTM", "320", "GT", "Americas", "Latin America and the Caribbean", "Central America", "019", "419", "013");
        // Guernsey carries intermediate code "830", so load places it under the Channel Islands
        // neuron rather than under Northern Europe.
        Locations.add(lc, "", "🇬🇬", "7771700917453740002", "59e7889e6752b6616ee63c41fd21d3f33ae19764c18f5faaafab2b7e0233930e", "Guernsey", "GG", "GGY", "831", "GG", "Europe", "Northern Europe", "Channel Islands", "150", "154", "830");
        Locations.add(lc, "", "🇬🇳", "7771720224270146295", "cb850c6072acf7dc02ba89c15a904bd6ecfda4c20fdce52fdbf4caa23c1fe035", "Guinea", "GN", "GIN", "324", "GN", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "", "🇬🇼", "7771724698189762285", "907fd457a1c3590eb93edb361257cecffa97f5262cd248c553b319cb36f74629", "Guinea-Bissau", "GW", "GNB", "624", "GW", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "", "🇬🇾", "777180723033131006", "b53980054fbd231bad7d9132692759a96e546eb57175af76c79b1f331fec7461", "Guyana", "GY", "GUY", "328", "GY", "Americas", "Latin America and the Caribbean", "South America", "019", "419", "005");
        Locations.add(lc, "", "🇭🇹", "7771844278774554086", "8d7dc3d67f4c8dd4b5baf929d47276aba881c6cdb1a40ac95c2f1389cc66c275", "Haiti", "HT", "HTI", "332", "HT", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "", "🇭🇲", "7771881213712809581", "b8a4a988f0d0032c0b95f21be4cfe45b042d310ef33052ba04e0333936290a50", "Heard Island and McDonald Islands", "HM", "HMD", "334", "HM", "Oceania", "Australia and New Zealand", "", "009", "053", "");
        Locations.add(lc, "", "🇻🇦", "7771881797081723448", "0c4ac27bd49b3c87d876b8e5849aadf464492c0f6e87b2178e490962867f3852", "Vatican City, Holy See", "VA", "VAT", "336", "VA", "Europe", "Southern Europe", "", "150", "039", "");
        Locations.add(lc, "Honduran", "🇭🇳", "7771896374406432723", "f01ba568b51cb7a42167f9def929862f6f048f328a309c02f55f86fea247cd1a", "Honduras", "HN", "HND", "340", "HN", "Americas", "Latin America and the Caribbean", "Central America", "019", "419", "013");
        Locations.add(lc, "", "🇭🇰", "7771902690530262920", "fa86c1b52bb5ddb177a41e36021583e51385da706fd0e6c86379377690c5782e", "Hong Kong, Hong Kong SAR China, HKSAR", "HK", "HKG", "344", "HK", "Asia", "Eastern Asia", "", "142", "030", "");
        Locations.add(lc, "Hungarian", "🇭🇺", "7771914574214170183", "c61bd511ee1a42b025bf1563da567c236a81116ffe1ed1e42ffe28750c27b853", "Hungary", "HU", "HUN", "348", "HU", "Europe", "Eastern Europe", "", "150", "151", "");
        Locations.add(lc, "Icelandic", "🇮🇸", "7771923273540324984", "0dfc488288774b01cb37e492713b8d8817dde0d9457001e6e415af1374662e5b", "Iceland", "IS", "ISL", "352", "IS", "Europe", "Northern Europe", "", "150", "154", "");
        Locations.add(lc, "Indian", "🇮🇳", "7771924658395523647", "571086173cfb9fa8501f941bc30b8fc8cc0c2446efca265f7ead98911a9fb70d", "India, British India", "IN", "IND", "356", "IN", "Asia", "Southern Asia", "", "142", "034", "");
        Locations.add(lc, "Indonesian", "🇮🇩", "777198186943660507", "9314ff383825d090fd1e41ea78a334143d406f42c75b7331df94429393e1b315", "Indonesia", "ID", "IDN", "360", "ID", "Asia", "South-eastern Asia", "", "142", "035", "");
        Locations.add(lc, "Iranian", "🇮🇷", "7771988463533202061", "c043970da07e4b706298195fbb19dc46144aa440608bedfced2ec4ec9bc08343", "Iran, Islamic Republic of Iran", "IR", "IRN", "364", "IR", "Asia", "Southern Asia", "", "142", "034", "");
        Locations.add(lc, "Iraqi", "🇮🇶", "777199600625330698", "1b94f5a07022e69641094d4d6c29487a21097f79051904285e058760abd4cd2a", "Iraq", "IQ", "IRQ", "368", "IQ", "Asia", "Western Asia", "", "142", "145", "");
        Locations.add(lc, "Irish", "🇮🇪", "777199666117315800", "5bde4721044148a53c2c9f28d5b0acb4eeb548a3d855a95f21227086d7a14b55", "Ireland", "IE", "IRL", "372", "IE", "Europe", "Northern Europe", "", "150", "154", "");
        Locations.add(lc, "", "🇮🇲", "7772003415692725545", "5e0791021e919503d1691ede63017977f9c4fc80fec0ed4044415f14471a5c36", "Isle of Man", "IM", "IMN", "833", "IM", "Europe", "Northern Europe", "", "150", "154", "");
        // The nationality string splits into "Jewish" and "Israeli"; the first is the one load
        // compares when filling pvs.jewish.
        Locations.add(lc, "Jewish,Israeli", "🇮🇱", "777200759628648175", "2396b7c36b5a6071e990564db948f4f26c345cd689f50c74003b7bc69a0d8c74", "Israel", "IL", "ISR", "376", "IL", "Asia", "Western Asia", "", "142", "145", "");
        Locations.add(lc, "Italian", "🇮🇹", "7772023949349640906", "63cca8c9055c2ba5df74177cbb3a1a58ad56dd4defcea784a273cf4ebd140677", "Italy", "IT", "ITA", "380", "IT", "Europe", "Southern Europe", "", "150", "039", "");
        Locations.add(lc, "Jamaican", "🇯🇲", "7772024112966721225", "a35e85b4e709e5e65f28d9aa07d5ba91e1d0ab266a6da4d2d65b2547fc49327d", "Jamaica", "JM", "JAM", "388", "JM", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "Japanese", "🇯🇵", "7772032188953551312", "d70f4cf2c5efa37073fe1135a5ca2dc8564cca0b039bde9e888ef40c7ec87e44", "Japan", "JP", "JPN", "392", "JP", "Asia", "Eastern Asia", "", "142", "030", "");
        Locations.add(lc, "", "🇯🇪", "7772047578443318859", "262e15c00631ead94182f027f83f971605786e3a941014799702213e91bb6e28", "Jersey", "JE", "JEY", "832", "JE", "Europe", "Northern Europe", "Channel Islands", "150", "154", "830");
        Locations.add(lc, "Jordanian", "🇯🇴", "777206950147321484", "87115d6f86a3ced343fbbe15e5c6a1a1e03840939ef168f3fa1380050cbf0523", "Jordan", "JO", "JOR", "400", "JO", "Asia", "Western Asia", "", "142", "145", "");
        Locations.add(lc, "Kazakh", "🇰🇿", "7772072748919097865", "2868f2c47384c407b360757e786d04dcf92ee8f161e865ae283f2b0f8112d678", "Kazakhstan", "KZ", "KAZ", "398", "KZ", "Asia", "Central Asia", "", "142", "143", "");
        Locations.add(lc, "Kenyan", "🇰🇪", "7772115728768902214", "c2753b018063fcdd509026506ac20fd838d6e07ded0fa39820ec7c47ced6fb33", "Kenya", "KE", "KEN", "404", "KE", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "", "🇰🇮", "7772122395924440358", "3aef3ef1f8bdc04983cbae212a329dc764d663f540d7c317eaf043d65af17221", "Kiribati", "KI", "KIR", "296", "KI", "Oceania", "Micronesia", "", "009", "057", "");
        Locations.add(lc, "", "🇰🇵", "7772126028759052072", "406cc8eca7d7603dc9b36cccaa5c09b12dbb6bd0ea7cab30baef943263fd5b1b", "North Korea, Democratic People's Republic of Korea", "KP", "PRK", "408", "KP", "Asia", "Eastern Asia", "", "142", "030", "");
        Locations.add(lc, "", "🇰🇷", "7772135851964460970", "83bdce301a8a06ab55315243810a42c9bcfe9e280ed675cd804e1302ac157121", "South Korea, Republic of Korea", "KR", "KOR", "410", "KR", "Asia", "Eastern Asia", "", "142", "030", "");
        Locations.add(lc, "", "🇰🇼", "7772184352308544497", "75a660da0b260a27d27063ed526c57c1a02090f838b3882a9bb8e47e38600f51", "Kuwait", "KW", "KWT", "414", "KW", "Asia", "Western Asia", "", "142", "145", "");
        Locations.add(lc, "", "🇰🇬", "7772186923600049349", "625423850cd27eea35a37d2c8ae6479e393d95916af024a77b4a466a00595f23", "Kyrgyzstan", "KG", "KGZ", "417", "KG", "Asia", "Central Asia", "", "142", "143", "");
        Locations.add(lc, "Lao", "🇱🇦", "7772188796719019448", "33617c1a1ee21452825a1169e805d58fcdf06ef4b3daa0e23e0b54a5950d0505", "Lao People's Democratic Republic, Laos", "LA", "LAO", "418", "LA", "Asia", "South-eastern Asia", "", "142", "035", "");
        Locations.add(lc, "Latvian", "🇱🇻", "7772202151916385417", "bce4194ecfd76d33eab71397543bfe7c4bfbc8440241b9791095d603cafa164f", "Latvia", "LV", "LVA", "428", "LV", "Europe", "Northern Europe", "", "150", "154", "");
        Locations.add(lc, "", "🇱🇧", "7772203032667901555", "e069263cbac6b916186093a8a998443f19a4ef91a59ada72f36c66ad010ddd12", "Lebanon", "LB", "LBN", "422", "LB", "Asia", "Western Asia", "", "142", "145", "");
        Locations.add(lc, "", "🇱🇸", "7772209873761293318", "c6b8ab63c640546889c2438090c5b6274df906184aab98ff2712171916c0807f", "Lesotho", "LS", "LSO", "426", "LS", "Africa", "Sub-Saharan Africa", "Southern Africa", "002", "202", "018");
        Locations.add(lc, "", "🇱🇷", "777224443313165629", "e1e0ebbe5197854ffbafea844fd800fc2a4c3678d6a8a9b323d550139cdb5a0f", "Liberia", "LR", "LBR", "430", "LR", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "Libyan", "🇱🇾", "7772255682846664954", "4cae108ef4f3d92c01dd80ade8c0b5621b61585c2b4751f7fb4e928b5f082b4b", "Libya", "LY", "LBY", "434", "LY", "Africa", "Northern Africa", "", "002", "015", "");
        Locations.add(lc, "", "🇱🇮", "777226143794000580", "a8b1dc4729e140b41dd960448fa74dba8db8b1685fab0aa8598816214a9d1553", "Liechtenstein", "LI", "LIE", "438", "LI", "Europe", "Western Europe", "", "150", "155", "");
        Locations.add(lc, "Lithuanian", "🇱🇹", "7772300577433903214", "673b7906b317a04d9d0f69cbaaea48cad9d576a891ee02fd2cadd18f4758321c", "Lithuania", "LT", "LTU", "440", "LT", "Europe", "Northern Europe", "", "150", "154", "");
        Locations.add(lc, "", "🇱🇺", "7772317932381506129", "a851aa8bda0c7e3c375262cf29b381193e0096d09290a301581bffa208ece517", "Luxembourg", "LU", "LUX", "442", "LU", "Europe", "Western Europe", "", "150", "155", "");
        Locations.add(lc, "", "🇲🇴", "7772327558622598619", "630459fb78a4b3e1c045a1e33861d637fef00a14831e8baafed1e6bd7082e20d", "Macao, Macao SAR China", "MO", "MAC", "446", "MO", "Asia", "Eastern Asia", "", "142", "030", "");
        Locations.add(lc, "Malagasy", "🇲🇬", "7772333542076774644", "6a596a44431e2a7acd37990f9a3203a3e0d4cf000390ba7124a01407c145ce62", "Madagascar", "MG", "MDG", "450", "MG", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "", "🇲🇼", "7772346012363486742", "361e50bf34b5e3bea2ac354fd8e2894cc14d3ca5e1c95d4171d1142373af450a", "Malawi", "MW", "MWI", "454", "MW", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "Malaysian", "🇲🇾", "7772354157871438706", "4f1435f3d886558ab1a59b51ff7c41562ca5f5f0f601c898d10801c07215024e", "Malaysia", "MY", "MYS", "458", "MY", "Asia", "South-eastern Asia", "", "142", "035", "");
        Locations.add(lc, "", "🇲🇻", "777235691282458172", "e1cdaa94933b043529e5af93e69f4426ea58443bf76cd3c6ce4a03f63692181e", "Maldives", "MV", "MDV", "462", "MV", "Asia", "Southern Asia", "", "142", "034", "");
        Locations.add(lc, "Malian", "🇲🇱", "7772358481041201422", "843081ed2e10c8d1a71ee4e9f6710862d2e09d3442c483463ce21f713ba3dc4e", "Mali", "ML", "MLI", "466", "ML", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "", "🇲🇹", "7772368295103613966", "a63a339594e67c7f1648620f43abb1bab2c8167d01ccc2d406760d2892fd7a64", "Malta", "MT", "MLT", "470", "MT", "Europe", "Southern Europe", "", "150", "039", "");
        Locations.add(lc, "", "🇲🇭", "7772384888601947050", "014cd76cb568417e85b70abcde5221c692cf703145b25c5a54e80d81e8343e52", "Marshall Islands", "MH", "MHL", "584", "MH", "Oceania", "Micronesia", "", "009", "057", "");
        Locations.add(lc, "", "🇲🇶", "7772406795106410621", "46a6a8b326f95a8442ca4c4a5bf30f9b1215898237e17c69bfd55bdefa443c6d", "Martinique", "MQ", "MTQ", "474", "MQ", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "Mauritanian", "🇲🇷", "7772424147628746567", "42f9086393a2258be34ef6848e6b91c94e167dd39cb8da99ab949a21ab43295d", "Mauritania", "MR", "MRT", "478", "MR", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "", "🇲🇺", "7772429718491572551", "e5af0e228415d52727a11dd7bd4e0103f82a05534f743c69ebbcda8f9c72820d", "Mauritius", "MU", "MUS", "480", "MU", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "", "🇾🇹", "7772439252894742757", "1d059e9791ec238071c5a9f24e3dbeef9bcb74e249e5219f7509e0cb2d13d01a", "Mayotte", "YT", "MYT", "175", "YT", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "Mexican", "🇲🇽", "7772469173958561826", "bfe231514f3056ed201d833f68a8ac340f1ca7c729cb3eda1284710b0f41522e", "Mexico", "MX", "MEX", "484", "MX", "Americas", "Latin America and the Caribbean", "Central America", "019", "419", "013");
        Locations.add(lc, "", "🇫🇲", "7772494607684900137", "dffa2b9970ec76b464c76512ceca314d1c3a70a827043184efed2b6bada7c814", "Federated States of Micronesia", "FM", "FSM", "583", "FM", "Oceania", "Micronesia", "", "009", "057", "");
        Locations.add(lc, "", "🇲🇩", "7772517366209474680", "d574b804a0888c51a8e4772e0ce6835aab9331a5bc7316b5cae28611213fb23b", "Moldova, Republic of Moldova", "MD", "MDA", "498", "MD", "Europe", "Eastern Europe", "", "150", "151", "");
        Locations.add(lc, "", "🇲🇨", "7772557431883985958", "1e70640261084a1139893e5a11721d978cd08d5c7c0bd08a44eb4e70061bf249", "Monaco", "MC", "MCO", "492", "MC", "Europe", "Western Europe", "", "150", "155", "");
        Locations.add(lc, "", "🇲🇳", "7772568051681198128", "5fcc71107c7459c1bcd208c2d0aa6714ae453cbe20feffc1b7be3acd8115a45f", "Mongolia", "MN", "MNG", "496", "MN", "Asia", "Eastern Asia", "", "142", "030", "");
        Locations.add(lc, "", "🇲🇪", "7772593552190935887", "ae43543cef90af7d7048aecf763a7d3a63020b72c99d9027c858c6b94615254d", "Montenegro", "ME", "MNE", "499", "ME", "Europe", "Southern Europe", "", "150", "039", "");
        Locations.add(lc, "", "🇲🇸", "7772620092332266005", "48278014e6b36883ff3ffe634df4aa46ae2dd12f9ce29babad7e270f92521e0e", "Montserrat", "MS", "MSR", "500", "MS", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "Moroccan", "🇲🇦", "7772637846869834647", "dc048c8b330df4ff27077e1fb153e4ea44b65117ddb5c9eb0385e38c4619fc26", "Morocco", "MA", "MAR", "504", "MA", "Africa", "Northern Africa", "", "002", "015", "");
        Locations.add(lc, "", "🇲🇿", "7772653590355952661", "43f0bb5f390406cf95aecc672b5335270671f2955edb165e37c16ea12f156a66", "Mozambique", "MZ", "MOZ", "508", "MZ", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "", "🇲🇲", "7772656269158977925", "48278ab5591bf62d984a3454e1b17eb95b5b5903a3725c2b2b46e3724399fb5e", "Myanmar, Burma", "MM", "MMR", "104", "MM", "Asia", "South-eastern Asia", "", "142", "035", "");
        Locations.add(lc, "Namibian", "🇳🇦", "7772656674647130747", "c51526bbc1bf74470c405979498e07bcf9f444385d08f3e71511413112be515c", "Namibia", "NA", "NAM", "516", "NA", "Africa", "Sub-Saharan Africa", "Southern Africa", "002", "202", "018");
        Locations.add(lc, "", "🇳🇷", "7772718421504561215", "28c93d65783440cb70c22589dac5fa077722d9ccf564d47b9168265f8bfd4478", "Nauru", "NR", "NRU", "520", "NR", "Oceania", "Micronesia", "", "009", "057", "");
        Locations.add(lc, "", "🇳🇵", "7772736195505221418", "b6f32809fefe37554e344320a8ca00c02834e35e28d9c356b5eccf7291ec761a", "Nepal", "NP", "NPL", "524", "NP", "Asia", "Southern Asia", "", "142", "034", "");
        Locations.add(lc, "Dutch", "🇳🇱", "7772743158500898009", "da1f8dad4f1c2da5677705f1f846ec94d358897bf6a880dac717f81df7b1752b", "Netherlands", "NL", "NLD", "528", "NL", "Europe", "Western Europe", "", "150", "155", "");
        Locations.add(lc, "", "🇳🇨", "7772770357577332008", "1407186d65ac16f5b986c1ff9847dc4adfca9fdf8967b52aa94f066b28760c26", "New Caledonia", "NC", "NCL", "540", "NC", "Oceania", "Melanesia", "", "009", "054", "");
        Locations.add(lc, "New Zealand\t", "🇳🇿", "7772774440322528912", "6f54720f0778645013c97d44e3272204db5abc5495b0906b7c0cbc57c336404e", "New Zealand", "NZ", "NZL", "554", "NZ", "Oceania", "Australia and New Zealand", "", "009", "053", "");
        Locations.add(lc, "Nicaraguan", "🇳🇮", "7772778189089392578", "c2e1b675d6bc4c0cd8e74886c4003d46b8a50449b2e328ccfd9ef4c6d8948935", "Nicaragua", "NI", "NIC", "558", "NI", "Americas", "Latin America and the Caribbean", "Central America", "019", "419", "013");
        Locations.add(lc, "Nigerian", "🇳🇪", "7772825519699058493", "80688438b1f35c9ce3205bce3238a6858ed75ecccdb49d0c2dc2da068e3b5e1b", "Niger", "NE", "NER", "562", "NE", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "Nigerien", "🇳🇬", "7772842157592897904", "c794b44bb910fabea3e990474c73a37e3652e8f493f5a5130c448041e4399a2b", "Nigeria", "NG", "NGA", "566", "NG", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "", "🇳🇺", "7772848890315932001", "f2c2cdbc7a42c44f94c0c827967adeb5cdf3d1a3918793e65539f5494d422508", "Niue", "NU", "NIU", "570", "NU", "Oceania", "Polynesia", "", "009", "061", "");
        Locations.add(lc, "", "🇳🇫", "7772855382803158513", "5c6200ccbcf88558a6f7d3dca11bf89ca7561addca3a4f07c886a1ae2d1a9469", "Norfolk Island", "NF", "NFK", "574", "NF", "Oceania", "Australia and New Zealand", "", "009", "053", "");
        Locations.add(lc, "", "🇲🇰", "7772910134185446569", "d874d801c9de6b6acf337f5c3c530506b5eb1f066b68058b0f3f123e08494a13", "Macedonia, North Macedonia", "MK", "MKD", "807", "MK", "Europe", "Southern Europe", "", "150", "039", "");
        Locations.add(lc, "", "🇲🇵", "7772910345325794320", "21cab51acc7aa4bc6c0c9dc18dcb470542de90d686083deef434624797341208", "Northern Mariana Islands", "MP", "MNP", "580", "MP", "Oceania", "Micronesia", "", "009", "057", "");
        Locations.add(lc, "Norwegian", "🇳🇴", "7772915717525207385", "6e9dd443f8378b08c5ffa7067057837361f1a59956347e804f8b31d3b6ff1a19", "Norway", "NO", "NOR", "578", "NO", "Europe", "Northern Europe", "", "150", "154", "");
        Locations.add(lc, "Omani", "🇴🇲", "7772951009572804287", "37a8a7f567af77a8a150c66b5cf706a32398d5d16201e90473f08a971ec6401c", "Oman", "OM", "OMN", "512", "OM", "Asia", "Western Asia", "", "142", "145", "");
        Locations.add(lc, "Pakistani", "🇵🇰", "7772960613920528597", "bffe6ccb32efc845b780235c459c1bcae98ed39ebb386ab3b517723172f98660", "Pakistan", "PK", "PAK", "586", "PK", "Asia", "Southern Asia", "", "142", "034", "");
        Locations.add(lc, "", "🇵🇼", "7772968901565946505", "f391d1eca25336df067467e11c14a4a9352b729c745005fb916762d139da186f", "Palau", "PW", "PLW", "585", "PW", "Oceania", "Micronesia", "", "009", "057", "");
        Locations.add(lc, "", "🇵🇸", "7773009227886893850", "8fd780f3ab167ae49643ed64fb1773cfa4e7e4b6dfb80eee2c8525ba20806a14", "State of Palestine, Palestine", "PS", "PSE", "275", "PS", "Asia", "Western Asia", "", "142", "145", "");
        Locations.add(lc, "Panamanian", "🇵🇦", "7773036543392751822", "f52b772f484f74ad02e07306ca3a351d02d719b8920320bb9212026670a82645", "Panama", "PA", "PAN", "591", "PA", "Americas", "Latin America and the Caribbean", "Central America", "019", "419", "013");
        Locations.add(lc, "", "🇵🇬", "7773083360863730603", "c6cb051b70c03d4bcf4a078e1eea6f6c4cf2bbc04b108038ed0cb6bbef0b623e", "Papua New Guinea", "PG", "PNG", "598", "PG", "Oceania", "Melanesia", "", "009", "054", "");
        Locations.add(lc, "Paraguayan", "🇵🇾", "7773125729806642700", "70cf39abfc4edfe61f5eca2f22bc9ec4b566adf7cea4bfc95787c75111cc4a57", "Paraguay", "PY", "PRY", "600", "PY", "Americas", "Latin America and the Caribbean", "South America", "019", "419", "005");
        Locations.add(lc, "Peruvian", "🇵🇪", "7773136472857272900", "cf93a64085d0a7576affd8803c78cbb6e939a30a5bbda2c4ab080122a2ad3627", "Peru", "PE", "PER", "604", "PE", "Americas", "Latin America and the Caribbean", "South America", "019", "419", "005");
        Locations.add(lc, "Philippine", "🇵🇭", "7773178577781462261", "793bd1f3981ac54fb978cdd2843f8beab820ea6be12ede9ca814a4ae13731154", "Philippines", "PH", "PHL", "608", "PH", "Asia", "South-eastern Asia", "", "142", "035", "");
        Locations.add(lc, "", "🇵🇳", "7773201255865775165", "ab47e58af68927ce3bfeab7f51dd4e8081219b052f9896c40dee0ef92aaf2f59", "Pitcairn, Pitcairn Islands", "PN", "PCN", "612", "PN", "Oceania", "Polynesia", "", "009", "061", "");
        Locations.add(lc, "Polish", "🇵🇱", "7773216043385283243", "9ad6d155c52aed302db7c0a5ed1c3f0e429850af16048f6b5882132943066017", "Poland", "PL", "POL", "616", "PL", "Europe", "Eastern Europe", "", "150", "151", "");
        Locations.add(lc, "Portuguese", "🇵🇹", "777325765409757535", "996c26a61de5fbc4d78a2814f42dc46300b2b1d3ef0994d9b317613e10609679", "Portugal", "PT", "PRT", "620", "PT", "Europe", "Southern Europe", "", "150", "039", "");
        Locations.add(lc, "", "🇵🇷", "7773262327879372596", "9c9f0f827aec5768bcd25bf4fb1a547adccd9a30594494149a4f3fb0d76bf228", "Puerto Rico", "PR", "PRI", "630", "PR", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "", "🇶🇦", "7773296232948889300", "687e1187172552eb50a2622b0c53d44e9146c03555e26ad33b7d654c29c6a500", "Qatar", "QA", "QAT", "634", "QA", "Asia", "Western Asia", "", "142", "145", "");
        Locations.add(lc, "", "🇷🇪", "777330292392148473", "a2695aa7f6553ba62ce63a52470ad38e989bd49f0ea233d0d1eb0e4da0a2445a", "Réunion", "RE", "REU", "638", "RE", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "Romanian", "🇷🇴", "7773310950399421999", "09cc4b954552200cfef5b5b6794f9121a4b126eb3427c0ab5a74aef7cfaee749", "Romania", "RO", "ROU", "642", "RO", "Europe", "Eastern Europe", "", "150", "151", "");
        Locations.add(lc, "", "🇷🇼", "7773313936650337017", "7201ff39147230607b0a85850109178873422359ffd5f9661af58ce7d62a6d2d", "Rwanda", "RW", "RWA", "646", "RW", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "", "🇧🇱", "7773323678995480516", "026395ea4b6aa6ca24633b17773a7d151a0ddccc1985693d11e41f085c02d630", "Saint Barthélemy", "BL", "BLM", "652", "BL", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "", "🇸🇭", "7773357190888090303", "cf7ae6cba1cb37ea29cf1996c3153e89aba005b2019342a483bc8731d7bc7448", "Saint Helena, Ascension and Tristan da Cunha", "SH", "SHN", "654", "SH", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "", "🇰🇳", "7773358627503945354", "e4f28597bbe62f6566399bb8a8da0690f467e26195c08e50ee69957dfbad6a1d", "Saint Kitts and Nevis", "KN", "KNA", "659", "KN", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "", "🇱🇨", "7773359423601999660", "e4d3eb5c7f268faa0d75a20ebfb0339ee8578ed5e3949060f91992e64cee9606", "Saint Lucia, St. Lucia", "LC", "LCA", "662", "LC", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "", "🇲🇫", "7773417840580124611", "7ff8ddba7144afabf6be01e502e90b2068fbb6965b3248a11532714b7a220261", "French Saint Martin", "MF", "MAF", "663", "MF", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "", "🇵🇲", "777343344980061040", "dd670a26ade76ac448cfb73421ac470fee774f2b43df3bd92fcf87681d28b337", "Saint Pierre and Miquelon", "PM", "SPM", "666", "PM", "Americas", "Northern America", "", "019", "021", "");
        Locations.add(lc, "", "🇻🇨", "7773436483242110313", "1ab041c86a2c0617a58da12e77df01e2736579d5d8892c415d0e45ed58f67c18", "Saint Vincent and the Grenadines", "VC", "VCT", "670", "VC", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "", "🇼🇸", "777344327116131226", "64842aed57d0f2f5f9f438b1a055f622acf75babbd499c5b064f3919d144e012", "Samoa", "WS", "WSM", "882", "WS", "Oceania", "Polynesia", "", "009", "061", "");
        Locations.add(lc, "", "🇸🇲", "7773451523736297141", "9451858ef19c77d20e95c664a552ee5f955773edad0b458ba379a39f5052b97e", "San Marino", "SM", "SMR", "674", "SM", "Europe", "Southern Europe", "", "150", "039", "");
        Locations.add(lc, "", "🇸🇹", "7773452682800580630", "ab066be8c2e07727f66f21a292d6764bb69b0ae82e8dedb9fd262cc5765bda7a", "Sao Tome and Principe", "ST", "STP", "678", "ST", "Africa", "Sub-Saharan Africa", "Middle Africa", "002", "202", "017");
        // The nationality splits into the primary "Saudi" and the alias "Saudi Arabian".
        Locations.add(lc, "Saudi,Saudi Arabian", "🇸🇦", "777354380153394335", "a81d17623aae97a2d1a1c8bedf9526954c99c53da1b16e75e6c0cf54feba0e21", "Saudi Arabia", "SA", "SAU", "682", "SA", "Asia", "Western Asia", "", "142", "145", "");
        Locations.add(lc, "Senegalese", "🇸🇳", "7773547849101653343", "70912fa67d5a6bac53a5443e1938fc9cd702fbf21de7baefeea3d20c21252672", "Senegal", "SN", "SEN", "686", "SN", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "Serbian", "🇷🇸", "7773574288807797185", "9e16e807c5af723f89f2581551632f2003c1ca00aee068aeda370d25e7d3a577", "Serbia", "RS", "SRB", "688", "RS", "Europe", "Southern Europe", "", "150", "039", "");
        Locations.add(lc, "", "🇸🇨", "7773578424697346903", "40cb893b12da0810ab465acb92ecf0a14b94db538ce0ffd9271d5d9ef598f164", "Seychelles", "SC", "SYC", "690", "SC", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "", "🇸🇱", "7773591219900481586", "cafd0a62bdd9e7da3e450e89fefa1659a48de93a08a8c181114f781e49222d38", "Sierra Leone", "SL", "SLE", "694", "SL", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "Singaporean", "🇸🇬", "777359857672566226", "63f1be543726b04af28fc676b8fd07a6348d585c7b3064105c51e990be627b45", "Singapore", "SG", "SGP", "702", "SG", "Asia", "South-eastern Asia", "", "142", "035", "");
        Locations.add(lc, "", "🇸🇽", "7773604974634011125", "5b73487beba0323df3e2431737e9a3623f388c8476ca84ca98ea73ba136caa31", "Sint Maarten, Dutch Sint Maarten", "SX", "SXM", "534", "SX", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "Slovak", "🇸🇰", "7773607505160417183", "6822b4c6589d3a939b8c00dd7ae38df7a3e9e93b21285170b2ca2b666fb77528", "Slovakia", "SK", "SVK", "703", "SK", "Europe", "Eastern Europe", "", "150", "151", "");
        Locations.add(lc, "", "🇸🇮", "7773610793467486101", "c1d29561547150d60e8e55f51b82bca652a64805f34c90a2653b42c165ba944f", "Slovenia", "SI", "SVN", "705", "SI", "Europe", "Southern Europe", "", "150", "039", "");
        Locations.add(lc, "", "🇸🇧", "777362752298559105", "af702f12f893bf3e1c938c4ee92a705a76925ffd15170e68604a60b6562a1b5b", "Solomon Islands", "SB", "SLB", "090", "SB", "Oceania", "Melanesia", "", "009", "054", "");
        Locations.add(lc, "Somalian", "🇸🇴", "7773630010306843692", "d4d46cdb38c70224404d005fb7a82b5adf311e5ffce9db838b3f7d34bae5b56b", "Somalia", "SO", "SOM", "706", "SO", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "South African", "🇿🇦", "777364760260203400", "abec72fef3d854c0a9a6a1cb008bfed3b5d207e9f62c6d3e4789f6ce0f17314e", "South Africa", "ZA", "ZAF", "710", "ZA", "Africa", "Sub-Saharan Africa", "Southern Africa", "002", "202", "018");
        Locations.add(lc, "", "🇬🇸", "7773655576779070865", "880addebc52ad2da2288794fa841e8b4e8fdb084cf0c9944f92761a77fa10357", "South Georgia and the South Sandwich Islands", "GS", "SGS", "239", "GS", "Americas", "Latin America and the Caribbean", "South America", "019", "419", "005");
        Locations.add(lc, "", "🇸🇸", "7773662519549935313", "5d0d22a63bec404a59bbc95a887adc56c7218665cb5ac89edfd88797fa77d771", "South Sudan", "SS", "SSD", "728", "SS", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "Spanish", "🇪🇸", "7773681503134604650", "a661ac22e4e5e3277633c7bbe06beadc72dd5c5a7d3f9fd5c3de125039593011", "Spain", "ES", "ESP", "724", "ES", "Europe", "Southern Europe", "", "150", "039", "");
        Locations.add(lc, "", "🇱🇰", "7773742537161462762", "bee9442f8d690523b9a4ab9c26e354e898850c674d1868d1c30c2e2daf93f04d", "Sri Lanka", "LK", "LKA", "144", "LK", "Asia", "Southern Asia", "", "142", "034", "");
        Locations.add(lc, "Sudanese", "🇸🇩", "7773753907518887593", "1aed3af9183913be7417b5f75e45b77953b1e40b9cf5e03efd69ea5948ed2a26", "Sudan", "SD", "SDN", "729", "SD", "Africa", "Northern Africa", "", "002", "015", "");
        Locations.add(lc, "", "🇸🇷", "7773759540678524858", "cfc084be0ce2ee9d75a9d478432b6a4a1e0076392bc5bfd209ec83af46f1430c", "Suriname", "SR", "SUR", "740", "SR", "Americas", "Latin America and the Caribbean", "South America", "019", "419", "005");
        Locations.add(lc, "", "🇸🇯", "7773763157157977640", "e0f261a5c6df2b2b9a9e7fd3a0992bc7adf05b3989d546b4436b396c56dbbc05", "Svalbard and Jan Mayen", "SJ", "SJM", "744", "SJ", "Europe", "Northern Europe", "", "150", "154", "");
        Locations.add(lc, "Swedish", "🇸🇪", "7773807483700651438", "e4311a7252b16a87dd8745e08f213be8fba4da83e36a62047f6da8ab3d5c0306", "Sweden", "SE", "SWE", "752", "SE", "Europe", "Northern Europe", "", "150", "154", "");
        Locations.add(lc, "Swiss", "🇨🇭", "7773825258558983879", "41aa262f763e039699f31ea9c635da403a2a4dd9602da480c2b805d0627d9877", "Switzerland", "CH", "CHE", "756", "CH", "Europe", "Western Europe", "", "150", "155", "");
        Locations.add(lc, "Syrian", "🇸🇾", "7773828666347924896", "432a13ec0ef73f762e73708e0f0ffa96040243adf6ddd171a531c1ffc614ef2b", "Syria, Syrian Arab Republic", "SY", "SYR", "760", "SY", "Asia", "Western Asia", "", "142", "145", "");
        Locations.add(lc, "", "🇹🇼", "777384209334375345", "9472a8750b2980cb5f88c8dfe36e0d20a86c090404d6d62119b5c01fcd7bc359", "Taiwan, Taiwan Province of China", "TW", "TWN", "158", "TW", "Asia", "Eastern Asia", "", "142", "030", "");
        Locations.add(lc, "", "🇹🇯", "777385206023044034", "6e9451d5dd7203d047ae8b14b5993cd2aba8e3cbea0d83d172d05f417aabfd15", "Tajikistan", "TJ", "TJK", "762", "TJ", "Asia", "Central Asia", "", "142", "143", "");
        Locations.add(lc, "", "🇹🇿", "7773874058195550899", "1cd029289a1c8808aceb83cece33f9beafdacc8988244bdeaba58e577fc31011", "Tanzania, United Republic of Tanzania", "TZ", "TZA", "834", "TZ", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "Thai", "🇹🇭", "7773896936687177579", "60de515bd6db42a970e1fd0c1d68ae6286ea63b1357f74bedf58fc608a28ff2c", "Thailand", "TH", "THA", "764", "TH", "Asia", "South-eastern Asia", "", "142", "035", "");
        Locations.add(lc, "", "🇹🇱", "7773908365615903049", "c7dfb74d842b994ae6c046a81957a79d3a7faad3219dbd9f8ddeb1b15c50fa34", "Timor-Leste, Democratic Republic of Timor-Leste", "TL", "TLS", "626", "TL", "Asia", "South-eastern Asia", "", "142", "035", "");
        Locations.add(lc, "", "🇹🇬", "7773917944792090019", "8845b42ad05a85880b21619cd44e6186908dc41e9bd57a77b8510e952aa1234b", "Togo", "TG", "TGO", "768", "TG", "Africa", "Sub-Saharan Africa", "Western Africa", "002", "202", "011");
        Locations.add(lc, "", "🇹🇰", "7773919245343995551", "4bf6de7d0be36541ff198fcca5a5288468905b31b6c208fe06ba8159c3250150", "Tokelau", "TK", "TKL", "772", "TK", "Oceania", "Polynesia", "", "009", "061", "");
        Locations.add(lc, "Tongans", "🇹🇴", "7773966724048376608", "e18c4ccb07d52001f6781ddc72db6c59b3d165c1a52d8b443fc06fe2b3c33425", "Tonga", "TO", "TON", "776", "TO", "Oceania", "Polynesia", "", "009", "061", "");
        Locations.add(lc, "", "🇹🇹", "777397323833796175", "55c17e4644d70818386211eb29e4814276eea7b6915a3e0c9cb18f63947b2f6e", "Trinidad and Tobago", "TT", "TTO", "780", "TT", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "Tunisian", "🇹🇳", "7774000916018492888", "770867a61fa71dd8f388f3a65bcc645fdbc158320e69bae7bec97e7abaa83f55", "Tunisia", "TN", "TUN", "788", "TN", "Africa", "Northern Africa", "", "002", "015", "");
        Locations.add(lc, "Turkish", "🇹🇷", "7774053106091667828", "006aef30a9185d7c3b3f2fba7a20fe30d1dbd9be2671203f026e6dbb22ba0f7f", "Turkey", "TR", "TUR", "792", "TR", "Asia", "Western Asia", "", "142", "145", "");
        Locations.add(lc, "Turkmen", "🇹🇲", "7774062547287914509", "e42f3b848cace2deb66add5382ed8864c5572cd7700aca43b1131cd7ad1c8777", "Turkmenistan", "TM", "TKM", "795", "TM", "Asia", "Central Asia", "", "142", "143", "");
        Locations.add(lc, "", "🇹🇨", "7774064843178543115", "776ae5944fc3dcab200f77aecc1b3ad0cce0a5f1faf424a7a0705ebd69dc1935", "Turks and Caicos Islands", "TC", "TCA", "796", "TC", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "", "🇹🇻", "777408573236530486", "d3b5ae9cc8e4ef9dd04105cdec6f5f24e6915dde1030888329686a01f8a7aa5b", "Tuvalu", "TV", "TUV", "798", "TV", "Oceania", "Polynesia", "", "009", "061", "");
        Locations.add(lc, "", "🇺🇬", "7774086057786706672", "9c2386d80dfd54ea52e9a8ebfa637ad5c133b527ff85ecdc9711e326a2af1f49", "Uganda", "UG", "UGA", "800", "UG", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "Ukranian", "🇺🇦", "7774086990513079345", "0a66be7603c08de0c7de18f6457eae822af15c81ee2e1e5122da04779ff9c86a", "Ukraine", "UA", "UKR", "804", "UA", "Europe", "Eastern Europe", "", "150", "151", "");
        Locations.add(lc, "Emirati", "🇦🇪", "7774111002371801479", "e19de3df520f19f33b970ab8f4d3af4c518bead3dc04911f4a944f8a8a5cc946", "United Arab Emirates", "AE", "ARE", "784", "AE", "Asia", "Western Asia", "", "142", "145", "");
        // This nid is the value held in NID_USA. The name gives the primary "United States of
        // America" and the aliases "United States" and "America", and the empty nationality skips
        // the nationality block.
        Locations.add(lc, "", "🇺🇸", "7774152290984691776", "c7c9576319489a4061ad0a2b3c51f8f6399b90087d71df013fd6d3d886a89e2d", "United States of America, United States, America", "US", "USA", "840", "US", "Americas", "Northern America", "", "019", "021", "");
        Locations.add(lc, "American", "🇺🇸", "777416516847148291", "7ba9731261d39fb99e9d19a2e8c4a82e1bdf7475c4c807954f774feeb40abe14", "United States Minor Outlying Islands", "UM", "UMI", "581", "UM", "Oceania", "Micronesia", "", "009", "057", "");
        Locations.add(lc, "Uruguayan", "🇺🇾", "7774173596733647698", "cdaf0a1a9cd3d2cc491842b15d953219d377c60c31b6ca3e61670a88568bce18", "Uruguay", "UY", "URY", "858", "UY", "Americas", "Latin America and the Caribbean", "South America", "019", "419", "005");
        Locations.add(lc, "", "🇺🇿", "7774180468165489189", "015ab5ac4d862e51a83f6702b9b4f0aa726016ea09fb5c893fd141aaacb79422", "Uzbekistan", "UZ", "UZB", "860", "UZ", "Asia", "Central Asia", "", "142", "143", "");
        Locations.add(lc, "", "🇻🇺", "7774208255823863535", "679363545097b85573cbdcbcd8a1089b3d63dadc4cd5540b01910ff8d0c2ad1b", "Vanuatu", "VU", "VUT", "548", "VU", "Oceania", "Melanesia", "", "009", "054", "");
        Locations.add(lc, "", "🇻🇪", "7774215825474136498", "517c0a80f6f42dbd1fc2ce0fa75b86f3971c73fe7068e639dbacd3fb5191e832", "Venezuela, Bolivarian Republic of Venezuela", "VE", "VEN", "862", "VE", "Americas", "Latin America and the Caribbean", "South America", "019", "419", "005");
        Locations.add(lc, "Vietnamese", "🇻🇳", "7774233593756403657", "72ab35630a844c290656706ec4173f956d6846a2234f6a0122fba9dec4a58602", "Viet Nam", "VN", "VNM", "704", "VN", "Asia", "South-eastern Asia", "", "142", "035", "");
        Locations.add(lc, "", "🇻🇬", "7774241295043883774", "0dedf8ea2c8a99547c3b74c651a5d9951d8fbe95266bc4511bf5969789cf4b0b", "British Virgin Islands", "VG", "VGB", "092", "VG", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "", "🇻🇮", "7774286944812220125", "18ca02c1f1f0df2937a15adbe8750c7a1c17515d7d0c4dccefdf5aae9df9625e", "U.S. Virgin Islands", "VI", "VIR", "850", "VI", "Americas", "Latin America and the Caribbean", "Caribbean", "019", "419", "029");
        Locations.add(lc, "", "🇼🇫", "7774302552193898204", "0caaa4f7b7de9f7d8dc54a950631bd7804b536775aca01db714251ccaecda06a", "Wallis and Futuna", "WF", "WLF", "876", "WF", "Oceania", "Polynesia", "", "009", "061", "");
        Locations.add(lc, "", "🇪🇭", "7774328704617582983", "44a990910ccfb5939cc8df448d6be2cdc40d966fdad3750f39fe64f6d3a48c3a", "Western Sahara", "EH", "ESH", "732", "EH", "Africa", "Northern Africa", "", "002", "015", "");
        Locations.add(lc, "Yemenis,Yemenites", "🇾🇪", "7774331289612547180", "a4e9a546dbe5364b298f0870f2c0a5e64808d1ae0515afc0e8145a291364de55", "Yemen", "YE", "YEM", "887", "YE", "Asia", "Western Asia", "", "142", "145", "");
        Locations.add(lc, "Zambian", "🇿🇲", "7774347933084997595", "2712d120967383cc900e43f9592178d499df2dbbddf28606c1d7bfbc4a82152e", "Zambia", "ZM", "ZMB", "894", "ZM", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "Zimbabwean", "🇿🇼", "7774385692277475279", "e2a56dab9052b452a995382f82991e01316a6392d950e227d3ea64fba727e702", "Zimbabwe", "ZW", "ZWE", "716", "ZW", "Africa", "Sub-Saharan Africa", "Eastern Africa", "002", "202", "014");
        Locations.add(lc, "Russian", "🇷🇺", "7774391210587085813", "9be46f86653906e853182547025d0550ae641890b3cdc90ab231964651208f19", "Russia, Russian Federation", "RU", "RUS", "643", "RU", "Europe", "Eastern Europe", "", "150", "151", "");
        // doExtras uses this nid by literal as the parent of the England, Scotland, Wales and
        // Northern Ireland rows.
        Locations.add(lc, "British", "🇬🇧", "7774394707491698257", "9abc87e077ec30cd01a9393e4ededcd98d143cd78713cf62f9001044d918ae57", "United Kingdom, United Kingdom of Great Britain and Northern Ireland, UK", "GB", "GBR", "826", "GB", "Europe", "Northern Europe", "", "150", "154", "");
        // No flag string, so load writes no flag relon for this row or for its nationality.
        Locations.add(lc, "Yugoslavs,Yugoslavians", "", "7774396038339077759", "ee9ff64e79d0ff69252e4888bd4a45dbda62feb664262658287f856673e9fa10", "Yugoslavia", "YU", "YUG", "891", "YU", "Europe", "Southern Europe", "", "150", "039", "");
        // The home-nation rows carry no ISO or M49 codes, so load writes only the name, flag,
        // nationality and region links for them. doExtras then places them under the UK.
        Locations.add(lc, "English", "🏴󠁧󠁢󠁥󠁮󠁧󠁿", "777443224486652655", "b35fc5269b7c247708196f7127ca3815b989ec212a3a33c0dab0dfafb7510565", "England", "", "", "", "", "Europe", "", "", "150", "039", "");
        Locations.add(lc, "Scottish", "🏴󠁧󠁢󠁳󠁣󠁴󠁿", "77744417557502620", "62adaa90e6b3dedf9f9ed6ded2fa5baaafc1ec77d20dd57c052ed6193663384f", "Scotland", "", "", "", "", "Europe", "", "", "150", "039", "");
        Locations.add(lc, "Welsh", "🏴󠁧󠁢󠁷󠁬󠁳󠁿", "7774443974146497873", "8051d0e8b4235d746daaf87cc5eb8950d7f18df8e4b03c15f67aeaba35f2ee35", "Wales", "", "", "", "", "Europe", "", "", "150", "039", "");
        Locations.add(lc, "Irish", "", "7774446613428035638", "1f0a46e3c1db4ae6f830f99d121f0fdb3bb8a860c1f2f51154cbd2e9e98fd523", "Northern Ireland", "", "", "", "", "Europe", "", "", "150", "039", "");
        // Kosovo has no codes but does have a sub-region, so load attaches it through the
        // sub-region chain.
        Locations.add(lc, "", "🇽🇰", "7772718111288936801", "1ca095920c69113d6955fffce283d8288b170933b65d3a4df19a56166a5c3002", "Kosovo", "", "", "", "", "Europe", "Southern Europe", "", "150", "039", "");
        return lc;
    }

	
	/**
	 * Adds links that depend on the country rows committed by load. It refers to them by the same
	 * literal nids as in loadLocations, so a nid changed there must be changed here too. Apart
	 * from the helpers, only editDefaultRelonToA is called without the context passed in.
	 */
	private  void doExtras(EarlyConcepts ECS, DSLContext ctx) {
		
       // Same id as the United Kingdom row in loadLocations; the four home-nation rows are linked
       // beneath it.
       Long uk = Conversions.getSignedLong("7774394707491698257");
       
       // Scotland's id from its row. Each home nation gets two relons: constituent-of the UK with
       // kind 1, and the UK listing it under NID_CONSTITUENT with kind 3, mirroring what
       // makeNewLocation does for new locations.
       Long scottland = Conversions.getSignedLong("77744417557502620");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, scottland, NID_CONSTITUENT_OF, uk);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, uk, NID_CONSTITUENT, scottland);
       
       Long wales = Conversions.getSignedLong("7774443974146497873");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, wales, NID_CONSTITUENT_OF, uk);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, uk, NID_CONSTITUENT, wales);
       
       Long northernIreland = Conversions.getSignedLong("7774446613428035638");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, northernIreland, NID_CONSTITUENT_OF, uk);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, uk, NID_CONSTITUENT, northernIreland);
       
       // england_nid holds the same id that is later stored again as england for the London
       // capital link.
       Long england_nid = Conversions.getSignedLong("777443224486652655");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, england_nid, NID_CONSTITUENT_OF, uk);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, uk, NID_CONSTITUENT, england_nid);
       

       /*
        * Denmark and its constituent islands.
        */
       Long denmark = Conversions.getSignedLong("7771040316004674127");
       // Dependent areas get the two constituent links to their sovereign country, plus an
       // editDefaultRelonToA call naming NID_POLITY, NID_COUNTRY and NID_ATON_AREA. NID_COUNTRY is
       // the polity target that the country loop wrote for every row.
       Long faroeIslands = Conversions.getSignedLong("7771326294301531949");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, faroeIslands, NID_CONSTITUENT_OF, denmark);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, denmark, NID_CONSTITUENT, faroeIslands);
       DefaultNeuronLoad.editDefaultRelonToA(	(byte) 1, faroeIslands, NID_POLITY, NID_COUNTRY, NID_ATON_AREA);
                
       Long greenland = Conversions.getSignedLong("7771570897794150805");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, greenland, NID_CONSTITUENT_OF, denmark);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, denmark, NID_CONSTITUENT, greenland);
       DefaultNeuronLoad.editDefaultRelonToA(	(byte) 1, denmark, NID_POLITY, NID_COUNTRY, NID_ATON_AREA);

       // The Netherlands block repeats the Denmark pattern for Aruba, Curaçao and Sint Maarten.
       // Primitive longs are used here and autobox into the Long parameters.
       long netherlands = Conversions.getSignedLong("7772743158500898009");
       long aruba = Conversions.getSignedLong("7770167779617312140");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, aruba, NID_CONSTITUENT_OF, netherlands);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, netherlands, NID_CONSTITUENT, aruba);
       DefaultNeuronLoad.editDefaultRelonToA(	(byte) 1, aruba, NID_POLITY, NID_COUNTRY, NID_ATON_AREA);
       
       long curacao = Conversions.getSignedLong("7770950867419684756");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, curacao, NID_CONSTITUENT_OF, netherlands);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, netherlands, NID_CONSTITUENT, curacao);
       DefaultNeuronLoad.editDefaultRelonToA(	(byte) 1, curacao, NID_POLITY, NID_COUNTRY, NID_ATON_AREA);
       
       long SintMaarten = Conversions.getSignedLong("7773604974634011125");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, SintMaarten, NID_CONSTITUENT_OF, netherlands);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, netherlands, NID_CONSTITUENT, SintMaarten);       
       DefaultNeuronLoad.editDefaultRelonToA(	(byte) 1, SintMaarten, NID_POLITY, NID_COUNTRY, NID_ATON_AREA);
       
       
       // end_date is a fixed relation id used for the end dates of the historic countries below.
       // abbreviation is declared on the same line and assigned a few lines later.
       Long end_date=Conversions.getSignedLong("7773588826071954087"),abbreviation;
       
       //EUROPE

       // keyless neurons: coalitions that exist only on the map of locations
       Long eastern_bloc = DefaultNeuronLoad.preloadKeylessNeuron(ctx,"Eastern bloc", Consts.NID_INST, NID_COALITION, Consts.NID_ANNE);
       makeAka(ctx,eastern_bloc,"German Democratic Republic");
       
       abbreviation=Conversions.getSignedLong("7770043314931693691"); 
       // The abbreviation is stored as a string under the same relation id that load declares as a
       // string field on ECS.ec_thing.
       DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 1, eastern_bloc, abbreviation, "DDR");
       
       // Both blocs are keyless instances under the coalition class; apart from the abbreviation,
       // they carry only aliases.
       Long western_bloc = DefaultNeuronLoad.preloadKeylessNeuron(ctx,"Western bloc", Consts.NID_INST,NID_COALITION,Consts.NID_ANNE);
       // Same id as w_europe in load, so West Germany and East Germany are placed inside that
       // Western Europe neuron.
       Long western_europe=Conversions.getSignedLong("7775302518886356389");
                
       
       // Four aliases on one neuron, each a separate string relon under Consts.NID_AKA.
       makeAka(ctx,western_bloc,"Free Bloc");
       makeAka(ctx,western_bloc,"Capitalist Bloc");
       makeAka(ctx,western_bloc,"American Bloc");
       makeAka(ctx,western_bloc,"NATO Bloc");
       

	   // makeNewLocation links Eurasia constituent-of Earth and, with Consts.NID_POLITY as the
	   // relation, adds a polity link to NID_REGION.
	   Long eurasia = makeNewLocation(ctx,"Eurasia", earth_nid, NID_REGION,Consts.NID_POLITY);
	   
	   // A keyless location that is a constituent of Eurasia with polity country. It has no row in
	   // loadLocations, so it gets no codes, flag or nationality.
	   Long USSR	  = makeNewLocation(ctx,"Soviet Union",  eurasia, NID_COUNTRY, Consts.NID_POLITY);
	   // Founding and end dates go through loadDefaultRelonToDate with kind 3. The founding date
	   // uses Consts.NID_FOUNDED_ON, and the end date uses the local end_date id.
	   DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, USSR, Consts.NID_FOUNDED_ON, "1922-12-30");
	   DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, USSR, end_date, "1991-12-26");
	   
	   /*
	    * West Germany, wired to the region Western Europe
	    */
	   Long westGermany = makeNewLocation(ctx,"West Germany", western_europe, NID_COUNTRY,Consts.NID_POLITY);
	   DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, westGermany, Consts.NID_FOUNDED_ON, "1949-05-23"); 
	   DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, westGermany, end_date, "1990-10-03"); 
	   
	   /*
	    * East Germany
	    */
	   Long eastGermany = makeNewLocation(ctx,"East Germany",western_europe, NID_COUNTRY,Consts.NID_POLITY);
	   DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, eastGermany, Consts.NID_FOUNDED_ON, "1949-10-07"); 
	   DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, eastGermany, end_date, "1990-10-03"); 
	   
	   // Typed with the supranational union class through its literal id, with Consts.NID_POLITY
	   // as the relation, and placed directly under Earth.
	   Long EU = makeNewLocation(ctx,"European Union",earth_nid, Conversions.getSignedLong("7775622296138393784") , Consts.NID_POLITY);
	   DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, EU, Consts.NID_FOUNDED_ON, "1993-11-01"); 		 
	   // The flag is stored with kind 3 under the unicode flag class's literal id, whereas the
	   // country loop uses kind 0 for its flags.
	   DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, EU, Conversions.getSignedLong("777438148923039119") , "\uD83C\uDDEA\uD83C\uDDFA");  
	   									
		// Literal id of the Canada row; all ten provinces below are made constituents of it.
		Long canada = Conversions.getSignedLong("7770657315499958065");

		// Each province becomes a constituent of Canada with polity province, and gets a date
		// under pvs.joinedConfederation, a relation id that pvs holds.
		Long Ontario = makeNewLocation(ctx,"Ontario",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, Ontario, pvs.joinedConfederation, "1867-07-01");
		
		Long Quebec = makeNewLocation(ctx,"Quebec",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, Quebec, pvs.joinedConfederation, "1867-07-01");
		
		Long NovaScotia = makeNewLocation(ctx,"Nova Scotia",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, NovaScotia, pvs.joinedConfederation, "1867-07-01");
		
		Long NewBrunswick = makeNewLocation(ctx,"New Brunswick",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, NewBrunswick, pvs.joinedConfederation, "1867-07-01");

		Long Manitoba = makeNewLocation(ctx,"Manitoba",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, Manitoba, pvs.joinedConfederation, "1870-07-15");
		
		Long BritishColumbia = makeNewLocation(ctx,"British Columbia",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, BritishColumbia, pvs.joinedConfederation, "1871-07-20");

		Long PrinceEdwardIsland = makeNewLocation(ctx,"Prince Edward Island",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, PrinceEdwardIsland, pvs.joinedConfederation, "1873-07-01");

		Long Saskatchewan = makeNewLocation(ctx,"Saskatchewan",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, Saskatchewan, pvs.joinedConfederation, "1905-09-01");
		
		Long Alberta = makeNewLocation(ctx,"Alberta",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, Alberta, pvs.joinedConfederation, "1905-09-01");
		
		Long NewfoundlandandLabrador = makeNewLocation(ctx,"Newfoundland and Labrador",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, NewfoundlandandLabrador, pvs.joinedConfederation, "1949-03-31");
		
		
		// Literal ids of the China and Sweden rows and, as england, of the England row; they are
		// used as capital parents below.
		Long china = Conversions.getSignedLong("7770795477146129278");
		
		Long sweden = Conversions.getSignedLong("7773807483700651438");
		
		Long england = Conversions.getSignedLong("777443224486652655");
		
		// Capitals are preloaded with fixed ids and pubkeys, then wired with wireNewLocation and
		// NID_CAPITAL. The parent lists the capital only as a constituent, not under a capital
		// relation as makeCapitalCity would.
		Long beijing = DefaultNeuronLoad.preloadNeuron(ctx,"Beijing",Conversions.getSignedLong("7775512716184833249"),Consts.NID_INST,Consts.NID_LOCATION,"f80b735ff60587c54ecdd7793d8f4711528e6c76e2eaa713ec716dbc8f56891e");
		wireNewLocation(ctx, beijing, china /*parent*/, NID_CAPITAL);
		
		Long stockholm = DefaultNeuronLoad.preloadNeuron(ctx,"Stockholm",Conversions.getSignedLong("7775523173254241016"),Consts.NID_INST,Consts.NID_LOCATION,"146e67c0202ec8502a4e42fc97414af64db70a905c49f8db48c0830dec405a58");
		wireNewLocation(ctx, stockholm, sweden /*parent*/, NID_CAPITAL);
		
		Long london = DefaultNeuronLoad.preloadNeuron(ctx,"London",Conversions.getSignedLong("7775536020421992808"),Consts.NID_INST,Consts.NID_LOCATION,"72786d1f634981f3d9a3b7c2cd544c5888ec6145d0e44642dd44c5591f8bfb73");
        // London is wired under the England row, not under the UK row.
        wireNewLocation(ctx, london, england /*parent*/, NID_CAPITAL);
   
        
        /*
         * Empires. "Duration" is the number of years that the thing was in power.
         * The last argument is the title of its Wikipedia article.
         */
        makeNewEmpire(ctx, "Abbasid Caliphate", "750", "1258",508, "Abbasid_Caliphate");
       
        // Each makeNewEmpire call creates a new keyless neuron. The start string is always
        // written; the end is written only if non-empty, the wiki part only if non-empty, and the
        // duration only if above zero.
        makeNewEmpire(ctx, "Aceh Sultanate", "1496", "1903",407, "Aceh_Sultanate" );

    	// Years before the common era carry a " BC" suffix and are passed unchanged to
    	// loadDefaultRelonToDate.
    	makeNewEmpire(ctx, "Achaemenid Empire", "550 BC", "330 BC",220, "Achaemenid_Empire");
		makeNewEmpire(ctx, "Afsharid Dynasty", "1736", "1796",60, "Afsharid_dynasty");
		makeNewEmpire(ctx, "Aghlabid Emirate", "800", "909", 109, "Aghlabids");
		
		makeNewEmpire(ctx, "Ahom Dynasty", "1228", "1826", 598, "Ahom_dynasty");

		makeNewEmpire(ctx, "Ajuran Sultanate", "1312", "1786", 474,	"Ajuran_Sultanate");
		makeNewEmpire(ctx, "Akkadian Empire", "2334 BC", "2154 BC", 180, "Akkadian_Empire");
		// The returned id is kept only when an alias follows, as here for the Third Dynasty of Ur
		// name.
		Long nse = makeNewEmpire(ctx, "Neo-Sumerian Empire", "2112 BC", "2004 BC", 108, "Third_Dynasty_of_Ur");
		makeAka(ctx,nse, "Third Dynasty of Ur");		
		
		makeNewEmpire(ctx, "Aksumite Empire", "150", "940", 790, "Kingdom_of_Aksum");
		makeNewEmpire(ctx,"Akwamu","1505","1867",362,"Akwamu");
		// The empty end string means no end-date relon. The duration 390 is above zero, so a
		// duration link is still written.
		makeNewEmpire(ctx,"Alaouite dynasty","1631","",390,"%27Alawi_dynasty");

		makeNewEmpire(ctx,"Almohad Caliphate","1121","1269",148,"Almohad_Caliphate");
		makeNewEmpire(ctx,"Almoravid dynasty","1040","1147",107,"Almoravid_dynasty");
		makeNewEmpire(ctx, "Angevin Empire", "1154", "1242",  88, "Angevin_Empire");
		makeNewEmpire(ctx,"Aq Qoyunlu","1378","1503",125,"Aq_Qoyunlu");
		makeNewEmpire(ctx, "Armenian Empire", "190 BC", "428", 618, "Kingdom_of_Armenia_(antiquity)");

		makeNewEmpire(ctx,"Middle Assyrian Empire","1363 BC","911 BC",452,"Middle_Assyrian_Empire");
		makeNewEmpire(ctx, "Neo-Assyrian Empire", "911 BC", "609 BC", 302, "Assyrian_Empire");
		makeNewEmpire(ctx, "Ashanti Empire", "1670", "1896", 226, "Ashanti_Empire");
		makeNewEmpire(ctx, "Austrian Empire", "1804", "1867", 63, "Austrian_Empire");
		makeNewEmpire(ctx, "Austria-Hungary", "1867", "1918",51, "Austria-Hungary" );

		makeNewEmpire(ctx,"Ayyubid dynasty","1171","1260",89,"Ayyubid_dynasty");
		
		makeNewEmpire(ctx,"Aztec Empire","1428","1521",93,"Aztec_Empire");
				
		makeNewEmpire(ctx, "Aulikara Empire", "528", "550", 22, "Aulikara_Empire");
		
		makeNewEmpire(ctx, "Babylonian Empire", "1792 BC", "626 BC", 1166, "Babylonia");
		
		makeNewEmpire(ctx,"Neo-Babylonian Empire","626 BC","539 BC",87, "Neo-Babylonian_Empire");
		
		makeNewEmpire(ctx,"Baduspanid dynasty","665","1598",933,"Baduspanids");
		
		
		makeNewEmpire(ctx, "Balhae", "698", "926", 228, "Balhae");

		makeNewEmpire(ctx, "Banten Sultanate", "1526", "1813", 287, "Banten_Sultanate");  		
     	makeNewEmpire(ctx,"Sultanate of Banjar","1520","1905",385,"Sultanate_of_Banjar");
		
     	makeNewEmpire(ctx, "Bamana Empire", "1712", "1861", 149, "Bamana_Empire"); //Bambara Empire     
     	
     	makeNewEmpire(ctx, "Belgian colonial empire", "1901", "1962",61, "Belgian_colonial_empire" );
     	  				
		makeNewEmpire(ctx, "Bengal Sultanate", "1352", "1576", 224, "Bengal_Sultanate");
		
		makeNewEmpire(ctx, "Benin Empire", "1440", "1897", 457, "Benin_Empire");
		makeNewEmpire(ctx, "Bornu Empire", "1387", "1893", 506,  "Bornu Empire");
				
		makeNewEmpire(ctx, "Empire of Brazil" , "1822", "1889", 67, "Empire_of_Brazil");

		makeNewEmpire(ctx, "Britannic Empire", "286", "296", 10,  "Britannic_Empire");
		
		makeNewEmpire(ctx, "British Empire", "1603", "1997", 394, "British_Empire");
		
		makeNewEmpire(ctx, "British Raj" , "1858", "1947", 89, "British_Raj");

		makeNewEmpire(ctx, "Bruneian Empire", "1368", "1888", 520, "Bruneian_Empire");  
			
		makeNewEmpire(ctx, "Bukhara Empire", "1506", "1785",279, "Bukhara_Empire");
		
		makeNewEmpire(ctx,"First Bulgarian Empire", "680", "1018", 338, "First_Bulgarian_Empire");				
		makeNewEmpire(ctx,"Second Bulgarian Empire", "1185", "1422", 237, "Second_Bulgarian_Empire");
		
		makeNewEmpire(ctx, "Burgundian State",  "1364",  "1477", 113, "Burgundian_State");
		makeNewEmpire(ctx,"Buyid dynasty", "934", "1055", 121, "Buyid_dynasty");
		
		// Accented letters in the name and the wiki part are written as Java unicode escapes.
		makeNewEmpire(ctx,"Caliphate of C\u00f3rdoba","756","1031",275,"Caliphate_of_C\u00f3rdoba");				
		makeNewEmpire(ctx,"Cao Wei","220","265",45,"Cao_Wei");
				
		makeNewEmpire(ctx, "Carthaginian Empire", "814 BC", "146 BC", 668, "Carthaginian_Empire");
		makeNewEmpire(ctx,"Cebu Rajahnate", "1279", "1565",286, "Cebu_Rajahnate");
		makeNewEmpire(ctx, "Central African Empire", "1976", "1979", 3,"Central_African_Empire");
		makeNewEmpire(ctx, "Chagatai Khanate","1225","1687", 462,"Chagatai_Khanate");		
		makeNewEmpire(ctx, "Chalukya dynasty","543","753", 210, "Chalukya_dynasty");
		
		makeNewEmpire(ctx,"Chauhan dynasty", "800","1200",400, "Chauhan_dynasty");
		
		makeNewEmpire(ctx,"Chav\u00edn Empire", "900 BC", "200 BC", 700, "Chav\u00edn_Empire");
		
		makeNewEmpire(ctx,"Chenla", "550","802",252,"Chenla");
	
		makeNewEmpire(ctx,"Chera dynasty","400 BC","1729",2129,"Chera_dynasty");
		makeNewEmpire(ctx,"Chola empire","400 BC","1279",1678,"Chola_empire");

		makeNewEmpire(ctx, "Comanche Empire" , "1750", "1850", 100, "Comanche_Empire");
		
		makeNewEmpire(ctx,"Commonwealth of England","1649","1660", 11, "Commonwealth_of_England");
		
		makeNewEmpire(ctx, "Congo Free State", "1885", "1908",23, "Congo_Free_State");

		makeNewEmpire(ctx, "Crimean Khanate","1441","1783",342,"Crimean_Khanate");
		makeNewEmpire(ctx,"Dacian Empire", "168 BC", "106", 274, "Dacian_Empire");
		
		makeNewEmpire(ctx, "Danish colonial empire", "1536", "1953",417, "Danish_colonial_empire");
		makeNewEmpire(ctx,"Delhi Sultanate","1206","1527",321,"Delhi_Sultanate");
		makeNewEmpire(ctx,"Demak Sultanate","1475","1568",93,"Demak_Sultanate");

		makeNewEmpire(ctx, "Durrani Empire","1747","1823",76,"Durrani_Empire");
		makeNewEmpire(ctx, "Dutch Empire" ,"1568" , "1975", 407, "Dutch_Empire"); 
		makeNewEmpire(ctx, "Eastern Chalukya Empire","624","1189",565,"Eastern_Chalukya_Empire");
		
		makeNewEmpire(ctx,"Egyptian Empire", "1550 BC", "1077 BC",473, "Egyptian_Empire");
		
		makeNewEmpire(ctx, "Elamite Empire", "1210 BC", "1100 BC", 110,"Elamite_Empire");
	
		makeNewEmpire(ctx, "Exarchate of Africa","585","698",113,"Exarchate_of_Africa");
		
		makeNewEmpire(ctx, "Abyssinia", "1137", "1974",837,"Abyssinia");
		makeNewEmpire(ctx, "Fatimid Caliphate", "909", "1171", 262, "Fatimid Caliphate");
		
		makeNewEmpire(ctx,"First French Empire" , "1804", "1815", 11, "First_French_Empire");
		makeNewEmpire(ctx, "Second French Empire", "1852", "1870", 18, "Second_French_Empire");
		
		makeNewEmpire(ctx, "French colonial empire", "1534" , "1980",446, "French_colonial_empire");
		
		makeNewEmpire(ctx,"Frankish Empire", "800", "843",43,"Frankish_Empire");
		makeNewEmpire(ctx, "Funan","50","550", 500, "Funan");
		makeNewEmpire(ctx, "Gallic Empire", "260", "274",14, "Gallic_Empire");
		makeNewEmpire(ctx,"Gaza Empire", "1824", "1895",71, "Gaza_Empire");
		
		makeNewEmpire(ctx,"Republic of Genoa","1096","1797",701,"Republic_of_Genoa");
		makeNewEmpire(ctx,"German Empire", "1871", "1918", 47, "German_Empire");
		makeNewEmpire(ctx, "Ghana Empire", "300", "1240",940, "Ghana_Empire");
		


		makeNewEmpire(ctx,"Ghaznavid dynasty","963","1187",224,"Ghaznavid_dynasty");
	
		makeNewEmpire(ctx,"Ghurid dynasty","1148","1215", 67, "Ghurid_dynasty");
		
		makeNewEmpire(ctx, "Goguryeo","37 BC","668",705,"Goguryeo");
		
		makeNewEmpire(ctx, "Goryeo","918","1392",474,"Goryeo");
		
		makeNewEmpire(ctx, "Gorkha Empire", "1600", "1850", 250, "Gorkha_Empire");
		
		makeNewEmpire(ctx,"G\u00f6kt\u00fcrk Khaganate", "551", "744", 193, "G\u00f6kt\u00fcrk_Khaganate");
		
		makeNewEmpire(ctx, "Golden Horde" , "1240", "1502", 262, "Golden Horde");

		makeNewEmpire(ctx,"Sultanate of Gowa", "1300", "1945", 645, "Sultanate_of_Gowa");
		
		makeNewEmpire (ctx, "Empire of Great Fulo", "1514", "1776", 262, "Empire_of_Great_Fulo");
		
		makeNewEmpire(ctx, "Great Moravian Empire", "833", "1258",67, "Great_Moravian_Empire");

		
		makeNewEmpire(ctx, "Gurjara-Pratihara dynasty", "600", "1258", 536, "Gurjara-Pratihara_dynasty");

		makeNewEmpire(ctx, "Gupta Empire", "320", "550", 230, "Gupta_Empire");

		makeNewEmpire(ctx,"Hafsid Kingdom", "1228", "1574", 346, "Hafsid_Kingdom");
		
		makeNewEmpire(ctx, "Han dynasty", "206 BC", "220", 426, "Han_dynasty");
		
		
		makeNewEmpire(ctx, "Hanseatic League",  "1356", "1648", 292, "Hanseatic_League");
		makeNewEmpire(ctx,"Empire of Harsha","606","647",41,"Empire_of_Harsha");
		makeNewEmpire(ctx,"Hephthalite Empire","420","567",147,"Hephthalite_Empire");
		
		makeNewEmpire(ctx, "Hittite Empire", "1460 BC", "1180 BC", 280, "Hittite_Empire");

		makeNewEmpire(ctx, "Holy Roman Empire","962","1806",844,"Holy_Roman_Empire");
	
		makeNewEmpire(ctx, "Hotak dynasty", "1709", "1738", 29, "Hotak_dynasty");
				
		makeNewEmpire(ctx,"Hoysala Empire","1026","1343",317,"Hoysala_Empire");
		makeNewEmpire(ctx,"Hunnic Empire","370","469",99,"Hunnic_Empire");
		makeNewEmpire(ctx, "Husainid dynasty","1705","1957",252,"Husainid_dynasty");
		
		makeNewEmpire(ctx, "Idrisid dynasty","788","974",186,"Idrisid_dynasty");
		
		makeNewEmpire(ctx, "Ilkhanate","1256","1335",79,"Ilkhanate");
		
		makeNewEmpire(ctx,"Kingdom of Israel","1047 BC","930 BC",117, "Kingdom_of_Israel");
		makeNewEmpire(ctx, "Kingdom of Judah", "1050 BC", "586 BC", 464, "Kingdom_of_Judah");
		
		Long ica_e=makeNewEmpire(ctx,"Inca Empire","1438","1533",95, "Inca_Empire");
		makeAka(ctx,ica_e, "Tawantinsuyo");
				
		makeNewEmpire(ctx, "Italian Empire", "1882", "1947",  65, "Italian_Empire");
		makeNewEmpire(ctx,"Empire of Japan", "1868", "1947", 79, "Empire_of_Japan");

		
		makeNewEmpire(ctx, "Jin dynasty I","266", "420",  154, "Jin_dynasty_I");
		
		
		makeNewEmpire(ctx, "Jin dynasty II","1115", "1234", 119, "Jin_dynasty_II");
		
		makeNewEmpire(ctx,"Johor Empire","1528","1855",327,"Johor_Empire");
		
		makeNewEmpire(ctx,"Jolof Empire", "1350", "1549",199, "Jolof_Empire");
		makeNewEmpire(ctx, "Joseon","750","1392",505,"Joseon");
		
		makeNewEmpire(ctx,"Kaabu Empire","1537","1867" ,330, "Kaabu_Empire");
		makeNewEmpire(ctx,"Kachari kingdom","835","1832",997,"Kachari_kingdom");
		
		makeNewEmpire(ctx,"Kanem Empire","700","1387",687,"Kanem_Empire");
		makeNewEmpire(ctx, "Kalmar Union", "1397", "1523", 126, "Kalmar_Union");
		
		makeNewEmpire(ctx,"Kadamba dynasty","345","540",195,"Kadamba_dynasty");
		makeNewEmpire(ctx,"Kanva dynasty","75 BC","30 BC",45,"Kanva_dynasty");
		makeNewEmpire(ctx,"Kara-Khanid Khanate","840","1212",372,"Kara-Khanid_Khanate");
		makeNewEmpire(ctx,"Kazakh Khanate","1465","1847",382,"Kazakh_Khanate");
		makeNewEmpire(ctx,"Khazar Khaganate", "700", "1000", 300,"Khazar_Khaganate");
		
		makeNewEmpire(ctx, "Khmer Empire","802","1431",629,"Khmer_Empire");
		makeNewEmpire(ctx,"Khilji dynasty","1290","1320",30,"Khilji_dynasty");
	
		makeNewEmpire(ctx,"Khwarazmian dynasty","1077","1221", 144, "Khwarazmian_dynasty");

		makeNewEmpire(ctx, "Kievan Rus'", "862", "1240", 378, "Kievan_Rus'");
		
		makeNewEmpire(ctx,"Konbaung dynasty","1752","1885",133,"Konbaung_dynasty");
		makeNewEmpire(ctx,"Kong Empire","1710", "1898",188,"Kong_Empire" );
		makeNewEmpire(ctx, "Korean Empire", "1897","1910", 13, "Korean_Empire");
		makeNewEmpire(ctx, "Kushan Empire", "30", "345",  315,"Kushan_Empire");
		
		makeNewEmpire(ctx, "Kingdom of Kush", "1070 BC", "550",1620 ,"Kingdom_of_Kush");
		
		makeNewEmpire(ctx, "Lakota people", "1700", "1877", 177, "Lakota_people");
	
		makeNewEmpire(ctx, "Latin Empire", "1204", "1261",  57, "Latin_Empire");
		
		makeNewEmpire(ctx, "Later L\u00ea dynasty", "1428","1789",361,"Later_L\u00ea_dynasty");
		
		makeNewEmpire(ctx,"Liao dynasty","915","1125",210,"Liao_dynasty");
		
		
		makeNewEmpire(ctx,"Lodi Sultanate","1451","1526",75, "Lodi_Sultanate");

		makeNewEmpire(ctx, "Macedonian Empire", "334 BC", "323 BC", 11,"Macedonian_Empire");
		
		makeNewEmpire(ctx, "Madurai Nayak dynasty","1529","1736",207,"Madurai_Nayak_dynasty");
		
		
		makeNewEmpire(ctx, "Majapahit Empire","1293","1527",234,"Majapahit_Empire");
		
		makeNewEmpire (ctx, "Mali Empire", "1235", "1610", 375, "Mali_Empire");		
		
		makeNewEmpire(ctx, "Malacca Empire", "1400", "1511", 111, "Malacca_Empire");
				
		Long mmsult = makeNewEmpire(ctx, "Mamluk Sultanate", "1250", "1517", 267,"Mamluk_Sultanate");
		makeAka(ctx,mmsult, "Mamluk Egypt");
		makeAka(ctx,mmsult, "Mamluk Empire");
		
		
		makeNewEmpire(ctx,"Manchukuo","1934","1945",9,"Manchukuo");
		
		Long mempire = makeNewEmpire(ctx,"Maratha Empire","1674","1818",144,"Maratha_Empire");
		// The motto is created as a class under the motto class, with the English text as its
		// name. The second string goes under the literal relation id passed in.
		makeMotto(ctx,mempire, "Har Har Mahadev", Conversions.getSignedLong("7779003649801019943") , "\u0939\u0930 \u0939\u0930 \u092e\u0939\u093e\u0926\u0947\u0935");		
		
		// The seven-argument overload also stores "Marinid dynasty" as an alias and writes the
		// duration without the above-zero check.
		makeNewEmpire(ctx,"Marinid Sultanate","750","1258",508,"Marinid_Sultanate", "Marinid dynasty");
		makeNewEmpire(ctx,"Massina Empire","1818","1862",44,"Massina_Empire", "Caliphate of Hamdullahi");
				
		
		/*
		 * Islands of Indonesia; Java is linked to the Mataram Sultanate below
		 */
		Long indonesia = Conversions.getSignedLong("777198186943660507");
		// java1 is kept so that the Mataram Sultanate, created after the island list, can be
		// associated with Java.
		Long java1,msult;
		java1 = makeNewLocation(ctx,"Java", indonesia, ECS.ec_is, island_nid);
		makeNewLocation(ctx,"Komodo", indonesia, ECS.ec_is, island_nid);
		makeNewLocation(ctx,"Sulawesi", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Lombok", indonesia, ECS.ec_is, island_nid);
		
		makeNewLocation(ctx,"Sumatra", indonesia, ECS.ec_is, island_nid);
		makeNewLocation(ctx,"Bali", indonesia, ECS.ec_is, island_nid);
		makeNewLocation(ctx,"New Guinea", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Borneo", indonesia, ECS.ec_is, island_nid);
		makeNewLocation(ctx,"Sumbawa", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Flores", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Sumba", indonesia, ECS.ec_is, island_nid);
		makeNewLocation(ctx,"Moluccas", indonesia, ECS.ec_is, island_nid);
		makeNewLocation(ctx,"West Timor", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Halmahera", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Seram", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Yos Sudarso", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Bangka", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Buru", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Nias", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Belitung", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Madura", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Buton", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Siberut", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Wetar", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Waigeo", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Yamdena", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Taliabu", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Muna", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Obi", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Peleng", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Yapen", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Morotai", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Trangan", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Alor", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Laut", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Misool", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Biak", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Bacan", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Bintan", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Simeulue", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Kobroor", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Natuna Besar", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Salawati", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Wokam", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Rantau", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Rupat", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Mangole", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Lembata", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Rote", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Padang", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Bengkalis", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Rangsang", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Pagai Selatan", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Lingga", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Kabaena", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Karakelong", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Ambon", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Singkep", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Pantar", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Wowoni", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Komoran", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Selayar", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Supiori", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Samosir", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Pagai Utara", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Sipura", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Sanana", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Sangir", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Kai Besar", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Adonara", indonesia, ECS.ec_is, island_nid );
		
		
		msult = makeNewEmpire(ctx, "Mataram Sultanate", "1586", "1755",	169, "Mataram_Sultanate");
		// Associates the sultanate with Java through Consts.NID_ASSOC with kind 8, the only kind 8
		// relon in this file.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 8, msult, Consts.NID_ASSOC, java1);
		
		makeNewEmpire(ctx,"Mauretania","200 BC","44",244,"Mauretania");
		
		makeNewEmpire(ctx, "Tsardom of Russia", "1547", "1721", 174, "Tsardom of Russia");
		makeNewEmpire(ctx,"Russian Empire","1721","1917",196,"Russian Empire");
		
		makeNewEmpire(ctx,"Mauryan Empire","322 BC","184 BC",146,"Mauryan_Empire");
		
		makeNewEmpire(ctx,"Median Empire","678 BC","550 BC",118,"Median_Empire");
		
		makeNewEmpire(ctx, "Mlechchha dynasty","650","900",250,"Mlechchha_dynasty");
	
	makeNewEmpire(ctx,"First Mexican Empire","1821","1823",2,"First_Mexican_Empire");
		makeNewEmpire(ctx,"Second Mexican Empire","1863","1867",4,"Second_Mexican_Empire");
		
		makeNewEmpire(ctx, "Ming dynasty","1368","1644", 276,"Ming_dynasty");
		
		makeNewEmpire(ctx,"Kingdom of Mitanni","1600 BC","1260 BC",340,"Kingdom_of_Mitanni");
		
		makeNewEmpire(ctx, "Mongol Empire","1206","1368",162,"Mongol_Empire");
			
		makeNewEmpire(ctx,"Mughal Empire","1526","1857",331,"Mughal_Empire");
		
		
		makeNewEmpire(ctx, "Nanda Empire","345 BC","322 BC",23,"Nanda_Empire");		

		
		makeNewEmpire(ctx,"Nguy\u1ec5n dynasty","1802","1945",143,"Nguy\u1ec5n_dynasty");
		
		makeNewEmpire(ctx,"North Sea Empire","1013", "1042", 29, "North_Sea_Empire");		
		makeNewEmpire(ctx,"Empire of Nicaea", "1204", "1261", 57, "Empire_of_Nicaea");		
		makeNewEmpire(ctx, "Northern Yuan dynasty", "1368", "1635", 267,"Northern_Yuan_dynasty");
		
		makeNewEmpire(ctx, "Numidia", "202 BC", "25 BC", 177, "Numidia");
		
		
		makeNewEmpire(ctx,"Omani Empire","1696","1856",160,"Omani_Empire");
		
		
		makeNewEmpire(ctx, "Odrysian kingdom","480 BC","30 BC",450,"Odrysian_kingdom");
		
		makeNewEmpire(ctx,"Ottoman Empire", "1299", "1922", 623,	"Ottoman_Empire");
		
		makeNewEmpire(ctx, "Oyo Empire", "1300", "1896", 596, "Oyo_Empire");
		
		Long kop = makeNewEmpire(ctx, "Pagan Empire", "849", "1297", 448, "Pagan_Empire");
		makeAka(ctx,kop, "Kingdom of Pagan");
		
		makeNewEmpire(ctx, "Pahlavi dynasty", "1925", "1979", 53, "Pahlavi_dynasty");

		
		makeNewEmpire(ctx, "Pala Empire", "750", "1161", 411, "Pala_Empire");
		Long pala_d = makeNewEmpire(ctx,"Pala dynasty","900", "1100", 200, "Pala_dynasty");
	        makeAka(ctx,pala_d, "Kamarupa Kingdom");

		makeNewEmpire(ctx, "Palmyrene Empire","260","273",13,"Palmyrene_Empire");
		
		Long pandy = makeNewEmpire(ctx, "Pandyan dynasty","400 BC","1618",2018,"Pandyan_dynasty");
		makeAka(ctx,pandy, "P\u0101\u1e47\u1e6diya P\u0113raracu");
		
		makeNewEmpire(ctx, "Parthian Empire","247 BC","224 AD",471,"Parthian_Empire");

		
		Long plcmw= makeNewEmpire(ctx, "Polish-Lithuanian Commonwealth","1569","1795",226,"Polish-Lithuanian_Commonwealth");
		makeAka(ctx,plcmw,"Kingdom of Poland and the Grand Duchy of Lithuania");
		
		Long pe_e = makeNewEmpire(ctx, "Pontic Empire","281 BC","62",343,"Pontic_Empire");
		makeAka(ctx,pe_e,"Kingdom of Pontus");
		
		makeNewEmpire(ctx,"Portuguese Empire","1415","1999",584, "Portuguese_Empire");
		
		makeNewEmpire(ctx,"Kingdom of Prussia","1701","1918", 217,"Kingdom_of_Prussia");
		
		makeNewEmpire(ctx,"Ptolemaic Empire","305 BC","30 BC", 275, "Ptolemaic_Empire");
		
		makeNewEmpire(ctx, "Qajar dynasty", "1789", "1925", 136, "Qajar_dynasty");
		
		makeNewEmpire(ctx,"Qara Qoyunlu","1374","1468", 94, "Qara_Qoyunlu");
				
		makeNewEmpire(ctx, "Qin dynasty", "221 BC", "206 BC", 15, "Qin_dynasty");
		Long qing = makeNewEmpire(ctx,"Qing dynasty","1644","1912",268, "Qing_dynasty");
		 makeAka(ctx,qing,"Great Qing");
		 
		
		Long ramnad = makeNewEmpire (ctx, "Kingdom of Ramnad", "1601",  "1949", 348, "Ramnad_Sethupathis");
		makeAka(ctx,ramnad, "Ramnad Kingdom");		
		makeAka(ctx,ramnad, "Ramnad estate");
		
		
		
		makeNewEmpire(ctx,"Rashidun Caliphate","632","661",29,"Rashidun_Caliphate");
		
		
		// Durations are caller-supplied integers; makeNewEmpire never derives them from the start
		// and end strings.
		makeNewEmpire(ctx, "Roman Empire","27","1453",1470,"Roman_Empire");
				
		Long ere = makeNewEmpire(ctx,"Eastern Roman Empire","395","1453",508,"Byzantine_Empire");
		makeAka(ctx,ere,"Byzantine Empire");
		
		
		makeNewEmpire(ctx,"Western Roman Empire","395","480", 85, "Western_Roman_Empire"); 
		
		makeNewEmpire(ctx,"Rouran Khaganate", "330", "555", 225, "Rouran_Khaganate");  		
		makeNewEmpire(ctx,"Rozwi Empire", "1660", "1866",206, "Rozwi_Empire");		
		makeNewEmpire(ctx,"Rustamid dynasty", "777", "909", 132, "Rustamid_dynasty");  
		makeNewEmpire(ctx, "Saadi dynasty", "1510", "1659", 149, "Saadi_Sultanate");  
		
		makeNewEmpire(ctx, "Safavid dynasty", "1501", "1736", 235, "Safavid_dynasty"); 	
		
		// Empty end, zero duration and empty wiki part: only the name, the polity link and the
		// start date are written.
		makeNewEmpire(ctx,"Empire of Zion", "1963", "", 0, "");
		
		makeNewEmpire(ctx, "Saffarid dynasty", "861", "1002", 141, "Saffarid_dynasty");  		
    	makeNewEmpire(ctx,"Sassanid dynasty","224","651",427,"Sasanian_dynasty");
		makeNewEmpire(ctx,"Samanid Empire","819","999",180,"Samanid_Empire");

		
		makeNewEmpire(ctx, "Saudeleur dynasty","1100","1628",528,"Saudeleur_dynasty");
		makeNewEmpire(ctx, "Duchy of Savoy","1416","1847",431,"Duchy_of_Savoy");
		
		Long kots = makeNewEmpire(ctx,"Seleucid Empire","312 BC","63 BC", 249, "Seleucid_Empire");
		makeAka(ctx,kots, "Kingdom of the Seleucids");
		
		makeNewEmpire(ctx,"Seljuk Empire","1037","1194", 157, "Seljuk_Empire");				
		makeNewEmpire(ctx,"Serbian Empire", "1346", "1371", 25, "Serbian_Empire");
	
		makeNewEmpire(ctx, "Shang dynasty", "1600 BC", "1046 BC",  554, "Shang_dynasty");
		
		makeNewEmpire(ctx,"Sultanate of Siak Sri Indrapura","1722","1949",227,"Sultanate_of_Siak_Sri_Indrapura");
		
		makeNewEmpire(ctx,"Sikh Empire","1799","1849",50,"Sikh_Empire");
	
		makeNewEmpire(ctx, "Singhasari", "1222", "1292", 70 , "Singhasari");
		
		makeNewEmpire(ctx, "Sokoto Caliphate", "1804", "1903", 99, "Sokoto_Caliphate");
				
		makeNewEmpire(ctx, "Song dynasty", "960","1279", 319, "Song_dynasty");
		Long songh = makeNewEmpire(ctx,"Songhai Empire","1430","1591",161, "Songhai_Empire");
		makeAka(ctx,songh,"Zaghai Empire");
		
		makeNewEmpire(ctx, "Spanish Empire", "1492", "1976", 484, "Spanish_Empire");
				
		makeNewEmpire(ctx, "Srivijaya Empire", "671", "1025", 354, "Srivijaya");

		makeNewEmpire(ctx, "Sui dynasty", "581","618",37,"Sui_dynasty");
		
		
		// Empty end and zero duration mean no end date and no duration link, but the wiki part is
		// still stored.
		Long wdemp = makeNewEmpire(ctx,"Wadiyar dynasty","1399","",0,"Wadiyar_dynasty");
		makeAka(ctx,wdemp, "House of Wadiyar");
		makeAka(ctx,wdemp, "Kingdom of Mysore");
		
		makeNewEmpire(ctx,"Shunga Empire","187 BC","73 BC",116,"Shunga_Empire");
		
		makeNewEmpire(ctx,"Sultanate of Sulu","1457","1915",468,"Sultanate_of_Sulu");
		
		makeNewEmpire(ctx,"Sur Empire","1538","1556",18,"Sur_Empire");
		
		makeNewEmpire(ctx,"Swedish Empire","1611","1721",111,"Swedish_Empire");
		
		makeNewEmpire(ctx,"Tahirid dynasty","821","873",52,"Tahirid_dynasty");				
		makeNewEmpire(ctx, "Tang dynasty", "618", "907",   289, "Tang_dynasty");
	
		makeNewEmpire(ctx,"Thanjavur Nayak kingdom","1532","1673",149,"Thanjavur_Nayak_kingdom");
			
		makeNewEmpire(ctx,"T\u00e2y_S\u01a1n_dynasty","1778","1802",24,"T\u00e2y S\u01a1n dynasty");
		
		makeNewEmpire(ctx,"Sultanate of Ternate","1257","1914",567,"Sultanate_of_Ternate");
		
		makeNewEmpire(ctx,"Empire of Thessalonica", "1224","1246", 22, "Empire_of_Thessalonica");
		
		makeNewEmpire(ctx,"Nazi Germany", "1933","1945",12, "Nazi_Germany");
			
		makeNewEmpire(ctx,"Tibetan Empire", "618","848",30, "Tibetan_Empire");
		makeNewEmpire(ctx, "Tondo dynasty","900","1589",689, "Tondo_dynasty");
		makeNewEmpire(ctx,"Sultanate of Tidore","1450","1967",517,"Sultanate_of_Tidore");
		makeNewEmpire(ctx, "Timurid Empire","1370","1507",137,"Timurid_Empire");
		makeNewEmpire(ctx, "Empire of Trebizond", "1204","1461", 457, "Empire_of_Trebizond");
		makeNewEmpire(ctx, "Toltec Empire", "674", "1122", 448,"Toltec_Empire");
		makeNewEmpire(ctx, "Toungoo dynasty", "1510", "1752",242,"Toungoo_dynasty");
		makeNewEmpire(ctx, "Toucouleur Empire","1852","1893",41,"Toucouleur_Empire");
		
		makeNewEmpire(ctx,"Tu'i Tonga Empire","950","1865",915,"Tu\u02bbi_Tonga_Empire");
		
		makeNewEmpire(ctx,"Turgesh Khaganate","699","766",67, "T\u00fcrgesh");
		
		makeNewEmpire(ctx, "Umayyad Caliphate","661","750",89,"Umayyad_Caliphate");
		
		
		makeNewEmpire(ctx,"Uyunid Emirate", "1076","1238", 152, "Uyunid_Emirate");
		
		makeNewEmpire(ctx, "Uyghur Khaganate","744","840",96,"Uyghur_Khaganate");
		makeNewEmpire(ctx, "Uzbek Khanate","1428","1471",43,"Uzbek_Khanate");
		
		
		Long kvaa = makeNewEmpire(ctx,"Vandal Kingdom","435","534",99,"Vandal Kingdom");
		makeAka(ctx,kvaa,"Kingdom of the Vandals and Alans");
		
		makeNewEmpire(ctx, "Varman dynasty","350","655",355,"Varman_dynasty");
		makeNewEmpire(ctx,"Vijayanagara Empire","1336","1646",310,"Vijayanagara_Empire");
		makeNewEmpire(ctx,"Republic of Venice","697","1797", 1100,"Republic_of_Venice");
		
		makeNewEmpire(ctx,"Wassoulou Empire","1878","1898",20,"Wassoulou_Empire");
		
		makeNewEmpire(ctx,"Wattasid dynasty","1472","1554",72,"Wattasid_dynasty");
		
		makeNewEmpire(ctx,"Western Chalukya Empire","975","1184",209,"Western_Chalukya_Empire");
	
		makeNewEmpire(ctx,"Xia dynasty", "2070 BC", "1600 BC", 470, "Xia_dynasty");
		
		Long gxia = makeNewEmpire(ctx,"Western Xia dynasty","1038","1227",191,"Western Xia dynasty");
		makeAka(ctx,gxia, "Great Xia");
		
		makeNewEmpire(ctx,"Xin dynasty","9","23",13,"Xin_dynasty");
		
		Long greatY = makeNewEmpire(ctx, "Yuan dynasty","1271","1368",93,"Yuan dynasty");
		makeAka(ctx,greatY, "Great Yuan");
		
		Long gdoi = makeNewEmpire(ctx, "Zand dynasty","1751","1794",54,"Zand dynasty");		
		makeAka(ctx, gdoi, "Guarded Domains of Iran");
		
		
		makeNewEmpire(ctx,"Zhou dynasty","1046 BC","256 BC",790, "Zhou_dynasty");
		
		makeNewEmpire(ctx,"Zirid dynasty","972","1148",176,"Zirid_dynasty");
		
		Long kzulu = makeNewEmpire(ctx, "Zulu Kingdom","1816","1897",81,"Zulu_Kingdom");
		
		// The alias is added after creation, as for the other empire ids kept in locals.
		makeAka(ctx,kzulu, "KwaZulu");
		
	}

	
	/**
	 * Returns the id of a new keyless motto class under NID_MOTTO named engname, carrying altname
	 * as a kind 1 string under the relation id altrelnname.
	 */
	public static Long makeMotto(DSLContext ctx, Long from_nid, String engname, Long altrelnname, String altname) {
		Long m1 = DefaultNeuronLoad.preloadKeylessNeuron(ctx, engname, Consts.NID_CLASS, NID_MOTTO, Consts.NID_ANNE);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 1, m1, altrelnname, altname );
		return m1;
	}

	/**
	 * Like makeNewGeoSite plus one more is link, to be, so one call types the site both as a geo
	 * site and as, say, a sea. The parent lists the child under Consts.NID_GEO_SITE, matching the
	 * geo-site field that load declares on the location class.
	 */
	public static Long makeNewGeoOfGeo(DSLContext ctx, String name, Long constituetof, Long be) {
		// A keyless instance of the location class with no fixed nid; its id exists only in the
		// return value.
		Long new_site = DefaultNeuronLoad.preloadKeylessNeuron(ctx, name, Consts.NID_INST, Consts.NID_LOCATION,
				Consts.NID_ANNE);
		// place site in parent
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, new_site,
				Consts.NID_CONSTITUENT_OF, constituetof);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, new_site,
				Consts.NID_IS, Consts.NID_GEO_SITE);
		// link the parent back to the site
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, constituetof,
				Consts.NID_GEO_SITE, new_site);
		// now further describe what the site type is
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, new_site,
				Consts.NID_IS, be);
		return new_site;
	}
	/**
	 * Creates a keyless location instance inside contituentOf, types it as a geo site and has the
	 * parent list it under Consts.NID_GEO_SITE. Any further type, such as ocean, is the caller's
	 * job.
	 */
	public static Long makeNewGeoSite(DSLContext ctx, String name, Long contituentOf) {
		Long new_site = DefaultNeuronLoad.preloadKeylessNeuron(ctx, name, Consts.NID_INST, Consts.NID_LOCATION,
				Consts.NID_ANNE);
		// place site in parent
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, new_site,
				Consts.NID_CONSTITUENT_OF, contituentOf);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, new_site,
				Consts.NID_IS, Consts.NID_GEO_SITE);
		// link the parent back to the site
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, contituentOf,
				Consts.NID_GEO_SITE, new_site);
		return new_site;
	}
	/**
	 * Wires a new keyless state under NID_USA with polity NID_STATE and adds two aliases: the
	 * abbreviation and the name with ", USA" appended. For example, a state "X" with abbreviation
	 * "XX" gets the aliases "XX" and "X, USA".
	 */
	public static long makeUS_state(DSLContext ctx, String state_name, String state_abbr){
		Long state_nid = DefaultNeuronLoad.preloadKeylessNeuron(ctx, state_name, Consts.NID_INST,
				Consts.NID_LOCATION, Consts.NID_ANNE );
		wireNewLocation(ctx, state_nid, NID_USA, NID_STATE);
		DefaultNeuronLoad.loadDefaultRelonToString( ctx, (byte) 1,
				state_nid, Consts.NID_AKA, state_abbr);	
		// we also just set the name to the state but with USA..
		String full_name = state_name + ", USA";
		DefaultNeuronLoad.loadDefaultRelonToString( ctx, (byte) 1,
				state_nid, Consts.NID_AKA, full_name);	
		return state_nid;
	}
	/**
	 * Same as makeUS_state, except that state_abbr is also passed as the sixth argument to
	 * preloadKeylessNeuron.
	 */
	public static long makeUS_state_force_new(DSLContext ctx, String state_name, String state_abbr){
		Long state_nid = DefaultNeuronLoad.preloadKeylessNeuron(ctx, state_name, Consts.NID_INST,
				Consts.NID_LOCATION, Consts.NID_ANNE, state_abbr);
		wireNewLocation(ctx, state_nid, NID_USA, NID_STATE);
		DefaultNeuronLoad.loadDefaultRelonToString( ctx, (byte) 1,
				state_nid, Consts.NID_AKA, state_abbr);	
		// we also just set the name to the state but with USA..
		String full_name = state_name + ", USA";
		DefaultNeuronLoad.loadDefaultRelonToString( ctx, (byte) 1,
				state_nid, Consts.NID_AKA, full_name);	
		return state_nid;
	}
	/**
	 * Wires a new keyless state under NID_GERMANY using the polity class the caller passes, adds
	 * the alias "name, Germany" and, when a capital name is given, creates that capital.
	 */
	public static long makeGerman_state(DSLContext ctx, String state_name, String capital_city, Long polity_nid){
		Long state_nid = DefaultNeuronLoad.preloadKeylessNeuron(ctx, state_name, Consts.NID_INST,
				Consts.NID_LOCATION, Consts.NID_ANNE );
		wireNewLocation(ctx, state_nid, NID_GERMANY, polity_nid);
		// we also just set the name to the state but with Germany..
		String full_name = state_name + ", Germany";
		DefaultNeuronLoad.loadDefaultRelonToString( ctx, (byte) 1,
				state_nid, Consts.NID_AKA, full_name);	
		// is there a capital with the state? could be a previous capital
		if (capital_city != null && capital_city != "") {
			// A non-empty capital name creates a new city through makeCapitalCity, linked both
			// ways as the state's capital.
			if (capital_city.length() > 0) {
				makeCapitalCity(ctx, capital_city, state_nid);
			}
		}
		return state_nid;
	}
	// wires an already existing location in as a capital of the parent
	public static void makeExistingCapital(DSLContext ctx, Long capital, Long Parent_nid){
		// Adds the two constituent links between capital and parent plus a polity link to
		// NID_CAPITAL. Unlike makeCapitalCity, it writes no parent-to-capital relon.
		wireNewLocation(ctx, capital, Parent_nid, NID_CAPITAL);
	}
	/**
	 * Creates a keyless city under parent_nid with polity city, then adds a second polity link to
	 * capital and a kind 3 link from the parent to the city under NID_CAPITAL. The city ends up
	 * with two polity links.
	 */
	public static long makeCapitalCity(DSLContext ctx,  String city_name, Long parent_nid){
		Long new_city_nid = DefaultNeuronLoad.preloadKeylessNeuron(ctx, city_name, Consts.NID_INST,
				Consts.NID_LOCATION, Consts.NID_ANNE );
		// The wiring gives constituent links both ways and the polity city; the two links below
		// add the capital role on top.
		wireNewLocation(ctx, new_city_nid, parent_nid, NID_CITY);
		// we still need to relate the capital to whatever the parent is and that is severing 
		// from the usual parens (such as state->city) but we keep the constituent of link because it does not matter 
		// much.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, new_city_nid, 
				NID_POLITY, NID_CAPITAL);
		// let's make the cross link..
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, parent_nid,
				NID_CAPITAL, new_city_nid); 
		return new_city_nid;
	}
	/**
	 * Creates a keyless city under parent_nid with polity city, and adds an alias joining the city
	 * and parent names. For example, city "A" with parent name "B" gets the alias "A, B".
	 */
	public static long makeCity(DSLContext ctx,  String city_name, Long parent_nid, String parent_name){
		Long new_city_nid = DefaultNeuronLoad.preloadKeylessNeuron(ctx, city_name, Consts.NID_INST,
				Consts.NID_LOCATION, Consts.NID_ANNE );
		wireNewLocation(ctx, new_city_nid, parent_nid, NID_CITY);
		// we also just set the name to the city but with the parent name..
		String full_name = city_name + ", " + parent_name;
		DefaultNeuronLoad.loadDefaultRelonToString( ctx, (byte) 1,
				new_city_nid, Consts.NID_AKA, full_name);	
		return new_city_nid;
	}
	/**
	 * Same as makeCity, but the polity is NID_BOROUGH; the alias joins the borough and parent
	 * names with a comma and a space.
	 */
	public static long makeBorough(DSLContext ctx,  String city_name, Long parent_nid, String parent_name){
		Long borough_nid = DefaultNeuronLoad.preloadKeylessNeuron(ctx, city_name, Consts.NID_INST,
				Consts.NID_LOCATION, Consts.NID_ANNE );
		wireNewLocation(ctx, borough_nid, parent_nid, NID_BOROUGH);
		// set the name to the borough but with the parent name..
		String full_name = city_name + ", " + parent_name;
		DefaultNeuronLoad.loadDefaultRelonToString( ctx, (byte) 1,
				borough_nid, Consts.NID_AKA, full_name);
		return borough_nid;
	}

	/**
	 * Wires a new keyless territory under NID_USA with polity territory, and stores the
	 * abbreviation as its only alias.
	 */
	public static long makeUS_territory(DSLContext ctx, String terr_name, String terr_abbr){
		Long terr_nid = DefaultNeuronLoad.preloadKeylessNeuron(ctx, terr_name, Consts.NID_INST,
				Consts.NID_LOCATION, Consts.NID_ANNE );
		wireNewLocation(ctx, terr_nid, NID_USA, NID_TERRITORY);
		DefaultNeuronLoad.loadDefaultRelonToString( ctx, (byte) 1,
				terr_nid, Consts.NID_AKA, terr_abbr);	
		return terr_nid;
	}
	
	/**
	 * Creates a keyless location instance, passing be_reln to the six-argument
	 * preloadKeylessNeuron overload. It adds constituent-of to the parent and the parent's kind 3
	 * constituent link back. When both extra_be and be_reln are non-null, it also links be_reln to
	 * extra_be; either one null skips that link.
	 */
	public static Long makeNewLocation(DSLContext ctx, String location_name, Long parent_location_nid, Long extra_be, Long be_reln){
		Long the_location_nid = DefaultNeuronLoad.preloadKeylessNeuron(ctx, location_name, Consts.NID_INST,
				Consts.NID_LOCATION, Consts.NID_ANNE, be_reln );
		// now extend the normal parent reln
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, the_location_nid, 
				Consts.NID_CONSTITUENT_OF, parent_location_nid);
		// let's make the cross link..
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, parent_location_nid,
				Consts.NID_CONSTITUENT, the_location_nid); 
		// but also now we have an additional relonship since this location has another national/polit existence..
		if (extra_be != null && be_reln != null){
			// For example, with ECS.ec_is and the supercluster class this writes an is link; with
			// Consts.NID_POLITY and NID_PROVINCE it writes a polity link.
			DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, the_location_nid, 
					be_reln, extra_be);		
		}
		// Returns the new id even when the extra link was skipped.
		return the_location_nid;
	}
	// this is the one that does not create the location and has the polity passed in with it.
	public static void wireNewLocation(DSLContext ctx, Long the_location_nid, Long parent_location_nid, Long polity_nid ){
		// now extend the normal parent reln
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, the_location_nid, 
				Consts.NID_CONSTITUENT_OF, parent_location_nid);
		// let's make the cross link..
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, parent_location_nid,
				Consts.NID_CONSTITUENT, the_location_nid); 
		// but also now we have an additional relonship since this location has another national/polit existence..
		if (polity_nid != null ){
			// The two constituent links above are always written. The polity link is added only
			// for a non-null polity_nid, as for Earth and Pluto, which pass null.
			DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, the_location_nid, 
					NID_POLITY, polity_nid);		
		}
	}
	/**
	 * Writes one kind 1 string relon under Consts.NID_AKA; repeated calls add further aliases to
	 * the same neuron.
	 */
	public static void makeAka(DSLContext ctx, Long nid, String aka){
		DefaultNeuronLoad.loadDefaultRelonToString( ctx, (byte) 1,
				nid, Consts.NID_AKA, aka);
	}
	/**
	 * Writes an end date only when end_str is non-empty, and always links the duration as a number
	 * neuron from makeOrGetNumber, even when yrsDuration is zero. end_str must be non-null.
	 */
	public static void makeHistoricFromNid( DSLContext ctx, Long location_nid, 
			String start_str, String end_str, int yrsDuration ){
		if (end_str.length() > 0) {
			DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, location_nid,
					NeuronDate.end_date, end_str);
		}
		Long num_nid = DefaultNeuronLoad.makeOrGetNumber(ctx, yrsDuration);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, location_nid, 
				NeuronDate.duration_in_years, num_nid);
	}
	/**
	 * Creates a keyless empire instance of the location class, links it polity empire and adds its
	 * dates, wiki part and duration. It returns the new id so that callers can attach aliases or
	 * associations.
	 */
	public static Long makeNewEmpire(DSLContext ctx, String location_name,  
			String start_str, String end_str, int yrsDuration, String wikipart){
		// NID_EMPIRE is boxed with Long.valueOf to match the Long parameter of the six-argument
		// preloadKeylessNeuron overload.
		Long the_location_nid = DefaultNeuronLoad.preloadKeylessNeuron(ctx, location_name, Consts.NID_INST,
				Consts.NID_LOCATION, Consts.NID_ANNE, Long.valueOf(NID_EMPIRE) ); 
		// now extend the normal parent reln
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, the_location_nid, 
				NID_POLITY, NID_EMPIRE);

		// The start date is written unconditionally, so start_str must be a string that
		// loadDefaultRelonToDate accepts.
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, the_location_nid,
				NeuronDate.start_date, start_str);
		// An empty end string skips the end date; a null one would throw, since length() is called
		// on it.
		if (end_str.length() > 0) {
			DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, the_location_nid,
					NeuronDate.end_date, end_str);
		}
		// now also add the wikipart
		if (wikipart != null && wikipart.length() > 0){
			// The wiki part is stored as a kind 1 string under TheMother.NID_WIKIPART; null or
			// empty skips it.
			DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 1, the_location_nid, 
					TheMother.NID_WIKIPART, wikipart);
		}
		// Only a positive duration gets a number neuron and a duration link, so a call with 0
		// leaves the empire without one.
		if (yrsDuration > 0){
			Long num_nid = DefaultNeuronLoad.makeOrGetNumber(ctx, yrsDuration);
			DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, the_location_nid, 
					NeuronDate.duration_in_years, num_nid);
		}
		return the_location_nid;
	}
	/**
	 * Same steps as the six-argument form, with two differences: the duration is linked even when
	 * zero, and a non-null aka is added as an alias.
	 */
	public static Long makeNewEmpire(DSLContext ctx, String location_name,  
			String start_str, String end_str, int yrsDuration, String wikipart, String aka){
		Long the_location_nid = DefaultNeuronLoad.preloadKeylessNeuron(ctx, location_name, Consts.NID_INST,
				Consts.NID_LOCATION, Consts.NID_ANNE, Long.valueOf(NID_EMPIRE) ); 
		// now extend the normal parent reln
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, the_location_nid, 
				NID_POLITY, NID_EMPIRE);

		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, the_location_nid,
				NeuronDate.start_date, start_str);
		if (end_str.length() > 0) {
			DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, the_location_nid,
					NeuronDate.end_date, end_str);
		}
		// now also add the wikipart
		if (wikipart != null && wikipart.length() > 0){
			DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 1, the_location_nid, 
					TheMother.NID_WIKIPART, wikipart);
		}
		// There is no above-zero check here, unlike the six-argument overload; a zero duration
		// still gets a number neuron and a link.
		Long num_nid = DefaultNeuronLoad.makeOrGetNumber(ctx, yrsDuration);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, the_location_nid, 
				NeuronDate.duration_in_years, num_nid);
		// Only null skips the alias; an empty aka string would still be stored.
		if (aka != null) {
			DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 1, the_location_nid, 
					Consts.NID_AKA, aka);
		}
		return the_location_nid;
	}


	
	/**
	 * Creates a keyless location instance inside contituentOf, types it as a site (not a geo site)
	 * and has the parent list it under Consts.NID_SITE. The Statue of Liberty is created this way
	 * and then given coordinates.
	 */
	public static Long makeNewSite(DSLContext ctx, String name, Long contituentOf) {
		Long new_site = DefaultNeuronLoad.preloadKeylessNeuron(ctx, name, Consts.NID_INST, Consts.NID_LOCATION,
				Consts.NID_ANNE);
		// place site in parent
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, new_site,
				Consts.NID_CONSTITUENT_OF, contituentOf);
		// This is link to Consts.NID_SITE is what separates a site from a geo site created by
		// makeNewGeoSite.
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, new_site,
				Consts.NID_IS, Consts.NID_SITE);
		// link the parent back to the site
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, contituentOf,
				Consts.NID_SITE, new_site);
		return new_site;
	}
}
