/*
 * Frame carrying a notification payload as raw bytes with no optional section; the constructor
 * records the payload size as the data length written when the frame is serialized.
 */
package websocket.frame;

import android.util.Log;

import okio.ByteString;

public class NotificationFrameDescriptor extends FrameDescriptor {
    
    private ByteString data;
    
    public NotificationFrameDescriptor(ByteString data) {
        Log.d("TYRUS", "WEBSOC NotificationFrameDescriptor dataLength=" + data.size());
        this.data = data;
        if(data != null) dataLength = data.size();
    }

    @Override
    public byte getPacketType() {
        return PACKET_TYPE_NOTIFICATION;
    }

    @Override
    public ByteString getData() {
        return data;
    }
    
}
