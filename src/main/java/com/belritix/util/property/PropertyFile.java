package com.belritix.util.property;

import com.belritix.util.CurrentStackTrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to easily load properties from files
 */
public class PropertyFile {

    public static final String SAVE_SUFFIX = ".save";
    private static final Logger LOGGER = LoggerFactory.getLogger(PropertyFile.class);
    protected Properties properties = null;
    protected File propertyFile = null;
    protected File saveFile;

    public PropertyFile(final File propertyFile) {
        this.propertyFile = propertyFile;
        this.properties = new Properties();
        // The save file sits beside the property file, for example "app.properties" gives
        // "app.properties.save".
        this.saveFile = new File(propertyFile.getAbsolutePath() + SAVE_SUFFIX);
        // Restore must run before loading: a leftover save file means WritablePropertyFile.save
        // stopped after moving the file aside, and it holds the last complete contents.
        restoreSaveFileIfNeeded();
        tryLoadProperties();
    }

    private void restoreSaveFileIfNeeded() {
        if (saveFile.exists()) {
            // restore the save file in place of the property file
            if ((propertyFile.exists() && !propertyFile.delete())) {
                LOGGER.error("unable to delete " + propertyFile.getName() + new CurrentStackTrace());
            }
            // Failures are only logged; loading continues with whatever file is in place.
            if (!saveFile.renameTo(propertyFile)) {
                LOGGER.error("unable to rename " + propertyFile.getName());
            }
        }
    }

    private void tryLoadProperties() {
        try {
            loadProperties(propertyFile);
        } catch (IOException e) {
            // A missing or unreadable file is logged, not thrown, leaving the properties empty so
            // every getter returns its default.
            LOGGER.error("failed to load config file", e);
        }
    }

    private void loadProperties(final File file) throws IOException {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            // Properties.load reads the stream as ISO 8859-1 and adds to any entries already
            // present.
            this.properties.load(stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    public int getInteger(final String key) {
        return getInteger(key, 0);
    }

    public int getInteger(final String key, final int defaultValue) {
        // A missing key or an unparseable value both return the default; only parse failures are
        // logged.
        int value = defaultValue;
        final String string = getString(key);
        if (string != null) {
            try {
                value = Integer.parseInt(string);
            } catch (NumberFormatException e) {
                LOGGER.error("", e);
            }
        }
        return value;
    }

    public boolean getBoolean(final String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        final String string = getString(key);
        // Boolean.valueOf gives true only for "true", ignoring case; any other present value gives
        // false, not the default.
        return (string != null) ? Boolean.valueOf(string) : defaultValue;
    }

    /**
     * Get an Object of the specified type mapped from its respective String representation if the key has been set in the properties file.
     * Returns null if the JSON String value is invalid or could not be mapped to the Object's class.
     * 
     * @param key
     *            The key to the property to return.
     * @param valueType
     *            The class to which a JSON String value can be mapped by default for the property.
     * @return the Object of the Specified type or null if the JSON String value cannot be mapped to the Object.
     * 
     */
    public <T> T getObject(final String key, final Class<T> valueType) {
        T deserializedObject = null;
        final String string = getString(key);
        if (string != null) {
            try {
                deserializedObject = new ObjectMapper().readValue(string, valueType);
            } catch (IOException e) {
                LOGGER.error("", e);
            }
        }
        return deserializedObject;
    }

    /**
     * 
     * @param key
     * @return String or null, if key has not been set and no default
     */
    public String getString(final String key) {
        return this.properties.getProperty(key);
    }

    public String getString(final String key, final String defaultValue) {
        // The default is used only when the key is absent.
        return this.properties.getProperty(key, defaultValue);
    }
}
