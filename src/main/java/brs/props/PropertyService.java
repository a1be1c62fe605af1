package brs.props;

import java.util.List;
import java.util.Set;

public interface PropertyService {

    boolean getBoolean(Prop<Boolean> prop);

    int getInt(Prop<Integer> prop);

    String getString(Prop<String> prop);

    List<String> getStringList(Prop<String> prop);

    String getPropertyStringRaw(String name);

    /** The names the settings file sets. */
    Set<String> getPropertyNames();
}
