package anne.gui;

import java.awt.GridLayout;

import javax.swing.JPanel;

/** A row of 3 equal columns (more components make more equal columns in the same row). */
public class JPanel3ColRow extends JPanel {

	public JPanel3ColRow(int w, int h) {
		super(new GridLayout(1, 3, 0, 0));
		setOpaque(false);
		swingutils.setAllSizes(this, w, h);
	}
}
