package anne.gui;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ALEXANNDRIA.AnneFiles;
import anne.ANNE;
import anne.ANTOR.ANTORHELPER;
import anne.ANTOR.ANTORUS;
import anne.ANTOR.Antor;
import anne.ANTOR.FileArrivedListener;
import anne.ALEXANNDRIA.ALEXANNDRIA_OBJ;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.props.Props;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.swing.ImageIcon;

/**
 * The file store of the annode: file neurons (a2a_neurons/<last 2 digits>/<2 digits before>/<nid>.<ext>),
 * local-only files (a2a_localonly/<nid>.<ext>) and cached web files (a2a_cache), each file with its ANTOR
 * manifest (<nid>_<kb>.antor) and parts (<nid>_ant_<i>.ant) beside it; plus the icons read from them and
 * the app sounds (classpath mp3/ and wav/, MP3 decoded by the mp3spi provider).
 * The folders are the ANTORUS working folders; before ANTORUS runs they are the defaults under html/ui.
 */
public class a2aFileHelper {

	/** The ant size the annode's manifests are made with (ANTORUS and Antor use 512 kb). */
	private static final int ANT_SIZE_KB = 512;

	/** Listeners handed to FileEventSource, which keeps only weak references to them. */
	private static final List<FileArrivedListener> pendingZipListeners = new ArrayList<FileArrivedListener>();

	// ------------------------------------------------------------------ folders

	private static Path dir(String working, String dflt) {
		String d = (working != null) ? working : "html/ui/" + dflt;
		return Paths.get(d);
	}

	private static Path neuronsDir() {
		return dir(ANTORUS.getA2ANeuronWorkingDir(), "a2a_neurons");
	}

	private static Path localDir() {
		return dir(ANTORUS.getA2ALocalonlyWorkingDir(), "a2a_localonly");
	}

	private static Path cacheDir() {
		return dir(ANTORUS.getA2ACacheWorkingDir(), "a2a_cache");
	}

	public static void createFolderIfNew(Path base, ArrayList<String> subPath) {
		Path p = base;
		for (String s : subPath) {
			p = p.resolve(s);
		}
		try {
			Files.createDirectories(p);
		} catch (IOException e) {
			CDEBUG.printf(CDEBUG.RED, "could not create folder " + p + ": " + e.getMessage());
		}
	}

	// the folder of a file neuron, made if new: a2a_neurons/<last 2 digits>/<the 2 digits before>
	public static Path getNeuronFileFolderPath(String nidUnsigned) {
		int n = nidUnsigned.length();
		ArrayList<String> sub = new ArrayList<String>();
		sub.add(n >= 2 ? nidUnsigned.substring(n - 2) : nidUnsigned);
		sub.add(n >= 4 ? nidUnsigned.substring(n - 4, n - 2) : "00");
		createFolderIfNew(neuronsDir(), sub);
		return neuronsDir().resolve(sub.get(0)).resolve(sub.get(1));
	}

	// the folder of local-only files, made if new
	public static Path getLocalOnlyFolder(Long nid) {
		createFolderIfNew(localDir(), new ArrayList<String>());
		return localDir();
	}

	private static String fileName(Long nid, String ext) {
		return Conversions.getUnsignedString(nid) + ((ext == null || ext.isEmpty()) ? "" : "." + ext);
	}

	private static Path folderFor(Long nid) {
		if (NeuronDataEntry.isLocal9s(nid)) {
			return getLocalOnlyFolder(nid);
		}
		return getNeuronFileFolderPath(Conversions.getUnsignedString(nid));
	}

	public static File getLocalFileByNidAndExt(Long nid, String ext) {
		if (nid == null) return null;
		return getLocalOnlyFolder(nid).resolve(fileName(nid, ext)).toFile();
	}

	public static File getNeuronsFileByNidAndExt(Long nid, String ext) {
		if (nid == null) return null;
		return getNeuronFileFolderPath(Conversions.getUnsignedString(nid)).resolve(fileName(nid, ext)).toFile();
	}

