package anne.gui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JProgressBar;

/** A flat progress bar: the fill in the foreground colour, the % text in the text colour on top of it. */
public class CustomProgressBar extends JProgressBar {

	private Color textColor;

	public CustomProgressBar(Color fg, Color textColor) {
		super(0, 100);
		this.textColor = textColor;
		setForeground(fg);
		setBorderPainted(false);
		setOpaque(true);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		int w = getWidth(), h = getHeight();
		g2.setColor(getBackground());
		g2.fillRect(0, 0, w, h);
		int range = getMaximum() - getMinimum();
		int fill = range <= 0 ? 0 : (int) Math.round(w * (getValue() - getMinimum()) / (double) range);
		g2.setColor(getForeground());
		g2.fillRect(0, 0, fill, h);
		if (isStringPainted()) {
			String s = getString();
			if (s != null) {
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g2.setFont(getFont());
				FontMetrics fm = g2.getFontMetrics();
				g2.setColor(textColor);
				g2.drawString(s, (w - fm.stringWidth(s)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
			}
		}
		g2.dispose();
	}
}
