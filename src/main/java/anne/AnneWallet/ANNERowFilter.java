/*
 * Keeps a column index and a token evaluator; test reads that column of a table row, which must
 * hold a String, and returns the evaluator's verdict on it.
 */
package anne.AnneWallet;

import javax.swing.RowFilter;

public class ANNERowFilter
{
	public int colIndex;
	public anne_x_tokenize axt;
	public String dataClass;
	
	public ANNERowFilter(int colIndex, anne_x_tokenize axt, String dataClass)
	{
		this.colIndex=colIndex;
		this.axt=axt;
		this.dataClass=dataClass;
	}
	
    public Boolean test(RowFilter.Entry<? extends TransactionTableModel, ? extends Object> entry)
	{
		String colval=(String)entry.getValue(colIndex);
		return axt.eval(colval);
	} 
}
