/*
 * The search language of the file library: splits the text typed in the search field into its
 * terms. Words are separated by blanks; a "quoted phrase" stays one term.
 */
package anne.ALEXANNDRIA;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ANNESEARCHLANG {

    private static final Pattern TERM = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    public static String[] parse(String text) {
        List<String> terms = new ArrayList<>();
        if (text != null) {
            Matcher m = TERM.matcher(text);
            while (m.find()) {
                String t = m.group(1) != null ? m.group(1).trim() : m.group(2);
                if (!t.isEmpty()) {
                    terms.add(t);
                }
            }
        }
        return terms.toArray(new String[0]);
    }
}
