package anne.gui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/** Layout helpers shared by the windows. */
public class swingutils {

	// preferred, minimum, maximum and current size at once
	public static void setAllSizes(JComponent c, Dimension d) {
		c.setPreferredSize(d);
		c.setMinimumSize(d);
		c.setMaximumSize(d);
		c.setSize(d);
	}

	public static void setAllSizes(JComponent c, int w, int h) {
		setAllSizes(c, new Dimension(w, h));
	}

	public static void removeBorder(JComponent c) {
		c.setBorder(BorderFactory.createEmptyBorder());
	}

	// revalidate and repaint the component and up to levels of its parents
	public static void RandRChaseUp(Component c, int levels) {
		Component cur = c;
		for (int i = 0; i <= levels && cur != null; i++) {
			cur.revalidate();
			cur.repaint();
			cur = cur.getParent();
		}
	}
}
