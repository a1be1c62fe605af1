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

public class LocationsLoader {
	private static final Logger logger = LoggerFactory.getLogger(LocationsLoader.class);
	public static Long NID_CONSTITUENT = Conversions.getSignedLong("7775238842023699728");
	public static long NID_COUNTRY = Conversions.getSignedLong("7773279276859581115");
	public static Long NID_CONSTITUENT_OF = Conversions.getSignedLong("7771195041236647730");
	public static long NID_STATE = Conversions.getSignedLong("7772399593363773393");
	public static long NID_TERRITORY = Conversions.getSignedLong("7779776635715128867");
	public static long NID_EMPIRE = Conversions.getSignedLong("7774987933806776971");
	public static long NID_COLONY = Conversions.getSignedLong("7778348550919189443");
	public static long NID_CAPITAL = Conversions.getSignedLong("7770776933030070645");
	public static long NID_POLITY = Conversions.getSignedLong("7773730208317207007");
	public static long NID_REGION = Conversions.getSignedLong("7771114886139770106");
	public static long NID_CONTINENT = Conversions.getSignedLong("7775425056480129205");
	public static long NID_SUB_REGION = Conversions.getSignedLong("777527863255304644");
	public static long NID_INTER_REGION = Conversions.getSignedLong("7775294107245005244");
	public static long NID_ATON_AREA = Conversions.getSignedLong("7775491443891783838");
	public static long NID_CITY = Conversions.getSignedLong("7779778654320523970");
	public static long NID_CITY_STATE = Conversions.getSignedLong("7778256709910658028");
	public static long NID_BOROUGH = Conversions.getSignedLong("7777725950484554475");
	public static long NID_PROVINCE = Conversions.getSignedLong("7773009519142577067");
	public static long NID_COALITION = Conversions.getSignedLong("7773122582197693350");
	public static long NID_USA = Conversions.getSignedLong("7774152290984691776");
	public static long NID_GERMANY = Conversions.getSignedLong("7771470603272373391");
	public static long NID_MOTTO = Conversions.getSignedLong("7775617504524778859");

	public long earth_nid;
	public long island_chain_nid;
	public long island_nid;
	public long plateau_nid;

	public Passervars pvs = null;

	public LocationsLoader(Passervars _pvs) {
		pvs = _pvs;
	}

	public void load(String fileName, EarlyConcepts ECS, DSLContext ctx, Stores stores,
			INCEPTIONHELPER inceptionHelper) throws ClassNotFoundException, IOException {
		/// Geo objects

		// General
		DefaultNeuronLoad.preloadKeylessNeuron(ctx, "motto", Consts.NID_CLASS, Consts.NID_MEMETIC,
				Consts.NID_ANNE);
		Long code_nid = Conversions.getSignedLong("7770043314931693691");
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
		makeAka(ctx, sc_complex, "Supercluster Complex");

		Long supercluster = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "supercluster", Consts.NID_CLASS,
				celestial_body_nid, Consts.NID_ANNE);

