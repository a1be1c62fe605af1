/*
 * The colours of the annode's windows (labels, tags, consoles, peer rows).
 */
package anne.peer;

import java.awt.Color;

public class ANNEColors {

    public static final Color COLOR_BLACK = new Color(20, 20, 24);
    public static final Color COLOR_WHITESMOKE = new Color(245, 245, 245);
    public static final Color COLOR_MATTE = new Color(43, 45, 48);
    public static final Color COLOR_RED = new Color(224, 62, 62);
    public static final Color COLOR_GREEN = new Color(46, 184, 92);
    public static final Color COLOR_YELLOW = new Color(245, 200, 40);
    public static final Color COLOR_ORANGE = new Color(255, 140, 0);
    public static final Color COLOR_BLUE = new Color(52, 120, 220);
    public static final Color COLOR_DARK_BLUE = new Color(20, 40, 110);
    public static final Color COLOR_TEIL = new Color(0, 150, 150);
    public static final Color COLOR_PURPLE = new Color(140, 70, 200);
    public static final Color COLOR_PINK = new Color(240, 90, 170);
    public static final Color COLOR_LIGHT_PINK = new Color(255, 190, 220);
    public static final Color COLOR_LIGHT_YELLOW = new Color(255, 245, 180);
    public static final Color COLOR_YELLOW_TINT = new Color(245, 200, 40, 60);
    public static final Color COLOR_GRAY = new Color(128, 128, 128);
    public static final Color COLOR_DARK_GRAY = new Color(64, 64, 64);
    public static final Color COLOR_LIGHT_GRAY = new Color(200, 200, 200);
    public static final Color COLOR_TRANSPARENT = new Color(0, 0, 0, 0);

    private ANNEColors() {
    }
}
