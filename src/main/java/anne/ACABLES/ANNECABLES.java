package anne.ACABLES;

import anne.gui.BadgeLabelRect;
import anne.gui.ImgTools;
import anne.net.NetworkParametersAnneBase;
import anne.peer.ANNEColors;
import anne.peer.Peers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The CABLES window: encrypted DM and group chats between annodes. The cables themselves live in
 * ANNECABLES_headless (NetworkParametersAnneBase.getACH()); this window lists them, shows the messages
 * of the selected one (a2acable_msg rows) and sends what the user types.
 */
public class ANNECABLES extends JFrame {

	public enum CABLE_TYPE { DM, GROUP }

	public enum CABLE_MSGTYPE { USER_CABLE, USER_INLINE_IMG, SYS_CABLE, DL_FILE }

	public enum CABLE_MSGSUBTYPE { ME, THEM, SYS }

	public static ImageIcon IconCABLES_CM = ImgTools.loadScaledImageIcon("CABLES.png", 32, 32, ANNEColors.COLOR_YELLOW);
	public static ImageIcon IconCABLES_CM20 = ImgTools.loadScaledImageIcon("CABLES.png", 20, 20, ANNEColors.COLOR_YELLOW);

	private static final String[] FEEDBACK_CODES = { "+1", "<3", "lol", "?" };

	private final ANNECABLES_headless ach;
	private final DefaultListModel<a2acable> cableList = new DefaultListModel<>();
	private final JList<a2acable> cablesJL = new JList<>(cableList);
	private final JPanel msgsPanel = new JPanel();
	private final JScrollPane msgsScroll;
	private final JLabel title = new JLabel("no cable selected");
	private final JTextField input = new JTextField();
	private final JButton send = new JButton("send");
	private final List<a2acable_msg> rows = new ArrayList<>();
	private a2acable current = null;
	private JWindow feedbackBar = null;
	private a2acable_msg feedbackFor = null;
	private final int w;

