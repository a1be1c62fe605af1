/*
 * Wraps a JComboBox of account items in a panel and fills it from wallet accounts. Every box opens
 * with a label-only default-text entry at index 0 and, when an add-new callback is given, an "add
 * new" entry at index 1, and the accounts come after those. The list constructors leave out or
 * select the active account by nid, and a parallel items list records each entry added.
 */
package anne.AnneWallet;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AccountsComboBox extends JPanel
{
	public JComboBox<AccountsItem> comboBox;
    private List<AccountsItem> items;
	private Consumer<String> onAddNew;
	public int hoveredIndex=-1;	
	
	public void setSelectedItem(AccountsItem ai)
	{
		if (comboBox==null) { return; }
		comboBox.setSelectedItem(ai);
	}
	
	/**
	 * Index 0 is always the default-text entry added by initializeComboBox, so this returns the
	 * box to its placeholder and clears the cached account.
	 */
	public void resetComboBox()
	{
		selectedWA=null;
		comboBox.setSelectedIndex(0);	
		comboBox.repaint();
	}
	
    /**
     * Accounts whose nid equals active_nid are left out; a null active_nid leaves all of them in.
     * selected_index is clamped to the last item, e.g. with 4 items a request for 9 selects index
     * 3.
     */
    public AccountsComboBox(Consumer<String> onAddNew, String defaultText, ArrayList<WalletAcct> accts, Long active_nid, Integer selected_index)
    {        
        this.onAddNew = onAddNew;
		// defaultText and onAddNew must be set before initializeComboBox, which reads both to add
		// the fixed leading entries.
		this.defaultText=defaultText;
		items = new ArrayList<AccountsItem>();
        initializeComboBox(); 
		
		bDONFIRE_HACK=true;
		selectedWA=null;
		for (WalletAcct acct : accts)
		{
			if (acct.nid.equals(active_nid)) continue;
			addItem(acct);
		}
		comboBox.revalidate();
		comboBox.repaint();
		if (selected_index!=null)
		{
			comboBox.setSelectedIndex(Math.min(comboBox.getItemCount()-1, selected_index)); 
		}
		bDONFIRE_HACK=false;	
    }
	
	//select active one
    public AccountsComboBox(Consumer<String> onAddNew, String defaultText, ArrayList<WalletAcct> accts, Long active_nid, Integer selected_index, Boolean selectActive)
    {        
        // When selectActive is true the active account is added where it falls in the list and
        // selected at once; selectActive must be non-null because it is unboxed.
        this.onAddNew = onAddNew;
		this.defaultText=defaultText;
		items = new ArrayList<AccountsItem>();
        initializeComboBox(); 
		
		bDONFIRE_HACK=true;
		selectedWA=null;
		for (WalletAcct acct : accts)
		{
			if (acct.nid.equals(active_nid)) 
			{
				if (selectActive) 
				{ 
					addItem(acct);
					comboBox.setSelectedIndex(comboBox.getItemCount()-1); 
				}
				continue;
			}
			addItem(acct);
		}
		comboBox.revalidate();
		comboBox.repaint();
		bDONFIRE_HACK=false;	
    }
	
	
    public AccountsComboBox(Consumer<String> onAddNew, String defaultText)
    {        
        this.onAddNew = onAddNew;
		this.defaultText=defaultText;
		items = new ArrayList<AccountsItem>();
        initializeComboBox(); 
    }
	
	public WalletAcct getSelectedWA()
	{
		return selectedWA;
	}
	/**
	 * True only while the list-filling constructors add items and set the first selection.
	 */
	public Boolean bDONFIRE_HACK=false;
	public WalletAcct selectedWA=null;
    public String defaultText;
	
    private void initializeComboBox()
	{
        comboBox = new JComboBox<AccountsItem>();
        comboBox.setRenderer(new AccountsItemRenderer());
        addItem(null, null, defaultText, null, false, true); //default text
        if (onAddNew!=null) addItem(null, null, "add new", null, false, true);
		
		comboBox.addMouseMotionListener(new MouseAdapter() 
		{
            @Override
            public void mouseMoved(MouseEvent e) 
			{
                comboBox.repaint();
            }
        });

        setLayout(new BorderLayout());
        add(comboBox, BorderLayout.NORTH);
        repaint();
    }

    public AccountsItem addItem(WalletAcct wa)
	{
		Boolean ours=false;
		if (wa.hasESEED()) { ours=true; }
		Boolean lblOnly=false;
		return addItem(wa, wa.nid, wa.getBestName(), wa.getBestProfileIcoImg(18), ours, lblOnly);
	}
	
	public AccountsItem addItem(WalletAcct wa, Long nid, String text, Icon icon, Boolean ours, Boolean select, Boolean lblOnly) 
	{
	     AccountsItem newAI= addItem(wa, nid, text, icon, ours, lblOnly);
		 if (select) { comboBox.setSelectedItem(newAI); }
		 return newAI;
    }
	
	public AccountsItem addItem(WalletAcct wa, Long nid, String text, Icon icon, Boolean ours, Boolean lblOnly) 
	{
        AccountsItem ai=new AccountsItem(wa, nid, text, icon, ours, lblOnly);
		items.add(ai);
        comboBox.addItem(ai);
		comboBox.revalidate();
		comboBox.repaint();
		return ai;
    }	


    /**
     * A cancelled dialog returns null and blank input is ignored; otherwise the untrimmed text
     * goes to onAddNew, which must be non-null, so this only suits boxes built with a callback.
     */
    public void showAddNewDialog(JFrame jframe) {
        String newItemText = JOptionPane.showInputDialog(jframe, "Enter nid of new acct:");
        if (newItemText != null && !newItemText.trim().isEmpty()) {
            onAddNew.accept(newItemText);
        }
    }

    public JComboBox<AccountsItem> getComboBox() 
	{
        return comboBox;
    }
}
