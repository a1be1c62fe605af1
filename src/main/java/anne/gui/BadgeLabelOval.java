/*
 * Round badge label that paints an oval in its background colour and draws the centred text over
 * it. The static factories pair each background with a contrasting text colour. The border
 * argument is empty padding on all sides, so larger values give a bigger oval around the text.
 */
package anne.gui;

import anne.peer.ANNEColors;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class BadgeLabelOval extends JLabel {

  public static BadgeLabelOval doBlack(String text, int border) {
    return new BadgeLabelOval(text, ANNEColors.COLOR_BLACK, ANNEColors.COLOR_WHITESMOKE, border);
  }

  public static BadgeLabelOval doYellow(String text, int border) {
    return new BadgeLabelOval(text, ANNEColors.COLOR_YELLOW, ANNEColors.COLOR_BLACK, border);
  }

  public static BadgeLabelOval doRed(String text, int border) {
    return new BadgeLabelOval(text, ANNEColors.COLOR_RED, ANNEColors.COLOR_WHITESMOKE, border);
  }

  public static BadgeLabelOval doBlue(String text, int border) {
    return new BadgeLabelOval(text, ANNEColors.COLOR_BLUE, ANNEColors.COLOR_WHITESMOKE, border);
  }

  public static BadgeLabelOval doWhite(String text, int border) {
    return new BadgeLabelOval(text, ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_BLACK, border);
  }

  public static BadgeLabelOval doGreen(String text, int border) {
    return new BadgeLabelOval(text, ANNEColors.COLOR_GREEN, ANNEColors.COLOR_WHITESMOKE, border);
  }


  public BadgeLabelOval(String text, Color bg, Color fg, int border) {
    super(text);
    // Left non-opaque so the label does not fill its rectangle, and the corners outside the oval
    // stay see-through.
    setOpaque(false);

    setBackground(bg);
    setForeground(fg);
    setHorizontalAlignment(SwingConstants.CENTER);
    setBorder(BorderFactory.createEmptyBorder(border, border, border, border));
    setFont(new Font("Arial", Font.BOLD, 13));
    setText(text);
  }

  public BadgeLabelOval(int num, Color bg, Color fg, int border) {
    super(num + "");
    setOpaque(false);

    setBackground(bg);
    setForeground(fg);
    setHorizontalAlignment(SwingConstants.CENTER);
    setBorder(BorderFactory.createEmptyBorder(border, border, border, border));
    // The numeric form uses 14-point text, against 13 for text badges.
    setFont(new Font("Arial", Font.BOLD, 14));
    setText(num + "");
  }

  @Override
  protected void paintComponent(Graphics g) {
    // Draw the oval background
    g.setColor(getBackground());
    // The oval fills the full bounds, so it is a circle only when width equals height; the text is
    // painted afterwards so it lands on top.
    g.fillOval(0, 0, getWidth(), getHeight());
    super.paintComponent(g);
  }


}
