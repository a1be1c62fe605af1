package anne.AnnePeerStream;

import java.awt.Cursor;
import java.awt.Font;

import javax.swing.JProgressBar;

/**
 * A footer bar of the main window showing how likely one annode mode is ("prob% live 73%").
 * The value comes as a probability 0..1 (or already as a percent, above 1).
 */
public class ANNEMODE_FUZZIES_BAR extends JProgressBar {

	private final String label;

	public ANNEMODE_FUZZIES_BAR(int min, int max, double initial, String label) {
		super(min, max);
		this.label = label;
		setFont(new Font("Arial", Font.BOLD, 11));
		setStringPainted(true);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setNewVal(initial);
	}

	public void setNewVal(Double prob) {
		double p = prob == null || prob.isNaN() ? 0.0 : prob;
		int percent = (int) Math.round(p <= 1.0 ? p * 100.0 : p);
		percent = Math.max(getMinimum(), Math.min(getMaximum(), percent));
		setValue(percent);
		setString(label + " " + percent + "%");
		repaint();
	}
}
