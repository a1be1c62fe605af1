/*
 * Installs a FlatLaf dark look and feel under its own name and overrides chosen UIManager defaults
 * for fonts and colours. setup belongs before any frame or dialog is built, because the decoration
 * flags and the look and feel apply to windows created afterwards. ANNETHEMEFIXES then adjusts
 * keys that components read when they are created.
 */
package anne.gui;

import anne.peer.ANNEColors;

import com.formdev.flatlaf.FlatDarkLaf;

import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class ANNETheme extends FlatDarkLaf {
  public static boolean setup() {
    // Asks for title bars drawn by the look and feel instead of native ones, which the TitlePane
    // keys below then style.
    JFrame.setDefaultLookAndFeelDecorated(true);
    JDialog.setDefaultLookAndFeelDecorated(true);
    try {
      UIManager.setLookAndFeel(new ANNETheme());
    } catch (UnsupportedLookAndFeelException e) {
      e.printStackTrace();
      // false reports that the look and feel was not installed.
      return false;
    }
    return true;
  }


  public static void ANNETHEMEFIXES() {

    // Components read these defaults when they are created, so ones already on screen keep their
    // old values unless their UI is updated.
    UIManager.put("defaultFont", new Font("Arial", Font.PLAIN, 10));

    UIManager.put("MenuBar.background", ANNEColors.COLOR_TRANSPARENT);
    UIManager.put("MenuBar.foreground", ANNEColors.COLOR_WHITESMOKE);

    UIManager.put("JProgressBar.square", true);


    UIManager.put("Button.font", new Font("Arial", Font.PLAIN, 12));
    UIManager.put("TextField.font", new Font("Monospaced", Font.PLAIN, 12));
    UIManager.put("TextPane.font", new Font("Monospaced", Font.PLAIN, 12));

    UIManager.put("Button.background", ANNEColors.COLOR_GRAY);
    UIManager.put("Button.foreground", ANNEColors.COLOR_BLACK);
    UIManager.put("ScrollPane.font", new Font("Arial", Font.PLAIN, 12));



    UIManager.put("TitlePane.foreground", ANNEColors.COLOR_WHITESMOKE);
    UIManager.put("TitlePane.inactiveForeground", ANNEColors.COLOR_WHITESMOKE);
    UIManager.put("TitlePane.inactiveBackground", ANNEColors.COLOR_BLACK);
    UIManager.put("TitlePane.ActiveBackground", ANNEColors.COLOR_BLACK);


    Font tabFont = new Font("Arial", Font.BOLD, 15);
    UIManager.put("TabbedPane.font", tabFont);

    // Set foreground and background for the selected tab
    UIManager.put("TabbedPane.selected", ANNEColors.COLOR_BLACK); // selected tab background
    UIManager.put("TabbedPane.selectedForeground", ANNEColors.COLOR_YELLOW); // selected tab text color
    UIManager.put("TabbedPane.selectedBackground", ANNEColors.COLOR_BLACK);

  }


  public static void switchToTheme(String theme) {
    if (theme.equals("")) {

    }

  }

  @Override
  public String getName() {
    return "ANNETheme";
  }
}
