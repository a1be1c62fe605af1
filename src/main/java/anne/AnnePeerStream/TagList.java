package anne.AnnePeerStream;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A row of small coloured tags ("SOLO", "SM", "a2a", "antor", ...); a tag shows once, re-adding it recolours it. */
public class TagList extends JPanel {

	private final Font font;

	public TagList() {
		this("normal");
	}

	public TagList(String size) {
		super(new FlowLayout(FlowLayout.LEFT, 3, 0));
		setOpaque(false);
		font = new Font("Arial", Font.BOLD, "small".equals(size) ? 9 : 10);
	}

	public void addTag(String text, Color bg, Color fg) {
		JLabel tag = null;
		for (java.awt.Component c : getComponents()) {
			if (c instanceof JLabel && text.equals(((JLabel) c).getText())) {
				tag = (JLabel) c;
			}
		}
		if (tag == null) {
			tag = new JLabel(text);
			tag.setFont(font);
			tag.setOpaque(true);
			tag.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
			add(tag);
		}
		tag.setBackground(bg);
		tag.setForeground(fg);
		revalidate();
		repaint();
	}
}