	public static File getNeuronsFile(AnneFileNDE afr) {
		if (afr == null) return null;
		return getNeuronsFileByNidAndExt(afr.getNid(), afr.getExt());
	}

	public static String getFilePathForFile(AnneFileNDE afr, Long nid, String ext) {
		if (nid == null) return null;
		boolean local = NeuronDataEntry.isLocal9s(nid) || (afr != null && afr.isLocal());
		File f = local ? getLocalFileByNidAndExt(nid, ext) : getNeuronsFileByNidAndExt(nid, ext);
		return f.getAbsolutePath();
	}

	// the files on disk of these file neurons (the extension comes from each file record)
	public static ArrayList<File> getNeuronFiles(ArrayList<Long> nids) {
		ArrayList<File> files = new ArrayList<File>();
		if (nids == null) return files;
		for (Long nid : nids) {
			String ext = null;
			AnneFiles af = AnneFiles.getInstance();
			if (af != null) {
				AnneFileNDE afr = af.getFileRecord(nid, true, NeuronDataEntry.isLocal9s(nid)
						? RelonDataEntry.DATA_SPACE.LOCAL_ONLY : RelonDataEntry.DATA_SPACE.ANNE);
				if (afr != null) ext = afr.getExt();
			}
			File f = (ext != null) ? new File(folderFor(nid).toFile(), fileName(nid, ext)) : findByNid(folderFor(nid), nid);
			if (f != null && f.exists()) {
				files.add(f);
			}
		}
		return files;
	}

