/*
 * Callback registered through IConnection.registerDataCallback to receive byte arrays.
 */
package service;

public interface IDataCallback {
    void onDataAvailable(byte[] data);
}
