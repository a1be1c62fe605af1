/*
 * Documentation of one API response field: the key written into the response, a free-text type
 * label and a description (see APIRFS).
 */
package anne.http;

public class APIResponseField {

    private final String key;
    private final String type;
    private final String description;

    public APIResponseField(String key, String type, String description) {
        this.key = key;
        this.type = type;
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
