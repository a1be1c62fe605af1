/*
 * The coloured console of the annode. The static print helpers write ANSI coloured lines to stdout;
 * the *WithPane variants also append the same coloured text to one of the text panes of the
 * window's debug console (anne.AnnePeerStream.PeerConsole). The console fills the pane fields of
 * CDEBUG.instance while it is open (neuroStreamJTP, antorStreamJTP, ...); without a window they
 * stay null and can*() report false, so only stdout is used.
 */
package anne.utils;

import anne.AnnePeerStream.PeerConsole;
import anne.AnnePeerStream.StreamJTextPane;
import anne.peer.ANNEColors;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class CDEBUG {

    public static final String RESET = "\u001B[0m";
    public static final String BLACK = "\u001B[30m";
    public static final String RED = "\u001B[31m";
    public static final String GREEN = "\u001B[32m";
    public static final String YELLOW = "\u001B[33m";
    public static final String BLUE = "\u001B[34m";
    public static final String PINK = "\u001B[35m";
    public static final String CYAN = "\u001B[36m";
    public static final String WHITE = "\u001B[37m";
    public static final String ORANGE = "\u001B[38;5;208m";

    /** The one console; the window's debug console sets its panes on it. */
    public static CDEBUG instance = new CDEBUG();

    // panes of the open debug console (null while it is closed or without a window)
    public volatile StreamJTextPane neuroStreamJTP = null;
    public volatile StreamJTextPane antorStreamJTP = null;
    public volatile StreamJTextPane signalsStreamJTP = null;
    public volatile StreamJTextPane minerStreamJTP = null;
    public volatile StreamJTextPane ipAnalysisJTP = null;

    public final AttributeSet redStyle = style(ANNEColors.COLOR_RED);
    public final AttributeSet greenStyle = style(ANNEColors.COLOR_GREEN);
    public final AttributeSet blueStyle = style(ANNEColors.COLOR_BLUE);
    public final AttributeSet orangeStyle = style(ANNEColors.COLOR_ORANGE);
    public final AttributeSet yellowStyle = style(ANNEColors.COLOR_YELLOW);
    public final AttributeSet pinkStyle = style(ANNEColors.COLOR_PINK);
    private final AttributeSet cyanStyle = style(ANNEColors.COLOR_TEIL);
    private final AttributeSet whiteStyle = style(ANNEColors.COLOR_WHITESMOKE);
    private final AttributeSet blackStyle = style(ANNEColors.COLOR_GRAY);
    private final Map<String, AttributeSet> styles = new HashMap<>();

    private PeerConsole pc = null;

    public CDEBUG() {
        styles.put(RED, redStyle);
        styles.put(GREEN, greenStyle);
        styles.put(BLUE, blueStyle);
        styles.put(ORANGE, orangeStyle);
        styles.put(YELLOW, yellowStyle);
        styles.put(PINK, pinkStyle);
        styles.put(CYAN, cyanStyle);
        styles.put(WHITE, whiteStyle);
        styles.put(BLACK, blackStyle);
        instance = this;
    }

    private static AttributeSet style(Color c) {
        SimpleAttributeSet s = new SimpleAttributeSet();
        StyleConstants.setForeground(s, c);
        return s;
    }

    /** The debug console of the window now shows the panes. */
    public void setPC(PeerConsole pc) {
        this.pc = pc;
    }

    /** The debug console was closed: its panes are gone. */
    public void disposePeerConsole() {
        neuroStreamJTP = null;
        antorStreamJTP = null;
        signalsStreamJTP = null;
        minerStreamJTP = null;
        ipAnalysisJTP = null;
        PeerConsole old = pc;
        pc = null;
        if (old != null && old.isDisplayable()) {
            old.dispose();
        }
    }

    public static boolean canNeuroStream() {
        return instance != null && instance.neuroStreamJTP != null;
    }

    public static boolean canAntor() {
        return instance != null && instance.antorStreamJTP != null;
    }

    public static boolean canSigStream() {
        return instance != null && instance.signalsStreamJTP != null;
    }

    // ---------- console ----------

    private static void out(Object... colorTextPairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < colorTextPairs.length; i += 2) {
            sb.append(colorTextPairs[i]).append(colorTextPairs[i + 1]);
            sb.append(i + 3 < colorTextPairs.length ? " " : "");
        }
        sb.append(RESET);
        System.out.println(sb);
    }

    public static void printf(Object color, Object text) {
        out(color, text);
    }

    public static void printf2(Object c1, String s1, Object c2, Object s2) {
        out(c1, s1, c2, s2);
    }

    public static void printf3(Object c1, String s1, Object c2, Object s2, Object c3, String s3) {
        out(c1, s1, c2, s2, c3, s3);
    }

    public static void print2Color(String c1, String s1, String c2, String s2) {
        out(c1, s1, c2, s2);
    }

    public static void print3Color(String c1, String s1, String c2, String s2, String c3, Object s3) {
        out(c1, s1, c2, s2, c3, s3);
    }

    public static void printRed(String s1, String s2) {
        out(RED, s1, RED, s2);
    }

    // ---------- console + pane ----------

    public static void print2ColorWithPane(StreamJTextPane pane, String c1, String s1, String c2, Object s2) {
        out(c1, s1, c2, s2);
        toPane(pane, c1, s1, c2, s2);
    }

    public static void print3ColorWithPane(StreamJTextPane pane, String c1, String s1, String c2, String s2, String c3, String s3) {
        out(c1, s1, c2, s2, c3, s3);
        toPane(pane, c1, s1, c2, s2, c3, s3);
    }

    public static void print5ColorWithPane(StreamJTextPane pane, String c1, String s1, String c2, String s2, String c3, String s3,
            String c4, String s4, String c5, String s5) {
        out(c1, s1, c2, s2, c3, s3, c4, s4, c5, s5);
        toPane(pane, c1, s1, c2, s2, c3, s3, c4, s4, c5, s5);
    }

    public static void print6ColorWithPane(StreamJTextPane pane, String c1, String s1, String c2, String s2, String c3, String s3,
            String c4, String s4, String c5, String s5, String c6, String s6) {
        out(c1, s1, c2, s2, c3, s3, c4, s4, c5, s5, c6, s6);
        toPane(pane, c1, s1, c2, s2, c3, s3, c4, s4, c5, s5, c6, s6);
    }

    /** Appends one line of coloured parts to the pane, on the Swing thread; nothing when there is no pane. */
    private static void toPane(StreamJTextPane pane, Object... colorTextPairs) {
        CDEBUG cd = instance;
        if (pane == null || cd == null) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            StyledDocument doc = pane.getStyledDocument();
            try {
                doc.insertString(doc.getLength(), "\n", null);
                for (int i = 0; i + 1 < colorTextPairs.length; i += 2) {
                    AttributeSet st = cd.styles.getOrDefault(String.valueOf(colorTextPairs[i]), cd.whiteStyle);
                    doc.insertString(doc.getLength(), String.valueOf(colorTextPairs[i + 1]) + " ", st);
                }
            } catch (BadLocationException e) {
                // the pane was cleared meanwhile; the line is only lost on the pane
            }
        });
    }
}
