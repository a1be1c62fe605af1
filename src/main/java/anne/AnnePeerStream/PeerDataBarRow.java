package anne.AnnePeerStream;

import anne.peer.ANNEColors;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/** A "name | bar" row of a peer in the peers window (e.g. the quality of our connections out to it). */
public class PeerDataBarRow extends JPanel {

	public JProgressBar bar;

	public PeerDataBarRow(String name) {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setBackground(ANNEColors.COLOR_MATTE);
		setMaximumSize(new Dimension(440, 22));
		JLabel nameLabel = new JLabel(name);
		nameLabel.setFont(new Font("Arial", Font.PLAIN, 11));
		nameLabel.setForeground(ANNEColors.COLOR_LIGHT_GRAY);
		nameLabel.setPreferredSize(new Dimension(140, 20));
		nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		bar = new JProgressBar(0, 100);
		bar.setStringPainted(true);
		bar.setPreferredSize(new Dimension(200, 16));
		add(nameLabel);
		add(bar);
	}

	public void updateBar(int value) {
		bar.setValue(Math.max(0, Math.min(100, value)));
		bar.setString(value + "%");
		bar.repaint();
	}
}
