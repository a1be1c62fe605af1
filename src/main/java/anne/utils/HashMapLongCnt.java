/*
 * Counts occurrences of each Long id in the public map arr.
 */
package anne.utils;

import java.util.HashMap;

public class HashMapLongCnt {

	public HashMap<Long, Integer> arr = new HashMap<Long, Integer>();

	public HashMapLongCnt() {
		super();
	}

	public void addOrIncrement(Long id) {
		// A new id starts at 1; each repeat adds one.
		if (this.arr.containsKey(id)) {
			int cnt = this.arr.get(id);
			cnt++;
			this.arr.replace(id, cnt);
		} else
			this.arr.put(id, 1);
	}
}
