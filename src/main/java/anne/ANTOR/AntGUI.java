/*
 * A small square JButton for one ant, labelled and tooltipped with its index. Its background
 * colour shows the ant's status, and a click reports the index back to the owning AntBox.
 */
package anne.ANTOR;

import anne.peer.ANNEColors;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class AntGUI extends JButton {
	public final int ant_index;
	public int x;
	public int y;
	public final int size;
	private String error_msg = null;

	public AntGUI(AntBox antbox, int ant_index, int size) {
		this.ant_index = ant_index;
		this.size = size;

		// Set size for the button
		setPreferredSize(new Dimension(size, size));
		setMinimumSize(new Dimension(size, size));
		setMaximumSize(new Dimension(size, size));
		// Setting preferred, minimum and maximum sizes together holds the button at the given
		// square side.
		setSize(new Dimension(size, size));

		// Configure the button
		setToolTipText("ant index " + ant_index);
		setText(ant_index + ""); // Show ant index number
		setFont(new Font(Font.MONOSPACED, Font.BOLD, 8)); // Small font

		addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// error_msg is read at click time, so it carries the message from the
						// latest updateStatusGUI call.
						antbox.antGuiClicked(ant_index, error_msg);
					}
				});

	}

	/**
	 * Stores the message for the next click and gives each status one colour: not started gray,
	 * pending yellow, failed red, done green, sent blue, preloaded pink. Any value not matched
	 * gets whitesmoke.
	 */
	public void updateStatusGUI(AntTrack.AntTrackStatus status, String error_msg) {

		this.error_msg = error_msg;

		if (status.equals(AntTrack.AntTrackStatus.ATS_NOT_STARTED)) {
			this.setBackground(ANNEColors.COLOR_GRAY);
		} else if (status.equals(AntTrack.AntTrackStatus.ATS_PENDING)) {
			this.setBackground(ANNEColors.COLOR_YELLOW);
		} else if (status.equals(AntTrack.AntTrackStatus.ATS_FAILED)) {
			this.setBackground(ANNEColors.COLOR_RED);
		} else if (status.equals(AntTrack.AntTrackStatus.ATS_DONE)) {
			this.setBackground(ANNEColors.COLOR_GREEN);
		} else if (status.equals(AntTrack.AntTrackStatus.ATS_SENT)) {
			this.setBackground(ANNEColors.COLOR_BLUE);
		} else if (status.equals(AntTrack.AntTrackStatus.ATS_PRELOADED)) {
			this.setBackground(ANNEColors.COLOR_PINK);
		} else {
			this.setBackground(ANNEColors.COLOR_WHITESMOKE);
		}

	}
}