	private static File findByNid(Path folder, Long nid) {
		String prefix = Conversions.getUnsignedString(nid) + ".";
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(folder, prefix + "*")) {
			for (Path p : ds) {
				return p.toFile();
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	// ------------------------------------------------------------------ hashes and sizes

	public static String MD5_hashString(String b64) {
		if (b64 == null) return null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest(b64.getBytes(StandardCharsets.UTF_8));
			return Conversions.bytesToHex(d);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// an ant passes when its data hashes to its fingerprint; the last ant may differ by its base64 padding
	public static Boolean auditFinger(String b64, String finger, Boolean last) {
		if (b64 == null || finger == null) return false;
		if (finger.equals(MD5_hashString(b64))) return true;
		if (Boolean.TRUE.equals(last)) {
			String bare = b64.replaceAll("=+$", "");
			for (String padded : new String[] { bare, bare + "=", bare + "==" }) {
				if (finger.equals(MD5_hashString(padded))) return true;
			}
		}
		return false;
	}

	// the fingerprint of a file: the MD5 of its base64 text (as the ANTOR manifests hold it)
	public static String getFingerprintWithFile(File file) {
		try {
			byte[] data = Files.readAllBytes(file.toPath());
			return MD5_hashString(Base64.getEncoder().encodeToString(data));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String formatSize(Long bytes) {
		if (bytes == null) return "";
		if (bytes < 1024) return bytes + " B";
		String[] units = { "KB", "MB", "GB", "TB" };
		double v = bytes;
		int u = -1;
		while (v >= 1024 && u < units.length - 1) {
			v /= 1024;
			u++;
		}
		return String.format("%.1f %s", v, units[u]);
	}

	// ------------------------------------------------------------------ ANTOR manifests

	private static JsonObject readAntor(Path folder, Long nid, int antSizeKb) {
		Path p = folder.resolve(Conversions.getUnsignedString(nid) + "_" + antSizeKb + ".antor");
		if (!Files.exists(p)) return null;
		return parseFileToJsonObject(p);
	}

	public static JsonObject getAntorFileJO(Antor antor, Long nid, int antSizeKb) {
		return readAntor(getNeuronFileFolderPath(Conversions.getUnsignedString(nid)), nid, antSizeKb);
	}

	public static JsonObject getAntorLocalFileJO(Antor antor, Long nid, int antSizeKb) {
		return readAntor(getLocalOnlyFolder(nid), nid, antSizeKb);
	}

	private static void deleteAntorParts(Path folder, Long nid) {
		String prefix = Conversions.getUnsignedString(nid) + "_";
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(folder, prefix + "*")) {
			for (Path p : ds) {
				String n = p.getFileName().toString();
				if (n.endsWith(".antor") || n.endsWith(".ant")) {
					Files.deleteIfExists(p);
				}
			}
		} catch (IOException e) {
			CDEBUG.printf(CDEBUG.RED, "could not clear antor parts of " + prefix + ": " + e.getMessage());
		}
	}

	// remakes the manifest and parts of a file from the file on disk
	public static Boolean redoAntor(Long nid, String ext) {
		if (nid == null) return false;
		Path folder = folderFor(nid);
		File f = folder.resolve(fileName(nid, ext)).toFile();
		if (!f.exists()) {
			CDEBUG.printf(CDEBUG.RED, "(redoAntor) no file " + f.getAbsolutePath());
			return false;
		}
		try {
			byte[] data = Files.readAllBytes(f.toPath());
			deleteAntorParts(folder, nid);
			String b64 = Base64.getEncoder().encodeToString(data);
			return ANTORHELPER.makeANTOR_fileOnDisk(data.length, b64, folder, Conversions.getUnsignedString(nid), ANT_SIZE_KB, "2.0");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// ------------------------------------------------------------------ store, move, delete

	public static JsonObject deleteAnneNeuronFromDisk(Long nid, String ext) {
		JsonObject jo = new JsonObject();
		Path folder = getNeuronFileFolderPath(Conversions.getUnsignedString(nid));
		try {
			boolean deleted = Files.deleteIfExists(folder.resolve(fileName(nid, ext)));
			deleteAntorParts(folder, nid);
			jo.addProperty("status", "good");
			jo.addProperty("deleted", deleted);
		} catch (IOException e) {
			jo.addProperty("status", "bad");
			jo.addProperty("error", e.getMessage());
		}
		return jo;
	}

	public static void deleteLocalFile(Long nid, String ext) {
		Path folder = getLocalOnlyFolder(nid);
		try {
			Files.deleteIfExists(folder.resolve(fileName(nid, ext)));
		} catch (IOException e) {
			CDEBUG.printf(CDEBUG.RED, "could not delete local file " + nid + ": " + e.getMessage());
		}
		deleteAntorParts(folder, nid);
	}

	// copies a local-only file into the neuron store under its new chain nid (the local copy stays)
	public static JsonObject upgradeLocalFileToNeuron(Long newNid, Long localNid, String ext) {
		JsonObject jo = new JsonObject();
		File src = getLocalFileByNidAndExt(localNid, ext);
		if (src == null || !src.exists()) {
			jo.addProperty("status", "bad");
			jo.addProperty("error", "no local file " + (src == null ? localNid : src.getAbsolutePath()));
			return jo;
		}
		File dst = getNeuronsFileByNidAndExt(newNid, ext);
		try {
			Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
			redoAntor(newNid, ext);
			jo.addProperty("status", "good");
			jo.addProperty("nid", Conversions.getUnsignedString(newNid));
			jo.addProperty("path", dst.getAbsolutePath());
		} catch (IOException e) {
			jo.addProperty("status", "bad");
			jo.addProperty("error", e.getMessage());
		}
		return jo;
	}

	// writes data as a new local-only file (a new local id); null when it can't be written
	public static File storeLocalFileOnly(byte[] data, String ext) {
		if (data == null) return null;
		Long nid = NeuronDataEntry.GEN_RANDOM_LOCAL_NID();
		File f = getLocalFileByNidAndExt(nid, ext);
		try {
			Files.write(f.toPath(), data);
			return f;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static JsonObject parseFileToJsonObject(Path path) {
		try {
			String s = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
			return JsonParser.parseString(s).getAsJsonObject();
		} catch (Exception e) {
			CDEBUG.printf(CDEBUG.RED, "could not read json " + path + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Downloads a file. With a nid it becomes that file neuron's data (with its ANTOR manifest),
	 * without one it goes into the cache, named by the MD5 of the url.
	 */
	public static JsonObject getFileDataFromURL(String url, String ext, Long nid, int antSizeKb) {
		JsonObject jo = new JsonObject();
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			con.setInstanceFollowRedirects(true);
			int code = con.getResponseCode();
			if (code < 200 || code >= 300) {
				jo.addProperty("status", "bad");
				jo.addProperty("error", "http " + code);
				return jo;
			}
			byte[] data;
			try (InputStream in = new BufferedInputStream(con.getInputStream())) {
				data = in.readAllBytes();
			}
			Path folder;
			String name;
			if (nid != null) {
				folder = folderFor(nid);
				name = fileName(nid, ext);
			} else {
				folder = cacheDir();
				createFolderIfNew(folder, new ArrayList<String>());
				name = MD5_hashString(url) + ((ext == null || ext.isEmpty()) ? "" : "." + ext);
			}
			Path out = folder.resolve(name);
			Files.write(out, data);
			String b64 = Base64.getEncoder().encodeToString(data);
			if (nid != null) {
				deleteAntorParts(folder, nid);
				ANTORHELPER.makeANTOR_fileOnDisk(data.length, b64, folder, Conversions.getUnsignedString(nid), antSizeKb, "2.0");
			}
			jo.addProperty("status", "good");
			jo.addProperty("localPath", out.toAbsolutePath().toString());
			jo.addProperty("fileName", name);
			jo.addProperty("fileSize", data.length);
			jo.addProperty("finger", MD5_hashString(b64));
			if (nid != null) jo.addProperty("nid", Conversions.getUnsignedString(nid));
		} catch (Exception e) {
			jo.addProperty("status", "bad");
			jo.addProperty("error", e.toString());
		}
		return jo;
	}

	/**
	 * Gets a node upgrade zip (a file neuron) through ANTOR. 200 already on disk, 202 ANTOR started
	 * (onReady gets the local path when the file arrives), 287 no peers to ask, 297 this annode does
	 * not fetch files, 400 no such file neuron.
	 */
	public static Integer upgradeNodeZip(Long fileNid, String fileName, Consumer<String> onReady) {
		if (ANNE.getPropertyService() != null && !ANNE.getPropertyService().getBoolean(Props.A2A_ANTOR_INITIATE)) {
			return 297;
		}
		AnneFiles af = AnneFiles.getInstance();
		AnneFileNDE afr = (af == null) ? null : af.getFileRecord(fileNid, true, RelonDataEntry.DATA_SPACE.ANNE);
		if (afr == null || afr.getSuperRelonCnt() == 0) {
			return 400;
		}
		File f = getNeuronsFile(afr);
		if (f != null && f.exists()) {
			return 200;
		}
		if (ANTORUS.getInstance() == null) {
			return 297;
		}
		FileArrivedListener l = new FileArrivedListener() {
			@Override
			public void onFileArrived(anne.ANTOR.FileArrivedEvent event) {
				synchronized (pendingZipListeners) {
					pendingZipListeners.remove(this);
				}
				ALEXANNDRIA_OBJ.fileEventSource.removeFileArrivedListener(this);
				CDEBUG.printf(CDEBUG.GREEN, "(upgradeNodeZip) arrived: " + fileName);
				File got = getNeuronsFile(afr);
				if (onReady != null) onReady.accept(got != null && got.exists() ? got.getAbsolutePath() : null);
			}
		};
		synchronized (pendingZipListeners) {
			pendingZipListeners.add(l);
		}
		ALEXANNDRIA_OBJ.fileEventSource.addFileArrivedListener(l, fileNid);
		String err = ANTORUS.getInstance().requestFileFromPeers(afr, ANT_SIZE_KB);
		if (err != null) {
			synchronized (pendingZipListeners) {
				pendingZipListeners.remove(l);
			}
			ALEXANNDRIA_OBJ.fileEventSource.removeFileArrivedListener(l);
			return 287;
		}
		return 202;
	}

	// ------------------------------------------------------------------ images

	public static BufferedImage getBufferedImage(Long nid, String ext) {
		File f = NeuronDataEntry.isLocal9s(nid) ? getLocalFileByNidAndExt(nid, ext) : getNeuronsFileByNidAndExt(nid, ext);
		if (f == null || !f.exists()) return null;
		try {
			return ImageIO.read(f);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// an image scaled to fit inside w x h, keeping its proportions
	private static ImageIcon scaledIcon(BufferedImage img, int w, int h) {
		if (img == null) return null;
		int[] d = ImgTools.calculateScaledDimensions(img.getWidth(), img.getHeight(), w, h);
		return new ImageIcon(img.getScaledInstance(Math.max(1, d[0]), Math.max(1, d[1]), Image.SCALE_SMOOTH));
	}

	// IIOException when the file is missing or can't be read as an image
	public static ImageIcon getNeuronIconByNid(Long nid, String ext, Integer w, Integer h) throws IIOException {
		File f = getNeuronsFileByNidAndExt(nid, ext);
		try {
			return scaledIcon(ImageIO.read(f), w, h);
		} catch (IIOException e) {
			throw e;
		} catch (IOException e) {
			throw new IIOException(e.getMessage(), e);
		}
	}

	public static ImageIcon getLocalIconByNid(Long nid, String ext, int w, int h) {
		File f = getLocalFileByNidAndExt(nid, ext);
		if (f == null || !f.exists()) return null;
		try {
			return scaledIcon(ImageIO.read(f), w, h);
		} catch (IOException e) {
			return null;
		}
	}

	public static ImageIcon getCacheIconByName(String name, int w, int h) {
		if (name == null || name.isEmpty()) return null;
		File f = cacheDir().resolve(name).toFile();
		if (!f.exists()) return null;
		try {
			return scaledIcon(ImageIO.read(f), w, h);
		} catch (IOException e) {
			return null;
		}
	}

	public static byte[] convertBufferedImageToByteArray(BufferedImage img, String fmt) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (!ImageIO.write(img, fmt, bos)) {
			throw new IOException("no image writer for " + fmt);
		}
		return bos.toByteArray();
	}

	// ------------------------------------------------------------------ sounds

	// plays mp3/<name> or wav/<name> from the classpath on its own thread; never throws
	public static void playSound(String fileName) {
		if (fileName == null) return;
		Thread t = new Thread(() -> {
			try {
				String folder = fileName.toLowerCase().endsWith(".mp3") ? "mp3/" : "wav/";
				URL res = a2aFileHelper.class.getClassLoader().getResource(folder + fileName);
				if (res == null) {
					CDEBUG.printf(CDEBUG.RED, "(playSound) no sound " + folder + fileName);
					return;
				}
				AudioInputStream in = AudioSystem.getAudioInputStream(res);
				AudioFormat bf = in.getFormat();
				AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, bf.getSampleRate(), 16,
						bf.getChannels(), bf.getChannels() * 2, bf.getSampleRate(), false);
				AudioInputStream din = AudioFormat.Encoding.PCM_SIGNED.equals(bf.getEncoding()) ? in
						: AudioSystem.getAudioInputStream(pcm, in);
				Clip clip = AudioSystem.getClip();
				clip.addLineListener(ev -> {
					if (ev.getType() == LineEvent.Type.STOP) clip.close();
				});
				clip.open(din);
				clip.start();
			} catch (Throwable e) {
				CDEBUG.printf(CDEBUG.RED, "(playSound) " + fileName + ": " + e);
			}
		}, "playSound");
		t.setDaemon(true);
		t.start();
	}
}
