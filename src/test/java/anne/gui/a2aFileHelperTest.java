package anne.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ANTOR.ANTORUS;
import anne.ANTOR.AntTrack;
import anne.ANTOR.Antor;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.net.NetworkParametersAnne;
import anne.utils.Conversions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class a2aFileHelperTest {

	@TempDir
	static Path root;

	// the ANTORUS working folders, pointed at a temp folder (its constructor needs a running node)
	@BeforeAll
	static void workingDirs() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Constructor<?> c = sun.reflect.ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(ANTORUS.class, Object.class.getDeclaredConstructor());
		ANTORUS a = (ANTORUS) c.newInstance();
		a.a2a_neurons = root.resolve("a2a_neurons").toString();
		a.a2a_localonly = root.resolve("a2a_localonly").toString();
		a.a2a_cache = root.resolve("a2a_cache").toString();
		setInstance(a);
	}

	@AfterAll
	static void reset() throws Exception {
		setInstance(null);
	}

	private static void setInstance(ANTORUS a) throws Exception {
		Field f = ANTORUS.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, a);
	}

	@Test
	void filesLiveInTheirFolders() {
		Long nid = Conversions.getSignedLong("7777770163980908667");
		Path folder = a2aFileHelper.getNeuronFileFolderPath("7777770163980908667");
		assertEquals(root.resolve("a2a_neurons").resolve("67").resolve("86"), folder);
		assertTrue(Files.isDirectory(folder));
		assertEquals(folder.resolve("7777770163980908667.png").toFile().getAbsolutePath(),
				a2aFileHelper.getFilePathForFile(null, nid, "png"));

		Long local = NeuronDataEntry.GEN_RANDOM_LOCAL_NID();
		assertTrue(Files.isDirectory(a2aFileHelper.getLocalOnlyFolder(local)));
		assertEquals(root.resolve("a2a_localonly").resolve(Conversions.getUnsignedString(local) + ".png").toFile().getAbsolutePath(),
				a2aFileHelper.getFilePathForFile(null, local, "png"));
	}

	@Test
	void storedImagesScaleToFitKeepingTheirShape() throws Exception {
		byte[] png = a2aFileHelper.convertBufferedImageToByteArray(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png");
		File f = a2aFileHelper.storeLocalFileOnly(png, "png");
		String name = f.getName();
		Long nid = Conversions.getSignedLong(name.substring(0, name.indexOf('.')));
		assertTrue(NeuronDataEntry.isLocal9s(nid));
		assertEquals(root.resolve("a2a_localonly"), f.toPath().getParent());

		ImageIcon ico = a2aFileHelper.getLocalIconByNid(nid, "png", 50, 50);
		assertEquals(50, ico.getIconWidth());
		assertEquals(25, ico.getIconHeight());
		BufferedImage back = ImageIO.read(f);
		assertEquals(200, back.getWidth());

		assertNull(a2aFileHelper.getLocalIconByNid(NeuronDataEntry.GEN_RANDOM_LOCAL_NID(), "png", 50, 50));
	}

	@Test
	void aBannerShapedProfileImageCropsToAnIcon() throws Exception {
		File banner = root.resolve("banner.png").toFile();
		ImageIO.write(new BufferedImage(2000, 10, BufferedImage.TYPE_INT_RGB), "png", banner);
		ImageIcon crop = ImgTools.smartSquareCropper(banner, 64);
		assertNotNull(crop);
		assertEquals(64, crop.getIconWidth());
	}

	@Test
	void anAntPassesOnlyWithItsOwnFingerprint() {
		String b64 = "aGVsbG8gd29ybGQ=";
		String finger = a2aFileHelper.MD5_hashString(b64);
		assertTrue(a2aFileHelper.auditFinger(b64, finger, false));
		assertFalse(a2aFileHelper.auditFinger("aGVsbG8gd29ybGR=", finger, false));
		assertTrue(a2aFileHelper.auditFinger("aGVsbG8gd29ybGQ", finger, true));
		assertFalse(a2aFileHelper.auditFinger("aGVsbG8gd29ybGQ", finger, false));
	}

	@Test
	void aFileWhoseAntsDoNotMatchItsFingerprintIsNotComplete() {
		new NetworkParametersAnne(); // the antor log
		Long nid = Conversions.getSignedLong("7777770163980908668");
		Antor antor = new Antor(1, 5, nid, 512);
		antor.setAFR(new AnneFileNDE(nid));
		antor.setFingerFromRequestor(a2aFileHelper.MD5_hashString("aGVsbG8gd29ybGQ="));
		AntTrack at = new AntTrack(0, null, antor, true);
		at.setB64data("Z29vZGJ5ZQ==");
		at.setStatus(AntTrack.AntTrackStatus.ATS_DONE);
		antor.ants.add(at);

		antor.testDone();
		assertNotEquals(ANTORUS.ANTOR_RT.A2A_COMPLETE, antor.getStatus());
	}
}
