package com.belritix.util.property;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * This class is intended to use to read application properties. If the user is in PROD environment he can get all properties from a
 * properties file name "application.properties". If the user is in TEST or DEV environment first its try to get the properties with
 * "[ENV].[KEY]" (ex: dev.application.name), if unavailable he can get the properties from the file using only the "[KEY]" (ex:
 * application.name).
 * 
 * Before using this class you need to define a system property belritix.environment. Possible values are prod, dev and test; any other
 * or missing value means prod.
 * 
 * If you have TEST or DEV environment, the file must have first a key with "[ENV].[KEY]" then a key with "[KEY]" (default value for every
 * environments). For very different values between environments it's better to duplicate everything.
 * 
 * Example: if you are in TEST environment and want to get the "message.error" this class will first try to find the property
 * "test.message.error". If unavailable it will try to get the property from the file using only "message.error".
 * 
 * 
 */
public abstract class AbstractApplicationProperties {

    public static final String BELRITIX_ENVIRONMENT = "belritix.environment";
    private PropertyFile properties;
    private BelritixEnvironment environment;

    public AbstractApplicationProperties(final File file) {
        properties = new PropertyFile(file);
        // The environment is read once here; later changes to the system property don't affect
        // lookups, though getEnvironment() rereads it on every call.
        environment = getEnvironment();
    }
    
    public AbstractApplicationProperties(final String resourcePath) {
        // The resource is resolved on the classpath and its URL converted to a file; a
        // missing resource makes getResource return null and this throws NullPointerException.
        this(toFile(AbstractApplicationProperties.class.getResource(resourcePath)));
    }

    private static File toFile(final URL url) {
        try {
            return new File(url.toURI());
        } catch (URISyntaxException e) {
            return new File(url.getPath());
        } catch (IllegalArgumentException e) {
            return new File(url.getPath());
        }
    }

    public BelritixEnvironment getEnvironment() {
        return BelritixEnvironment.fromString(System.getProperty(BELRITIX_ENVIRONMENT));
    }

    protected String getString(final String key) {
        // Outside production the environment key wins and the plain key is only its fallback; the
        // result is null when neither is set.
        return isProduction() ? properties.getString(key) : properties.getString(getEnvironmentApplicationKey(key), properties.getString(key));
    }

    protected int getInteger(final String key) {
        // A missing or non-numeric plain key gives 0, which then becomes the default for the
        // environment key.
        return isProduction() ? properties.getInteger(key) : properties.getInteger(getEnvironmentApplicationKey(key), properties.getInteger(key));
    }

    /**
     * Example: in TEST, "message.error" becomes "test.message.error".
     */
    private String getEnvironmentApplicationKey(final String key) {
        String res;
        if (environment == BelritixEnvironment.TEST || environment == BelritixEnvironment.DEV) {
            res = environment.toString() + "." + key;
        } else {
            // PROD
            res = key;
        }
        return res;
    }

    public boolean isProduction() {
        return environment == BelritixEnvironment.PROD;
    }

}
