/*
 * A left-aligned panel holding a public JButton and a count badge label to its right.
 * setBadgeCount shows the count when it is positive and hides the badge otherwise, then calls
 * swingutils.RandRChaseUp on the panel. The badge starts hidden.
 */
package anne.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JButtonWithBadge extends JPanel {
    private JLabel badgeLabel;
    public JButton btn;
    private int badgeCount;

    /**
     * This ImageIcon constructor replaces the layout at the end with zero vertical gap and 5
     * pixels between button and badge.
     */
    public JButtonWithBadge(String text, ImageIcon icon, Color bg, Color fg) {
        setLayout(new FlowLayout(FlowLayout.LEFT));  // Left-align button and label
        btn = new JButton(text, icon);

        badgeCount = 0;

        badgeLabel = new JLabel();
        badgeLabel.setOpaque(true);
        badgeLabel.setBackground(bg);
        badgeLabel.setForeground(fg);
        badgeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        badgeLabel.setVisible(false); // Initially hidden
        badgeLabel.setMinimumSize(new Dimension(24, 14));  // Adjust height and width

        // Adjust the layout to align the button to the left, with some spacing
        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        add(btn);
        add(badgeLabel);
    }

    /**
     * Java picks the ImageIcon overload for ImageIcon arguments, so this one serves other Icon
     * types. It keeps FlowLayout's default 5-pixel gaps.
     */
    public JButtonWithBadge(String text, Icon icon, Color bg, Color fg) {
        setLayout(new FlowLayout(FlowLayout.LEFT));  // Left-align button and label
        btn = new JButton(text, icon);

        badgeCount = 0;

        badgeLabel = new JLabel();
        badgeLabel.setOpaque(true);
        badgeLabel.setBackground(bg);
        badgeLabel.setForeground(fg);
        badgeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        badgeLabel.setVisible(false); // Initially hidden
        badgeLabel.setMinimumSize(new Dimension(24, 14));  // Adjust height and width

        add(btn);
        add(badgeLabel);
    }
    /**
     * Zero or negative counts hide the badge. Its text is updated only when the count is positive.
     */
    public void setBadgeCount(int count) {
        badgeCount = count;
        if (badgeCount > 0) {
            badgeLabel.setText(String.valueOf(badgeCount));
            badgeLabel.setVisible(true); // Show label
        } else {
            badgeLabel.setVisible(false); // Hide label
        }

        swingutils.RandRChaseUp(this, 3);
    }


}
