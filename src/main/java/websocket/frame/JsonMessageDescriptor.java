/*
 * Frame holding a JSON message payload as raw bytes, with no optional data, so serializing writes
 * a zero optional length and an empty optional section.
 */
package websocket.frame;

import android.util.Log;

import okio.ByteString;

public class JsonMessageDescriptor extends FrameDescriptor {

    private ByteString data;

    public JsonMessageDescriptor(ByteString data) {
        Log.d("TYRUS", "WEBSOC JsonMessageDescriptor dataLength=" + data.size());
        this.data = data;
        if(data != null) dataLength = data.size();
    }

    @Override
    public byte getPacketType() {
        return PACKET_TYPE_JSON_MESSAGE;
    }

    @Override
    public ByteString getData() {
        return data;
    }

}
