package anne.neurons.loaders;

import anne.neurons.NeuronDate;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.TheMother;

import org.jooq.DSLContext;

// Static ID constants and helper methods that create location neurons (states, territories,
// cities, boroughs, empires and sites) and wire them into their parent locations.
public class LocationsLoader {
	// relons used to link entities to their respective locations..
	public static long NID_STATE = Conversions.getSignedLong("7772399593363773393");
	public static long NID_TERRITORY = Conversions.getSignedLong("7779776635715128867");
	public static long NID_EMPIRE = Conversions.getSignedLong("7774987933806776971");
	public static long NID_CAPITAL = Conversions.getSignedLong("7770776933030070645");
	public static long NID_POLITY = Conversions.getSignedLong("7773730208317207007");
	public static long NID_CITY = Conversions.getSignedLong("7779778654320523970");
	public static long NID_BOROUGH = Conversions.getSignedLong("7777725950484554475");
	public static long NID_USA = Conversions.getSignedLong("7774152290984691776");
	public static long NID_GERMANY = Conversions.getSignedLong("7771470603272373391");
	public static long NID_MOTTO = Conversions.getSignedLong("7775617504524778859");
	
	public static Long makeMotto(DSLContext ctx, Long from_nid, String engname, Long altrelnname, String altname) {
		Long m1 = DefaultNeuronLoad.preloadKeylessNeuron(ctx, engname, Consts.NID_CLASS, NID_MOTTO, Consts.NID_ANNE);
		DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 1, m1, altrelnname, altname );
		return m1;
	}

	public static Long makeNewGeoOfGeo(DSLContext ctx, String name, Long constituetof, Long be) {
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
			if (capital_city.length() > 0) {
				makeCapitalCity(ctx, capital_city, state_nid);
			}
		}
		return state_nid;
	}
	// wires an already existing location in as a capital of the parent
	public static void makeExistingCapital(DSLContext ctx, Long capital, Long Parent_nid){
		wireNewLocation(ctx, capital, Parent_nid, NID_CAPITAL);
	}
	public static long makeCapitalCity(DSLContext ctx,  String city_name, Long parent_nid){
		Long new_city_nid = DefaultNeuronLoad.preloadKeylessNeuron(ctx, city_name, Consts.NID_INST,
				Consts.NID_LOCATION, Consts.NID_ANNE );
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

	public static long makeUS_territory(DSLContext ctx, String terr_name, String terr_abbr){
		Long terr_nid = DefaultNeuronLoad.preloadKeylessNeuron(ctx, terr_name, Consts.NID_INST,
				Consts.NID_LOCATION, Consts.NID_ANNE );
		wireNewLocation(ctx, terr_nid, NID_USA, NID_TERRITORY);
		DefaultNeuronLoad.loadDefaultRelonToString( ctx, (byte) 1,
				terr_nid, Consts.NID_AKA, terr_abbr);	
		return terr_nid;
	}
	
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
			DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, the_location_nid, 
					be_reln, extra_be);		
		}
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
			DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, the_location_nid, 
					NID_POLITY, polity_nid);		
		}
	}
	public static void makeAka(DSLContext ctx, Long nid, String aka){
		DefaultNeuronLoad.loadDefaultRelonToString( ctx, (byte) 1,
				nid, Consts.NID_AKA, aka);
	}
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
	public static Long makeNewEmpire(DSLContext ctx, String location_name,  
			String start_str, String end_str, int yrsDuration, String wikipart){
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
		if (yrsDuration > 0){
			Long num_nid = DefaultNeuronLoad.makeOrGetNumber(ctx, yrsDuration);
			DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, the_location_nid, 
					NeuronDate.duration_in_years, num_nid);
		}
		return the_location_nid;
	}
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
		Long num_nid = DefaultNeuronLoad.makeOrGetNumber(ctx, yrsDuration);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, the_location_nid, 
				NeuronDate.duration_in_years, num_nid);
		if (aka != null) {
			DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 1, the_location_nid, 
					Consts.NID_AKA, aka);
		}
		return the_location_nid;
	}


	
	public static Long makeNewSite(DSLContext ctx, String name, Long contituentOf) {
		Long new_site = DefaultNeuronLoad.preloadKeylessNeuron(ctx, name, Consts.NID_INST, Consts.NID_LOCATION,
				Consts.NID_ANNE);
		// place site in parent
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, new_site,
				Consts.NID_CONSTITUENT_OF, contituentOf);
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, new_site,
				Consts.NID_IS, Consts.NID_SITE);
		// link the parent back to the site
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, contituentOf,
				Consts.NID_SITE, new_site);
		return new_site;
	}
}
