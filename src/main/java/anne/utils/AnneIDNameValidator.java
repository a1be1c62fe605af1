package anne.utils;

import java.util.regex.Pattern;

public class AnneIDNameValidator {

    // Pre-compile the regex pattern for improved performance
    private static final Pattern ID_PATTERN = Pattern.compile("^[0-9]{10,25}$");

    // Store common substitutions in an array
    private static final String[] SUBSTITUTIONS = {"O0", "l1|", "S5"};

    public static boolean looksLikeAnID(String username) {
        if (username.startsWith(" ")) {
            return true;  // Early return if username starts with a space
        }

        // Check if the username matches the ID_PATTERN
        if (ID_PATTERN.matcher(username).matches()) {
            return true;
        }

        // Check for substitutions
        for (String substitution : SUBSTITUTIONS) {
            if (containsSubstitutedDigits(username, substitution)) {
                return true;
            }
        }

        return false;
    }

    private static boolean containsSubstitutedDigits(String username, String substitution) {
        String normalized = username;
        char digit = substitution.charAt(1);
        for (char c : substitution.toCharArray()) {
            normalized = normalized.replace(c, digit);
        }
        return ID_PATTERN.matcher(normalized).matches();
    }

    // Test method to check functionality
    public static void main(String[] args) {
        String[] testUsernames = {
                "1234567890", "12345678901", "validName", "  leadingSpace",
                "O123456789", "l123456789", "valid name"
        };
        for (String username : testUsernames) {
            System.out.println("Username: " + username + " is " + (looksLikeAnID(username) ? "Invalid" : "Valid"));
        }
    }
}
