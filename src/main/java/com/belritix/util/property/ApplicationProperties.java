/*
 * Exposes the application name, version and build read from /application.properties on the
 * classpath, using the superclass's environment-aware lookups. A shared instance comes from
 * getInstance, while the public constructor still builds separate instances that each read the
 * file again.
 */
package com.belritix.util.property;

/**
 * This class lets you obtain properties from the application.properties file.
 */
public class ApplicationProperties extends AbstractApplicationProperties {

    private static final String APPLICATION_BUILD = "application.build";
    private static final String APPLICATION_VERSION = "application.version";
    private static final String APPLICATION_NAME = "application.name";
    private static final String PROPERTIES_FILE = "/application.properties";

    /**
     * Get the single ApplicationProperties instance.
     * 
     * @return the single ApplicationProperties instance
     */
    public static ApplicationProperties getInstance() {
        return ApplicationPropertiesHolder.properties;
    }

    public ApplicationProperties() {
        super(PROPERTIES_FILE);
    }

    public String getApplicationName() {
        return getString(APPLICATION_NAME);
    }

    public String getApplicationVersion() {
        return getString(APPLICATION_VERSION);
    }

    public String getApplicationBuild() {
        return getString(APPLICATION_BUILD);
    }

    /**
     * This holder is initialised only on the first getInstance call, so the file is read then, and
     * class initialisation creates the instance once.
     */
    private static class ApplicationPropertiesHolder {
        private static final ApplicationProperties properties = new ApplicationProperties();
    }

}
