/*
 * Radio-button menu item that shows its selection state only through two caller-supplied icons,
 * with no background, border or focus outline painted.
 */
package anne.gui;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;

public class CustomRadioButtonMenuItem extends JRadioButtonMenuItem {
    private Icon uncheckedIcon;
    private Icon checkedIcon;

    public CustomRadioButtonMenuItem(Icon uncheckedIcon, Icon checkedIcon) {
        super(uncheckedIcon);
        this.uncheckedIcon = uncheckedIcon;
        this.checkedIcon = checkedIcon;

        setContentAreaFilled(false); // Ensure the item has a transparent background
        setFocusPainted(false); // Remove the focus outline
        setBorderPainted(false); // Remove the border
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Choosing the icon inside paintComponent keeps it in step with isSelected on every
        // repaint, with no separate listener for selection changes.
        if (isSelected()) {
            setIcon(checkedIcon);
        } else {
            setIcon(uncheckedIcon);
        }
        super.paintComponent(g);
    }
}