		Long GravitationallyBoundSystem = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "gravitationally bound system",
				Consts.NID_CLASS, celestial_body_nid, Consts.NID_ANNE);

		Long StarBoundGBS = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "Star bound system", Consts.NID_CLASS,
				GravitationallyBoundSystem, Consts.NID_ANNE);

		// a galaxy is a gravitationally bound system
		Long Galaxy = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "galaxy", Consts.NID_CLASS,
				GravitationallyBoundSystem, Consts.NID_ANNE);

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

		Long GalaxyGroup = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "galaxy group", Consts.NID_CLASS,
				celestial_body_nid, Consts.NID_ANNE);

		// solar system planet
		Long planet_nid = DefaultNeuronLoad.preloadNeuron(ctx, "planet", Conversions.getSignedLong("7774687702841847799"),
				Consts.NID_CLASS, celestial_body_nid,
				"32df58d6373d7cb238fa35e4f3bc27fd5bc0a7513d68565489640b77841c8771");

		Long PiscesCetus = makeNewLocation(ctx, "Pisces-Cetus Supercluster Complex", universe, sc_complex, ECS.ec_is);

		Long Laniakea = makeNewLocation(ctx, "Laniakea", PiscesCetus, supercluster, ECS.ec_is);

		Long LocalSupercluster = makeNewLocation(ctx, "Local Supercluster", Laniakea, supercluster, ECS.ec_is);
		makeAka(ctx, LocalSupercluster, "Virgo Supercluster");

		Long hsc = makeNewLocation(ctx, "Hydra-Centaurus Supercluster", Laniakea, supercluster, ECS.ec_is);

		makeNewLocation(ctx, "IC4329 Cluster", hsc, supercluster, ECS.ec_is);

		makeNewLocation(ctx, "Hydra Cluster", hsc, supercluster, ECS.ec_is);

		makeNewLocation(ctx, "Centarus Cluster (A3526)", hsc, supercluster, ECS.ec_is);

		makeNewLocation(ctx, "Pavo-Indus Supercluster", Laniakea, supercluster, ECS.ec_is);

		makeNewLocation(ctx, "Virgo Cluster", LocalSupercluster, GalaxyGroup, ECS.ec_is);

		Long LocalGroup = makeNewLocation(ctx, "Local Group", LocalSupercluster, GalaxyGroup, ECS.ec_is);

		Long TheMilkyWay = makeNewLocation(ctx, "The Milky Way", LocalGroup, Galaxy, ECS.ec_is);

		makeNewLocation(ctx, "Andromeda Galaxy", LocalGroup, Galaxy, ECS.ec_is);

		/// Solar System
		Long TheSolarSystem = makeNewLocation(ctx, "The Solar System", TheMilkyWay, StarBoundGBS, ECS.ec_is);

		Long merc = makeNewLocation(ctx, "Mercury", TheSolarSystem, planet_nid, ECS.ec_is);
		ECS.makeAssoc(ctx, merc, ECS._n1);

		Long ven = makeNewLocation(ctx, "Venus", TheSolarSystem, planet_nid, ECS.ec_is);
		ECS.makeAssoc(ctx, ven, ECS._n2);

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
		DefaultNeuronLoad.loadDefaultRelonWithToTypeTXID(ctx, (byte) 0,
				Consts.NID_LOCATION, ECS._multiples_ok, geositetxid);

		// Constituent list of sites
		Long sitetxid = DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2,
				Consts.NID_LOCATION, Consts.NID_SITE, Consts.NID_LOCATION);
		DefaultNeuronLoad.loadDefaultRelonWithToTypeTXID(ctx, (byte) 0,
				Consts.NID_LOCATION, ECS._multiples_ok, sitetxid);

		// Constituent list of any kind of location
		Long constitxid = DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2,
				Consts.NID_LOCATION, NID_CONSTITUENT, Consts.NID_LOCATION);
		DefaultNeuronLoad.loadDefaultRelonWithToTypeTXID(ctx, (byte) 0,
				Consts.NID_LOCATION, ECS._multiples_ok, constitxid);

		// Landform
		Long landform = DefaultNeuronLoad.preloadNeuron(ctx, "landform", Conversions.getSignedLong("7775431594043701760"),
				Consts.NID_CLASS, ECS.ec_nonliving, "2b497beca27e027bbc42ae621517a76ed9583b57434f1668a7e65f68ef7eba7f");
		ECS.makeAssocStrongDual(ctx, landform, Consts.NID_GEO_SITE);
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
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, country_nid,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// Describe these fields (note the circular reference to a concept NID)
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, Consts.NID_LOCATION,
				polity, polity);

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
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, aton_area,
				Consts.NID_IS, aton);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, aton_area,
				Consts.NID_IS, area);

		// Territory
		DefaultNeuronLoad.preloadNeuron(ctx, "territory", NID_TERRITORY, Consts.NID_CLASS, NID_POLITY,
				"52732740b2dbbb994ac9c4a48e44a38567e3c3b81431bd805ac6a03e7ac23603");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_TERRITORY,
				ECS.BE_CHILDREN_RELN, polity);

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_TERRITORY,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// coalition
		DefaultNeuronLoad.preloadNeuron(ctx, "coalition", NID_COALITION, Consts.NID_INST, Consts.NID_POLITY,
				"48cf3f9371ed4d6ace2207447c9245e893e1f672b86246339d45553d249bc60b");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_COALITION,
				ECS.BE_CHILDREN_RELN, polity);

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_COALITION,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// empire
		DefaultNeuronLoad.preloadNeuron(ctx, "empire", NID_EMPIRE, Consts.NID_CLASS, NID_POLITY,
				"e4e671b65823142e04887f82891c9620fc54557fb29389924b626a9991a98962");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, NID_EMPIRE,
				ECS.BE_CHILDREN_RELN, polity);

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

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, NID_COLONY,
				Consts.NID_CONSTITUENT_OF, NID_EMPIRE);

		// State
		DefaultNeuronLoad.preloadNeuron(ctx, "state", NID_STATE, Consts.NID_CLASS, NID_POLITY,
				"ed22dc6eb3b2712bd2f565e00b25356af45fb318a2abf2517ac1c1df79b32735");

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

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, municipality,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// lat and long
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, municipality,
				Consts.NID_LAT, ECS.___NUMBER);

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, municipality,
				Consts.NID_LONG, ECS.___NUMBER);

		// boroughs
		Long boro_nid = DefaultNeuronLoad.preloadNeuron(ctx, "borough",
				Conversions.getSignedLong("7777725950484554475"), Consts.NID_CLASS, NID_POLITY,
				"c926aa18ca04554e31f4abfca5c6497b4a2cd6ec0ea2b7aad8b7e63253aec827");

		// children are polities, parent is a location
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, boro_nid,
				ECS.BE_CHILDREN_RELN, polity);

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

		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, prov_nid,
				ECS.BE_PARENT, Consts.NID_LOCATION);

		// district
		Long district_nid = DefaultNeuronLoad.preloadNeuron(ctx, "district",
				Conversions.getSignedLong("7770117249951034246"), Consts.NID_CLASS, NID_POLITY,
				"482f954ddc8317511b0d560ebd2ec522546a9801961bce1f534b44bcbc8b2a49");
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
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, country_nid, secondary_key, alpha3_nid);

		// Phone code
		DefaultNeuronLoad.preloadNeuron(ctx, "phone code",
				Conversions.getSignedLong("7774678673105457267"), Consts.NID_CLASS, code_nid,
				"00498826ef53807a72f7a3359451df88e3f737f7112177f64ffffb253ac89139");

		// Regions
		Long asia = DefaultNeuronLoad.preloadNeuron(ctx, "Asia", Conversions.getSignedLong("7774536906449433804"),
				Consts.NID_INST, Consts.NID_LOCATION,
				"7e18dc7517a39470698871207dfdb2231e6287fb48101da9306d58fbe22f191a");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, asia,
				ECS.constituent_of, earth_nid);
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

		Long americas = DefaultNeuronLoad.preloadNeuron(ctx, "Americas",
				Conversions.getSignedLong("7774569643219735138"), Consts.NID_INST, Consts.NID_LOCATION,
				"09138c0469944be5c8dd0b1f3f423491e76151b87876898712dfd9225b93d252");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, americas,
				ECS.constituent_of, earth_nid);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, earth_nid, constituent, americas);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, americas, NID_POLITY,
				NID_REGION);

		Long oceania = DefaultNeuronLoad.preloadNeuron(ctx, "Oceania",
				Conversions.getSignedLong("7774574611181839836"), Consts.NID_INST, Consts.NID_LOCATION,
				"4d74ac4808a02ecb56103ae7cbcebaff303df2e8cb1ca3e91b2d43ceb7737d38");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, oceania,
				ECS.constituent_of, earth_nid);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, earth_nid, constituent, oceania);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, oceania, NID_POLITY,
				NID_REGION);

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
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, africa, region_code_nid, "002");
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, oceania, region_code_nid, "009");
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, europe, region_code_nid, "150");
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, americas, region_code_nid, "019");

		///// The Sub-Regions
		// Western Asia

		Long w_asia = DefaultNeuronLoad.preloadNeuron(ctx, "Western Asia",
				Conversions.getSignedLong("7774759376743618912"), Consts.NID_INST, Consts.NID_LOCATION,
				"dca672adce626bf786b5a9abb848f3d72c87150d86c9463fa9e233959298b467");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, w_asia,
				ECS.constituent_of, asia);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, asia, constituent, w_asia);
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
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, n_america, sub_region_code, "021");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, n_america, NID_POLITY,
				NID_SUB_REGION);

		// British America
		Long ba = DefaultNeuronLoad.preloadKeylessNeuron(ctx, "British America", Consts.NID_INST, Consts.NID_LOCATION,
				Consts.NID_ANNE);
		wireNewLocation(ctx, ba, n_america, NID_TERRITORY);

		// Latin America and the Caribbean
		Long landc_america = DefaultNeuronLoad.preloadNeuron(ctx, "Latin America and the Caribbean",
				Conversions.getSignedLong("7774853727016001838"), Consts.NID_INST, Consts.NID_LOCATION,
				"c9792a86555243d44d0e15a332f972f7c13faf8154a256c2737b131ed768b45b");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, landc_america,
				ECS.constituent_of, americas);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, americas, constituent, landc_america);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, landc_america, sub_region_code, "419");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, landc_america, NID_POLITY,
				NID_SUB_REGION);

		// Polynesia
		Long poly = DefaultNeuronLoad.preloadNeuron(ctx, "Polynesia",
				Conversions.getSignedLong("7774878850018878320"), Consts.NID_INST, Consts.NID_LOCATION,
				"1e720d5a214da6ad6c3b87399262a31be5eec6540748687d6b7b1298ab89d074");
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

		Long unicode_flag_nid = DefaultNeuronLoad.preloadNeuron(ctx, "unicode flag",
				Conversions.getSignedLong("777438148923039119"), Consts.NID_CLASS, ECS._GENERAL_PROP_CLASS,
				"2643a42fa50ad1aebbb58b1d42cb7cc902799caf8c98ff94446e0188cd7f662d");
		stores.commitTransaction();
		inceptionHelper.commits++;

		///// Now load the countries, regions and cities

		ArrayList<Locations> locationArr = loadLocations();

		for (int locationIndex = 0; locationIndex < locationArr.size(); locationIndex++) {
			Locations loc = locationArr.get(locationIndex);
			if (null != loc) {
				// The first comma-separated name is the primary one, the rest are akas
				String country_name = loc.name;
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
				if (null == loc.nid) {
					logger.warn("preload empty nid in location");
				} else {
					Long nid = DefaultNeuronLoad.preloadNeuron(ctx, primary_name, Conversions.getSignedLong(loc.nid),
							Consts.NID_INST, Consts.NID_LOCATION, loc.pubkey);
					// Each location is a country polity
					DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, nid,
							NID_POLITY, NID_COUNTRY);

					// Unicode flag
					String unicodeflag = loc.unicodeflag;
					if (!"".equals(unicodeflag)) {
						DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 0, nid, unicode_flag_nid,
								unicodeflag);
					}
					// Nationality
					if (!"".equals(loc.nationality)) {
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
						Long nat_nid = pvs.getOrMakeNationality(ctx, primaryNationality, nid);

						// Nationalities remembered in pvs
						if (primaryNationality.equals("Swedish")) {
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

						DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, nid, Consts.NID_NATIONALITY,
								nat_nid);

						// Unicode flag
						if (!"".equals(unicodeflag)) {
							DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 0, nat_nid,
									unicode_flag_nid, unicodeflag);
						}
						// akas
						if (akas2.size() > 0) {
							for (int akaIndex = 0; akaIndex < akas2.size(); akaIndex++) {
								ECS.makeAka(ctx, nat_nid, akas2.get(akaIndex).trim());
							}
						}
					}
					// UN-M49 code
					String cc = loc.cc;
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
						for (int akaIndex = 0; akaIndex < akas.size(); akaIndex++) {
							ECS.makeAka(ctx, nid, akas.get(akaIndex).trim());
						}
					}
					// intermediate-region
					String imregion = loc.imregion;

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

		stores.commitTransaction();
		inceptionHelper.commits++;

		Db.useDSLContext(extrasCtx -> {
			doExtras(ECS, extrasCtx);
		});

		pvs.wipeNationalityRAM();

	}
}
