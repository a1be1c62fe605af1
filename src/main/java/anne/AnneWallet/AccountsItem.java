/*
 * Holds one combo-box entry (an account, its nid, a label, an icon and two flags) and builds the
 * displayed label from text and nid.
 */
package anne.AnneWallet;

import anne.utils.CDEBUG;
import anne.utils.Conversions;

import javax.swing.Icon;

public class AccountsItem 
{
	//get full WalletAcct
	WalletAcct wa = null;
	public WalletAcct getWA()
	{
		return wa;
	}
	
	private Long nid = null;
    private String text=null;
	private Icon icon;
	public Boolean ours=false;
	public Boolean lblOnly=false;
	
    public AccountsItem(WalletAcct wa, Long nid, String text, Icon icon, Boolean ours, Boolean lblOnly) 
	{
		this.wa=wa;
		this.nid = nid;
		if (nid==null && !lblOnly) { CDEBUG.printf(CDEBUG.RED, " warning, text:" + text + " has no nid"); }
        this.text = text;
        this.icon = icon;
		this.ours=ours;
		this.lblOnly=lblOnly;
    }
	
	public Long getNid()
	{
		return nid;
	}
	
    /**
     * With text "bob" and nid 7 this returns "bob(7)"; when the text already equals the nid's
     * unsigned string it is returned as is, and empty text falls back to that string or "".
     */
    public String getText() 
	{
		if (text==null || text.length()==0)
		{
			if (nid!=null) { return Conversions.getUnsignedString(nid); }
			else { return ""; }
		}
		if (nid!=null)
		{
			//do not repeat the nid when the text already is the nid
			if (text.equals(Conversions.getUnsignedString(nid)))
			{
				return text;
			}
			else
			{
				return text + "(" + Conversions.getUnsignedString(nid) + ")";
			}
		}
		return text;
	}
    public Icon getIcon() { return icon; }
	
	@Override
    public String toString() 
	{
		if (ours) { return text+"(ours)"; }
        return text; 
    }
}
