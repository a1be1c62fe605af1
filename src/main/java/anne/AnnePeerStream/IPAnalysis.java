package anne.AnnePeerStream;

import anne.net.NetworkParametersAnneBase;
import anne.peer.Peers;
import anne.utils.scatutils;

import com.google.gson.JsonObject;

public class IPAnalysis {

	public enum IPTYPE {
		IPV4, IPV6 
	}


	public enum IPATYPE {
		IP_CONFIG, //peer config ip
		IP_ALT,    //peer alternate ip
		IP_NEW,    //peer's ip has changed
		IP_DEAD_INS, //likely no longer in service
		IP_TUNVPN; //tun-enabled vpn
	}

	private Boolean bValidationPending = false;
	public Boolean isPendingValidation() {
		return bValidationPending;
	}

	private Boolean validated = false;
	public Boolean isValidated() {
		return validated;
	}
	public void setValidated(Boolean validatedFlag) {
		validated = validatedFlag;
	}

	public Boolean needsProving() {
		if (!validated && !bValidationPending) {
			//neither validated nor validation pending
			return true;
		}
		return false;
	}
	public void setValidationPending(Boolean pending) {
		bValidationPending = pending;
	}

	public void setIPATypeByVal(String val) {
		val = val.toUpperCase();
		if (val.equals("IP_CONFIG")) {
			ipa_type = IPAnalysis.IPATYPE.IP_CONFIG;
		} else if (val.equals("IP_ALT")) {
			ipa_type = IPAnalysis.IPATYPE.IP_ALT;
		} else if (val.equals("IP_NEW")) {
			ipa_type = IPAnalysis.IPATYPE.IP_NEW;
		} else if (val.equals("IP_DEAD_INS")) {
			ipa_type = IPAnalysis.IPATYPE.IP_DEAD_INS;
		} else if (val.equals("IP_TUNVPN")) {
			ipa_type = IPAnalysis.IPATYPE.IP_TUNVPN;
		}
	}

	public enum IPASUBTYPE {
		IP_ALT_V4V4, //Altern contact ip4 for peer with orig ip4
		IP_ALT_V4V6, //Altern contact ip6 for peer with orig ip4
		IP_ALT_V6V4, //Altern contact ip4 for peer with orig ip6
		IP_ALT_V6V6, //Altern contact ip6 for peer with orig ip6

		IP_NEW_V4,   //IPType is V4 when orig was v6
		IP_NEW_V6,   //IPType is v6 when orig was v4

		IP_DEAD_INS_VPN_OFF,   //VPN turned off
		IP_DEAD_INS_ISP_CHG;   //ISP change
	}
	private int good_outs = 0;
	private int bad_outs = 0;
	private int good_ins = 0;
	private int bad_ins = 0;
	public int normalized = 0; //good_ins * 100/(goods+bads)
	public int gitgo = 0; //good_ins * 100/(good_outs) -> good_in to good_out ratio
	public String inIP = "";
	public String outIP = "";
	public Boolean isActiveIPA = false;
	public IPAnalysis.IPTYPE inIPType = null;
	public IPAnalysis.IPTYPE outIPType = null;

	public IPAnalysis.IPATYPE ipa_type = IPAnalysis.IPATYPE.IP_CONFIG;
	public IPAnalysis.IPASUBTYPE ipa_sub_type = null;
	public String ipast_msg = "";

	public int last_set_active_ts = 0;
	public void setActive(Boolean active) {
		isActiveIPA = active;
		last_set_active_ts = Peers.timeService.getSecondsElaspsedSinceEpoch();
	}

	public int macro_gitgo = 0; //normalized to macro ip activity (bin)
	public String port = null;

	public IPAnalysis(String outIP, String inIP, Boolean validated) {
		this.port = scatutils.getPort(inIP);

		//setup outIP
		this.outIP = outIP;
		if (this.outIP.length() <= 15 ) { //is ip4
			String[] parts = this.outIP.split(":");
			if (parts.length <= 1) { //no ":" means no port so this is an ip4
				this.outIPType = IPAnalysis.IPTYPE.IPV4;
			}
		} else { //is ipv6
			String[] parts = this.outIP.split(":");
			if (parts.length > 1) { //is ip6
				this.outIPType = IPAnalysis.IPTYPE.IPV6;
			}

		}
		//setup inIP
		this.inIP = inIP;
		if (this.inIP.split(":").length <= 2 ) { //is ip4, with or without port
			String[] parts = this.inIP.split(":");
			if (parts.length <= 2) { //at most one ":" (the port) so this is an ip4
				this.inIPType = IPAnalysis.IPTYPE.IPV4;
			}
		} else { //is ipv6
			String[] parts = this.inIP.split(":");
			if (parts.length > 1) { //is ip6
				this.inIPType = IPAnalysis.IPTYPE.IPV6;
			}
		}
		this.validated = validated;
	}

