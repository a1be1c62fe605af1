/*
 * One country or territory of the inception data: nationality, flag, the fixed nid and public key
 * of its neuron, name, ISO 3166 codes, UN M49 code and its region, sub-region and intermediate
 * region with their codes. LocationsLoader builds the list with add() and loads each entry.
 */
package anne.neurons.loaders;

import java.util.ArrayList;

public class Locations {

	public String nationality;
	public String unicodeflag;
	public String nid;
	public String pubkey;
	public String name;
	public String alpha2;
	public String alpha3;
	public String cc;
	public String region;
	public String subregion;
	public String imregion;
	public String regioncode;
	public String subregioncode;
	public String imregioncode;

	/**
	 * The ninth value is the ISO 3166-2 prefix, which equals alpha2 in every entry, so it is not
	 * kept.
	 */
	public static void add(ArrayList<Locations> locs, String nationality, String unicodeflag, String nid, String pubkey,
			String name, String alpha2, String alpha3, String cc, String iso3166_2, String region, String subregion,
			String imregion, String regioncode, String subregioncode, String imregioncode) {
		Locations loc = new Locations();
		loc.nationality = nationality;
		loc.unicodeflag = unicodeflag;
		loc.nid = nid;
		loc.pubkey = pubkey;
		loc.name = name;
		loc.alpha2 = alpha2;
		loc.alpha3 = alpha3;
		loc.cc = cc;
		loc.region = region;
		loc.subregion = subregion;
		loc.imregion = imregion;
		loc.regioncode = regioncode;
		loc.subregioncode = subregioncode;
		loc.imregioncode = imregioncode;
		locs.add(loc);
	}
}
