package anne.gui;

import java.awt.GridLayout;

import javax.swing.JPanel;

/** A row of 4 equal columns (more components make more equal columns in the same row). */
public class JPanel4ColRow extends JPanel {

	public JPanel4ColRow(int w, int h) {
		super(new GridLayout(1, 4, 0, 0));
		setOpaque(false);
		swingutils.setAllSizes(this, w, h);
	}
}
