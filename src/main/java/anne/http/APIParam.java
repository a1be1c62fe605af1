/*
 * Documentation of one API request parameter (name, type label, required flag, description),
 * built with APIParam.builder()...build() in utils.Parameters and listed by APIDocumentation.
 */
package anne.http;

public class APIParam {

    private final String name;
    private final String type;
    private final boolean required;
    private final String description;

    private APIParam(Builder b) {
        this.name = b.name;
        this.type = b.type;
        this.required = b.required;
        this.description = b.description;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public String getDescription() {
        return description;
    }

    public static class Builder {
        private String name;
        private String type = "string";
        private boolean required = false;
        private String description = "";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder required(boolean required) {
            this.required = required;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public APIParam build() {
            return new APIParam(this);
        }
    }
}
