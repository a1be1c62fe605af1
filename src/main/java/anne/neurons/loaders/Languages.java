/*
 * One language of the inception data: the fixed nid and public key of its neuron, its ISO 639
 * codes, family, names, wikipedia page and unicode block. LanguagesLoader.loadLanguages builds the
 * list with add(); LanguagesLoader.load turns each entry into a neuron and its relons.
 */
package anne.neurons.loaders;

import java.util.ArrayList;

public class Languages {

	public String nid;
	public String uni_start;
	public String uni_end;
	public String pubkey;
	public String a639_1;
	public String a639_2;
	public String a639_2_B;
	public String family;
	public String name;
	public String nativeName;
	public String wikiUrl;

	public static void add(ArrayList<Languages> langs, String nid, String uni_start, String uni_end, String pubkey,
			String a639_1, String a639_2, String a639_2_B, String family, String name, String nativeName, String wikiUrl) {
		Languages lang = new Languages();
		lang.nid = nid;
		lang.uni_start = uni_start;
		lang.uni_end = uni_end;
		lang.pubkey = pubkey;
		lang.a639_1 = a639_1;
		lang.a639_2 = a639_2;
		lang.a639_2_B = a639_2_B;
		lang.family = family;
		lang.name = name;
		lang.nativeName = nativeName;
		lang.wikiUrl = wikiUrl;
		langs.add(lang);
	}
}
