/*
 * Small helpers of the annode's windows: the styled buttons, a blur layer over a window while a
 * dialog is open, table export, time texts, and a quick "new local reln neuron" dialog.
 */
package anne.utils;

import anne.AnneWallet.NeuronMaker;
import anne.peer.ANNEColors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class scatutils {

    // ---------- buttons ----------

    private static JButton button(String text, Color bg, Color fg) {
        JButton b = new JButton(text);
        b.setBackground(bg);
        b.setForeground(fg);
        b.setOpaque(true);
        b.setFocusPainted(false);
        b.setFont(new Font("Arial", Font.BOLD, 12));
        b.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
        return b;
    }

    /** Button of an action that broadcasts to the network. */
    public static JButton broadcastBtn(String text) {
        return button(text, ANNEColors.COLOR_YELLOW, ANNEColors.COLOR_BLACK);
    }

    /** Button of an action that stays on this annode. */
    public static JButton localButton(String text) {
        return button(text, ANNEColors.COLOR_TEIL, ANNEColors.COLOR_WHITESMOKE);
    }

    public static JButton submitButton(String text) {
        return button(text, ANNEColors.COLOR_GREEN, ANNEColors.COLOR_WHITESMOKE);
    }

    // ---------- blur ----------

    /** Lays a translucent layer over the window (its glass pane) and returns it. */
    public static JPanel addBlur(JFrame frame) {
        JPanel blur = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        blur.setOpaque(false);
        blur.setBackground(new Color(0, 0, 0, 120));
        if (frame != null) {
            frame.setGlassPane(blur);
            blur.setVisible(true);
            frame.repaint();
        }
        return blur;
    }

    public static void removeBlur(JFrame frame, JPanel blur) {
        if (blur != null) {
            blur.setVisible(false);
        }
        if (frame != null) {
            frame.repaint();
        }
    }

    // ---------- data ----------

    /** The rows of the table as {"columns":[...],"rows":[{column:value,...},...]}. */
    public static JsonObject exportTableToJO(JTable table) {
        JsonObject jo = new JsonObject();
        JsonArray cols = new JsonArray();
        JsonArray rows = new JsonArray();
        TableModel m = table.getModel();
        for (int c = 0; c < m.getColumnCount(); c++) {
            cols.add(m.getColumnName(c));
        }
        for (int r = 0; r < table.getRowCount(); r++) {
            int mr = table.convertRowIndexToModel(r);
            JsonObject row = new JsonObject();
            for (int c = 0; c < m.getColumnCount(); c++) {
                Object v = m.getValueAt(mr, c);
                row.addProperty(m.getColumnName(c), v == null ? null : v.toString());
            }
            rows.add(row);
        }
        jo.add("columns", cols);
        jo.add("rows", rows);
        return jo;
    }

    /** One html line ("<b>key</b>: value") for each member of the object. */
    public static CharSequence[] getHTML(JsonObject jo) {
        List<String> lines = new ArrayList<>();
        if (jo != null) {
            for (Map.Entry<String, JsonElement> e : jo.entrySet()) {
                JsonElement v = e.getValue();
                String val = v == null || v.isJsonNull() ? "" : (v.isJsonPrimitive() ? v.getAsString() : v.toString());
                lines.add("<b>" + escape(e.getKey()) + "</b>: " + escape(val));
            }
        }
        return lines.toArray(new CharSequence[0]);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------- texts ----------

    /** "2d 3h", "5h 12m", "4m 9s", "12s". */
    public static String timeElapsed(int secs) {
        if (secs < 0) {
            secs = 0;
        }
        int d = secs / 86400;
        int h = (secs % 86400) / 3600;
        int m = (secs % 3600) / 60;
        int s = secs % 60;
        if (d > 0) {
            return d + "d " + h + "h";
        }
        if (h > 0) {
            return h + "h " + m + "m";
        }
        if (m > 0) {
            return m + "m " + s + "s";
        }
        return s + "s";
    }

    /** How long ago something happened that is secs seconds old ("just now", "5m 2s ago"). */
    public static String humanReadableSinceEpoch(int secs) {
        if (secs < 60) {
            return "just now";
        }
        return timeElapsed(secs) + " ago";
    }

    /** The port of "host:port" or "[v6]:port"; "" when the address has none. */
    public static String getPort(String addr) {
        if (addr == null) {
            return "";
        }
        int close = addr.lastIndexOf(']');
        int colon = addr.lastIndexOf(':');
        if (colon < 0 || colon < close || (close < 0 && addr.indexOf(':') != colon)) {
            return "";
        }
        return addr.substring(colon + 1);
    }

    public static String stripExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // ---------- neurons ----------

    /**
     * Asks for a name and makes a new neuron on this annode only (a property class neuron, usable as
     * a reln); hands its id to onNew.
     */
    public static void QuickNewNeuron_forRELN_GUI(NeuronMaker nm, Consumer<Long> onNew) {
        String name = JOptionPane.showInputDialog(null, "Name of the new local reln neuron:", "new local neuron",
                JOptionPane.QUESTION_MESSAGE);
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        name = name.trim();
        Long nid = Conversions.getSeededLongFromString(name + "local_reln" + System.currentTimeMillis());
        LOCALRELONHELPER.addLocalRelon(Consts.NID_GEN_PROP_CLASS, (byte) 1, Conversions.getSeededLongFromString(nid + "txid1"), nid,
                (byte) 1, Consts.NID_INST, (byte) 1, Consts.NID_GEN_PROP_CLASS);
        LOCALRELONHELPER.addLocalRelon(Consts.NID_GEN_PROP_CLASS, (byte) 1, Conversions.getSeededLongFromString(nid + "txid2"), nid,
                (byte) 1, Consts.NID_NAME, (byte) 7, name);
        if (onNew != null) {
            onNew.accept(nid);
        }
    }
}
