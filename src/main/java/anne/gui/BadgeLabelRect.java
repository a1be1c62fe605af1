/*
 * Square badge label that paints a coloured bar behind centred text, sized from an edge length
 * plus padding. newByCT picks the label and colour for a cable type. The other factories pair each
 * background with a contrasting text colour.
 */
package anne.gui;

import anne.ACABLES.ANNECABLES;
import anne.peer.ANNEColors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class BadgeLabelRect extends JLabel {

  /**
   * DM maps to blue "DM", GROUP to yellow "GR", and any other type to red "??".
   */
  static public BadgeLabelRect newByCT(ANNECABLES.CABLE_TYPE ct,int edge, int border) {
    if (ct.equals(ANNECABLES.CABLE_TYPE.DM)) {
      return BadgeLabelRect.doBlue("DM", edge, border);
    } else if (ct.equals(ANNECABLES.CABLE_TYPE.GROUP)) {
      return BadgeLabelRect.doYellow("GR",edge, border);
    }
    return BadgeLabelRect.doRed("??",edge, border);
  }

  public static BadgeLabelRect doYellow(String text, int edge, int border) {
    return new BadgeLabelRect(text, ANNEColors.COLOR_YELLOW, ANNEColors.COLOR_BLACK, edge, border);
  }

  public static BadgeLabelRect doRed(String text, int edge, int border) {
    return new BadgeLabelRect(text, ANNEColors.COLOR_RED, ANNEColors.COLOR_WHITESMOKE, edge, border);
  }

  public static BadgeLabelRect doBlue(String text, int edge, int border) {
    return new BadgeLabelRect(text, ANNEColors.COLOR_BLUE, ANNEColors.COLOR_WHITESMOKE, edge, border);
  }

  public static BadgeLabelRect doWhite(String text, int edge, int border) {
    return new BadgeLabelRect(text, ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_BLACK, edge, border);
  }

  public static BadgeLabelRect doGreen(String text, int edge, int border) {
    return new BadgeLabelRect(text, ANNEColors.COLOR_GREEN, ANNEColors.COLOR_WHITESMOKE, edge, border);
  }

  /**
   * Kept as fields because both sizing and painting read them after construction.
   */
  private final int border;
  private final int edge;

  public BadgeLabelRect(String text, Color bg, Color fg, int edgeX, int borderX) {
    super(text);
    border = borderX;
    edge = edgeX;
    // Non-opaque, so only the bar is filled and not the whole label rectangle.
    setOpaque(false);

    setBackground(bg);
    setForeground(fg);
    setHorizontalAlignment(SwingConstants.CENTER);
    setBorder(BorderFactory.createEmptyBorder(border, border, border, border));
    setFont(new Font("Arial", Font.BOLD, 10));
    setText(text);
  }

  /**
   * Numeric badges use a fixed 30-pixel edge and 5-pixel padding, so they ask for 40 by 40.
   */
  public BadgeLabelRect(int num, Color bg, Color fg) {
    super(num + "");
    border = 5;
    edge = 30;
    setOpaque(false);

    setBackground(bg);
    setForeground(fg);
    setHorizontalAlignment(SwingConstants.CENTER);
    setBorder(BorderFactory.createEmptyBorder(border, border, border, border));
    setFont(new Font("Arial", Font.BOLD, 10));
    setText(num + "");
  }

  @Override
  public Dimension getPreferredSize() {
    // Ensure width and height are always equal (square)
    int e = edge + (border * 2);

    // Edge 20 with border 4 gives 28 by 28, and edge 30 with border 5 gives 40 by 40.
    return new Dimension(e, e);
  }

  @Override
  protected void paintComponent(Graphics g) {
    g.setColor(getBackground());

    // Bar height is capped at 12 pixels
    int width = getWidth() - (border * 2);
    // The bar starts inside the padding at the top and spans the full inner width: a 40 by 40
    // badge with border 5 gets a 30 by 12 bar, and a badge with only 8 pixels of inner height gets
    // an 8-pixel bar.
    int height = Math.min(12, getHeight() - (border * 2));

    // Draw the rectangle
    g.fillRect(border, border, width, (height));
    setBorder(BorderFactory.createEmptyBorder(border, border, border, border));

    // Draw the text
    super.paintComponent(g);
  }
}
