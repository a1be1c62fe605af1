package anne.gui;

import java.awt.GridLayout;

import javax.swing.JPanel;

/** A row of 2 equal columns (more components make more equal columns in the same row). */
public class JPanel2ColRow extends JPanel {

	public JPanel2ColRow() {
		super(new GridLayout(1, 2, 0, 0));
		setOpaque(false);
		swingutils.setAllSizes(this, 440, 30);
	}
}
