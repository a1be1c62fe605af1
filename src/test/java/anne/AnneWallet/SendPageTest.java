package anne.AnneWallet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.ANNEGUI;
import anne.TestDb;
import brs.Account;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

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

	@Test
	void headerBodyAndFooterStackOnAWideWindow() {
		ANNEWallet aw = new ANNEWallet(null, 800, 600, 0, 0);
		SendPage sp = new SendPage(aw, 800, aw.getOrLoadAcct(1111L, false));
		sp.setSize(1900, 900);
		sp.doLayout();
		Component header = sp.getComponent(0), body = sp.getComponent(1), footer = sp.getComponent(2);
		assertTrue(body.getY() >= header.getY() + header.getHeight(), "body below the header");
		assertEquals(900, footer.getY() + footer.getHeight(), "footer at the bottom");
		aw.dispose();
	}

	@Test
	void aDecimalAmountCanBeTyped() throws Exception {
		AnnecoinJInput in = new AnnecoinJInput(ok -> {});
		Document d = in.textField.getDocument();
		for (String key : new String[] {"1", ".", "5"}) {
			d.insertString(d.getLength(), key, null);
			SwingUtilities.invokeAndWait(() -> {});
		}
		assertEquals("1.5", in.textField.getText());
		assertEquals(150L, in.getAmountAnnies());
	}

	@Test
	void anIncludedMessageMustBeTypedBeforeSending() throws Exception {
		Account.getOrAddAccount(3333L).addToBalanceAndUnconfirmedBalanceNQT(100_000L);
		ANNEWallet aw = new ANNEWallet(null, 800, 600, 0, 0);
		SendPage sp = new SendPage(aw, 800, aw.getOrLoadAcct(3333L, false));
		sp._selectedAcct = aw.getOrLoadAcct(4444L, false);
		sp.annecoinINPUT.textField.setText("5");
		sp.validateSend();
		assertTrue(sp.btnSend.isEnabled(), "5 annecoin within the balance");

		Field f = SendPage.class.getDeclaredField("chkIncludeMsg");
		f.setAccessible(true);
		((JCheckBox) f.get(sp)).doClick();
		assertFalse(sp.btnSend.isEnabled(), "include message ticked, message empty");

		f = SendPage.class.getDeclaredField("msgInput");
		f.setAccessible(true);
		JTextField msgInput = (JTextField) f.get(sp);
		msgInput.setText("hi");
		for (KeyListener l : msgInput.getKeyListeners()) { // as typing "i" into the field does
			l.keyReleased(new KeyEvent(msgInput, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_I, 'i'));
		}
		assertTrue(sp.btnSend.isEnabled(), "message typed");
		aw.dispose();
	}
}
