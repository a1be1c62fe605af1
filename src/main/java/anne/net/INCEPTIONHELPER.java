/*
 * Records, during inception, which neuron names already have nids, so later steps can look a nid
 * up by name plus parent class (and optionally an alt nid). It also reports progress: the relon
 * and neuron counts live on the ANNEGUI object, and each relon uptick turns the count into a
 * percentage of RELON_INCEPTION_CNT, moves the progress bar and logs each tenth milestone once, as
 * seconds since setStart. Txid dedupe and anbl cache hits are counted and both totals are logged
 * at 100%. With no GUI attached, the uptick methods do nothing.
 */
package anne.net;

import anne.ANNEGUI;
import anne.peer.Peers;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*

	THIS CLASS TRACKS NID NAMES DURING INCEPTION TO MAKE SURE THERE ARE NO DUPES
	AND REPORTS INCEPTION PROGRESS

*/
public class INCEPTIONHELPER
{
	/**
	 * Each name maps to every entry added for it, in insertion order, so the same name can resolve
	 * to different nids under different parent classes; the lookups return the first match.
	 */
	public HashMap<String, ArrayList<INCEPTOR>> neurons = new HashMap<String, ArrayList<INCEPTOR>>();
	private static final Logger logger = LoggerFactory.getLogger(NetworkParametersAnneBase.class);
	public int start_epoch = 0;
	/**
	 * Each perNN field holds the second its milestone was first reached; zero means not yet, which
	 * is the test uptickRelons uses to fire each milestone once.
	 */
	public int per10 = 0;
	public int per20 = 0;
	public int per30 = 0;
	public int per40 = 0;
	public int per50 = 0;
	public int per60 = 0;
	public int per70 = 0;
	public int per80 = 0;
	public int per90 = 0;
	public int per100 = 0;

	// EXPECTED RELON COUNT AT THE END OF INCEPTION
	public final int RELON_INCEPTION_CNT = 940409;

	public int commits = 0;
	public NetworkParametersAnneBase npab = null;
	public ANNEGUI annegui = null;

	public INCEPTIONHELPER(NetworkParametersAnneBase npab, ANNEGUI annegui)
	{
		super();
		this.npab = npab;
		this.annegui = annegui;
	}

	/**
	 * Only the first non-null GUI is kept and later calls return early; if setStart already ran,
	 * its start time is logged again.
	 */
	public void setANNEGUI(ANNEGUI annegui)
	{
		if (this.annegui != null)
		{
			return;
		}
		this.annegui = annegui;
		if (start_epoch > 0)
		{
			logger.info(" inception started at " + start_epoch);
		}

		return;
	}

	/**
	 * The running total is stored on the GUI, so with no GUI attached the delta is dropped, not
	 * kept for later.
	 */
	public void uptickNeurons(int delta)
	{
		if (annegui == null)
		{
			return;
		}
		annegui.cnt_neurons = annegui.cnt_neurons + delta;
		annegui.updateNeurons(annegui.cnt_neurons);
		return;
	}

	public void uptickRelons(int delta)
	{
		if (annegui == null)
		{
			return;
		}
		annegui.cnt_relons = annegui.cnt_relons + delta;
		annegui.updateRelons(annegui.cnt_relons);

		int prog = 0;
		if (annegui.cnt_relons > 0)
		{
			// Integer percent, rounded down: with cnt_relons at 470205, 47020500 / 940409 gives
			// 50. The product fits in an int only while cnt_relons stays below 21474837.
			prog = ((annegui.cnt_relons * 100) / RELON_INCEPTION_CNT);
			// Checked from 100 down with no else, so one large delta that crosses several marks
			// fires every unreached milestone in the same call, highest first.
			if (prog >= 100 && per100 == 0)
			{
				setPer(100);
			}
			if (prog >= 90 && per90 == 0)
			{
				setPer(90);
			}
			if (prog >= 80 && per80 == 0)
			{
				setPer(80);
			}
			if (prog >= 70 && per70 == 0)
			{
				setPer(70);
			}
			if (prog >= 60 && per60 == 0)
			{
				setPer(60);
			}
			if (prog >= 50 && per50 == 0)
			{
				setPer(50);
			}
			if (prog >= 40 && per40 == 0)
			{
				setPer(40);
			}
			if (prog >= 30 && per30 == 0)
			{
				setPer(30);
			}
			if (prog >= 20 && per20 == 0)
			{
				setPer(20);
			}
			if (prog >= 10 && per10 == 0)
			{
				setPer(10);
			}
		}

		// Runs even when cnt_relons is zero or less, showing 0 %; prog is not capped here, so the
		// text can read above 100 %.
		annegui.syncProgressBar.setValue(prog);
		annegui.syncProgressBar.setString(prog + " %");

		return;
	}

	/**
	 * Needs to run before any milestone, since printMilestone measures every duration from
	 * start_epoch; if it never runs, the logged durations are absolute epoch seconds.
	 */
	public void setStart()
	{
		start_epoch = Peers.timeService.getSecondsElaspsedSinceEpoch();
		logger.info(" inception started at " + start_epoch);
	}

