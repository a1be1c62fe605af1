package anne.AnnePeerStream;

import anne.gui.EQSigJLabel;
import anne.peer.ANNEColors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** One "name | value | eq" row of a peer in the peers window. */
public class PeerDataRow extends JPanel {

	public JLabel nameLabel;
	public JLabel data;
	private final EQSigJLabel eq;

	public PeerDataRow(String name) {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setBackground(ANNEColors.COLOR_MATTE);
		setMaximumSize(new Dimension(440, 22));
		nameLabel = new JLabel(name);
		nameLabel.setFont(new Font("Arial", Font.PLAIN, 11));
		nameLabel.setForeground(ANNEColors.COLOR_LIGHT_GRAY);
		nameLabel.setPreferredSize(new Dimension(140, 20));
		nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		data = new JLabel("");
		data.setFont(new Font("Arial", Font.BOLD, 11));
		data.setOpaque(true);
		data.setPreferredSize(new Dimension(200, 20));
		data.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		eq = new EQSigJLabel("", 90, 20);
		eq.setFont(new Font("Arial", Font.BOLD, 10));
		eq.setOpaque(true);
		eq.setVisible(false);
		add(nameLabel);
		add(data);
		add(eq);
	}

	public void updateData(String text) {
		data.setText(text);
		data.repaint();
	}

	public void updateData(String text, Color fg, Color bg) {
		data.setText(text);
		data.setForeground(fg);
		data.setBackground(bg);
		data.repaint();
	}

	/** The eq cell: how the peer's view of this value compares with ours. */
	public void updateEq(String text, Color fg, Color bg) {
		eq.setText(text);
		eq.setForeground(fg);
		eq.setBackground(bg);
		eq.setVisible(true);
		eq.repaint();
	}
}
