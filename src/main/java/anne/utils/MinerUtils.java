/*
 * Decides whether a miner generated five of the recent blocks by walking back from a given block
 * for up to ten steps.
 */
package anne.utils;

import anne.ANNE;
import anne.Block;
import anne.BlockchainProcessorImpl;

public class MinerUtils {


	public static Boolean has5ofLast10(Block prevBlock, long this_miner_nid) {

		int hits = 0;

		if (prevBlock == null)
			return false;

		if (prevBlock.getHeight() == 1) {
			return false;
		}

		BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();

		// Each step reads the current block's generator, then loads its parent. A missing parent,
		// a zero parent id or reaching height 1 ends the walk early.
		for (int b=1; b<=10; b++)
		{
			/* if this is block 1 we're done */
			if (prevBlock.getHeight() == 1) {
				break;
			}

			long miner_nid = prevBlock.getGeneratorId();

			long prev_block_id = prevBlock.getPreviousBlockId();

			if (prev_block_id == 0)
				break;

			/* now jump back 1 */
			prevBlock = BPI.getBlock(prev_block_id);

			if (prevBlock == null)
				break;

			if (miner_nid == this_miner_nid) {
				hits++;
				if (hits == 5) {
					return true;
				}
			}
		}

		if (hits == 5) {
			return true;
		}

		return false;

	}
}