	/**
	 * Values other than 10, 20 and so on up to 100 are ignored; a repeat call for a mark
	 * overwrites its time and logs again.
	 */
	public void setPer(int per)
	{
		if (per == 10)
		{
			per10 = Peers.timeService.getSecondsElaspsedSinceEpoch();
			printMilestone(per10, 10);
		}
		else if (per == 20)
		{
			per20 = Peers.timeService.getSecondsElaspsedSinceEpoch();
			printMilestone(per20, 20);
		}
		else if (per == 30)
		{
			per30 = Peers.timeService.getSecondsElaspsedSinceEpoch();
			printMilestone(per30, 30);
		}
		else if (per == 40)
		{
			per40 = Peers.timeService.getSecondsElaspsedSinceEpoch();
			printMilestone(per40, 40);
		}
		else if (per == 50)
		{
			per50 = Peers.timeService.getSecondsElaspsedSinceEpoch();
			printMilestone(per50, 50);
		}
		else if (per == 60)
		{
			per60 = Peers.timeService.getSecondsElaspsedSinceEpoch();
			printMilestone(per60, 60);
		}
		else if (per == 70)
		{
			per70 = Peers.timeService.getSecondsElaspsedSinceEpoch();
			printMilestone(per70, 70);
		}
		else if (per == 80)
		{
			per80 = Peers.timeService.getSecondsElaspsedSinceEpoch();
			printMilestone(per80, 80);
		}
		else if (per == 90)
		{
			per90 = Peers.timeService.getSecondsElaspsedSinceEpoch();
			printMilestone(per90, 90);
		}
		else if (per == 100)
		{
			per100 = Peers.timeService.getSecondsElaspsedSinceEpoch();
			printMilestone(per100, 100);
			logger.info(" inception ended at " + per100);
			logger.info(" txid_savings "+txid_savings);
			logger.info(" anbl_savings "+anbl_savings);
		}

		return;
	}

	public void printMilestone(int time, int per)
	{
		int diff = time - start_epoch;
		if (per == 100)
		{
			logger.info("inception competed in " + diff + " secs");
			logger.info("total commits: " + commits);
		}
		else
		{
			logger.info(per + "% complete in " + diff + " secs");
		}
		return;
	}

	/**
	 * Returns the first entry under name whose parent equals class_nid, or null when the name is
	 * unknown or no parent matches; class_nid must be non-null once an entry has a parent, since
	 * equals is called on it.
	 */
	public Long getByStringAndClass(String name, Long class_nid)
	{
		if (neurons.containsKey(name))
		{
			ArrayList<INCEPTOR> nids = neurons.get(name);
			for (int n = 0; n < nids.size(); n++)
			{
				INCEPTOR in = nids.get(n);
				if (in.parentClassIs(class_nid))
				{
					return in.nid;
				}
			}
		}
		return null;
	}

	/**
	 * Parent and alt must both match, so entries added without an alt nid never match here.
	 */
	public Long getByStringAndClassAndAlt(String name, Long class_nid, Long alt_nid)
	{
		if (neurons.containsKey(name))
		{
			ArrayList<INCEPTOR> nids = neurons.get(name);
			for (int n = 0; n < nids.size(); n++)
			{
				INCEPTOR in = nids.get(n);
				if (in.parentClassIs(class_nid) && in.isAlt(alt_nid))
				{
					return in.nid;
				}
			}
		}
		return null;
	}

	/* TXIDS */
	public int txid_savings = 0;
	public ArrayList<Long> txids = new ArrayList<Long>();

	/**
	 * True on first sighting; a repeat counts a saving and returns false. The lookup is a linear
	 * scan of txids.
	 */
	public Boolean addIfNew(Long txid)
	{
		if (txids.indexOf(txid) == -1)
		{
			txids.add(txid);
			return true;
		}
		txid_savings++;
		return false;
	}

	/* anbls */
	public int anbl_savings = 0;
	public HashMap<String, Long> anbls = new HashMap<String, Long>();

	public Long getAnblByString(String name)
	{
		if (anbls.containsKey(name))
		{
			anbl_savings++;
			return anbls.get(name);
		}

		return null;
	}

	public void addAnbl(String str, Long id)
	{
		anbls.put(str, id);
		return;
	}

	// NO DUPES WHEN ALT NID IS NOT IN PLAY
	public void add(String name, Long class_nid, Long nid)
	{
		// Duplicates are judged by nid within this name only, whatever the class: adding ("x", 5,
		// 9) then ("x", 6, 9) keeps a single entry with parent 5.
		if (neurons.containsKey(name))
		{
			ArrayList<INCEPTOR> nids = neurons.get(name);

			// LOOP AND MAKE SURE THERE ARE NO DUPES
			for (INCEPTOR i : nids)
			{
				if (i.nid.equals(nid))
				{
					return;
				}
			}

			INCEPTOR in = new INCEPTOR(nid, class_nid);
			nids.add(in);
		}
		else
		{
			ArrayList<INCEPTOR> nids = new ArrayList<INCEPTOR>();
			INCEPTOR in = new INCEPTOR(nid, class_nid);

			nids.add(in);
			neurons.put(name.toString(), nids);
		}
		return;
	}

	/**
	 * Unlike the three-argument add, there is no duplicate check, so repeating a call appends
	 * another identical entry.
	 */
	public void add(String name, Long class_nid, Long nid, Long alt_nid)
	{
		if (neurons.containsKey(name))
		{
			ArrayList<INCEPTOR> nids = neurons.get(name);
			INCEPTOR in = new INCEPTOR(nid, class_nid);
			in.alt_nid = alt_nid;

			nids.add(in);
		}
		else
		{
			ArrayList<INCEPTOR> nids = new ArrayList<INCEPTOR>();
			INCEPTOR in = new INCEPTOR(nid, class_nid);
			in.alt_nid = alt_nid;

			nids.add(in);
			neurons.put(name.toString(), nids);
		}
		return;
	}

} // END class INCEPTIONHELPER