	public ANNECABLES(int w, int h) {
		super("CABLES");
		this.w = w;
		setSize(w, h);
		setIconImage(IconCABLES_CM == null ? null : IconCABLES_CM.getImage());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(ANNEColors.COLOR_BLACK);

		cablesJL.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		cablesJL.setBackground(ANNEColors.COLOR_MATTE);
		cablesJL.setForeground(ANNEColors.COLOR_WHITESMOKE);
		cablesJL.setFont(new Font("Arial", Font.BOLD, 14));
		cablesJL.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				a2acable c = (a2acable) value;
				String unread = c.unread > 0 ? " (" + c.unread + ")" : "";
				return super.getListCellRendererComponent(list, c.type + "  " + c.name + unread, index, isSelected, cellHasFocus);
			}
		});
		cablesJL.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && cablesJL.getSelectedValue() != null) {
				showCable(cablesJL.getSelectedValue());
			}
		});
		JScrollPane left = new JScrollPane(cablesJL);
		left.setPreferredSize(new Dimension(Math.max(160, w / 5), h));
		getContentPane().add(left, BorderLayout.WEST);

		JPanel center = new JPanel(new BorderLayout());
		center.setBackground(ANNEColors.COLOR_BLACK);
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.setBackground(ANNEColors.COLOR_BLACK);
		top.add(BadgeLabelRect.doYellow("CABLES", 6, 2));
		title.setForeground(ANNEColors.COLOR_WHITESMOKE);
		title.setFont(new Font("Arial", Font.BOLD, 16));
		top.add(title);
		center.add(top, BorderLayout.NORTH);

		msgsPanel.setLayout(new BoxLayout(msgsPanel, BoxLayout.Y_AXIS));
		msgsPanel.setBackground(ANNEColors.COLOR_BLACK);
		msgsScroll = new JScrollPane(msgsPanel);
		msgsScroll.getVerticalScrollBar().setUnitIncrement(20);
		msgsScroll.setBorder(null);
		center.add(msgsScroll, BorderLayout.CENTER);

		JPanel bottom = new JPanel(new BorderLayout(6, 0));
		bottom.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		bottom.setBackground(ANNEColors.COLOR_MATTE);
		input.setFont(new Font("Arial", Font.PLAIN, 16));
		bottom.add(input, BorderLayout.CENTER);
		send.setBackground(ANNEColors.COLOR_YELLOW);
		send.setForeground(ANNEColors.COLOR_BLACK);
		bottom.add(send, BorderLayout.EAST);
		center.add(bottom, BorderLayout.SOUTH);
		getContentPane().add(center, BorderLayout.CENTER);

		send.addActionListener(e -> sendInput());
		input.addActionListener(e -> sendInput());
		input.setEnabled(false);
		send.setEnabled(false);

		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		ach = npab != null ? npab.getACH() : new ANNECABLES_headless();
		ach.loadStored();
		ach.setGUI(this);
		for (a2acable c : ach.getCables()) {
			cableList.addElement(c);
		}
		if (!cableList.isEmpty()) {
			cablesJL.setSelectedIndex(cableList.size() - 1);
		}
	}

	private void sendInput() {
		if (current == null) {
			return;
		}
		String text = input.getText();
		input.setText("");
		a2acable c = current;
		new Thread(() -> ach.sendText(c, text), "cable-send").start();
	}

	/** Shows the cable's messages (adds it to the list when it is new). */
	public void showCable(a2acable cable) {
		if (!cableList.contains(cable)) {
			cableList.addElement(cable);
		}
		if (cablesJL.getSelectedValue() != cable) {
			cablesJL.setSelectedValue(cable, true);
			return; // the selection listener comes back here
		}
		current = cable;
		cable.unread = 0;
		hideFeedbackBar(feedbackFor);
		title.setText(cable.type + " " + cable.name);
		rows.clear();
		msgsPanel.removeAll();
		for (a2acable_msg_headless m : new ArrayList<>(cable.msgs)) {
			addRow(m);
		}
		input.setEnabled(true);
		send.setEnabled(true);
		msgsPanel.revalidate();
		msgsPanel.repaint();
		cablesJL.repaint();
	}

	/** A new message of a cable (from ANNECABLES_headless, on the Swing thread). */
	public void msgAdded(a2acable cable, a2acable_msg_headless msg) {
		if (!cableList.contains(cable)) {
			cableList.addElement(cable);
		}
		if (cable != current) {
			if (msg.subtype != CABLE_MSGSUBTYPE.ME) {
				cable.unread++;
			}
			cablesJL.repaint();
			return;
		}
		addRow(msg);
		msgsPanel.revalidate();
		SwingUtilities.invokeLater(() -> msgsScroll.getVerticalScrollBar().setValue(msgsScroll.getVerticalScrollBar().getMaximum()));
	}

	private void addRow(a2acable_msg_headless m) {
		int rowW = Math.max(200, w - Math.max(160, w / 5) - 30);
		a2acable_msg row = new a2acable_msg(m, rowW, 40, m.secSinceE == null ? 0 : m.secSinceE);
		// the row puts its name line and text under each other
		row.setLayout(new BoxLayout(row, BoxLayout.Y_AXIS));
		row.setAlignmentX(Component.LEFT_ALIGNMENT);
		row.setMaximumSize(new Dimension(Integer.MAX_VALUE, row.getPreferredSize().height));
		rows.add(row);
		msgsPanel.add(row);
	}

	/** The reaction bar over a group message the mouse is on. */
	public void setFeedbackBar(a2acable_msg msg, int screenX, int screenY) {
		hideFeedbackBar(feedbackFor);
		feedbackFor = msg;
		feedbackBar = new JWindow(this);
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		p.setBackground(ANNEColors.COLOR_MATTE);
		int selfUID = Peers.selfPeer != null ? Peers.selfPeer.getUID() : 0;
		for (String code : FEEDBACK_CODES) {
			JButton b = new JButton(code);
			b.setFont(new Font("Arial", Font.BOLD, 11));
			b.addActionListener(e -> {
				int total = msg.addFeedback(selfUID, code);
				b.setText(code + " " + total);
			});
			p.add(b);
		}
		feedbackBar.getContentPane().add(p);
		feedbackBar.pack();
		feedbackBar.setLocation(screenX + 20, screenY - feedbackBar.getHeight() - 4);
		feedbackBar.setVisible(true);
	}

	public void hideFeedbackBar(a2acable_msg msg) {
		if (feedbackBar != null && (msg == null || msg == feedbackFor)) {
			feedbackBar.dispose();
			feedbackBar = null;
			feedbackFor = null;
		}
	}
}
