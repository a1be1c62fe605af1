/*
 * Pairs a table column index with the Swing sort key applied to it.
 */
package anne.AnneWallet;

import javax.swing.RowSorter;

public class ANNETableSort
{
	public int colIndex;
	public RowSorter.SortKey sk;
	
	public ANNETableSort(int i, RowSorter.SortKey sorkKey)
	{
		colIndex=i;
		sk=sorkKey;
	}
}
