package veg.mediaplayer.sdk;

/**
 * Stand-in for the thumbnail settings of the VXG media player SDK: it only keeps the values
 * that the app sets.
 */
public class ThumbnailerConfig {

    private final String connectionUrl;
    private final int connectionNetworkProtocol;
    private final int dataReceiveTimeout;
    private final int numberOfCPUCores;
    private final float startOffset;
    private int outWidth;
    private int outHeight;

    public ThumbnailerConfig(String connectionUrl, int connectionNetworkProtocol, int dataReceiveTimeout, int numberOfCPUCores, float startOffset) {
        this.connectionUrl = connectionUrl;
        this.connectionNetworkProtocol = connectionNetworkProtocol;
        this.dataReceiveTimeout = dataReceiveTimeout;
        this.numberOfCPUCores = numberOfCPUCores;
        this.startOffset = startOffset;
    }

    String getConnectionUrl() {
        return connectionUrl;
    }

    int getOutWidth() {
        return outWidth;
    }

    public void setOutWidth(int outWidth) {
        this.outWidth = outWidth;
    }

    int getOutHeight() {
        return outHeight;
    }

    public void setOutHeight(int outHeight) {
        this.outHeight = outHeight;
    }
}
