package anne.gui;

import anne.peer.ANNEColors;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

/**
 * Message, confirm and input dialogs of the annode window, and scaled media previews.
 * Without a display (headless) a message goes to the console and a question counts as declined.
 */
public final class JAVAGUIUTILS {

	private JAVAGUIUTILS() {
	}

	private static boolean noScreen(String title, String msg) {
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println("[" + title + "] " + msg);
			return true;
		}
		return false;
	}

	private static JFrame frameOf(Component parent) {
		if (parent instanceof JFrame) {
			return (JFrame) parent;
		}
		Window w = (parent == null) ? null : SwingUtilities.getWindowAncestor(parent);
		return (w instanceof JFrame) ? (JFrame) w : null;
	}

	public static void info(Component parent, String title, String msg) {
		if (noScreen(title, msg)) return;
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
	}

	// an html message styled with p2pchat.css; a clicked link is handed to cb
	public static void info(Component parent, String title, String msg, Consumer<String> cb, int x, int y, int w, int h) {
		if (noScreen(title, msg)) return;
		new ANNEJDialog(frameOf(parent), title, msg, x, y, w, h, cb == null ? null : cb::accept);
	}

	public static void warn(Component parent, String title, String msg) {
		if (noScreen(title, msg)) return;
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.WARNING_MESSAGE);
	}

	// onYes runs only when the user answers yes
	public static void confirm(Component parent, String title, String msg, Consumer<Void> onYes) {
		if (noScreen(title, msg)) return;
		int r = JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.YES_NO_OPTION);
		if (r == JOptionPane.YES_OPTION && onYes != null) {
			onYes.accept(null);
		}
	}

	// cb gets the literal "yes", or "no"
	public static void confirm2(Component parent, String title, String msg, Consumer<String> cb) {
		String answer = "no";
		if (!noScreen(title, msg)) {
			int r = JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.YES_NO_OPTION);
			if (r == JOptionPane.YES_OPTION) {
				answer = "yes";
			}
		}
		if (cb != null) cb.accept(answer);
	}

	private static void askInput(Component parent, String title, String msg, Consumer<String> cb, JTextField field, int w, int h) {
		String answer = null;
		if (!noScreen(title, msg)) {
			JPanel p = new JPanel(new BorderLayout(0, 6));
			p.add(new JLabel(msg), BorderLayout.NORTH);
			p.add(field, BorderLayout.CENTER);
			JOptionPane pane = new JOptionPane(p, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			JDialog d = pane.createDialog(parent, title);
			if (w > 0 && h > 0) {
				d.setSize(w, h);
				d.setLocationRelativeTo(parent);
			}
			d.addWindowFocusListener(new java.awt.event.WindowAdapter() {
				@Override
				public void windowGainedFocus(java.awt.event.WindowEvent e) {
					field.requestFocusInWindow();
				}
			});
			d.setVisible(true);
			d.dispose();
			Object v = pane.getValue();
			if (v instanceof Integer && (Integer) v == JOptionPane.OK_OPTION) {
				answer = (field instanceof JPasswordField) ? new String(((JPasswordField) field).getPassword()) : field.getText();
			}
		}
		if (cb != null) cb.accept(answer);
	}

	// a password prompt: cb gets the text, or null when cancelled
	public static void confirmWithInput(Component parent, String title, String msg, Consumer<String> cb, int w, int h) {
		askInput(parent, title, msg, cb, new JPasswordField(20), w, h);
	}

	// a plain text prompt: cb gets the text, or null when cancelled
	public static void confirmWithInput_nopw(Component parent, String title, String instructions, Consumer<String> cb) {
		askInput(parent, title, instructions, cb, new JTextField(20), 0, 0);
	}

	public static void popup_json(Component parent, String title, JsonObject jo, int x, int y, int w, int h, boolean modal) {
		String text = (jo == null) ? "null" : new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(jo);
		if (noScreen(title, text)) return;
		JDialog d = new JDialog(frameOf(parent), title, modal);
		JTextArea ta = new JTextArea(text);
		ta.setEditable(false);
		ta.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		ta.setBackground(ANNEColors.COLOR_BLACK);
		ta.setForeground(ANNEColors.COLOR_WHITESMOKE);
		d.add(new JScrollPane(ta), BorderLayout.CENTER);
		d.setSize(w > 0 ? w : 400, h > 0 ? h : 400);
		d.setLocationRelativeTo(parent);
		if (x != 0 || y != 0) {
			d.setLocation(x, y);
		}
		d.setVisible(true);
	}

	// cb (may be null) gets "ok" once the dialog is closed
	public static void showDialogue(Component parent, String title, String msg, int w, int h, Consumer<String> cb) {
		if (!noScreen(title, msg)) {
			JLabel lbl = new JLabel("<html><body style='width:" + Math.max(100, w - 80) + "px'>" + msg + "</body></html>");
			JOptionPane pane = new JOptionPane(lbl, JOptionPane.INFORMATION_MESSAGE);
			JDialog d = pane.createDialog(parent, title);
			if (w > 0 && h > 0) {
				d.setSize(w, h);
				d.setLocationRelativeTo(parent);
			}
			d.setVisible(true);
			d.dispose();
		}
		if (cb != null) cb.accept("ok");
	}

	public static void showSimpleDialogue(Component parent, String title, String msg, int h, int w) {
		showDialogue(parent, title, msg, w, h, null);
	}

	// ------------------------------------------------------------------ media previews

	private static JLabel fitLabel(Image img, int srcW, int srcH, int w, int h) {
		int[] d = ImgTools.calculateScaledDimensions(srcW, srcH, w > 0 ? w : srcW, h > 0 ? h : srcH);
		return new JLabel(new ImageIcon(img.getScaledInstance(Math.max(1, d[0]), Math.max(1, d[1]), Image.SCALE_SMOOTH)));
	}

	// an image scaled to fit w x h; IOException when the file is no image ImageIO can read
	public static JLabel getScaledImageLbl(File file, int w, int h) throws IOException {
		BufferedImage img = ImageIO.read(file);
		if (img == null) {
			throw new IOException("not a readable image: " + file.getName());
		}
		return fitLabel(img, img.getWidth(), img.getHeight(), w, h);
	}

	// an .ico image (its largest entry), or else the system's icon for the file, scaled to fit w x h
	public static JLabel getScaledImageICOLbl(File file, int w, int h) throws IOException {
		if (!file.exists()) {
			throw new IOException("no file " + file.getAbsolutePath());
		}
		if (file.getName().toLowerCase().endsWith(".ico")) {
			BufferedImage img = readIco(Files.readAllBytes(file.toPath()));
			if (img != null) {
				return fitLabel(img, img.getWidth(), img.getHeight(), w, h);
			}
		}
		Icon ico = FileSystemView.getFileSystemView().getSystemIcon(file);
		if (ico == null) {
			throw new IOException("no icon for " + file.getName());
		}
		BufferedImage img = new BufferedImage(Math.max(1, ico.getIconWidth()), Math.max(1, ico.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
		ico.paintIcon(null, img.getGraphics(), 0, 0);
		return fitLabel(img, img.getWidth(), img.getHeight(), w, h);
	}

	// the largest image of an ICO file: a PNG entry as it is, a BMP entry as a bitmap file without its mask half
	private static BufferedImage readIco(byte[] data) throws IOException {
		ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		if (data.length < 6 || bb.getShort(0) != 0 || bb.getShort(2) != 1) {
			return null;
		}
		int count = bb.getShort(4) & 0xffff;
		int best = -1, bestArea = -1;
		for (int i = 0; i < count && 6 + 16 * i + 16 <= data.length; i++) {
			int e = 6 + 16 * i;
			int ew = data[e] & 0xff, eh = data[e + 1] & 0xff;
			int area = (ew == 0 ? 256 : ew) * (eh == 0 ? 256 : eh);
			if (area > bestArea) {
				bestArea = area;
				best = e;
			}
		}
		if (best < 0) {
			return null;
		}
		int size = bb.getInt(best + 8);
		int off = bb.getInt(best + 12);
		if (off < 0 || size <= 0 || off + size > data.length) {
			return null;
		}
		byte[] img = new byte[size];
		System.arraycopy(data, off, img, 0, size);
		if (size > 8 && (img[0] & 0xff) == 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G') {
			return ImageIO.read(new ByteArrayInputStream(img));
		}
		ByteBuffer dib = ByteBuffer.wrap(img).order(ByteOrder.LITTLE_ENDIAN);
		int headerSize = dib.getInt(0);
		int bits = dib.getShort(14) & 0xffff;
		int colors = dib.getInt(32);
		if (colors == 0 && bits <= 8) {
			colors = 1 << bits;
		}
		dib.putInt(8, dib.getInt(8) / 2); // the DIB height counts the XOR image and the AND mask
		ByteBuffer bmp = ByteBuffer.allocate(14 + size).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(14 + size).putInt(0).putInt(14 + headerSize + colors * 4);
		bmp.put(img);
		return ImageIO.read(new ByteArrayInputStream(bmp.array()));
	}
}
