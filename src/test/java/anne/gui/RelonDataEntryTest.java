package anne.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.ALEXANNDRIA.MEMHANDLER;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.AnneWallet.RelonsSuper;
import anne.gui.RelonDataEntry.DATA_SPACE;
import anne.utils.Consts;
import anne.utils.Conversions;

import org.junit.jupiter.api.Test;

class RelonDataEntryTest {

	private static final Long RELN = 5393973771656779449L;

	@Test
	void aClassParameterDefinitionBecomesAHasRelonOfItsDataType() {
		NeuronDataEntry cls = new NeuronDataEntry(Consts.NID_IMG, "image", DATA_SPACE.ANNE);
		RelonsSuper def = cls.newRelon(DATA_SPACE.ANNE, cls, Consts.TYPE_PARAM, RELN, Consts.TO_TYPE_ANNE, MEMHANDLER.number, null);

		RelonDataEntry rde = new RelonDataEntry(def);
		assertEquals(DATA_SPACE.ANNE, rde.space);
		assertEquals(Consts.NID_IMG, rde.getFromNid());
		assertEquals(RELN, rde.reln_nid);
		assertEquals(Byte.valueOf(Consts.TYPE_HAS), rde.getType_toMake());
		assertEquals(Byte.valueOf(Consts.TO_TYPE_NUMBER), rde.getToType_toMake());
		assertEquals(Conversions.getUnsignedString(RELN), rde.lbl);
	}

	@Test
	void aLocalValueRelonKeepsItsSpaceTypeAndText() {
		Long local = NeuronDataEntry.GEN_RANDOM_LOCAL_NID();
		assertTrue(NeuronDataEntry.isLocal9s(local));
		assertFalse(NeuronDataEntry.isLocal9s(Consts.NID_IMG));

		NeuronDataEntry file = new NeuronDataEntry(local, "cat.png", DATA_SPACE.LOCAL_ONLY);
		RelonsSuper rel = file.newRelon(DATA_SPACE.LOCAL_ONLY, file, Consts.TYPE_HAS, Consts.NID_DESC, Consts.TO_TYPE_STRING, null, "a cat");

		RelonDataEntry rde = new RelonDataEntry(rel);
		assertEquals(DATA_SPACE.LOCAL_ONLY, rde.space);
		assertEquals(local, rde.from_nid);
		assertEquals(Byte.valueOf(Consts.TYPE_HAS), rde.getType_toMake());
		assertEquals(Byte.valueOf(Consts.TO_TYPE_STRING), rde.to_type);
		assertEquals("a cat", rde.getTo());
		assertEquals("a cat", rde.getToS_toMake());
	}
}
