/*
 * Shows one key of a JSON object as a collapsible panel whose top bar toggles a pretty-printed
 * view of the value and offers actions that pass the value to the NeuronMaker. Which actions
 * appear is decided once, at construction, from nm.bTARGET_IS_SET. Before a target exists the bar
 * offers set-as-target and zoom; afterwards it offers two mapping buttons. doMaps adds the mapping
 * buttons to an existing bar. nest holds the key path passed to the NeuronMaker and starts with
 * this panel's key.
 */
package anne.AnneWallet;

import anne.gui.swingutils;
import anne.peer.ANNEColors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ClickZoomJO extends JPanel {
    public Boolean opened = false;
    public JEditorPane messagesTextArea = null;
    public int w = 400;
    public JsonObject valueJO = null;
    public NeuronMaker nm = null;
    public ArrayList<String> nest = new ArrayList<>();

    public JButton mapThis = null;
    public JButton mapThis2 = null;
    public JButton setAsTARGET = null;
    public JPanel topBar = null;
    public String key = null;

    public ClickZoomJO(NeuronMaker nm, int w, String key, JsonObject valueJO) {
        nest.add(key);
        this.key = key;
        this.nm = nm;
        this.w = w;
        this.valueJO = valueJO;

        setLayout(new BorderLayout());

        JButton keyBTN = new JButton(key + " (open/close)");
        keyBTN.setBackground(ANNEColors.COLOR_BLACK);
        keyBTN.setForeground(ANNEColors.COLOR_WHITESMOKE);

        var THIS = this;

        // Closing removes the scroll pane that wraps the editor and drops the editor, so each
        // opening builds a fresh view from valueJO.
        keyBTN.addActionListener((e) -> {
            if (opened) {
                opened = false;
                remove(SwingUtilities.getAncestorOfClass(JScrollPane.class, messagesTextArea));
                messagesTextArea = null;
                swingutils.RandRChaseUp(THIS, 4);
            } else {
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                String prettyJson = gson.toJson(valueJO);

                messagesTextArea = new JEditorPane();
                messagesTextArea.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
                messagesTextArea.setEditable(false);
                messagesTextArea.setContentType("text/html");
                // The JSON is escaped before it goes inside pre, so characters such as < and & in
                // keys or strings show as text instead of being read as HTML.
                messagesTextArea.setText("<html><body><pre>" + escapeHtml(prettyJson) + "</pre></body></html>");

                messagesTextArea.setVisible(true);

                var spX = new JScrollPane(messagesTextArea);
                spX.setPreferredSize(new Dimension(w, 100));
                spX.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                spX.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                add(spX, BorderLayout.CENTER);
                swingutils.removeBorder(spX);

                swingutils.RandRChaseUp(THIS, 4);
            }
        });
        topBar = new JPanel(new FlowLayout(FlowLayout.LEFT));

        topBar.setPreferredSize(new Dimension(w, 40));
        JButton zoomThis = new JButton("zoom this");
        zoomThis.addActionListener((e) -> {

            // Calls goNext at most once, and only if some member is itself a JSON object. For
            // example, {"a":1,"b":{}} skips a and calls at b, while an object with no nested
            // objects makes no call. The whole valueJO is passed, not the member found.
            for (var key2 : valueJO.keySet()) {
                if (!valueJO.get(key2).isJsonObject()) continue;
                nm.goNext(nest, valueJO);
                break;
            }
        });

        // Each button gets a quarter of the panel width; for example, 100 px for w = 400.
        keyBTN.setPreferredSize(new Dimension(w / 4, 40));
        keyBTN.setVisible(true);
        zoomThis.setPreferredSize(new Dimension(w / 4, 40));
        topBar.add(keyBTN);

        if (!nm.bTARGET_IS_SET) {
            setAsTARGET = new JButton("set as target");
            setAsTARGET.setPreferredSize(new Dimension(w / 4, 40));
            setAsTARGET.setVisible(true);

            // The button hides itself after one click, before setTarget is called.
            setAsTARGET.addActionListener((e) -> {
                setAsTARGET.setVisible(false);
                setAsTARGET.repaint();

                nm.setTarget(nest, valueJO, key);
            });

            topBar.add(setAsTARGET);
            setAsTARGET.setVisible(true);
            zoomThis.setVisible(true);
            zoomThis.repaint();

        } else {
            mapThis = new JButton("this is the data");
            topBar.add(mapThis);
            mapThis.addActionListener((e) -> {
                nm.mapThis(valueJO, key);
            });
            mapThis2 = new JButton("keys are data");
            topBar.add(mapThis2);
            mapThis2.addActionListener((e) -> {
                nm.mapThis2(valueJO, key);
            });

            zoomThis.setVisible(false);
            zoomThis.repaint();
        }
        topBar.add(zoomThis);
        add(topBar, "North");
        topBar.setVisible(true);
        topBar.revalidate();
        topBar.repaint();
    }

    public void doMaps() {

        mapThis = new JButton("this is the data");
        topBar.add(mapThis);
        mapThis.addActionListener((e) -> {
            nm.mapThis(valueJO, key);
        });
        mapThis2 = new JButton("keys are data");
        topBar.add(mapThis2);
        mapThis2.addActionListener((e) -> {
            nm.mapThis2(valueJO, key);
        });

        topBar.revalidate();
        topBar.repaint();
    }



    /**
     * & is replaced first so the ampersands added by the later entities are not escaped again: "<"
     * becomes "&lt;", not "&amp;lt;".
     */
    private static String escapeHtml(String str) {
        return str.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }


}
