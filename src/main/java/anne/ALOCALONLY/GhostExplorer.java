package anne.ALOCALONLY;

import anne.ALEXANNDRIA.MEMHANDLER;
import anne.ANNEGUI;
import anne.db.tables.records.RelonsThisAnnodeOnlyRecord;
import anne.gui.JAVAGUIUTILS;
import anne.peer.ANNEColors;
import anne.utils.Conversions;
import anne.utils.LOCALRELONHELPER;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Developer view of the local-only ("ghost") neurons of this annode: every neuron that has relons in
 * relons_this_annode_only, and the relons of the one picked. A ghost can be nuked.
 */
public class GhostExplorer extends JFrame {

	private final ANNEGUI annegui;
	private final DefaultListModel<String> ghostNames = new DefaultListModel<>();
	private final List<Long> ghostNids = new ArrayList<>();
	private final JList<String> ghosts = new JList<>(ghostNames);
	private final DefaultTableModel relons = new DefaultTableModel(new Object[] { "txid", "type", "reln", "to_type", "to", "height" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private final Map<Long, List<RelonsThisAnnodeOnlyRecord>> byNid = new LinkedHashMap<>();

	public GhostExplorer(ANNEGUI annegui, int w, int h) {
		super("local-only neurons (ghosts)");
		this.annegui = annegui;
		setSize(w, h);
		getContentPane().setLayout(new BorderLayout());
		ghosts.setFont(new Font("Monospaced", Font.PLAIN, 12));
		ghosts.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				showRelons();
			}
		});
		JTable table = new JTable(relons);
		table.setFont(new Font("Monospaced", Font.PLAIN, 12));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(ghosts), new JScrollPane(table));
		split.setDividerLocation(Math.max(200, w / 3));
		getContentPane().add(split, BorderLayout.CENTER);

		JPanel btns = new JPanel(new FlowLayout(FlowLayout.LEFT));
		btns.setBackground(ANNEColors.COLOR_BLACK);
		JButton refresh = new JButton("refresh");
		refresh.addActionListener(e -> {
			if (annegui != null) {
				annegui.refreshGhostExplorer();
			} else {
				load();
			}
		});
		btns.add(refresh);
		JButton nuke = new JButton("nuke ghost");
		nuke.setBackground(ANNEColors.COLOR_RED);
		nuke.addActionListener(e -> {
			int i = ghosts.getSelectedIndex();
			if (i < 0) {
				return;
			}
			Long nid = ghostNids.get(i);
			JAVAGUIUTILS.confirm(this, "NUKE GHOST?", "Delete the local-only neuron " + ghostNames.get(i) + " and all its relons?", (v) -> {
				LOCALRELONHELPER.nukeLocalNeuron(nid);
				load();
			});
		});
		btns.add(nuke);
		getContentPane().add(btns, BorderLayout.SOUTH);
		load();
	}

	private void load() {
		byNid.clear();
		for (RelonsThisAnnodeOnlyRecord r : LOCALRELONHELPER.getAll()) {
			byNid.computeIfAbsent(r.getFromNid(), k -> new ArrayList<>()).add(r);
		}
		ghostNames.clear();
		ghostNids.clear();
		for (Long nid : byNid.keySet()) {
			String name = MEMHANDLER.getTextStatic(nid);
			ghostNids.add(nid);
			ghostNames.addElement(Conversions.getUnsignedString(nid) + (name != null ? "  " + name : ""));
		}
		relons.setRowCount(0);
	}

	private void showRelons() {
		relons.setRowCount(0);
		int i = ghosts.getSelectedIndex();
		if (i < 0) {
			return;
		}
		for (RelonsThisAnnodeOnlyRecord r : byNid.get(ghostNids.get(i))) {
			String reln = MEMHANDLER.getTextStatic(r.getReln());
			Object to = r.getToA() != null ? nidAndName(r.getToA()) : r.getToS();
			relons.addRow(new Object[] { r.getTransactionId() == null ? "" : Conversions.getUnsignedString(r.getTransactionId()),
					r.getType(), reln != null ? reln : nidAndName(r.getReln()), r.getToType(), to, r.getHeight() });
		}
	}

	private static String nidAndName(Long nid) {
		if (nid == null) {
			return "";
		}
		String name = MEMHANDLER.getTextStatic(nid);
		return Conversions.getUnsignedString(nid) + (name != null ? " (" + name + ")" : "");
	}
}
