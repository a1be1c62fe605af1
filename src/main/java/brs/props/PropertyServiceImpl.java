package brs.props;

import anne.net.NetworkParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings from a properties file (./conf/node.properties for the node). A key the file leaves
 * out takes the network's value (NetworkParameters.getProperty, once set), then the Prop's
 * default; a value that does not parse also gives the default. Lists are ';'-separated.
 */
public class PropertyServiceImpl implements PropertyService {

    private static final Logger logger = LoggerFactory.getLogger(PropertyServiceImpl.class);

    private final Properties properties = new Properties();
    private volatile NetworkParameters networkParameters;

    public PropertyServiceImpl(String path) {
        Path file = Paths.get(path);
        if (!Files.exists(file)) {
            logger.warn("settings file {} not found, using defaults", file.toAbsolutePath());
            return;
        }
        try (InputStream in = Files.newInputStream(file); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            logger.error("could not read settings file " + file.toAbsolutePath() + ", using defaults", e);
        }
    }

    /**
     * From now on the values this network sets stand in for keys the file leaves out.
     */
    public void setNetworkParameters(NetworkParameters networkParameters) {
        this.networkParameters = networkParameters;
    }

    @Override
    public String getPropertyStringRaw(String name) {
        String value = properties.getProperty(name);
        NetworkParameters np = networkParameters;
        if (value == null && np != null) {
            value = np.getProperty(name);
        }
        return value;
    }

    @Override
    public Set<String> getPropertyNames() {
        return properties.stringPropertyNames();
    }

    @Override
    public boolean getBoolean(Prop<Boolean> prop) {
        String value = getPropertyStringRaw(prop.name);
        if (value != null) {
            String v = value.trim();
            if (v.equalsIgnoreCase("true")) {
                return true;
            }
            if (v.equalsIgnoreCase("false")) {
                return false;
            }
            logger.warn("{} = '{}' is not true or false, using default {}", prop.name, value, prop.defaultValue);
        }
        return prop.defaultValue != null && prop.defaultValue;
    }

    @Override
    public int getInt(Prop<Integer> prop) {
        String value = getPropertyStringRaw(prop.name);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                logger.warn("{} = '{}' is not a number, using default {}", prop.name, value, prop.defaultValue);
            }
        }
        return prop.defaultValue == null ? 0 : prop.defaultValue;
    }

    @Override
    public String getString(Prop<String> prop) {
        String value = getPropertyStringRaw(prop.name);
        return value != null ? value : prop.defaultValue;
    }

    @Override
    public List<String> getStringList(Prop<String> prop) {
        List<String> list = new ArrayList<>();
        String value = getString(prop);
        if (value == null) {
            return list;
        }
        for (String item : value.split(";")) {
            String trimmed = item.trim();
            if (!trimmed.isEmpty()) {
                list.add(trimmed);
            }
        }
        return list;
    }
}
