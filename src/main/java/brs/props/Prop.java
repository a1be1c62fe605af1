package brs.props;

/**
 * One setting: its key in the properties file and the value used when the file has none.
 */
public class Prop<T> {

    public final String name;
    public final T defaultValue;

    public Prop(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public T getDefaultValue() {
        return defaultValue;
    }
}
