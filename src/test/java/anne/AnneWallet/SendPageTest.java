package anne.AnneWallet;

import static org.junit.jupiter.api.Assertions.assertFalse;

import anne.ANNEGUI;
import anne.TestDb;

import java.lang.reflect.Field;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The wallet's send page only enables "send" for a recipient and an amount the sender can pay (needs a display: Xvfb). */
class SendPageTest {

	@BeforeAll
	static void db() throws Exception {
		TestDb.init();
		IconFontSwing.register(FontAwesome.getIconFont()); // as the main window does
		// the wallet's images load through ANNEGUI.getInstance().getClass(): stand in a bare main window object
		if (ANNEGUI.getInstance() == null) {
			Field uf = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			uf.setAccessible(true);
			Object unsafe = uf.get(null);
			Object gui = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, ANNEGUI.class);
			Field inst = ANNEGUI.class.getDeclaredField("INST");
			inst.setAccessible(true);
			inst.set(null, gui);
		}
	}

	@Test
	void refusesNoRecipientAndAmountAboveBalance() {
		ANNEWallet aw = new ANNEWallet(null, 800, 600, 0, 0);
		WalletAcct sender = aw.getOrLoadAcct(1111L, false);
		WalletAcct recipient = aw.getOrLoadAcct(2222L, false);
		SendPage sp = new SendPage(aw, 800, sender);

		sp.annecoinINPUT.textField.setText("5");
		sp.validateSend();
		assertFalse(sp.btnSend.isEnabled(), "no recipient");

		sp._selectedAcct = recipient;
		sp.validateSend();
		assertFalse(sp.btnSend.isEnabled(), "5 annecoin above an empty balance");
		aw.dispose();
	}
}
