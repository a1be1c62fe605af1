/*
 * Passes neuron ids between the inception loaders (EarlyConcepts, Corps, DefaultNeuronLoad,
 * LocationsLoader): each loader sets the ids of the neurons it makes, and the later loaders link
 * to them. One instance lives for one inception run (EarlyConcepts.initBrain).
 */
package anne.utils;

import anne.neurons.loaders.Corps;
import anne.neurons.loaders.DefaultNeuronLoad;
import anne.neurons.loaders.EarlyConcepts;

import java.util.HashMap;

import org.jooq.DSLContext;

public class Passervars {

	public EarlyConcepts ECS = null;
	public Corps CORPS = null;

	public Long abbreviation = null;
	public Long alma_mater = null;
	public Long american = null;
	public Long author = null;
	public Long ballotpedia = null;
	public Long baltimore = null;
	public Long billClinton = null;
	public Long bio_daughter = null;
	public Long bio_father = null;
	public Long bio_mother = null;
	public Long bio_son = null;
	public Long bioguide = null;
	public Long board = null;
	public Long british = null;
	public Long brooklyn = null;
	public Long businessman = null;
	public Long Cali = null;
	public Long cambridge = null;
	public Long CFR = null;
	public Long CFR_gboa = null;
	public Long company_legal_id = null;
	public Long conartist = null;
	public Long conglomerate = null;
	public Long conservationist = null;
	public Long corp_entity = null;
	public Long cspan = null;
	public Long david_rock = null;
	public Long dbpedia_ontology = null;
	public Long dbpediaresourceuri = null;
	public Long DC = null;
	public Long deathday = null;
	public Long Deleware = null;
	public Long diplomat = null;
	public Long district = null;
	public Long entity_nid = null;
	public Long entrepreneur = null;
	public Long familyphysician = null;
	public Long fec = null;
	public Long filmmaker = null;
	public Long fka = null;
	public Long fli = null;
	public Long Florida = null;
	public Long german = null;
	public Long google_entity_id = null;
	public Long govtrack = null;
	public Long group = null;
	public Long herbalist = null;
	public Long house_history = null;
	public Long hq = null;
	public Long icpsr = null;
	public Long icpsr_prez = null;
	public Long Israel = null;
	public Long jewish = null;
	public Long JHU = null;
	public Long JHUSOM = null;
	public Long joinedConfederation = null;
	public Long jpg = null;
	public Long kinfolk_child = null;
	public Long kinfolk_parent = null;
	public Long kinfolk_sibbling = null;
	public Long legal_entity = null;
	public Long lis = null;
	public Long logo_nid = null;
	public Long lumberman = null;
	public Long maplight = null;
	public Long menlopark = null;
	public Long military_rank = null;
	public Long NBCUniversal = null;
	public Long news_presenter = null;
	public Long NewYork = null;
	public Long non_profit = null;
	public Long nyc = null;
	public Long occupation = null;
	public Long opensecrets = null;
	public Long Penn = null;
	public Long philanthropist = null;
	public Long pob = null;
	public Long politician = null;
	public Long power_family = null;
	public Long primaryNeuronImg_nid = null;
	public Long private_equity = null;
	public Long production_company = null;
	public Long Queens = null;
	public Long salesman = null;
	public Long service_term = null;
	public Long sf = null;
	public Long socialite = null;
	public Long spouse = null;
	public Long st_address = null;
	public Long svg = null;
	public Long swedish = null;
	public Long switz = null;
	public Long TheCarleGroup = null;
	public Long thinktank = null;
	public Long thomas_id = null;
	public Long trump = null;
	public Long trust_company = null;
	public Long unicode_ico = null;
	public Long urlbase = null;
	public Long urlpart = null;
	public Long us_democrat = null;
	public Long us_republican = null;
	public Long USA = null;
	public Long USD = null;
	public Long USsenator = null;
	public Long vegas = null;
	public Long votesmart = null;
	public Long website = null;
	public Long WEF = null;
	public Long wikidata = null;
	public Long wikipedia = null;
	public Long wikispooksapropurl = null;
	public Long writer = null;
	public Long YGL = null;
	public Long youtube_id = null;
	public Long zionism = null;

	/**
	 * Nationalities already made in this run, by name, so every country that names the same
	 * nationality links to one neuron.
	 */
	private HashMap<String, Long> nationalities = new HashMap<String, Long>();

	/**
	 * Returns the nationality neuron of the given name, making it (a keyless class under
	 * Consts.NID_NATIONALITY) on first use, and links it to the country that named it.
	 */
	public Long getOrMakeNationality(DSLContext ctx, String name, Long country_nid) {
		Long nat_nid = nationalities.get(name);
		if (nat_nid == null) {
			nat_nid = DefaultNeuronLoad.getOrMakeKeylessNeuron(ctx, name, Consts.NID_CLASS, Consts.NID_NATIONALITY, Consts.NID_ANNE);
			if (nat_nid == null) {
				return null;
			}
			nationalities.put(name, nat_nid);
		}
		if (country_nid != null && ECS != null) {
			ECS.makeAssoc(ctx, nat_nid, country_nid);
		}
		return nat_nid;
	}

	public void wipeNationalityRAM() {
		nationalities.clear();
	}
}
