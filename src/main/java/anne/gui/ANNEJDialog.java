/*
 * Shows an HTML message in a modal dialog over a parent frame, styled with a stylesheet loaded
 * from the classpath, and hands the target of any clicked link to a caller-supplied consumer. The
 * constructor builds the dialog and schedules its display. Later, updateMsg swaps the body text
 * and addToolbar docks extra controls along the bottom, both through the public fields the
 * constructor fills.
 */
package anne.gui;

import anne.net.NetworkParametersAnneBase;
import anne.peer.ANNEColors;

import io.reactivex.functions.Consumer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;

public class ANNEJDialog {

  public JDialog dialog;
  public JEditorPane messagesTextArea;

  public void addToolbar(JToolBar toolbar){
    dialog.add(toolbar, BorderLayout.SOUTH);
    dialog.revalidate();
    dialog.repaint();
  }

  public ANNEJDialog(JFrame jframe, String title, String msg, int x, int y, int w, int h, Consumer<String> callback) {
    dialog = new JDialog(jframe, title, true); // modality
    dialog.getRootPane().setBackground(ANNEColors.COLOR_BLACK);

    // A zero width or height falls back to 500 by 200.
    if (w != 0 && h != 0) {
      dialog.setSize(w, h);
    } else {
      dialog.setSize(500, 200);
    }
    // Centres on the parent first; a position replaces that only when both x and y are nonzero, so
    // (0, 120) still centres.
    dialog.setLocationRelativeTo(jframe);
    if (x != 0 && y != 0) {
      dialog.setLocation(x, y);
    }

    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        System.out.println("uuhhhh");
      }
    });


    messagesTextArea = new JEditorPane();
    messagesTextArea.setContentType("text/html");
    messagesTextArea.setEditable(false);
    messagesTextArea.setFont(new Font("Arial", Font.PLAIN, 16));
    messagesTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    messagesTextArea.setOpaque(false);
    // msg goes in unescaped, so any markup it holds is rendered.
    String htmlContent = "<html><head><style>body { word-wrap: break-word; }</style></head><body>" + msg + "</body></html>";
    messagesTextArea.setText(htmlContent);



    // Only ACTIVATED events (clicks) reach the callback, carrying the link's href text as written;
    // the RxJava Consumer may throw a checked exception, hence the catch.
    messagesTextArea.addHyperlinkListener(e -> {
      if (callback!=null && e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        String url = e.getDescription();

        try {

          callback.accept(url);
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
    });

    // The stylesheet is found through the class loader of the network parameters singleton and
    // merged into the pane's own document styles.
    URL cssFileUrl = NetworkParametersAnneBase.getInstance().getClass().getClassLoader().getResource("css/p2pchat.css");
    HTMLDocument doc = (HTMLDocument) messagesTextArea.getDocument();
    doc.getStyleSheet().importStyleSheet(cssFileUrl);
    JScrollPane sp = new JScrollPane(messagesTextArea);
    sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    dialog.add(sp, BorderLayout.CENTER);

    swingutils.removeBorder(sp);


    // Deferred so the constructor returns before the modal show blocks, leaving the caller free to
    // keep the object and call updateMsg or addToolbar.
    SwingUtilities.invokeLater(() -> dialog.setVisible(true));
  }

  public void updateMsg(String msg) {

    String htmlContent =
      "<html><head><style>body { word-wrap: break-word; }</style></head>" +
        "<body>" + msg + "</body></html>";

    messagesTextArea.setContentType("text/html");
    messagesTextArea.setText(htmlContent);

    messagesTextArea.repaint();

  }
}
