/*
 * Turns a text field into a checked ANNE amount input. A document filter limits what can be typed,
 * and a document listener parses each change with AmountParser, recolours the field by the result
 * and tells the callback whether the amount is usable. The minimum and maximum, in annies, can
 * change at any time and apply from the next edit. Text the class writes itself is bracketed by
 * isAutoUpdating, so the listener ignores its own changes.
 */
package anne.gui;

import anne.peer.ANNEColors;

import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class AnnecoinJInputUpdater {


  private JTextField textField;

  private Long maxvalueannies = Long.MAX_VALUE;
  /**
   * 100 annies is one ANNE; the maximum starts unbounded.
   */
  private Long minvalueannies = 100L; // 1 Annecoin by default

  private Consumer<Boolean> callback;

  private boolean isAutoUpdating = false;

  public AnnecoinJInputUpdater(JTextField textField, Consumer<Boolean> callback) {
    this.textField = textField;
    this.callback = callback;
    ((AbstractDocument) this.textField.getDocument()).setDocumentFilter(new NumericAnniesFilter());
    addDocumentListener(new MyDocumentListener());
  }

  public void resetTextField() {
    // The field is cleared on the event thread with the flag raised, so clearing runs no check and
    // fires no callback.
    SwingUtilities.invokeLater(() -> {
      isAutoUpdating = true;
      textField.setText("");
      isAutoUpdating = false;
    });
  }

  public void updateMinAnnies(Long minvalueannies) {

    this.minvalueannies = minvalueannies;


  }

  public void updateMaxAnnies(Long maxvalueannies) {
    this.maxvalueannies = maxvalueannies;


  }

  private void addDocumentListener(DocumentListener listener) {
    textField.getDocument().addDocumentListener(listener);
  }

  private class MyDocumentListener implements DocumentListener {
    @Override
    public void insertUpdate(DocumentEvent e) {
      if (isAutoUpdating) return;
      handleInputChange();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
      if (isAutoUpdating) return;
      handleInputChange();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
      if (isAutoUpdating) return;
      handleInputChange();
    }

    private void handleInputChange() {
      String input = textField.getText().trim();

      // These would parse as 0 and look neutral, so they are marked invalid instead.
      if (input.equals(".") || input.equals("0.") || input.equals("0.0")) {
        updateUIForInvalid("Please enter a valid amount");
        callback.accept(false);
        return;
      }

      Long value_annies = AmountParser.parseToAnnies(input);

      // Over the maximum, the text is replaced by the maximum: a maximum of 50000 annies shows
      // "500" with the tooltip "Maximum: 500 ANNE".
      if (value_annies > maxvalueannies) {

        String display = AmountParser.formatForDisplay(maxvalueannies);
        updateUIForError("Maximum: " + maxvalueannies / 100 + " ANNE", display);
        callback.accept(false);
      } else if (value_annies < minvalueannies && value_annies != 0) {
        updateUIForError("Minimum: " + minvalueannies / 100 + " ANNE", null);
        callback.accept(false);
      } else if (value_annies == 0) {
        updateUIForNeutral();
        callback.accept(false);
      } else {

        // Input already in digits, dot, up-to-two-decimals form is kept as typed, while anything
        // else is rewritten, so "2k" becomes "2000".
        String displayText = input.matches("[0-9]*\\.[0-9]{0,2}") ? input : AmountParser.formatForDisplay(value_annies);
        updateUIForValid(displayText);
        callback.accept(true);
      }
    }

    private void updateUIForValid(String displayText) {
      // Deferred because a Swing document cannot be changed while it is notifying its listeners;
      // the flag keeps the rewrite from being checked again.
      SwingUtilities.invokeLater(() -> {
        isAutoUpdating = true;
        textField.setText(displayText);
        textField.setBorder(BorderFactory.createLineBorder(ANNEColors.COLOR_GREEN, 2));
        textField.setBackground(ANNEColors.COLOR_LIGHT_GRAY);
        textField.setToolTipText("Valid amount");
        textField.repaint();
        isAutoUpdating = false;
      });
    }

    private void updateUIForError(String message, String overrideText) {
      SwingUtilities.invokeLater(() -> {
        if (overrideText != null) {
          isAutoUpdating = true;
          textField.setText(overrideText);
          isAutoUpdating = false;
        }
        textField.setBorder(BorderFactory.createLineBorder(ANNEColors.COLOR_RED, 2));
        textField.setBackground(ANNEColors.COLOR_LIGHT_PINK);
        textField.setToolTipText(message);
        textField.repaint();
      });
    }

    /**
     * Runs directly, since it changes only appearance and not the text.
     */
    private void updateUIForInvalid(String message) {
      textField.setBorder(BorderFactory.createLineBorder(ANNEColors.COLOR_RED, 2));
      textField.setBackground(ANNEColors.COLOR_LIGHT_PINK);
      textField.setToolTipText(message);
      textField.repaint();
    }

    private void updateUIForNeutral() {
      textField.setBorder(UIManager.getBorder("TextField.border"));
      textField.setBackground(UIManager.getColor("TextField.background"));
      textField.setToolTipText("Enter amount");
      textField.repaint();
    }
  }

  public static class NumericAnniesFilter extends DocumentFilter {
    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
      // Only the inserted chunk is checked, not the resulting text. A single digit, dot or suffix
      // letter passes, while a chunk such as "1.234" or "abc" is dropped whole.
      if (isValidInput(string)) {
        super.insertString(fb, offset, string, attr);
      }
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
      if (isValidInput(text)) {
        super.replace(fb, offset, length, text, attrs);
      }
    }

    private boolean isValidInput(String input) {
      return input.matches("[0-9]*\\.?[0-9]{0,2}|[bBmMkK]?");
    }
  }
}
