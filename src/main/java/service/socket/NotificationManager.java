/*
 * Turns raw socket text into a parsed notification object and posts it to a Handler as a
 * SOCKET_MESSAGE, with the elapsed time in arg2. processMessage removes a leading XML declaration,
 * then chooses a parser by the prefix of the root element and returns its result. The result is
 * null for null input, an unknown root or a caught parse error.
 */
package service.socket;

import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParserException;

import service.socket.parser.AlertNotificationParser;
import service.socket.parser.GotoNotificationParser;
import service.socket.parser.MultiroomNotificationParser;
import service.socket.parser.RefreshNotificationParser;
import service.socket.parser.SocketNotificationParser;
import service.socket.parser.StateNotificationParser;
import service.socket.parser.VisioNotificationParser;

import ws.SingleReturnParser;

public class NotificationManager {

    @SuppressWarnings("SameParameterValue")
    public static void addNotification(Handler handler, String message, int time)
    {
        if (handler != null)
        {
            // The message carries what 0, arg1 SOCKET_MESSAGE, arg2 time and the parsed object,
            // which may be null, as obj; nothing is sent when handler is null.
            handler.sendMessage(
                    handler.obtainMessage(0, SocketThread.SOCKET_MESSAGE, time, processMessage(message))
            );
        }
    }


    @SuppressWarnings("SameParameterValue")
    public static void addNotification(Handler handler, String message, int time, long delay)
    {
        if (handler != null)
        {
            // Same as above, but delivery waits delay milliseconds.
            handler.sendMessageDelayed(
                    handler.obtainMessage(0, SocketThread.SOCKET_MESSAGE, time, processMessage(message)),
                    delay
            );
        }
    }

    public static Object processMessage(String message)
    {
        // Only this exact UTF-8 declaration is removed; for example "<?xml version=\"1.0\"
        // encoding=\"UTF-8\"?><State/>" becomes "<State/>", and any other declaration stays, so no
        // prefix below matches and the result is null.
        if (message != null && message.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"))
        {
            // The first "?>" ends the declaration, so substring keeps everything after it,
            // including any leading whitespace.
            int end = message.indexOf("?>");
            if (end > 0) {
                message = message.substring(end + "?>".length());
            }
        }

        if (message == null) {
            return null;
        }

        try {

            SingleReturnParser parser = null;

            // Matching is case-sensitive and by prefix only, so "<State" also selects the state
            // parser for a root such as "<StateX"; the checks run in order and the first match
            // wins.
            if (message.startsWith("<Socket")) {
                parser = new SocketNotificationParser();
            } else if (message.startsWith("<State")) {
                parser = new StateNotificationParser();
            } else if (message.startsWith("<MULTIROOM")) {
                parser = new MultiroomNotificationParser();
            } else if (message.startsWith("<Refresh")) {
                parser = new RefreshNotificationParser();
            } else if (message.startsWith("<Alert")) {
                parser = new AlertNotificationParser();
            } else if (message.startsWith("<GOTO")) {
                parser = new GotoNotificationParser();
            } else if (message.startsWith("<VISIO")) {
                parser = new VisioNotificationParser();
            }

            // With no matching prefix the method falls through and returns null.
            if (parser != null) {
                return parser.parse(new StringReader(message));
            }

        } catch (IllegalArgumentException e) {
            // These three parse failures are printed and yield null; other runtime exceptions from
            // a parser propagate to the caller.
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (XmlPullParserException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }

}
