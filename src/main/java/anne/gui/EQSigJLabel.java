/*
 * Label fixed at the given width and height, with a 2-pixel matte line on its left edge only.
 */
package anne.gui;

import anne.peer.ANNEColors;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;

public class EQSigJLabel extends JLabel {
	public EQSigJLabel(String lbl, int w, int h) {
		super();
		// Setting the size, preferred size and maximum size together stops layouts such as
		// BoxLayout from stretching it beyond w by h.
		super.setSize(w, h);
		super.setPreferredSize(new Dimension(w, h));
		super.setMaximumSize(new Dimension(w, h));
		
		this.setText(lbl);
		Border border = BorderFactory.createMatteBorder(0, 2, 0, 0, ANNEColors.COLOR_MATTE);
		this.setBorder(border);
	}
}
