package anne.gui;

import anne.peer.ANNEColors;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** A "label: value" pair. */
public class JLabelAndData extends JPanel {

	private JLabel lbl;
	private JLabel val;

	public JLabelAndData(String label, String value) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		setOpaque(false);
		lbl = new JLabel(label + ":");
		lbl.setForeground(ANNEColors.COLOR_WHITESMOKE);
		val = new JLabel(value);
		val.setForeground(ANNEColors.COLOR_WHITESMOKE);
		add(lbl);
		add(val);
	}

	// the colour of the value
	public void setForeground2(Color c) {
		val.setForeground(c);
	}

	public void setValFont(Font f) {
		val.setFont(f);
	}

	public void updateData(String value) {
		val.setText(value);
		val.repaint();
	}
}
