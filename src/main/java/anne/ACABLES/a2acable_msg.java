/*
 * Renders one cable chat message as a Swing panel around an a2acable_msg_headless, which holds the
 * message data and feedback while this panel adds widgets and hover state. The constructor builds
 * a header row (an optional icon, the sender name and a time label) and a body row whose content
 * depends on the message type. That content is escaped and tag-replaced HTML text, an inline image
 * written to a local PNG and shown by file URL, or a reserved line for file messages. Hovering a
 * non-system message tints the panel and, outside DM cables, asks the owning cable to show its
 * feedback bar, and leaving hides it again.
 */
package anne.ACABLES;

import anne.ANNEGUI;
import anne.gui.ImgTools;
import anne.gui.JAVAGUIUTILS;
import anne.gui.a2aFileHelper;
import anne.peer.ANNEColors;
import anne.peer.Peers;
import anne.utils.CDEBUG;
import anne.utils.scatutils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class a2acable_msg extends JPanel {
	/**
	 * Shared data model. getMsgId, getFeedback and addFeedback read or write straight through to
	 * it, so feedback lives only on the headless object.
	 */
	final public a2acable_msg_headless amsg_h;
	public Long getMsgId() {return amsg_h.msg_id;}
	public ArrayList<FeedbackObj> getFeedback() {return amsg_h.getFeedback();}
	public String debugMsg() {return amsg_h.msg;}
	/**
	 * Header icon. It stays null for DM cables, which is why DMIFY returns early there.
	 */
	private JLabel pic = null;
	private JPanel topRow=null;
	public final JLabel datetime;
	/**
	 * Hides the icon after construction and re-lays out the header row so the remaining labels
	 * close the gap.
	 */
	public void DMIFY() {
		if (pic == null) {return;}
		pic.setVisible(false);
		pic.repaint();
		topRow.revalidate();
		topRow.repaint();
	}
	public void loadFeedback() {
	}
	public int addFeedback(int uid,String feedback_code) {
		return amsg_h.addFeedback(uid,feedback_code);
	}
	/**
	 * Once false, updateAgo stops rewriting the time label. It is cleared when the stored seconds
	 * value exceeds 604800, which is seven days' worth of seconds.
	 */
	public Boolean dt_ago_mode = true;
	/**
	 * Set by the mouse listener and read by paintComponent to decide whether to draw the yellow
	 * tint.
	 */
	public Boolean _hovered = false;
	public String nick = "";
	/**
	 * Each call re-renders the label from the stored seconds value. The value that crosses 604800
	 * still gets this last render before the flag is cleared: with 700000 the label is set once,
	 * and every later call returns at once.
	 */
	public final void updateAgo() {
		if (!dt_ago_mode) {return;}
		String t = scatutils.humanReadableSinceEpoch(amsg_h.secSinceE);
		datetime.setText(t);
		datetime.setVisible(true);
		if (amsg_h.secSinceE > 604800) {
			dt_ago_mode = false;
		}
		datetime.repaint();
	}
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(_hovered) {
			g.setColor(ANNEColors.COLOR_YELLOW_TINT);
			// The tint is drawn after super has filled the background, and child rows paint
			// afterwards on top of it.
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		g.setColor(ANNEColors.COLOR_BLACK);

	}
	public void deHover() {
		_hovered = false;
		repaint();
	}
    /**
     * Non-user messages (bot or system) get the cable's own icon, or the static ANNECABLES icon
     * when the cable has no AnneCable. User text and inline-image messages get the GUI
     * placeholder.
     */
    private final void doPic() {
		if (!amsg_h.mtype.equals(ANNECABLES.CABLE_MSGTYPE.USER_CABLE) && !amsg_h.mtype.equals(ANNECABLES.CABLE_MSGTYPE.USER_INLINE_IMG)) {
			if (amsg_h.cable.getAnneCable() != null) {
				pic = new JLabel(amsg_h.cable.getAnneCable().IconCABLES_CM);
			} else {
				pic =  new JLabel(ANNECABLES.IconCABLES_CM20);

			}
		} else {
			pic =  new JLabel(ANNEGUI.getInstance().iconPlaceholderCM);
		}
    }
	/**
	 * The h argument is overwritten with 40, so every panel starts 40 high whatever the caller
	 * passes. The value w sets the panel width and the inline image width.
	 */
	public a2acable_msg(a2acable_msg_headless amsg_h,int w,int h,int secSinceE) {
		this.amsg_h = amsg_h;
		h = 40;
		CDEBUG.printf2(CDEBUG.CYAN, "a2acable_msg",CDEBUG.YELLOW, "w="+w+" h="+h);
		
		setBackground(ANNEColors.COLOR_BLACK);
		setOpaque(true); // default true
		a2acable_msg THISX = this;
		this.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				if (_hovered) {
					return;
				} // already hovered
				// Messages without an id and system messages return here, so they never highlight
				// or offer feedback.
				if (amsg_h.msg_id == null) {
					return;
				}
				if (amsg_h.subtype.equals(ANNECABLES.CABLE_MSGSUBTYPE.SYS)) {
					return;
				}
				_hovered = true;
				repaint();
				// DM cables have no feedback bar. Elsewhere the bar is placed at the pointer's
				// screen position and given this panel as its target.
				if (!amsg_h.cable.type.equals(ANNECABLES.CABLE_TYPE.DM)) {
					amsg_h.cable.getAnneCable().setFeedbackBar(THISX,e.getLocationOnScreen().x, e.getLocationOnScreen().y);
				}
			}

			public void mouseExited(MouseEvent e) {
				// Exit events also fire when the pointer moves onto a child component. If the
				// point is still within this panel, the hover is kept.
				if (contains(e.getPoint()) || getBounds().contains(e.getPoint()) ) {
					return;
				} // still inside this panel
				if (!amsg_h.cable.type.equals(ANNECABLES.CABLE_TYPE.DM)) {
					amsg_h.cable.getAnneCable().hideFeedbackBar(THISX);
				}
				_hovered = false;
				repaint();
			}
		});
		// Copies the caller's seconds value onto the shared model, where later updateAgo calls
		// read it.
		amsg_h.secSinceE = secSinceE;
		setBackground(ANNEColors.COLOR_BLACK);
		setFont(new Font("Arial", Font.PLAIN, 16));
		setLayout(null);
		setSize(new Dimension(w, h));
		nick = "";
		pic = null;
		// Only user text and inline-image messages name a human sender. Every other type is
		// labelled CABLE-BOT.
		if (amsg_h.mtype.equals(ANNECABLES.CABLE_MSGTYPE.USER_CABLE) || amsg_h.mtype.equals(ANNECABLES.CABLE_MSGTYPE.USER_INLINE_IMG)) {
			nick = amsg_h.getSender();
		} else {
			nick = "CABLE-BOT";
		}
		if (!amsg_h.cable.type.equals(ANNECABLES.CABLE_TYPE.DM)) {
			doPic();
		} else { pic = null;
		}

		topRow = new JPanel(new FlowLayout(FlowLayout.LEFT,6,0));
		topRow.setBackground(ANNEColors.COLOR_DARK_BLUE);
		if (pic != null) {
			topRow.add(pic);
		}

		JPanel namedatetime = new JPanel(new FlowLayout(FlowLayout.LEFT,10,0));
		namedatetime.setBackground(ANNEColors.COLOR_MATTE);
		namedatetime.setForeground(ANNEColors.COLOR_WHITESMOKE);
		namedatetime.setOpaque(false);
		JLabel lblNick = new JLabel();
		String cssClass = "msg";
		// Subtype also picks the class name passed to formatMsgByClass: SYS switches it to
		// sysmsg2.
		if (amsg_h.subtype.equals(ANNECABLES.CABLE_MSGSUBTYPE.ME)) {
			lblNick.setForeground(ANNEColors.COLOR_WHITESMOKE);
		} else if (amsg_h.subtype.equals(ANNECABLES.CABLE_MSGSUBTYPE.THEM)) {
			lblNick.setForeground(ANNEColors.COLOR_YELLOW);
		} else if (amsg_h.subtype.equals(ANNECABLES.CABLE_MSGSUBTYPE.SYS)) {
			lblNick.setForeground(ANNEColors.COLOR_TEIL);
			cssClass = "sysmsg2";
		}
		// Own messages show the local peer's friendly name. Others show getSender, and the nick
		// chosen above is used if that returns null.
		if (amsg_h.subtype.equals(ANNECABLES.CABLE_MSGSUBTYPE.ME)) {
			lblNick.setText(Peers.getSelfPeer().getFrenlyOr());
		} else {
			if (amsg_h.getSender() != null) {
				lblNick.setText(amsg_h.getSender());
			} else {
				lblNick.setText(nick);
			}
		}
		lblNick.setFont(new Font("Arial", Font.BOLD, 14));
		lblNick.setOpaque(false);
		lblNick.setBorder(BorderFactory.createEmptyBorder(4,0,0,0));  // top left bottom right
		lblNick.setBackground(ANNEColors.COLOR_BLACK);
		lblNick.setForeground(ANNEColors.COLOR_WHITESMOKE);
		namedatetime.add(lblNick);
		datetime = new JLabel();
		datetime.setFont(new Font("Arial", Font.ITALIC, 14));
		datetime.setOpaque(false);
		datetime.setForeground(ANNEColors.COLOR_LIGHT_GRAY);
		namedatetime.add(datetime);

		// The label text comes from the constructor argument, and the same 604800 rule as
		// updateAgo turns off ago mode here.
		if (amsg_h.secSinceE != null) {
			String t = scatutils.humanReadableSinceEpoch(secSinceE);
			datetime.setText(t);
			datetime.setVisible(true);
			if (amsg_h.secSinceE > 604800) {
				dt_ago_mode = false;
			}
		} else {
			datetime.setVisible(false);
		}

		topRow.add(namedatetime);
		JPanel middleRow = new JPanel();
		middleRow.setBackground(ANNEColors.COLOR_RED);
		middleRow.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
		messagesTextArea = new JTextPane() ;
		messagesTextArea.setEditable(false);
		messagesTextArea.setFont(new Font("Arial", Font.PLAIN, 16));
		messagesTextArea.setOpaque(false);
		messagesTextArea.setBackground(ANNEColors.COLOR_RED);
		messagesTextArea.setForeground(ANNEColors.COLOR_WHITESMOKE);
		// The body is built by message type. USER_CABLE and SYS_CABLE become HTML text,
		// USER_INLINE_IMG becomes an image, and DL_FILE only reserves a size. Any other type
		// leaves the body row empty.
		if (amsg_h.mtype.equals(ANNECABLES.CABLE_MSGTYPE.USER_CABLE) ||
						amsg_h.mtype.equals(ANNECABLES.CABLE_MSGTYPE.SYS_CABLE)) {
			String text = amsg_h.msg;
			// Only user text is escaped, and escaping runs before replacers so the markup that
			// replacers inserts stays live while user-typed tags show literally. For example,
			// '<b>[dm]' becomes '&lt;b&gt;<b>DM</b>'. System text is passed unescaped, so its own
			// markup renders.
			if (amsg_h.mtype.equals(ANNECABLES.CABLE_MSGTYPE.USER_CABLE)) {
				text = escapeHtml(text);
			}
			String msg = amsg_h.replacers(text);
			messagesTextArea.setContentType("text/html");    
			String html = formatMsgByClass(cssClass, msg);
			System.out.println(html);
			messagesTextArea.setText(html);
			middleRow.add(messagesTextArea);
		} else inlineImg: if (amsg_h.mtype.equals(ANNECABLES.CABLE_MSGTYPE.USER_INLINE_IMG)) {
			byte[] msgBytes = amsg_h.msgBytes;
			if (msgBytes == null) {
				messagesTextArea.setContentType("text/html");
				String newmsg = formatMsgByClass(cssClass, "**MISSING DATA IN PASTED IMG**");
				messagesTextArea.setText(newmsg);
				middleRow.add(messagesTextArea);
				break inlineImg;
			}
			CDEBUG.printf(CDEBUG.YELLOW, "bytes length:" + msgBytes.length);
			// The bytes are written to a local PNG file and read back from it, because the HTML
			// pane loads the image by file URL.
			File file =  a2aFileHelper.storeLocalFileOnly(msgBytes,"png");
			if (file == null) {
				System.out.println("problem with storeLocalFileOnly");
				messagesTextArea.setContentType("text/html");
				String html = formatMsgByClass(cssClass, "**PROBLEM WITH INLINE-IMG**");
				messagesTextArea.setText(html);
				middleRow.add(messagesTextArea);
				break inlineImg;
			}
			BufferedImage image  = null;
			
			try {
				image = ImageIO.read(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (image == null) {
				messagesTextArea.setContentType("text/html");
				String html = formatMsgByClass(cssClass, "**PROBLEM WITH INLINE-IMG**");
				messagesTextArea.setText(html);
				middleRow.add(messagesTextArea);
				break inlineImg;
			}
			int imgw = image.getWidth();
			int imgh = image.getHeight();
    		// Passes the original size to ImgTools with 300 by 200 as the bounds for the displayed
    		// image.
    		int[] dimensions = ImgTools.calculateScaledDimensions(imgw, imgh, 300, 200);
			CDEBUG.printf2(CDEBUG.CYAN, "absolute path:", CDEBUG.YELLOW, file.getAbsolutePath());	
			String html  ="<html><body><img src='file:"+file.getAbsolutePath()+"' style='width:"+dimensions[0]+"px; height:"+dimensions[1]+";'></body></html>";
			CDEBUG.printf(CDEBUG.GREEN, html);
			messagesTextArea.setContentType("text/html");
			messagesTextArea.setText(html);
			// The preferred height follows the scaled image, so getPSMF reports a tall enough row.
			// The width leaves a 32-pixel margin.
			messagesTextArea.setPreferredSize(new Dimension(w-32, dimensions[1]));
			messagesTextArea.addMouseListener(new MouseAdapter() {
			    public void mouseClicked(MouseEvent e) {
			    	JAVAGUIUTILS.info(amsg_h.cable.getAnneCable(),"COMING SOON","show full image.");
			    }
			});
	
			middleRow.add(messagesTextArea);
		} else if (amsg_h.mtype.equals(ANNECABLES.CABLE_MSGTYPE.DL_FILE)) {
			// file messages only reserve a line here
			messagesTextArea.setPreferredSize(new Dimension(w, 20));
		}
		topRow.setVisible(true);
		middleRow.setVisible(true);
		add(topRow);
		add(middleRow);
	}
	/**
	 * Returns the body pane's preferred height plus 20. For an image scaled to 150 high, that is
	 * 170.
	 */
	public int getPSMF() {
		return messagesTextArea.getPreferredSize().height+20;
	}

	public void makeBadDataMsg(){

	}
	/**
	 * Returns msg unchanged, so cssClass has no effect on the output.
	 */
	public String formatMsgByClass(String cssClass,String msg) {
		return msg;
	}
	/**
	 * Escapes the five HTML-special characters. For example, 'a<b & "c"' becomes 'a&lt;b &amp;
	 * &quot;c&quot;'. A null input returns null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Created in the constructor for every message type, so getPSMF can always read it after
	 * construction.
	 */
	public JTextPane messagesTextArea = null; 
	public JPanel bottomRowBtns = null;
	/**
	 * Expects 'action:::value'. A string without ':::' yields one part, and reading parts[1] then
	 * throws. Only 'reinvite' is recognised, and it only logs the uid.
	 */
	public final void processHREFClick(String hackstring) {
		String[] parts = hackstring.split(":::");
		String cmdaction = parts[0];
		String var = parts[1];
		if (cmdaction.equals("reinvite")) {
			System.out.println("we have a reinvite of peer uid:"+var);
		}
	}
}
