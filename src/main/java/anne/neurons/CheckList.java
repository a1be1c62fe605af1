/*
 * Tracks which nids of a fixed list have been marked, and keeps nids that were marked but are not
 * in that list as rogue marks. nids_map holds one Boolean per position in nids, so build instances
 * with fromLongList before calling markNid or getAllUnchecked.
 */
package anne.neurons;

import java.util.ArrayList;
import java.util.List;

// used to check off things
public class CheckList
{
	public List<Boolean> nids_map = new ArrayList<>();
	public List<Long> nids = null;
	private List<Long> rogue_marks = null;

	public CheckList(List<Long> nids)
	{
		this.nids = nids;
	}

	/**
	 * Sets the first position whose value matches. A nid not in nids is added once to rogue_marks,
	 * which is created the first time it is needed.
	 */
	public void markNid(Long nid)
	{
		for (int n = 0 ; n < nids.size() ; n++)
		{
			if (nids.get(n).longValue() == nid.longValue())
			{
				nids_map.set(n, true);
				return;
			}
		}
		
		if (
				(rogue_marks == null) ||
				(rogue_marks.size() == 0)
			)
			rogue_marks = new ArrayList<>();

		if (rogue_marks.indexOf(nid) == -1)
			rogue_marks.add(nid);
	}
	
	public List<Long> getRogueMarks()
	{
		return rogue_marks;
	}
	
	/**
	 * With no rogue marks the candidates list itself is returned; otherwise a new list is built
	 * without the rogue nids.
	 */
	public List<Long> getNotRogue(List<Long> candidates)
	{
		if (
				(rogue_marks == null) ||
				(rogue_marks.size() == 0)
			)
			return candidates;
		
		ArrayList<Long> noRogue = new ArrayList<>();
		
		for (int c = 0 ; c < candidates.size() ; c++)
		{
			Long cand = candidates.get(c);
			
			if (rogue_marks.indexOf(cand) == -1)
				noRogue.add(cand);
		}
		
		return noRogue;
	}

	public List<Long> getAllUnchecked() // get UNCHECKED
	{
		List<Long> unchecked = new ArrayList<>();

		for (int n = 0 ; n < nids_map.size() ; n++)
		{
			if (!nids_map.get(n))
				unchecked.add(nids.get(n));
		}

		return unchecked;
	}

	public static CheckList fromLongList(List<Long> nids)
	{
		CheckList cl = new CheckList(nids);

		for (int n = 0 ; n < nids.size() ; n++)
			cl.nids_map.add(false);

		return cl;
	}
}
