package veg.mediaplayer.sdk;

/**
 * Stand-in for the connection settings of the VXG media player SDK (veg.mediaplayer.sdk, not
 * served by any registry): it only keeps the values that the app sets.
 */
public class MediaPlayerConfig {

    private String connectionUrl = "";
    private int connectionNetworkProtocol = -1;
    private int connectionDetectionTime;
    private int connectionBufferingTime;
    private int decodingType;
    private int synchroEnable;
    private int synchroNeedDropVideoFrames;
    private int enableAspectRatio;
    private int dataReceiveTimeout;
    private int numberOfCPUCores;
    private String recordPath = "";
    private int recordFlags;
    private int recordSplitTime;
    private int recordSplitSize;

    public MediaPlayerConfig() {
    }

    public String getConnectionUrl() {
        return connectionUrl;
    }

    public void setConnectionUrl(String connectionUrl) {
        this.connectionUrl = connectionUrl;
    }

    public void setConnectionNetworkProtocol(int connectionNetworkProtocol) {
        this.connectionNetworkProtocol = connectionNetworkProtocol;
    }

    public void setConnectionDetectionTime(int connectionDetectionTime) {
        this.connectionDetectionTime = connectionDetectionTime;
    }

    public void setConnectionBufferingTime(int connectionBufferingTime) {
        this.connectionBufferingTime = connectionBufferingTime;
    }

    public void setDecodingType(int decodingType) {
        this.decodingType = decodingType;
    }

    public void setSynchroEnable(int synchroEnable) {
        this.synchroEnable = synchroEnable;
    }

    public void setSynchroNeedDropVideoFrames(int synchroNeedDropVideoFrames) {
        this.synchroNeedDropVideoFrames = synchroNeedDropVideoFrames;
    }

    public void setEnableAspectRatio(int enableAspectRatio) {
        this.enableAspectRatio = enableAspectRatio;
    }

    public void setDataReceiveTimeout(int dataReceiveTimeout) {
        this.dataReceiveTimeout = dataReceiveTimeout;
    }

    public void setNumberOfCPUCores(int numberOfCPUCores) {
        this.numberOfCPUCores = numberOfCPUCores;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public int getRecordFlags() {
        return recordFlags;
    }

    public void setRecordFlags(int recordFlags) {
        this.recordFlags = recordFlags;
    }

    public void setRecordSplitTime(int recordSplitTime) {
        this.recordSplitTime = recordSplitTime;
    }

    public void setRecordSplitSize(int recordSplitSize) {
        this.recordSplitSize = recordSplitSize;
    }
}
