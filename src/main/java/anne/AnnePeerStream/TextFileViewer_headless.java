package anne.AnnePeerStream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Loads and edits a settings file (./conf/node.properties) without a window, for the peers window's
 * bootstrap / rebroadcast buttons and for TextFileViewer. A settings file is either plain text (what
 * brs.props.PropertyServiceImpl reads) or password-encoded: the line {@value #ENCODED_HEADER} and then
 * base64 of salt (16 bytes), iv (12 bytes) and the AES-256-GCM encrypted text, with the key made from
 * the password by PBKDF2WithHmacSHA256 (65536 rounds). An edit is saved in the format the file had.
 * List values (P2P.BootstrapPeers, P2P.rebroadcastTo) are ';'-separated; an added entry gets a
 * comment line above its key naming it.
 */
public class TextFileViewer_headless {

	public static final String ENCODED_HEADER = "#ANNE-ENCODED-CONF v1";
	private static final int SALT_LEN = 16;
	private static final int IV_LEN = 12;
	private static final int ROUNDS = 65536;

	private final Path path;
	private String text = null;
	private String pw = null;
	private boolean encoded = false;

	public TextFileViewer_headless(String dir, String fileName) {
		this.path = Paths.get(dir, fileName);
	}

	// ------------------------------------------------------------------ codec

	private static SecretKey keyFor(String pw, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
		SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		byte[] k = f.generateSecret(new PBEKeySpec(pw.toCharArray(), salt, ROUNDS, 256)).getEncoded();
		return new SecretKeySpec(k, "AES");
	}

	public static boolean isEncoded(String fileText) {
		return fileText != null && fileText.startsWith(ENCODED_HEADER);
	}

	// the settings text of an encoded file; a wrong password gives InvalidKeySpecException
	public static String decode(String fileText, String pw) throws NoSuchAlgorithmException, InvalidKeySpecException {
		String body = fileText.substring(ENCODED_HEADER.length()).trim();
		byte[] all;
		try {
			all = Base64.getMimeDecoder().decode(body);
		} catch (IllegalArgumentException e) {
			throw new InvalidKeySpecException("settings file is damaged");
		}
		if (all.length < SALT_LEN + IV_LEN + 16) {
			throw new InvalidKeySpecException("settings file is damaged");
		}
		byte[] salt = Arrays.copyOfRange(all, 0, SALT_LEN);
		byte[] iv = Arrays.copyOfRange(all, SALT_LEN, SALT_LEN + IV_LEN);
		SecretKey key = keyFor(pw, salt);
		try {
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] plain = c.doFinal(all, SALT_LEN + IV_LEN, all.length - SALT_LEN - IV_LEN);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (NoSuchAlgorithmException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new InvalidKeySpecException("wrong password for the settings file");
		}
	}

	public static String encode(String settingsText, String pw) throws NoSuchAlgorithmException, InvalidKeySpecException {
		SecureRandom rnd = new SecureRandom();
		byte[] salt = new byte[SALT_LEN];
		byte[] iv = new byte[IV_LEN];
		rnd.nextBytes(salt);
		rnd.nextBytes(iv);
		SecretKey key = keyFor(pw, salt);
		try {
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] enc = c.doFinal(settingsText.getBytes(StandardCharsets.UTF_8));
			ByteBuffer bb = ByteBuffer.allocate(SALT_LEN + IV_LEN + enc.length);
			bb.put(salt).put(iv).put(enc);
			return ENCODED_HEADER + "\n" + Base64.getMimeEncoder().encodeToString(bb.array()) + "\n";
		} catch (NoSuchAlgorithmException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ file

	// reads the file; an encoded file is decoded with pw (a wrong one gives InvalidKeySpecException)
	public void decodeAndLoadFile(String pw) throws NoSuchAlgorithmException, InvalidKeySpecException {
		String raw;
		try {
			raw = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new InvalidKeySpecException("could not read " + path + ": " + e.getMessage());
		}
		this.pw = pw;
		this.encoded = isEncoded(raw);
		this.text = encoded ? decode(raw, pw) : raw;
	}

	public String getText() {
		return text;
	}

	// saves new settings text in the file's format; null on success, else the problem
	public String saveText(String newText) {
		if (text == null) {
			return "file not loaded";
		}
		try {
			String out = encoded ? encode(newText, pw) : newText;
			Files.write(path, out.getBytes(StandardCharsets.UTF_8));
			text = newText;
			return null;
		} catch (IOException | GeneralSecurityException e) {
			return "could not save " + path + ": " + e.getMessage();
		}
	}

	// ------------------------------------------------------------------ list values

	private static int keyLine(List<String> lines, String key) {
		for (int i = 0; i < lines.size(); i++) {
			String l = lines.get(i).trim();
			if (l.startsWith("#") || l.startsWith("!")) continue;
			int eq = indexOfSeparator(l);
			if (eq > 0 && l.substring(0, eq).trim().equals(key)) {
				return i;
			}
		}
		return -1;
	}

	private static int indexOfSeparator(String l) {
		int eq = l.indexOf('=');
		int colon = l.indexOf(':');
		if (eq == -1) return colon;
		if (colon == -1) return eq;
		return Math.min(eq, colon);
	}

	private static List<String> entries(String line) {
		String v = line.substring(indexOfSeparator(line) + 1);
		List<String> out = new ArrayList<String>();
		for (String s : v.split(";")) {
			if (!s.trim().isEmpty()) out.add(s.trim());
		}
		return out;
	}

	private static String commentFor(String key, String value) {
		return "# " + key + " " + value + ":";
	}

	// removes value from the ';' list of key and saves; null on success, else the problem
	public String removeValue(String value, String key) {
		if (text == null) return "file not loaded";
		if (value == null) return "no value";
		List<String> lines = new ArrayList<String>(Arrays.asList(text.split("\r?\n", -1)));
		int i = keyLine(lines, key);
		if (i == -1) return key + " is not in the settings file";
		List<String> vals = entries(lines.get(i));
		if (!vals.remove(value.trim())) return value + " is not in " + key;
		lines.set(i, key + " = " + String.join(";", vals));
		String c = commentFor(key, value.trim());
		lines.removeIf(l -> l.trim().startsWith(c));
		return saveText(String.join("\n", lines));
	}

	// adds value to the ';' list of key (comment: who it is) and saves; null on success, else the problem
	public String addValue(String value, String key, String comment) {
		if (text == null) return "file not loaded";
		if (value == null || value.trim().isEmpty()) return "no value";
		List<String> lines = new ArrayList<String>(Arrays.asList(text.split("\r?\n", -1)));
		String note = commentFor(key, value.trim()) + " " + (comment == null ? "" : comment);
		int i = keyLine(lines, key);
		if (i == -1) {
			if (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
				lines.remove(lines.size() - 1);
			}
			lines.add(note);
			lines.add(key + " = " + value.trim());
			lines.add("");
		} else {
			List<String> vals = entries(lines.get(i));
			if (vals.contains(value.trim())) return value + " is already in " + key;
			vals.add(value.trim());
			lines.set(i, key + " = " + String.join(";", vals));
			lines.add(i, note);
		}
		return saveText(String.join("\n", lines));
	}
}
