package anne.AnneWallet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// the column filters of the tables: TransactionTable keeps a filter only when jsevalstr is set,
// the row filters then keep the rows whose cell passes eval
class anne_x_tokenizeTest {

	@Test
	void filtersCellsLikeTheHeaderInstructions() {
		anne_x_tokenize gt = anne_x_tokenize.getTokenizedFilter(">10");
		assertFalse(gt.jsevalstr.isEmpty());
		assertTrue(gt.eval("12"));
		assertTrue(gt.eval("1,000"));
		assertFalse(gt.eval("9"));
		assertFalse(gt.eval("10"));

		anne_x_tokenize le = anne_x_tokenize.getTokenizedFilter("<=4");
		assertTrue(le.eval("4"));
		assertFalse(le.eval("4.5"));

		anne_x_tokenize notBob = anne_x_tokenize.getTokenizedFilter("!= 'bob'");
		assertTrue(notBob.eval("alice"));
		assertFalse(notBob.eval("bob"));
		assertFalse(notBob.eval(null));
	}

	@Test
	void joinsTermsAndMatchesBareText() {
		anne_x_tokenize range = anne_x_tokenize.getTokenizedFilter(">=2 and <8 or == 100");
		assertTrue(range.eval("2"));
		assertTrue(range.eval("100"));
		assertFalse(range.eval("8"));
		assertEquals("x >= 2 && x < 8 || x == 100", range.jsevalstr);

		anne_x_tokenize word = anne_x_tokenize.getTokenizedFilter("Pend");
		assertTrue(word.eval("pending"));
		assertFalse(word.eval("done"));
	}

	@Test
	void aBrokenFilterIsNotKept() {
		assertTrue(anne_x_tokenize.getTokenizedFilter(">").jsevalstr.isEmpty());
		assertTrue(anne_x_tokenize.getTokenizedFilter("== 'bob").jsevalstr.isEmpty());
		assertTrue(anne_x_tokenize.getTokenizedFilter("5 and").jsevalstr.isEmpty());
		assertTrue(anne_x_tokenize.getTokenizedFilter("").jsevalstr.isEmpty());
	}
}
