/*
 * Colours each account entry by its state after the default list renderer has set up the label.
 */
package anne.AnneWallet;

import anne.peer.ANNEColors;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class AccountsItemRenderer extends DefaultListCellRenderer 
{
    @Override
    public Component getListCellRendererComponent(JList<?> list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        AccountsItem item = (AccountsItem) value;

        // Passing the item lets the default renderer set its text from toString, which is then
        // replaced by getText.
        JLabel label = (JLabel) super.getListCellRendererComponent(list,
                                                                   item,
                                                                   index,
                                                                   isSelected,
                                                                   cellHasFocus);
        label.setText(item.getText());
        label.setIcon(item.getIcon());
		
		// The order of checks matters: label-only and nid-less entries are black; our accounts are
		// yellow with a valid pubkey and orange without; others are dark blue when valid, light
		// pink when a pubkey exists but is not valid, and light gray with none. Items past the
		// first two checks need a non-null wa.
		if (item.lblOnly)
		{
			label.setBackground(ANNEColors.COLOR_BLACK);
			label.setForeground(ANNEColors.COLOR_WHITESMOKE);
		}		
		else if (item.getNid()==null)
		{
			label.setBackground(ANNEColors.COLOR_BLACK);
			label.setForeground(ANNEColors.COLOR_WHITESMOKE);
		}
		else if (item.ours)
		{
			if (!item.wa.bPUBKEYVALID)
			{
				label.setBackground(ANNEColors.COLOR_ORANGE);
				label.setForeground(ANNEColors.COLOR_BLACK);
			}
			else
			{
				label.setBackground(ANNEColors.COLOR_YELLOW);
				label.setForeground(ANNEColors.COLOR_BLACK);
			}
		}
		else if (!item.ours)
		{
			//no full valid pubkey
			if (!item.wa.bPUBKEYVALID)
			{
				if (item.wa.getPubKey()!=null)
				{
					label.setBackground(ANNEColors.COLOR_LIGHT_PINK);
					label.setForeground(ANNEColors.COLOR_BLACK);
				}
				else
				{
					label.setBackground(ANNEColors.COLOR_LIGHT_GRAY);
					label.setForeground(ANNEColors.COLOR_DARK_GRAY);
				}
			}
			else
			{
				label.setBackground(ANNEColors.COLOR_DARK_BLUE);
				label.setForeground(ANNEColors.COLOR_WHITESMOKE);
			}
		}
		

        // Selection overrides every state colour with green.
        if (isSelected) 
		{
            label.setBackground(ANNEColors.COLOR_GREEN);
			label.setForeground(ANNEColors.COLOR_BLACK);			
        } 
        return label;
    }
}
