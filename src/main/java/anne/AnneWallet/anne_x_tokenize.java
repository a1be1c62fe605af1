package anne.AnneWallet;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The filter expressions of the table column headers, such as {@code >10}, {@code <=4},
 * {@code != 'bob'} or {@code >=2 and <8}. A term is a comparison operator and a value (a number,
 * a quoted or a bare string); a value alone keeps the cells that contain it (any case). Terms
 * join with and/&& and or/|| (and binds first). Numbers compare as numbers when the cell is a
 * number too, everything else compares as text. jsevalstr is the expression written out as a
 * script condition on x (empty when the filter does not parse); eval runs it in plain Java.
 */
public class anne_x_tokenize {

	public enum TOKENTYPE { OPERATOR, LOGICAL, VALUE, NUMBER, STRING }

	/** Comparison operators as typed, with their script form; longer ones first. */
	private static final Map<String, String> OPERATORS = new LinkedHashMap<String, String>();
	static {
		OPERATORS.put(">=", ">=");
		OPERATORS.put("<=", "<=");
		OPERATORS.put("==", "==");
		OPERATORS.put("!=", "!=");
		OPERATORS.put("<>", "!=");
		OPERATORS.put(">", ">");
		OPERATORS.put("<", "<");
		OPERATORS.put("=", "==");
	}

	private ArrayList<anne_x_token> tokens = new ArrayList<anne_x_token>();
	public String jsevalstr = "";

	public static anne_x_tokenize getTokenizedFilter(String expr) {
		anne_x_tokenize axt = new anne_x_tokenize();
		if (expr == null || expr.trim().isEmpty()) {
			return axt;
		}
		if (axt.tokenize(expr.trim()) && axt.valid()) {
			axt.jsevalstr = axt.buildEvalStr();
		} else {
			axt.tokens.clear();
		}
		return axt;
	}

	private boolean tokenize(String s) {
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			String rest = s.substring(i);
			String logical = logicalAt(rest);
			if (logical != null) {
				String js = logical.startsWith("a") || logical.startsWith("A") || logical.equals("&&") ? "&&" : "||";
				tokens.add(new anne_x_token(TOKENTYPE.LOGICAL, logical, new AbstractMap.SimpleEntry<String, String>(logical, js)));
				i += logical.length();
				continue;
			}
			String op = null;
			for (String o : OPERATORS.keySet()) {
				if (rest.startsWith(o)) {
					op = o;
					break;
				}
			}
			if (op != null) {
				tokens.add(new anne_x_token(TOKENTYPE.OPERATOR, op, new AbstractMap.SimpleEntry<String, String>(op, OPERATORS.get(op))));
				i += op.length();
				continue;
			}
			anne_x_token v = new anne_x_token(TOKENTYPE.VALUE);
			if (c == '\'' || c == '"') {
				int end = s.indexOf(c, i + 1);
				if (end == -1) {
					return false; // unterminated quote
				}
				v.setValue(s.substring(i + 1, end));
				v.setSubTokenType(TOKENTYPE.STRING);
				i = end + 1;
			} else {
				int j = i;
				while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && "<>=!&|'\"".indexOf(s.charAt(j)) == -1) {
					j++;
				}
				v.setValue(s.substring(i, j));
				v.setSubTokenType(toNumber(v.value) != null ? TOKENTYPE.NUMBER : TOKENTYPE.STRING);
				i = j;
			}
			tokens.add(v);
		}
		return true;
	}

	private static String logicalAt(String rest) {
		if (rest.startsWith("&&") || rest.startsWith("||")) {
			return rest.substring(0, 2);
		}
		for (String w : new String[] { "and", "or" }) {
			if (rest.regionMatches(true, 0, w, 0, w.length())
					&& (rest.length() == w.length() || Character.isWhitespace(rest.charAt(w.length())) || rest.charAt(w.length()) == '\'' || rest.charAt(w.length()) == '"')) {
				return rest.substring(0, w.length());
			}
		}
		return null;
	}

	// terms (an optional operator then one value) separated by single logical tokens
	private boolean valid() {
		if (tokens.isEmpty()) {
			return false;
		}
		boolean expectTerm = true;
		for (int i = 0; i < tokens.size(); i++) {
			anne_x_token t = tokens.get(i);
			if (expectTerm) {
				if (t.isTokenType(TOKENTYPE.OPERATOR)) {
					if (i + 1 >= tokens.size() || !tokens.get(i + 1).isTokenType(TOKENTYPE.VALUE)) {
						return false;
					}
					i++;
				} else if (!t.isTokenType(TOKENTYPE.VALUE)) {
					return false;
				}
				expectTerm = false;
			} else {
				if (!t.isTokenType(TOKENTYPE.LOGICAL)) {
					return false;
				}
				expectTerm = true;
			}
		}
		return !expectTerm;
	}

	private String buildEvalStr() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tokens.size(); i++) {
			anne_x_token t = tokens.get(i);
			if (sb.length() > 0) sb.append(' ');
			if (t.isTokenType(TOKENTYPE.LOGICAL)) {
				sb.append(t.theOp.getValue());
			} else if (t.isTokenType(TOKENTYPE.OPERATOR)) {
				anne_x_token v = tokens.get(++i);
				sb.append("x ").append(t.theOp.getValue()).append(' ').append(literal(v));
			} else {
				sb.append("String(x).toLowerCase().includes(").append(quote(t.value.toLowerCase())).append(')');
			}
		}
		return sb.toString();
	}

	private static String literal(anne_x_token v) {
		return TOKENTYPE.NUMBER.equals(v.subTokenType) ? v.value : quote(v.value);
	}

	private static String quote(String s) {
		return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	private static BigDecimal toNumber(String s) {
		if (s == null) return null;
		try {
			return new BigDecimal(s.trim().replace(",", ""));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Whether a cell passes the filter; a filter that did not parse lets every cell pass. */
	public Boolean eval(String cellValue) {
		if (jsevalstr == null || jsevalstr.isEmpty()) {
			return true;
		}
		if (cellValue == null) {
			return false;
		}
		// or of and-groups
		boolean any = false;
		boolean group = true;
		for (int i = 0; i < tokens.size(); i++) {
			anne_x_token t = tokens.get(i);
			if (t.isTokenType(TOKENTYPE.LOGICAL)) {
				if ("||".equals(t.theOp.getValue())) {
					any |= group;
					group = true;
				}
				continue;
			}
			boolean r;
			if (t.isTokenType(TOKENTYPE.OPERATOR)) {
				r = compare(cellValue, t.theOp.getValue(), tokens.get(++i));
			} else {
				r = cellValue.toLowerCase().contains(t.value.toLowerCase());
			}
			group &= r;
		}
		return any || group;
	}

	private static boolean compare(String cell, String op, anne_x_token v) {
		int cmp;
		BigDecimal a = toNumber(cell);
		BigDecimal b = TOKENTYPE.NUMBER.equals(v.subTokenType) ? toNumber(v.value) : null;
		if (a != null && b != null) {
			cmp = a.compareTo(b);
		} else {
			cmp = cell.compareToIgnoreCase(v.value);
		}
		switch (op) {
			case ">": return cmp > 0;
			case "<": return cmp < 0;
			case ">=": return cmp >= 0;
			case "<=": return cmp <= 0;
			case "==": return cmp == 0;
			case "!=": return cmp != 0;
			default: return false;
		}
	}
}
