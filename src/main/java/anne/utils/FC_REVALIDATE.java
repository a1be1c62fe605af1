/*
 * Holds state for one revalidation pass. The revalidated, redo-neuron and redo-account Booleans
 * start false, and their setters can only turn them true. The maker-relon flag is recomputed by
 * testRelonTxid from a DBHelper.txidExists lookup, and height is set freely.
 */
package anne.utils;

public class FC_REVALIDATE {
	
	
	public FC_REVALIDATE() {
		
	}
	public Boolean bMAKER_RELON_EXISTS = false;
	
	public Boolean bISREVALIDATED = false;
	public Boolean isRevalidated() {
		return bISREVALIDATED;
	}
	public void setRevalidated() {
		this.bISREVALIDATED = true;
	}
	
	public Boolean bREDONEURON = false;
	public void setReDoNeuron() {
		this.bREDONEURON = true;
	}
	public Boolean redoNeuron() {
		return bREDONEURON;
	}
	
	public Boolean bREDOACCT = false;
	public void setReDoAcct() {
		this.bREDOACCT = true;
	}
	public Boolean redoAcct() {
		return bREDOACCT;
	}
	
	
	
	
	public int height = 0;
	public void setHeight(int h) {
		this.height = h;
	}
	public int getHeight() {
		return height;
	}
	/**
	 * Overwrites the flag on every call, so it reflects only the last txid tested.
	 */
	public void testRelonTxid(Long txid) {
		if (DBHelper.txidExists(txid)) {
			this.bMAKER_RELON_EXISTS = true;
		} else {
			this.bMAKER_RELON_EXISTS = false;
		}
	}

	public Boolean makerRelonExists() {
		return this.bMAKER_RELON_EXISTS;
	}
	
	
}
