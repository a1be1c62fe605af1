/*
 * Same genesis id, ports and peer settings as NetworkParametersAnne, but with testnet name,
 * application, address prefix and value suffix, so those properties alone tell the two networks
 * apart.
 */
package anne.net;

import anne.props.Props;
import anne.utils.Conversions;

/**
 * Anne network parameters for testnet
 */
public class NetworkParametersAnneTestnet  extends NetworkParametersAnneBase {

	public NetworkParametersAnneTestnet() {
		
		setProperty(Props.NETWORK_NAME, "ANNE-TESTNET");
		setProperty(Props.APPLICATION, "ANNE-TESTNET");
		// Converted the same way as the main network's genesis id.
		long id = Long.parseLong("-1883656844156229160");
		String unsigned_id = Conversions.getUnsignedString(id);
		setProperty(Props.GENESIS_BLOCK_ID, unsigned_id);
		setProperty(Props.ADDRESS_PREFIX, "T-A");
		setProperty(Props.VALUE_SUFIX, "T-ANNE");
		setProperty(Props.P2P_PORT, "9115");
		setProperty(Props.API_PORT, "9116");
		setProperty(Props.P2P_REBROADCAST_TO, "");
		setProperty(Props.P2P_BOOTSTRAP_PEERS, "");
		setProperty(Props.P2P_NUM_BOOTSTRAP_CONNECTIONS, "1"); 
	}


}
