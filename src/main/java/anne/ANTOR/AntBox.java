/*
 * Shows an Antor's ants as a grid of clickable squares, one AntGUI per AntTrack in list order, so
 * a square's position in antGuis equals the track's index. Square size shrinks as the ant count
 * grows. The column count is the panel width divided by that size, and rows are added as needed.
 * Status changes reach the squares through updateAntBoxGui for one track or refresh for all, and a
 * click is passed on to the watcher's showAntInfo.
 */
package anne.ANTOR;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.util.ArrayList;

import javax.swing.JPanel;

public class AntBox extends JPanel {

	private final Antor antor;
	/**
	 * Indexed like antor.ants. It stays null when no Antor or ant list was given, which the update
	 * methods check before using it.
	 */
	private AntGUI[] antGuis;
	private ANTOR_Watcher aw = null;

	private int currentWidth;
	private int currentHeight;
	private GridLayout gridLayout;

	public AntBox(ANTOR_Watcher aw, Antor antor, int w, int h) {
		this.aw = aw;
		this.antor = antor;
		this.currentWidth = w;
		this.currentHeight = h;

		// With no ants, a centred label takes the place of the grid and antGuis stays null.
		if (antor == null || antor.ants == null) {
			setLayout(new BorderLayout());
			this.add(new Label("No ANTOR selected"), BorderLayout.CENTER);
		} else {
			initializeAntGuis();
		}
	}

	private void initializeAntGuis() {
		ArrayList<AntTrack> ants = antor.ants;
		int count = ants.size();
		antGuis = new AntGUI[count];

		// Calculate the size for each ant square
		int squareSize = calculateSquareSize(count);

		// Calculate grid dimensions
		int columns = Math.max(1, currentWidth / squareSize);

		removeAll(); // Clear any existing components

		// Create a new layout with calculated dimensions
		gridLayout = new GridLayout(0, columns);
		// Zero rows lets GridLayout add rows as needed, and Math.max keeps at least one column
		// when the width is smaller than a square; e.g. 120 ants get 16-pixel squares, so a
		// 400-pixel width gives 25 columns and 5 rows.
		setLayout(gridLayout);

		// Add ant GUIs
		for (int i = 0; i < count; i++) {
			AntGUI ag = new AntGUI(this, i, squareSize);
			antGuis[i] = ag;
			add(ag);
			// Colours each new square from the track's current status straight away.
			updateSquareStatus(ag, ants.get(i));
		}

		revalidate();
		repaint();
	}

	/**
	 * Picks the square side in pixels from the ant count: 32 when empty or up to 25 ants, then 24,
	 * 20, 16 and 12, and 8 above 500; e.g. 60 ants give 20.
	 */
	private int calculateSquareSize(int count) {
		if (count <= 0)
			return 32;
		if (count > 500)
			return 8;
		if (count > 250)
			return 12;
		if (count > 100)
			return 16;
		if (count > 50)
			return 20;
		if (count > 25)
			return 24;
		return 32;
	}

	private void updateSquareStatus(AntGUI ag, AntTrack ant) {
		AntTrack.AntTrackStatus status = ant.getStatus();
		ag.updateStatusGUI(status, ant.getLastEMsg());
		ag.revalidate();
		ag.repaint();
	}

	/**
	 * Looks the track up by the button's index; the error message is not used here.
	 */
	public void antGuiClicked(int ant_index, String errorMsg) {
		aw.showAntInfo(antor.ants.get(ant_index));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Refresh all buttons on repaint
		if (antGuis != null) {
			for (AntGUI ag : antGuis) {
				if (ag != null) {
					ag.repaint();
				}
			}
		}
	}

	/**
	 * Updates only when the grid exists and the track's index falls inside it; the index picks the
	 * square directly.
	 */
	public void updateAntBoxGui(AntTrack at) {
		if (at != null && antGuis != null && at.getIndex() < antGuis.length) {

			antGuis[at.getIndex()].updateStatusGUI(at.getStatus(), at.getLastEMsg());
			repaint();
		}
	}

	/**
	 * Keeps the existing layout and squares, changing only the column count and each square's
	 * fixed size. Nothing happens when no ants are shown.
	 */
	public void updateSize(int width, int height) {

		if (antor != null && antor.ants != null) {
			this.currentWidth = width;
			this.currentHeight = height;

			int count = antor.ants.size();
			int squareSize = calculateSquareSize(count);

			// Calculate grid dimensions
			int columns = Math.max(1, width / squareSize);

			// Update the grid layout
			if (gridLayout != null) {
				gridLayout.setColumns(columns);
			} else {
				gridLayout = new GridLayout(0, columns);
				setLayout(gridLayout);
			}

			// Update all ant GUIs
			if (antGuis != null) {
				for (AntGUI ag : antGuis) {
					if (ag != null) {
						ag.setPreferredSize(new Dimension(squareSize, squareSize));
						ag.setMinimumSize(new Dimension(squareSize, squareSize));
						ag.setMaximumSize(new Dimension(squareSize, squareSize));
					}
				}
			}

			revalidate();
			repaint();
		}
	}

	/**
	 * Reads every track's status again; tracks past the end of the grid are skipped.
	 */
	public void refresh() {
		if (antor != null && antor.ants != null) {
			// Update all ant statuses
			ArrayList<AntTrack> ants = antor.ants;
			for (int i = 0; i < ants.size(); i++) {
				if (i < antGuis.length && antGuis[i] != null) {
					updateSquareStatus(antGuis[i], ants.get(i));
				}
			}
			repaint();
		}
	}

}
