package anne.gui;

import anne.ALEXANNDRIA.MEMHANDLER;
import anne.AnneWallet.RelonsSuper;
import anne.utils.Consts;
import anne.utils.Conversions;

/**
 * One relon as a data-entry row: the parameter definition of a class (a TYPE_PARAM relon from the
 * class to a parameter neuron) or any other relon, read into its data space, its relation and the
 * value to make. A TYPE_PARAM definition makes a TYPE_HAS relon whose to-type follows the data type
 * class that the definition points at (see RelonsSuper.getToTypeFromParamToA).
 */
public class RelonDataEntry {

	/** Where a neuron or relon lives: on the chain (ANNE), only on this annode, or only in memory. */
	public enum DATA_SPACE { ANNE, LOCAL_ONLY, TEMP }

	public DATA_SPACE space = null;
	public Long from_nid = null;
	public Long reln_nid = null;
	public Byte type = null;
	public Byte to_type = null;
	public Long to_a = null;
	public String to_s = null;
	public String lbl = null;

	public RelonDataEntry(RelonsSuper rel) {
		this.space = rel.space;
		this.from_nid = rel.getFromNid();
		this.reln_nid = rel.getReln();
		this.type = rel.getType();
		this.to_a = rel.getToA();
		this.to_s = rel.getToS();
		if (type != null && type.byteValue() == Consts.TYPE_PARAM) {
			// a parameter definition: the value relon it makes is a HAS relon of the data type's to-type
			this.to_type = RelonsSuper.getToTypeFromParamToA(rel);
		} else {
			this.to_type = rel.getToType();
		}
		String name = MEMHANDLER.getTextStatic(reln_nid);
		this.lbl = (name != null) ? name : (reln_nid == null ? "" : Conversions.getUnsignedString(reln_nid));
	}

	public Long getFromNid() {
		return from_nid;
	}

	// display text of the target
	public String getTo() {
		if (to_type != null && Consts.isToA__Type(to_type.byteValue())) {
			if (to_a == null) {
				return "";
			}
			String name = MEMHANDLER.getTextStatic(to_a);
			return (name != null) ? name : Conversions.getUnsignedString(to_a);
		}
		return to_s == null ? "" : to_s;
	}

	public Byte getType_toMake() {
		if (type != null && type.byteValue() == Consts.TYPE_PARAM) {
			return Consts.TYPE_HAS;
		}
		return type;
	}

	public Byte getToType_toMake() {
		return to_type;
	}

	public Long getToA_toMake() {
		return to_a;
	}

	public String getToS_toMake() {
		return to_s;
	}
}
