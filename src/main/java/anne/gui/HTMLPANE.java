/*
 * An HTML-rendering editor pane with white text and caret on black that builds its own scroll
 * pane, which scrolls vertically only, 30 pixels per unit. Containers should add the public scroll
 * field, because the pane itself becomes that scroll pane's viewport child.
 */
package anne.gui;

import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class HTMLPANE extends JEditorPane {
    public JScrollPane scroll = null;
    public int _index = 0;

    public HTMLPANE(int w, int h) {

        setForeground(Color.WHITE);
        setBackground(Color.BLACK);
        setCaretColor(Color.WHITE);
        setContentType("text/html");
        setSize(w, h);
        setVisible(true);
        setBorder(null);
        setFocusable(true);

        scroll = new JScrollPane(this);
        scroll.setSize(w, h);
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.getVerticalScrollBar().setUnitIncrement(30);
        scroll.setBorder(null);

    }
};
