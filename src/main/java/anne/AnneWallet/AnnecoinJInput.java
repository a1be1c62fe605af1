/*
 * Wraps a monospaced text field whose bounds checking is handed to an updater, and reads its
 * trimmed text as an amount in annies.
 */
package anne.AnneWallet;

import anne.gui.AmountParser;
import anne.gui.AnnecoinJInputUpdater;
import anne.peer.ANNEColors;

import java.awt.Font;
import java.util.function.Consumer;

import javax.swing.JTextField;
import javax.swing.UIManager;

public class AnnecoinJInput
{
	public JTextField textField=null;	
	private AnnecoinJInputUpdater au=null;
	
	public AnnecoinJInput(Consumer<Boolean> callback)
	{
	
		textField = new JTextField(20);
		textField.setForeground(ANNEColors.COLOR_BLACK);		
		textField.setFont(new Font(Font.MONOSPACED, Font.BOLD, 14));
		au=new AnnecoinJInputUpdater(textField, callback);
	}
	
	public Long getAmountAnnies()
	{
		String text =  textField.getText().trim();
		return AmountParser.parseToAnnies(text);
	}

	public void updateMinAnnies(Long minvalueannies)
	{
		au.updateMinAnnies(minvalueannies);
	}
	public void updateMaxAnnies(Long maxvalueannies)
	{
		au.updateMaxAnnies(maxvalueannies);
	}
	
	/**
	 * Sets max 0 and min 1 before resetting the text, then restores the look-and-feel border and
	 * background.
	 */
	public void resetOnSwitch()
	{
		au.updateMaxAnnies(0L);
		au.updateMinAnnies(1L);
		au.resetTextField();
		textField.setBorder(UIManager.getBorder("TextField.border"));
		textField.setBackground(UIManager.getColor("TextField.background"));
		textField.repaint();	
	}
	
	/**
	 * Caps input at what the account can spend now and puts the cursor in the field.
	 */
	public void reInit(WalletAcct wa)
	{
		au.updateMaxAnnies(wa.getSpendableNowAnnies());	
		textField.requestFocusInWindow();		
	}
}
