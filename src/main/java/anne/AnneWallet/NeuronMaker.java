package anne.AnneWallet;

import anne.utils.CDEBUG;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Maps the keys of an outside JSON object onto relons, so that neurons can be built from it: the
 * user zooms into the JSON (ClickZoomJO), sets the object that holds the records as the target,
 * says whether its values or its keys are the data, and gives each key a reln and a "to" type
 * (KeyMapper). The finished mapping is kept in {@link #mappings}.
 */
public class NeuronMaker extends JFrame {
	public boolean bTARGET_IS_SET = false;
	/** key -> {reln nid, to type, to nid (only for neuron targets)} */
	public final Map<String, Object[]> mappings = new LinkedHashMap<>();
	public ArrayList<String> targetPath = null;
	public JsonObject dataJO = null;
	public boolean bKEYS_ARE_DATA = false;

	private final Object user;
	private final JPanel rows = new JPanel();
	private final JLabel status = new JLabel(" ");
	private final int w;

	public NeuronMaker(Object user, JsonObject source, int w, int h) {
		super("neuron maker");
		this.user = user;
		this.w = w;
		setSize(w, h);
		setLayout(new BorderLayout());
		rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
		add(new JScrollPane(rows), BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
		showLevel(new ArrayList<>(), source);
		setVisible(true);
	}

	/** the wallet account the new neurons are made for (handed on to NeuronQuickPicker) */
	public Object getUser() {
		return user;
	}

	private void showLevel(ArrayList<String> path, JsonObject jo) {
		rows.removeAll();
		status.setText(path.isEmpty() ? "/" : "/" + String.join("/", path));
		for (Map.Entry<String, JsonElement> e : jo.entrySet()) {
			if (e.getValue().isJsonObject()) {
				ClickZoomJO czj = new ClickZoomJO(this, w - 40, e.getKey(), e.getValue().getAsJsonObject());
				czj.nest = new ArrayList<>(path);
				czj.nest.add(e.getKey());
				rows.add(czj);
			}
		}
		rows.revalidate();
		rows.repaint();
	}

	public void goNext(ArrayList<String> path, JsonObject jo) {
		showLevel(path, jo);
	}

	public void setTarget(ArrayList<String> path, JsonObject jo, String key) {
		targetPath = new ArrayList<>(path);
		bTARGET_IS_SET = true;
		CDEBUG.printf(CDEBUG.CYAN, "neuron maker target: " + String.join("/", targetPath));
		showLevel(path, jo);
	}

	/** the values of jo are the records: map the keys of one record */
	public void mapThis(JsonObject jo, String key) {
		bKEYS_ARE_DATA = false;
		startMapping(jo, key);
	}

	/** the keys of jo are the data: map the keys of the object under each key */
	public void mapThis2(JsonObject jo, String key) {
		bKEYS_ARE_DATA = true;
		startMapping(jo, key);
	}

	private void startMapping(JsonObject jo, String key) {
		dataJO = jo;
		mappings.clear();
		rows.removeAll();
		JsonObject sample = jo;
		for (Map.Entry<String, JsonElement> e : jo.entrySet()) {
			if (e.getValue().isJsonObject()) {
				sample = e.getValue().getAsJsonObject();
				break;
			}
		}
		for (Map.Entry<String, JsonElement> e : sample.entrySet()) {
			rows.add(new KeyMapper(this, w - 40, e.getKey(), e.getValue().toString()));
		}
		status.setText("map the keys of " + key);
		rows.revalidate();
		rows.repaint();
	}

	public void mapperDone(String key, Long relnNid, Byte toType, Long toA) {
		mappings.put(key, new Object[] {relnNid, toType, toA});
		status.setText(mappings.size() + " keys mapped");
	}
}
