package anne.gui;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ALEXANNDRIA.MEMHANDLER;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.utils.CDEBUG;
import anne.utils.LOCALRELONHELPER;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/** Picks files to store as local-only (ghost) file neurons, and saves exports. */
public class a2aFileChooser {

	public JFileChooser fileChooser = new JFileChooser();

	public a2aFileChooser() {
		fileChooser.setDialogTitle("Upload a file (local only)");
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	}

	// the new (or already stored) nid of the picked file, or null when nothing was picked
	public Long handleUploadFilePickerResult(int result) {
		if (result != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null) {
			return null;
		}
		longbool lb = uploadFileToLocalOnly(fileChooser.getSelectedFile(), null);
		return lb == null ? null : lb.nid;
	}

	public static longbool uploadFileToLocalOnly(File file, String overrideName) {
		return uploadFileToLocalOnly(file, overrideName, null, null);
	}

	/**
	 * Stores a file as a local-only file neuron: the file goes into the local-only folder under a new
	 * local id, with its relons (inst, name, size, mimetype, fingerprint, extension). A file whose
	 * fingerprint is already stored keeps its id (existing = true). The owner and the peer approved
	 * for ANTOR, when given, get their relons.
	 */
	public static longbool uploadFileToLocalOnly(File file, String overrideName, Long ghostOwnerNid, Long approvedForNid) {
		String finger = a2aFileHelper.getFingerprintWithFile(file);
		Long existingNid = (finger == null) ? null : LOCALRELONHELPER.getFileNidByFinger(finger);
		if (existingNid != null) {
			AnneFileNDE fileNDE = new AnneFileNDE(existingNid, RelonDataEntry.DATA_SPACE.LOCAL_ONLY);
			addAccessRelons(fileNDE, existingNid, ghostOwnerNid, approvedForNid);
			return new longbool(existingNid, true);
		}

		Long newNid = NeuronDataEntry.GEN_RANDOM_LOCAL_NID();
		AnneFileNDE fileNDE = new AnneFileNDE(newNid, RelonDataEntry.DATA_SPACE.LOCAL_ONLY);
		String name = (overrideName != null) ? overrideName : file.getName();
		int dot = name.lastIndexOf('.');
		if (dot != -1 && dot < name.length() - 1) {
			fileNDE.setExt(name.substring(dot + 1));
		}
		File target = a2aFileHelper.getLocalFileByNidAndExt(newNid, fileNDE.getExt());
		try {
			Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			CDEBUG.printf(CDEBUG.RED, "(uploadFileToLocalOnly) copy failed: " + e.getMessage());
			return null;
		}
		fileNDE.setFilenameOnDisk(target.getName());
		LOCALRELONHELPER.makeDefaultImgRelons(fileNDE, newNid, file, finger, overrideName);
		addAccessRelons(fileNDE, newNid, ghostOwnerNid, approvedForNid);
		MEMHANDLER.addNeuronIfNew(newNid, fileNDE);
		return new longbool(newNid, false);
	}

	private static void addAccessRelons(AnneFileNDE fileNDE, Long nid, Long ghostOwnerNid, Long approvedForNid) {
		if (ghostOwnerNid != null) {
			LOCALRELONHELPER.addOwnerRelon(fileNDE, nid, ghostOwnerNid);
		}
		if (approvedForNid != null) {
			LOCALRELONHELPER.addAntorApprovalRelon(fileNDE, nid, approvedForNid);
		}
	}

	private static File pickSaveFile(String title, String ext) {
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(title);
		fc.setFileFilter(new FileNameExtensionFilter(ext + " files", ext));
		fc.setSelectedFile(new File("export." + ext));
		if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) {
			return null;
		}
		File f = fc.getSelectedFile();
		if (!f.getName().toLowerCase().endsWith("." + ext)) {
			f = new File(f.getParentFile(), f.getName() + "." + ext);
		}
		return f;
	}

	private static void write(File f, String text) {
		try {
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			JAVAGUIUTILS.warn(null, "export failed", e.getMessage());
		}
	}

	public static void saveLocalJson(JsonObject jo) {
		File f = pickSaveFile("Save as json", "json");
		if (f != null) {
			write(f, new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(jo));
		}
	}

	// a table export ({"columns":[..],"rows":[{..}]}) as csv; any other object as one row of its members
	public static void saveLocalCSV(JsonObject jo) {
		File f = pickSaveFile("Save as csv", "csv");
		if (f == null) {
			return;
		}
		List<String> cols = new ArrayList<String>();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (jo.has("columns") && jo.has("rows")) {
			for (JsonElement c : jo.getAsJsonArray("columns")) cols.add(c.getAsString());
			JsonArray ja = jo.getAsJsonArray("rows");
			for (JsonElement r : ja) rows.add(r.getAsJsonObject());
		} else {
			for (Map.Entry<String, JsonElement> e : jo.entrySet()) cols.add(e.getKey());
			rows.add(jo);
		}
		StringBuilder sb = new StringBuilder();
		sb.append(csvLine(cols)).append("\n");
		for (JsonObject r : rows) {
			List<String> vals = new ArrayList<String>();
			for (String c : cols) {
				JsonElement v = r.get(c);
				vals.add(v == null || v.isJsonNull() ? "" : (v.isJsonPrimitive() ? v.getAsString() : v.toString()));
			}
			sb.append(csvLine(vals)).append("\n");
		}
		write(f, sb.toString());
	}

	private static String csvLine(List<String> vals) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < vals.size(); i++) {
			if (i > 0) sb.append(',');
			String v = vals.get(i);
			if (v.contains(",") || v.contains("\"") || v.contains("\n")) {
				v = "\"" + v.replace("\"", "\"\"") + "\"";
			}
			sb.append(v);
		}
		return sb.toString();
	}
}
