package anne.utils;

import java.util.HashMap;
import java.util.Iterator;

public class FloodDefense {
	public HashMap<String, SandBag> bag_map = new HashMap<String, SandBag>();


	public static HashMap<String, FloodDefense> user_map = new HashMap<String, FloodDefense>();

	public FloodDefense(String funct) {

	}

	// Drops bags whose window has passed
	public static void pruneFloodDefenseMap(int height) {
		for (String remote_addr : user_map.keySet()) {
			FloodDefense fd = user_map.get(remote_addr);
			Iterator<String> it = fd.bag_map.keySet().iterator();
			while (it.hasNext()) {
				String funct = it.next();
				SandBag bag = fd.bag_map.get(funct);
				if ((height - bag.start_block) > bag.reset_block_delta) {
					System.out.println("removing bag " + funct + " from user @ " + remote_addr);
					it.remove();
				}
			}
		}
	}

	/**
	 * 
	 * @param remote_addr
	 * address of the caller
	 * @param funct
	 * funct name to add
	 * @param height
	 * height spawned at
	 * @param max
	 * max to allow through
	 * @param reset_block_delta
	 * how long to wait for penalty box to reset in blocks.  (doesnt let you keep trying and chain it).
	 * @return
	 * false while the caller is in the penalty box
	 */
	public static Boolean addFloodDefense(String remote_addr, String funct, int height, int max, int reset_block_delta) {
		FloodDefense fd = user_map.get(remote_addr);
		if (fd == null) {
			fd = new FloodDefense(funct);
			user_map.put(remote_addr, fd);
			fd.addSandBag(funct, height, max, reset_block_delta);
			return true;
		} else {
			return fd.addUniqueSandBag(funct, height, max, reset_block_delta);

		}
	}

	public void addSandBag(String funct, int height, int max, int reset_block_delta) {
		SandBag sd = new SandBag(height, 0 , max, reset_block_delta);
		bag_map.put(funct, sd);
	}

	public Boolean addUniqueSandBag(String funct, int height, int max, int reset_block_delta) {
		SandBag bag = bag_map.get(funct);
		if (bag == null) {
			bag = new SandBag(height, 0 , max, reset_block_delta);
			bag_map.put(funct, bag);
		} else {
			bag.cnt++;
			if (bag.penalty_box != 0) {
				if (height <= bag.penalty_box) {
					return false;
				} else {
					bag.start_block = height;
					bag.cnt = 1;
					bag.penalty_box = 0;
				}
			}

			if (bag.start_block +10 < height) {
				bag.start_block = height;
				bag.cnt = 1;
			} else if (bag.cnt >= bag.max_cnt) {
				bag.penalty_box = height + reset_block_delta;
			}


		}
		return true; 
	}






}
