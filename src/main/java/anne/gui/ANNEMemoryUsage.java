/*
 * Panel with two labels showing the JVM's used heap and its live thread count. The constructor
 * fills them once, and the owner must call updateMemoryUsage again to refresh them.
 */
package anne.gui;

import anne.peer.ANNEColors;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

public class ANNEMemoryUsage extends JPanel {
  private JLabel memoryLabel = new JLabel("");
  private JLabel threadLabel;

  public ANNEMemoryUsage() {
    memoryLabel.setIcon(IconFontSwing.buildIcon(GoogleMaterialDesignIcons.MEMORY, 18, ANNEColors.COLOR_GREEN));
    memoryLabel.setFont(new Font(Font.MONOSPACED, Font.BOLD, 11));
    add(memoryLabel);


    memoryLabel.setVisible(true);

    threadLabel = new JLabel("");
    threadLabel.setFont(new Font(Font.MONOSPACED, Font.BOLD, 11));
    add(threadLabel);
    updateMemoryUsage();
  }

  public void updateMemoryUsage() {
    long totalMemory = Runtime.getRuntime().totalMemory();
    long freeMemory = Runtime.getRuntime().freeMemory();
    // Used heap is allocated minus free, so 157286400 bytes shows as "150.00 MB".
    long usedMemory = totalMemory - freeMemory;


    String usedText = String.format("%.2f MB", ((double) usedMemory / (1024 * 1024)));
    memoryLabel.setText(usedText);
    memoryLabel.repaint();


    // Thread.activeCount gives only an estimate, for the current thread's group.
    int activeCount = Thread.activeCount();

    threadLabel.setText(activeCount + " threads");
  }
}
