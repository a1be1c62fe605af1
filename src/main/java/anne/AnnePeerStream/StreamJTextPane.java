package anne.AnnePeerStream;

import anne.peer.ANNEColors;

import java.awt.Font;

import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.Element;

/**
 * A stream pane of the debug console (PeerConsole): CDEBUG appends coloured lines to its document.
 * It is read-only, follows the newest line and keeps only the last MAX_LINES lines.
 */
public class StreamJTextPane extends JTextPane {

	private static final int MAX_LINES = 1000;

	private boolean trimming = false;

	public StreamJTextPane() {
		super();
		setEditable(false);
		setBackground(ANNEColors.COLOR_BLACK);
		setForeground(ANNEColors.COLOR_WHITESMOKE);
		setFont(new Font("Monospaced", Font.PLAIN, 12));
		((DefaultCaret) getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				trimLater();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	// a document may not be changed inside its own listener: cut the oldest lines right after
	private void trimLater() {
		if (trimming) {
			return;
		}
		trimming = true;
		javax.swing.SwingUtilities.invokeLater(() -> {
			trimming = false;
			Document doc = getDocument();
			Element root = doc.getDefaultRootElement();
			int over = root.getElementCount() - MAX_LINES;
			if (over > 0) {
				try {
					doc.remove(0, root.getElement(over - 1).getEndOffset());
				} catch (BadLocationException e) {
					// the pane was cleared meanwhile
				}
			}
			setCaretPosition(doc.getLength());
		});
	}
}
