/*
 * Plain record bundling two Long ids, a command and misc character, and a Float weight, each
 * assigned by the constructor.
 */
package anne.utils;

public class HypergraphCmd {

	public Long nid1 = null;
	public Long nid2 = null;
	public Character cmd = null;
	public Character misc = null;
	public Float weight = null;

	public HypergraphCmd(Long nid1_in, Long nid2_in, Character cmd_in, Character misc_in, Float weight_in) {
		nid1 = nid1_in;
		nid2 = nid2_in;
		cmd = cmd_in;
		misc = misc_in;
		weight = weight_in;
	}
}