	public void setIPAType(IPAnalysis.IPATYPE ipat) {
		this.ipa_type = ipat;
	}

	public void setSubIPAType(IPAnalysis.IPASUBTYPE ipast) {
		this.ipa_sub_type = ipast;
	}

	public void ascertainSubIPAType(IPAnalysis configIPA) {

		if (this.ipa_type == IPAnalysis.IPATYPE.IP_ALT) {
			if (configIPA.inIPType == IPAnalysis.IPTYPE.IPV4) { //config is ipv4
				if (this.outIPType == IPAnalysis.IPTYPE.IPV4) { //alt is also ipv4
					this.ipa_sub_type = IPAnalysis.IPASUBTYPE.IP_ALT_V4V4;
					this.ipast_msg = "Original IP was IPV4 and alt is also IPV4";
				} else if (this.outIPType == IPAnalysis.IPTYPE.IPV6) { //alt is ipv6
					this.ipa_sub_type = IPAnalysis.IPASUBTYPE.IP_ALT_V4V6;
					this.ipast_msg = "Original IP was IPV4 and alt is IPV6";
				}
			} else if (configIPA.inIPType == IPAnalysis.IPTYPE.IPV6) { //config is ipv6
				if (this.outIPType == IPAnalysis.IPTYPE.IPV4) { //alt is ipv4
					this.ipa_sub_type = IPAnalysis.IPASUBTYPE.IP_ALT_V6V4;
					this.ipast_msg = "Original IP was IPV6 and alt is IPV4";
				} else { //alt is also ipv6
					this.ipa_sub_type = IPAnalysis.IPASUBTYPE.IP_ALT_V6V6;
					this.ipast_msg = "Original IP was IPV6 and alt is also IPV6";
				}
			}
		}
	}

	public void goodOut() {
		this.good_outs += 1;
		this.normalize();
		NetworkParametersAnneBase.getInstance().metaGoodOut();
	}

	public void badOut() {
		this.bad_outs += 1;
		this.normalize();
		NetworkParametersAnneBase.getInstance().metaBadOut();
	}

	public void goodIn() {
		this.good_ins += 1;
		this.normalize();
	}

	public void badIn() {
		this.bad_ins += 1;
		this.normalize();
	}

	public int goodOuts() {
		return this.good_outs;
	}

	public int badOuts() {
		return this.bad_outs;
	}

	public int goodIns() {
		return this.good_ins;
	}

	public int badIns() {
		return this.bad_ins;
	}

	public Boolean likelyDeadBL() {
		if (this.good_outs == 0 && this.bad_outs > 10) {
			return true;
		}

		return false;
	}

	public void normalize() {
		if (this.good_ins > 0) {
			this.normalized = this.good_ins * 100/(this.good_ins + this.bad_ins);
		}
		if (this.good_ins > 0 && this.good_outs > 0) {
			this.gitgo = Math.round(this.good_ins * 100/this.good_outs);
		}
	}

	public void setMacroGITGO(int best) {
		if (this.gitgo == 0) {
			return;
		}
		this.macro_gitgo = 100 * this.gitgo/best;
	}

	public JsonObject getDebugJO() {
		JsonObject jo = new JsonObject();
		jo.addProperty("bValidationPending", this.bValidationPending);
		jo.addProperty("validated", this.validated);
		jo.addProperty("needsProving", this.needsProving());
		jo.addProperty("good_outs", this.goodOuts());
		jo.addProperty("bad_outs", this.badOuts());
		jo.addProperty("good_ins", this.goodIns());
		jo.addProperty("bad_ins", this.badIns());
		this.normalize();
		jo.addProperty("normalized", this.normalized);
		jo.addProperty("gitgo", this.gitgo);
		jo.addProperty("inIP", this.inIP);
		jo.addProperty("outIP", this.outIP);
		if (this.inIPType != null) {
			jo.addProperty("inIPType", this.inIPType.toString());
		}
		if (this.outIPType != null) {
			jo.addProperty("outIPType", this.outIPType.toString());
		}

		if (this.ipa_type != null) {
			jo.addProperty("ipa_type", this.ipa_type.toString());
		}
		if (this.ipa_sub_type != null) {
			jo.addProperty("ipa_sub_type", this.ipa_sub_type.toString());
		}

		jo.addProperty("ipast_msg", this.ipast_msg);

		jo.addProperty("last_set_active_ts", this.last_set_active_ts);
		jo.addProperty("macro_gitgo", this.macro_gitgo);
		jo.addProperty("port", this.port);
		return jo;
	}
}
