package anne.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import anne.ACABLES.ANNECABLES;
import anne.ALEXANNDRIA.ALEXANNDRIA_OBJ;
import anne.ANCRON.ANCRON_OBJ;
import anne.ANNE;
import anne.ANNEGUI;
import anne.ANTOR.ANTOR_Watcher;
import anne.AnnePeerStream.PeerConsole;
import anne.AnnePeerStream.PeersView;
import anne.AnneWallet.ANNEWallet;
import anne.AnneWallet.BroadcastDialog;
import anne.AnneWallet.SendPage;
import anne.Annode;
import anne.TestDb;
import anne.crypto.Crypto;

import brs.Account;
import brs.util.Convert;

import com.google.gson.JsonObject;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Starts the node with its window (needs a display: run under Xvfb) and opens the screens of the
 * top bar: peers with the console, CABLES, ANCRON, ALEXANNDRIA with its ANTOR watcher, the wallet.
 */
class MainWindowScreensTest {

	@Test
	@Timeout(value = 20, unit = TimeUnit.MINUTES)
	void topBarButtonsOpenTheirScreens() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		TestDb.init();
		Path conf = Paths.get(ANNE.CONF_FOLDER, "guiscreenstest.properties");
		Files.createDirectories(conf.getParent());
		String secret = "gui screens test annode";
		String nid = Convert.toUnsignedLong(Account.getId(Crypto.getPublicKey(secret)));
		Files.write(conf, Arrays.asList("DB.Url = " + TestDb.URL, "DB.Username = " + TestDb.USER,
				"DB.Password = " + TestDb.PASSWORD, "P2P.BootstrapPeers =", "P2P.rebroadcastTo =",
				"API.Port = 29116", "P2P.Port = 29115", "anne.nodeSecret = " + secret, "anne.nodeAccountId = " + nid), StandardCharsets.UTF_8);
		List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		try {
			// the first boot loads the inception graph (done here by a headless annode in its own JVM);
			// the window shows its top bar from the next boot on
			Process first = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
					System.getProperty("java.class.path"), "anne.Annode", "-l", "-c", "guiscreenstest.properties")
					.redirectErrorStream(true).start();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(first.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = r.readLine()) != null && !line.contains("Annode started")) {
					assertTrue(!line.contains("Failed to start the annode"), line);
				}
			} finally {
				first.destroy();
				first.waitFor();
			}
			Annode.main(new String[] { "-c", "guiscreenstest.properties" });
			long deadline = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(15);
			while (ANNEGUI.getInstance() == null || ANNEGUI.getInstance().annecoinBtn == null
					|| !ANNEGUI.getInstance().annecoinBtn.isShowing()) {
				assertTrue(System.currentTimeMillis() < deadline, "the node did not start: " + errors);
				Thread.sleep(500);
			}
			ANNEGUI gui = ANNEGUI.getInstance();
			SwingUtilities.invokeAndWait(gui::peersBtnClick);
			Field f = ANNEGUI.class.getDeclaredField("top_bar_middle");
			f.setAccessible(true);
			List<AbstractButton> shown = new ArrayList<>();
			for (AbstractButton b : find((JPanel) f.get(gui), AbstractButton.class)) {
				if (b.isShowing()) {
					shown.add(b);
				}
			}
			for (AbstractButton b : shown) { // ALEXANNDRIA hides the main window: click what showed before
				SwingUtilities.invokeAndWait(b::doClick);
				settle();
			}
			ALEXANNDRIA_OBJ alex = open(ALEXANNDRIA_OBJ.class);
			if (alex != null) {
				SwingUtilities.invokeAndWait(() -> alex.openWatcher(null));
				settle();
			}
			for (Class<?> screen : Arrays.asList(PeersView.class, PeerConsole.class, ANNECABLES.class, ANCRON_OBJ.class,
					ALEXANNDRIA_OBJ.class, ANTOR_Watcher.class, ANNEWallet.class)) {
				assertTrue(open(screen) != null, screen.getSimpleName() + " did not open");
			}
			// the wallet: a send's outcome shows in the open broadcast dialog, and each block refreshes the send page's balance
			ANNEWallet wallet = open(ANNEWallet.class);
			SwingUtilities.invokeLater(() -> ANNEWallet.doBroadcastDialog(wallet, "send?", answer -> { }));
			while (BroadcastDialog.instance == null || find(wallet.getContentPane(), SendPage.class).isEmpty()) {
				assertTrue(System.currentTimeMillis() < deadline, "no broadcast dialog or send page");
				Thread.sleep(100);
			}
			JsonObject sent = new JsonObject();
			sent.addProperty("transaction", "123");
			sent.addProperty("peers", 2);
			wallet.updateSendResults(sent);
			SendPage sendPage = find(wallet.getContentPane(), SendPage.class).get(0);
			SwingUtilities.invokeAndWait(() -> sendPage.balanceLbl.setText("stale"));
			wallet.inbound_newblock(1);
			settle();
			Document dialogText = find(BroadcastDialog.instance, JEditorPane.class).get(0).getDocument();
			assertTrue(dialogText.getText(0, dialogText.getLength()).contains("to 2 peers."), "no outcome in the dialog");
			assertTrue(!sendPage.balanceLbl.getText().equals("stale"), "the send page's balance was not refreshed");
			BroadcastDialog.cleanupBD();
			assertTrue(errors.isEmpty(), "exceptions: " + errors);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
			ANNE.shutdown(false);
			SwingUtilities.invokeAndWait(() -> Arrays.stream(Frame.getFrames()).forEach(Frame::dispose));
			Files.deleteIfExists(conf);
		}
	}

	private static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> { });
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T open(Class<T> type) {
		for (Frame fr : Frame.getFrames()) {
			if (type.isInstance(fr) && fr.isDisplayable()) {
				return (T) fr;
			}
		}
		return null;
	}

	private static <T> List<T> find(Container c, Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Component comp : c.getComponents()) {
			if (type.isInstance(comp)) {
				out.add(type.cast(comp));
			} else if (comp instanceof Container) {
				out.addAll(find((Container) comp, type));
			}
		}
		return out;
	}
}
