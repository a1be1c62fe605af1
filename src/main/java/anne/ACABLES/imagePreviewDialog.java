/*
 * Shows a modal preview of an image with Cancel and Send buttons. Send passes "ok" to the callback
 * and closes the dialog. If the callback throws, an error box appears and the dialog stays open.
 * Because the dialog is modal and shown at the end of the constructor, the constructor does not
 * return until the dialog closes.
 */
package anne.ACABLES;

import io.reactivex.functions.Consumer;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class imagePreviewDialog extends JDialog {
    public imagePreviewDialog(JFrame parent, Image image, Consumer<String> callback) {
        super(parent, "Image Preview", true);
        setLayout(new BorderLayout());
        setSize(400, 300);
        setLocationRelativeTo(parent);

        // Display the image in a label
        JLabel imageLabel = new JLabel(new ImageIcon(image));
        add(imageLabel, BorderLayout.CENTER);

        // Add cancel and send buttons 
        JButton cancelButton = new JButton("Cancel");
        JButton sendButton = new JButton("Send");
        
        cancelButton.addActionListener(e -> dispose());
        sendButton.addActionListener(e -> {
            try {
                // RxJava's Consumer.accept declares Exception, so the call has to be caught here.
                callback.accept("ok");
            } catch (Exception e1) {
                e1.printStackTrace();
                JOptionPane.showMessageDialog(this, "Could not send the image.", "Send failed", JOptionPane.ERROR_MESSAGE);
                return;
            }
            dispose();
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(cancelButton);
        buttonPanel.add(sendButton);
        add(buttonPanel, BorderLayout.SOUTH);
        setModal(true);
        setVisible(true);

    }
}
