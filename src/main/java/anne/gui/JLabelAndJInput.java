package anne.gui;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** A label with a text field. */
public class JLabelAndJInput extends JPanel {

	private JLabel lbl;
	private JTextField input;

	public JLabelAndJInput(String label, int columns) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		lbl = new JLabel(label);
		input = new JTextField(columns);
		add(lbl);
		add(input);
	}

	public String getInputText() {
		return input.getText();
	}

	public void setFonts(Font f) {
		lbl.setFont(f);
		input.setFont(f);
	}

	public void setText2(String text) {
		input.setText(text);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		lbl.setEnabled(enabled);
		input.setEnabled(enabled);
	}
}
