package anne.gui;

import anne.peer.ANNEColors;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/** One row of "SET TRUST WEIGHTS": a peer and a 0..100 slider that sets the peer's algo weight (value / 100). */
public class scrollThingie extends JPanel {

	public scrollThingie(String peerName, int algoValue, int peerUID) {
		super(new BorderLayout(8, 0));
		setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		JLabel name = new JLabel(peerName);
		name.setFont(new Font("Arial", Font.BOLD, 13));
		name.setPreferredSize(new Dimension(180, 24));
		JLabel value = new JLabel(algoValue + "");
		value.setForeground(ANNEColors.COLOR_YELLOW);
		value.setPreferredSize(new Dimension(40, 24));
		JSlider slider = new JSlider(0, 100, Math.max(0, Math.min(100, algoValue)));
		slider.addChangeListener(e -> {
			value.setText(slider.getValue() + "");
			if (slider.getValueIsAdjusting()) {
				return;
			}
			Peer peer = Peers.getPeerByPeerUID(peerUID);
			if (peer instanceof PeerImpl) {
				((PeerImpl) peer).setAlgoWeight(slider.getValue() / 100.0);
			}
		});
		add(name, BorderLayout.WEST);
		add(slider, BorderLayout.CENTER);
		add(value, BorderLayout.EAST);
	}
}
