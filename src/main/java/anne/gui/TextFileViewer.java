package anne.gui;

import anne.AnnePeerStream.TextFileViewer_headless;
import anne.peer.ANNEColors;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Views and edits a settings file: an encoded one asks for its password first (see
 * TextFileViewer_headless), and is saved encoded again. "docs" opens the settings documentation.
 */
public class TextFileViewer extends JFrame {

	private final TextFileViewer_headless tfvh;
	private final JTextArea area = new JTextArea();
	private final JLabel status = new JLabel(" ");

	public TextFileViewer(String dir, String fileName) {
		super(fileName);
		tfvh = new TextFileViewer_headless(dir, fileName);
		setLayout(new BorderLayout());
		setSize(900, 700);
		setLocationRelativeTo(null);

		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
		area.setBackground(ANNEColors.COLOR_BLACK);
		area.setForeground(ANNEColors.COLOR_WHITESMOKE);
		area.setCaretColor(ANNEColors.COLOR_WHITESMOKE);
		area.setEditable(false);
		add(new JScrollPane(area), BorderLayout.CENTER);

		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton save = new JButton("save");
		save.setBackground(ANNEColors.COLOR_GREEN);
		save.setForeground(ANNEColors.COLOR_BLACK);
		save.setEnabled(false);
		save.addActionListener(e -> {
			String fail = tfvh.saveText(area.getText());
			status.setText(fail == null ? "saved (restart the annode to use the new settings)" : fail);
		});
		JButton docs = new JButton("docs");
		docs.addActionListener(e -> new ConfigDocumentationViewer().setVisible(true));
		bar.add(save);
		bar.add(docs);
		bar.add(status);
		add(bar, BorderLayout.SOUTH);
		setVisible(true);

		String raw;
		try {
			raw = new String(Files.readAllBytes(Paths.get(dir, fileName)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			status.setText("could not read " + fileName + ": " + e.getMessage());
			return;
		}
		if (TextFileViewer_headless.isEncoded(raw)) {
			JAVAGUIUTILS.confirmWithInput(this, "config password", "Please enter config pw", pw -> {
				if (pw != null) load(pw, save);
				else status.setText("cancelled");
			}, 320, 210);
		} else {
			load("", save);
		}
	}

	private void load(String pw, JButton save) {
		try {
			tfvh.decodeAndLoadFile(pw);
			area.setText(tfvh.getText());
			area.setCaretPosition(0);
			area.setEditable(true);
			save.setEnabled(true);
		} catch (GeneralSecurityException e) {
			status.setText(e.getMessage());
		}
	}
}
