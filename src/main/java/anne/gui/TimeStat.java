package anne.gui;

/** One point of the optimizer's self stats: at height h, the good peers, the annode mode and the grace seconds used. */
public class TimeStat {

	public int h;
	public int gg_peers;
	public int anne_mode;
	public int grace_secs_used;

	public TimeStat(int h, int ggPeers, int anneMode, int graceSecsUsed) {
		this.h = h;
		this.gg_peers = ggPeers;
		this.anne_mode = anneMode;
		this.grace_secs_used = graceSecsUsed;
	}

	public int getGG() {
		return gg_peers;
	}
}
