/*
 * Sets, through setProperty, the main network's name, genesis id, address prefix, value suffix and
 * ports, with empty rebroadcast and bootstrap peer lists and one bootstrap connection.
 */
package anne.net;

import anne.props.Props;
import anne.utils.Conversions;

/**
 * Anne network parameters
 */
public class NetworkParametersAnne  extends NetworkParametersAnneBase {

	public NetworkParametersAnne() {
		
		setProperty(Props.NETWORK_NAME, "ANNE");
		// Stored in the form Conversions.getUnsignedString returns for this signed value.
		long id = Long.parseLong("-1883656844156229160");
		String unsigned_id = Conversions.getUnsignedString(id);
		setProperty(Props.GENESIS_BLOCK_ID, unsigned_id);
		setProperty(Props.ADDRESS_PREFIX, "A");
		setProperty(Props.VALUE_SUFIX, "ANNE");
		setProperty(Props.P2P_PORT, "9115");
		setProperty(Props.API_PORT, "9116");
		setProperty(Props.P2P_REBROADCAST_TO, "");
		setProperty(Props.P2P_BOOTSTRAP_PEERS, "");
		setProperty(Props.P2P_NUM_BOOTSTRAP_CONNECTIONS, "1"); 
	}


}
