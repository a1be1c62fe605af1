package brs;

/**
 * A release version such as "v10.1.0": an optional leading "v", then dot-separated numbers.
 * Versions compare number by number, missing trailing numbers counting as 0; toString gives the
 * text it was parsed from.
 */
public final class Version {

    private final String text;
    private final int[] parts;

    private Version(String text, int[] parts) {
        this.text = text;
        this.parts = parts;
    }

    /**
     * @throws IllegalArgumentException when the text is not a version
     */
    public static Version parse(String version) {
        if (version == null) {
            throw new IllegalArgumentException("version is null");
        }
        String trimmed = version.trim();
        String digits = trimmed.startsWith("v") || trimmed.startsWith("V") ? trimmed.substring(1) : trimmed;
        String[] pieces = digits.split("\\.", -1);
        int[] parts = new int[pieces.length];
        try {
            for (int i = 0; i < pieces.length; i++) {
                parts[i] = Integer.parseInt(pieces[i]);
                if (parts[i] < 0) {
                    throw new NumberFormatException(pieces[i]);
                }
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a version: " + version, e);
        }
        return new Version(trimmed, parts);
    }

    private int compareTo(Version other) {
        int n = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < n; i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }

    public boolean isGreaterThan(Version other) {
        return compareTo(other) > 0;
    }

    public boolean isGreaterThanOrEqualTo(Version other) {
        return compareTo(other) >= 0;
    }

    @Override
    public String toString() {
        return text;
    }
}
