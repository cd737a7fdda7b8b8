/*
 * Resolves a box's current address and then checks its version from a background thread. When
 * remote access is enabled and the box has a non-empty UUID, a port-mapping lookup keyed by that
 * UUID may rewrite the box's hostname and ports. The version request then always targets whatever
 * hostname and web-service port the box holds at that point. The result listeners must be set
 * before execute(), because doInBackground hands them to the request.
 */
package com.belritix.designstudiolib.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.HttpConnectionManager;
import com.belritix.designstudiolib.model.Easylife;
import com.belritix.designstudiolib.model.requests.coreServices.WSCheckVersionRequest;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.net.URL;

import model.Box;

import org.codehaus.jackson.map.ObjectMapper;

import ws.WSRequest;

public class CheckVersionTask extends AsyncTask<Void, Void, Void> {

    private final Activity activity;

    private final Box box;

    private final boolean easylifeActivated;

    /**
     * Passed unchanged to the version request, so it stays null there if never set.
     */
    private WSRequest.OnResponseListener<Integer> onResponseErrorListener;

    private WSRequest.OnResponseListener<Integer> onResponseOKListener;

    public CheckVersionTask( Activity activity, Box box, boolean easylifeActivated )
    {
        this.activity = activity;
        this.box = box;
        this.easylifeActivated = easylifeActivated;
    }

    public void setOnResponseErrorListener(WSRequest.OnResponseListener<Integer> onResponseErrorListener) {
        this.onResponseErrorListener = onResponseErrorListener;
    }

    public void setOnResponseOKListener(WSRequest.OnResponseListener<Integer> onResponseOKListener) {
        this.onResponseOKListener = onResponseOKListener;
    }

    @Override
    protected Void doInBackground( Void... params )
    {
        // The lookup is skipped when remote access is off or the UUID is null or empty; the box's
        // existing address is then used as is.
        if(this.easylifeActivated && this.box.getUuid() != null && !this.box.getUuid().isEmpty() )
        {
            try
            {
                URL url = new URL( "https://update.homebox.example:9443/LDWS/rs/portmap/" + this.box.getUuid() );
                BufferedInputStream is = HttpConnectionManager.getInputStream( HttpConnectionManager.getHTTPConnection( url, "GET" ) );
                if( is != null )
                {
                    InputStreamReader bufferStream = new InputStreamReader( is );
                    ObjectMapper mapper = new ObjectMapper();
                    // Jackson maps the JSON body onto the Easylife fields ip, port_https and
                    // port_socket.
                    Easylife easylife = mapper.readValue( bufferStream, Easylife.class );

                    // The box is only updated when the mapping is complete: a non-empty ip and
                    // both ports present and above zero. For example, port_https 8443 with
                    // port_socket 0 leaves the box unchanged.
                    if( !TextUtils.isEmpty( easylife.ip )
                            && easylife.port_https != null
                            && easylife.port_socket != null
                            && easylife.port_https.intValue() > 0
                            && easylife.port_socket.intValue() > 0 )
                    {
                        this.box.setHostname( easylife.ip );
                        this.box.setPortSocket( easylife.port_socket );
                        this.box.setPortWebService( easylife.port_https );
                    }
                }
            }
            catch( Exception e )
            {
                try
                {
                    // Any failure of the lookup, such as a bad response or a parse error, is only
                    // printed, and the task goes on to the version check with the unchanged
                    // address.
                    e.printStackTrace();
                }
                catch( Exception u )
                {
                }
            }
        }

        // The port becomes a string by concatenation, so 443 is passed as "443".
        WSCheckVersionRequest request = new WSCheckVersionRequest( (DesignStudioApplication) activity.getApplication(), this.box.getHostname(), this.box.getPortWebService() + "" );
        request.setOnResponseErrorListener( this.onResponseErrorListener );
        request.setOnResponseOKListener( this.onResponseOKListener );
        request.execute();

        return null;
    }
}
