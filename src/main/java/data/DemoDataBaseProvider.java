/*
 * Holds one process-wide slot for a pluggable DemoDataProvider and forwards value-descriptor
 * lookups to it. While no provider is set, lookups answer null. Callers get the shared object
 * through getInstance and install a provider with setProvider; reset drops the provider and the
 * shared object together.
 */
package data;

import model.state.ValueDescriptor;

/**
 * Class holder on a DemoDataProvider
 *
 *
 */
public class DemoDataBaseProvider {

    /**
     * Filled lazily by getInstance and cleared by reset; exist tests it without creating it.
     */
    public static DemoDataBaseProvider instance;

    private DemoDataProvider provider = null;


    public static boolean exist() {
        return instance != null;
    }

    public static DemoDataBaseProvider getInstance () {
        if (instance == null) {
            instance = new DemoDataBaseProvider();
        }
        return instance;
    }

    public static void reset() {
        if (instance != null) {
            instance.provider = null;
            instance = null;
        }
    }


    public void setProvider(DemoDataBaseProvider.DemoDataProvider provider) {
        this.provider = provider;
    }


    /**
     * Passes all four arguments through unchanged; null means either no provider is installed or
     * the provider returned null.
     */
    public ValueDescriptor getValueDescriptor(String stateKey, String path, String valueType, Integer flagMaskObs) {
        if (provider != null) {
            return provider.getValueDescriptor(stateKey, path, valueType, flagMaskObs);
        }
        return null;
    }

    /**
     * interface of the demo data provider
     */
    public interface DemoDataProvider {
        ValueDescriptor getValueDescriptor(String stateKey, String path, String valueType, Integer flagMaskObs);
    }
}
