package com.belritix.util.property;

import com.belritix.util.CurrentStackTrace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to easily load/save properties from files
 */
public class WritablePropertyFile extends PropertyFile {

    private static final String ERR_MSG_DELETE = "unable to delete ";
    private static final String ERR_MSG_RENAME = "unable to rename ";
    protected static final String TMP_SUFFIX = ".tmp";
    private static final Logger LOGGER = LoggerFactory.getLogger(WritablePropertyFile.class);

    /**
     * For example "app.properties" gives "app.properties.tmp".
     */
    private File tmpFile;

    public WritablePropertyFile(final File propertyFile) {
        super(propertyFile);
        tmpFile = new File(propertyFile.getAbsolutePath() + TMP_SUFFIX);
    }

    public void remove(final String name) {

        // Changes stay in memory until save() is called.
        this.properties.remove(name);
    }

    /**
     * Order matters: the current file is moved to the save file before the new contents replace
     * it, so if this stops midway the next PropertyFile constructor restores the save file. The
     * lock covers only this instance.
     */
    public synchronized void save() throws IOException {
        createTemporaryFile();
        // On a first save the property file doesn't exist yet, so this rename fails and is only
        // logged.
        if (!propertyFile.renameTo(saveFile)) {
            LOGGER.error(ERR_MSG_RENAME + propertyFile.getName());
        }
        savePropertiesIntoTemporaryFile();
        if (!tmpFile.renameTo(this.propertyFile)) {
            LOGGER.error(ERR_MSG_RENAME + saveFile.getName());
        }
        if (!saveFile.delete()) {
            LOGGER.error(ERR_MSG_DELETE + saveFile.getName());
        }
    }

    private void createTemporaryFile() throws IOException {
        // A leftover tmp file, such as one from an interrupted save, is reused and overwritten
        // below.
        if (!tmpFile.createNewFile()) {
            LOGGER.warn("tmp file already exists " + tmpFile.getName() + new CurrentStackTrace());
        }
    }

    private void savePropertiesIntoTemporaryFile() throws IOException {
        final FileOutputStream stream = new FileOutputStream(tmpFile);
        try {
            // Properties.store writes ISO 8859-1 with escapes and still adds a timestamp header
            // line when the comment is null.
            this.properties.store(stream, null);
            stream.flush();
        } finally {
            stream.close();
        }
    }

    public void setInteger(final String key, final int value) {
        setString(key, Integer.toString(value));
    }

    public void setBoolean(final String key, final boolean value) {
        setString(key, Boolean.toString(value));
    }

    /**
     * Set an Object's JSON string representation to the properties file under the specified key.
     * 
     * @param key
     *            The key used to fetch the JSON string version of the object to save into the properties file.
     * @param object
     *            The Object to serialize as JSON string associated with the key.
     */
    public void setObject(final String key, final Object object) throws IOException {
        // The JSON written here is what getObject reads back with a default ObjectMapper.
        setString(key, getObjectAsString(object));
    }

    public String getObjectAsString(final Object object) throws IOException {
        final ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.writeValueAsString(object);
    }

    /**
     * Set the string value of the key
     * 
     * @param key
     * @param value
     *            value to set
     */
    public void setString(final String key, final String value) {
        // Properties rejects a null key or value with NullPointerException.
        this.properties.setProperty(key, value);
    }
}
