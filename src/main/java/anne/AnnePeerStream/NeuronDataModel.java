/*
 * Holds one neuron's fields for display: its nid, name, what it is (be), and the owner, sponsor,
 * place and alias links gathered through setters. The be text is looked up once in the
 * constructor. The owner label is computed and cached on first use. getDisambigText combines name,
 * kind and owner into a bracketed label. textMatch searches the name and aliases
 * case-insensitively, which works because addAlias stores aliases already lowercased.
 */
package anne.AnnePeerStream;

import anne.ALEXANNDRIA.ALEXANNDRIA_OBJ;
import anne.gui.RelonDataEntry;
import anne.net.NetworkParametersAnneBase;
import anne.utils.Consts;

import java.util.ArrayList;

public class NeuronDataModel {
	//model
	public Long nid = null;
	protected String name = null;
	protected Long be_nid = null;
	protected String beText = null;
	protected String sponsorText = null;
	protected Long sponsoredBy = null;
	protected Long ownedBy = null;
	protected String ownedByText = null;
	protected Long polity = null;
	protected ArrayList<String> akas = null;
	protected ArrayList<Long> alt_bes = null;
	protected Long constituent_of = null;
	public RelonDataEntry.DATA_SPACE space = null;

	public NeuronDataModel(Long nid, RelonDataEntry.DATA_SPACE space) {
		this.nid = nid;
		this.space = space;
	}

	public NeuronDataModel(Long nid, String name, Long beNid, Long sponsorNid, RelonDataEntry.DATA_SPACE space) {
		this.nid = nid;
		this.name = name;
		this.be_nid = beNid;
		this.sponsoredBy = sponsorNid;
		if (beNid != null) {
			this.be_nid = beNid;
			// The be text is fetched only here; setBe later changes just be_nid, so beText keeps
			// whatever was looked up at construction.
			this.beText = ALEXANNDRIA_OBJ.getTextStatic(beNid);
		}
		this.space = space;
	}

	public void setOwnedBy(Long ownedByNid) {
		this.ownedBy = ownedByNid;
		// Clears the cached label so getOwnedByName recomputes it for the new owner.
		this.ownedByText = null;
	}

	public String getOwnedByName() {
		if (ownedBy == null) {
			return "";
		}
		if (ownedByText != null) {
			return this.ownedByText;
		}

		// ANNE's own nid is labelled ANNE. Any other owner is compared with the local identity,
		// and the result is cached in ownedByText.
		if (!ownedBy.equals(Consts.NID_ANNE)) {
			if (NetworkParametersAnneBase.getInstance().isSelf(this.ownedBy)) {
				this.ownedByText = "mine";
				return this.ownedByText;
			} else {
				this.ownedByText = "someone else"; 
				return this.ownedByText;
			}
		} else {
			this.ownedByText = "ANNE";
			return this.ownedByText;
		}
	}

	public Long getNid() {
		if (nid == null) {
			return 0L;
		}
		return nid;
	}

	public String getText() {
		if (name == null) {
			return "";
		}
		return name;
	}

	public String getDisambigText() {
		String str = "";
		if (name != null && !name.isEmpty()) {
			str = this.name;
		}
		str += " [";
		// Locations show one qualifier, in the order polity, then constituent_of, then the first
		// alt be; other neurons show their be text. For example, name Paris with a polity set
		// gives "Paris [ LOCATION  (polity text) OWNER: ... ]".
		if (this.be_nid != null && this.be_nid.equals(Consts.NID_LOCATION)) {
			str += " LOCATION ";
			if (this.polity != null) {
				str += " (" + ALEXANNDRIA_OBJ.getTextStatic(this.polity) + ")";
			} else if (this.constituent_of != null) {
				str += "in " + ALEXANNDRIA_OBJ.getTextStatic(this.constituent_of);
			} else if (this.alt_bes != null && this.alt_bes.size() > 0) {
				str += " " + ALEXANNDRIA_OBJ.getTextStatic(this.alt_bes.get(0));
			}
		} else if (this.beText != null) {
			str += " BE: " + this.beText;
		}
		str += " OWNER: " + getOwnedByName();
		str += " ]";
		return str;
	}

	public void setPolity(Long nid) {
		this.polity = nid;
	}

	public void setAltBe(Long reln, Long nid) {
		if (reln.equals(Consts.NID_POLITY)) {
			this.setPolity(nid);
		} else if (reln.equals(Consts.NID_CONSTITUENT_OF)) {
			this.constituent_of = nid;
		} else if (reln.equals(Consts.NID_IS)) {
			// The first entry creates the list and returns at once, so the duplicate check below
			// runs only after the list exists.
			if (alt_bes == null) {
				this.alt_bes = new ArrayList<Long>();
				this.alt_bes.add(nid);
				return;
			}
			//only add if not already present
			if (this.alt_bes.indexOf(nid) == -1) {
				this.alt_bes.add(nid);
			}
		}
	}

	public void addAlias(String aka) {
		if (this.akas == null) {
			this.akas = new ArrayList<String>();
		}
		// Aliases are lowercased before the duplicate check and stored that way, so "Foo" and
		// "foo" count as one alias.
		if (this.akas.indexOf(aka.toLowerCase()) == -1) {
			this.akas.add(aka.toLowerCase());
		}
	}

	public Boolean isLocal() {
		if (this.space == RelonDataEntry.DATA_SPACE.LOCAL_ONLY) {
			return true;
		}
		return false;
	}

	public String getSpaceText() {
		if (this.space == RelonDataEntry.DATA_SPACE.LOCAL_ONLY) {
			return "local";
		} else {
			return "anne";
		}
	}

	public void setBe(Long be_nid) {
		this.be_nid = be_nid;
	}

	public void setSponsoredBy(Long sponsoredByNid) {
		this.sponsoredBy = sponsoredByNid;
	}

	public void setName(String text) {
		this.name = text;
	}

	//returns true if this textual payload matches any field
	//of this neuron (currently only looks at its own name + akas)
	public Boolean textMatch(String text) {
		if (this.name == null) {
			return false;
		}

		if (text == null) {
			return false;
		}

		// Matching is by substring, not whole word: text "par" matches the name "Paris".
		text = text.toLowerCase();
		if (this.name.toLowerCase().indexOf(text) != -1) {
			return true;
		}

		if (this.akas != null && this.akas.size() != 0) {
			for(int i = 0; i < this.akas.size(); ++i) {
				//FIXME: would be more productive if we had concept of word tokens in each aka
				if (this.akas.get(i).contains(text)) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

}
