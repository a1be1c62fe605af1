package anne.AnnePeerStream;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.utils.CDEBUG;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** CDEBUG writes into the console's panes while it is open, and stops when it is closed (needs a display: Xvfb). */
class PeerConsoleTest {

	@Test
	void cdebugStreamsGoToTheOpenConsole() throws Exception {
		PeerConsole pc = new PeerConsole(null, 800, 300);
		CDEBUG.instance.setPC(pc);
		assertTrue(CDEBUG.canNeuroStream());
		StreamJTextPane pane = CDEBUG.instance.neuroStreamJTP;
		CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "insert relon", CDEBUG.YELLOW, "42");
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(pane.getText().contains("insert relon 42"));

		CDEBUG.instance.disposePeerConsole();
		assertFalse(CDEBUG.canNeuroStream());
		assertFalse(pc.isDisplayable());
	}
}
