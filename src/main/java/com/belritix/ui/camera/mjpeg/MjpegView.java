/*
 * Plays an MJPEG stream on a supplied SurfaceView and overlays pan/tilt and preset buttons. A
 * ReadInputStreamThread pulls bitmaps from the MjpegInputStream given to setSource and sends each
 * one to a Handler. handleMessage then starts a one-shot DrawerThread per frame, and drops frames
 * while a previous draw is alive or while the surface is paused, hidden, not ready or being
 * touched. The drawer sizes the frame by display mode, applies the zoom and pan set by the touch
 * and gesture listeners, and paints the controls. Taps are hit-tested against that dp layout and
 * either send HTTP GETs to a camera's PTZ paths or call MjpegViewCallback for a visiophone. Flags
 * such as mRun, pause, userAction, scale and shift are plain fields written by the UI and reader
 * threads and read by the drawer.
 */
package com.belritix.ui.camera.mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belritix.commonresourceslib.R;
import com.belritix.helpers.DimensionHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import model.camera.CameraDescriptor;
import model.camera.MjpegInputStream;
import model.camera.Visiophone;

/**
 * Not a View itself: it drives the SurfaceView passed in, acting as that surface's holder
 * callback, its touch listener and the callback of the handler that receives decoded frames.
 */
public class MjpegView implements SurfaceHolder.Callback, View.OnTouchListener, Handler.Callback {

    private final static String TAG = "MjpegView";

    /**
     * Overlay positions are bit flags read by the drawer: bit 1 set means top, bit 8 set means
     * left. UPPER_LEFT 9 = 8|1 is top-left, UPPER_RIGHT 3 has bit 1 only, LOWER_LEFT 12 has bit 8
     * only, and LOWER_RIGHT 6 has neither, so it lands bottom-right.
     */
    public final static int POSITION_UPPER_LEFT = 9;
    public final static int POSITION_UPPER_RIGHT = 3;
    public final static int POSITION_LOWER_LEFT = 12;
    public final static int POSITION_LOWER_RIGHT = 6;

    /**
     * Compared by equality in destRect. STANDARD fills the surface and crops the overflow,
     * BEST_FIT shows the whole frame with bars, and FULLSCREEN stretches to the surface; any other
     * value yields no rectangle.
     */
    public final static int SIZE_STANDARD = 1;
    public final static int SIZE_BEST_FIT = 4;
    public final static int SIZE_FULLSCREEN = 8;

    private MjpegViewCallback callback = null;

    /**
     * Recreated by every init call because a Thread can be started only once; resumePlayback and
     * readScaledMjpegFrame start the fresh instance.
     */
    private ReadInputStreamThread readInputStreamThread;
    /**
     * Drawer of the latest frame; handleMessage checks under lockBitmap whether it has terminated
     * before starting another.
     */
    private DrawerThread drawerThread;

    private Context context;
    private SurfaceView surface;
    private SurfaceHolder holder;
    /**
     * Receives decoded bitmaps; handleMessage runs on whichever looper this handler was bound to
     * in init.
     */
    private Handler mWorkerHandler;
    private Paint overlayPaint;
    private int overlayTextColor;
    private int overlayBackgroundColor;
    /**
     * Holds one of the POSITION_ bit-flag values; init defaults it to lower right.
     */
    private int ovlPos;
    private int dispWidth;
    /**
     * Zoom focus and pan offset in surface pixels. The drawer maps each image edge e to e*scale -
     * (scale-1)*shift, so the pixel at shift stays fixed while zooming.
     */
    public int shiftx=0, shifty=0;
	public int x=0, y=0;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. handleMessage can also force it true
     * after 500 ms, and readScaledMjpegFrame sets it directly.
     */
    private boolean surfaceDone = false;
    /**
     * Monitor around the check-and-start of drawerThread in handleMessage.
     */
    private Object lockBitmap = new Object();
    private boolean isControlsVisible;
    private GestureDetector gestureDetector;
    /**
     * True while a finger is down or a pinch is in progress. Both handleMessage and DrawerThread
     * skip frames while it is set, so frames arriving during a gesture are dropped.
     */
    public boolean userAction = false;
    
    /**
     * Last single-finger position used for panning. It is null between gestures, so the first
     * ACTION_MOVE only records a starting point.
     */
    private Float currentx, currenty;
    private ScaleGestureDetector mScaleDetector;
    /**
     * saveScale keeps the zoom level between gestures and is held within minScale..maxScale, that
     * is 1 to 3. scale is the copy the drawer multiplies by.
     */
    private Float minScale=1.f, maxScale=3.f, saveScale=1.f;
    public float scale = 1.f;
    
    private int dispHeight;
    private int displayMode;
    /**
     * Guards the one-time block in init, so later init calls keep the gesture detectors, overlay
     * paint, display mode and any values already set through the setters.
     */
    private boolean resume = false;
    private boolean isFullscreen;
    private boolean isPTZVisible;
    private boolean isPTZAvailable = false;

    private boolean isPTZUpAvailable = false;
    private boolean isPTZRightAvailable = false;
    private boolean isPTZDownAvailable = false;
    private boolean isPTZLeftAvailable = false;
    private boolean isPTZPreset1Available = false;
    private boolean isPTZPreset2Available = false;
    private boolean isPTZPreset3Available = false;
    private boolean isPTZPreset4Available = false;

    /**
     * Top-left of the image rectangle on the surface. destRect writes it on every drawn frame and
     * manageClick reads it, so hit areas follow the last layout drawn. It is negative in
     * SIZE_STANDARD when the frame is cropped.
     */
    private int dispOffsetX;
    private int dispOffsetY;
    /**
     * Time of the first frame that arrived while surface readiness was the only missing condition;
     * see handleMessage.
     */
    private long date_firstLaunch = 0;
    private FrameShotCallback frameShotCallback;
    /**
     * camera selects HTTP-driven PTZ buttons placed around the image; visiophone selects
     * callback-driven buttons, including corners, placed around the whole surface. init checks
     * camera first.
     */
    private CameraDescriptor camera;
    private Visiophone visiophone;

    private boolean widgetMode;
    private boolean isError;

    /**
     * Decoded once here and shared by every drawer thread.
     */
    private final Bitmap player_bg_button;
   
    private final Bitmap mobotix_arrow_top;
    private final Bitmap mobotix_arrow_middle_left;
    private final Bitmap mobotix_arrow_middle_right;
    private final Bitmap mobotix_arrow_bottom;
    private final Bitmap mobotix_arrow_top_left;
    private final Bitmap mobotix_arrow_top_right;
    private final Bitmap mobotix_arrow_bottom_left;
    private final Bitmap mobotix_arrow_bottom_right;


    /**
     * init runs before the icon bitmaps are decoded, which works because init draws nothing. The
     * touch listener is registered last, after init has created the gesture detectors it uses.
     */
    public MjpegView(Context context, MjpegViewCallback callback, CameraDescriptor cameraDescriptor, Visiophone visiophone, SurfaceView surface, boolean widgetMode) {
        this.callback = callback;
        this.camera = cameraDescriptor;
        this.visiophone = visiophone;
        this.surface = surface;
        this.widgetMode = widgetMode;
        init(context);

        // Load icons
        player_bg_button = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_bg_button);

        mobotix_arrow_top = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobotix_arrow_top);
        mobotix_arrow_middle_left = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobotix_arrow_middle_left);
        mobotix_arrow_middle_right = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobotix_arrow_middle_right);
        mobotix_arrow_bottom = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobotix_arrow_bottom);
        mobotix_arrow_top_left = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobotix_arrow_top_left);
        mobotix_arrow_top_right = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobotix_arrow_top_right);
        mobotix_arrow_bottom_left = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobotix_arrow_bottom_left);
        mobotix_arrow_bottom_right = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobotix_arrow_bottom_right);

        surface.setOnTouchListener(this);
    }
    
    /**
     * Mirrors mRun, which stopPlayback clears and which is also cleared after a screenshot frame
     * or when a screenshot read returns nothing.
     */
    public boolean isRunning() {
    	return mRun;
    }

    /**
     * PTZ availability comes from which camera URLs are non-null, and any single URL makes PTZ
     * available. Camera controls are shown by default only outside widget mode. A visiophone
     * always counts as PTZ-capable and visible.
     */
    private void init(Context context) {
        this.context = context;
        if (camera != null) {
            isPTZUpAvailable = camera.getUrlUp() != null;
            isPTZRightAvailable = camera.getUrlRight() != null;
            isPTZDownAvailable = camera.getUrlDown() != null;
            isPTZLeftAvailable = camera.getUrlLeft() != null;
            isPTZPreset1Available = camera.getUrlPreset1() != null;
            isPTZPreset2Available = camera.getUrlPreset2() != null;
            isPTZPreset3Available = camera.getUrlPreset3() != null;
            isPTZPreset4Available = camera.getUrlPreset4() != null;
            isPTZAvailable = isPTZUpAvailable || isPTZRightAvailable || isPTZDownAvailable || isPTZLeftAvailable || isPTZPreset1Available || isPTZPreset2Available || isPTZPreset3Available || isPTZPreset4Available;
            if (isPTZAvailable && !widgetMode) {
                isPTZVisible = true;
            }
        } else if (visiophone != null) {
            isPTZAvailable = true;
            isPTZVisible = true;
        }

        holder = surface.getHolder();
        holder.addCallback(this);
        holder.setSizeFromLayout();
        // A Handler needs a looper, so on a thread without one, frames are delivered to the main
        // looper instead.
        if (Looper.myLooper() == null) {
            mWorkerHandler = new Handler(Looper.getMainLooper(), this);
        } else {
            mWorkerHandler = new Handler(this);
        }
        // A fresh reader on each call, bound to the handler just built.
        readInputStreamThread = new ReadInputStreamThread(mWorkerHandler);
        if(!resume) {
            gestureDetector = new GestureDetector(context, new DoubleTapListener());
            if (!widgetMode) {
                // Widget mode gets no pinch zoom; onTouch checks for the null detector.
                mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            }
            resume=true;

            overlayPaint = new Paint();
            overlayPaint.setTextAlign(Paint.Align.LEFT);
            overlayPaint.setTextSize(12);
            overlayPaint.setTypeface(Typeface.DEFAULT);
            overlayTextColor = Color.WHITE;
            overlayBackgroundColor = Color.BLACK;
            ovlPos = MjpegView.POSITION_LOWER_RIGHT;
            displayMode = MjpegView.SIZE_STANDARD;
            // The surface may not be laid out yet, so these can be 0 until surfaceChanged reports
            // a real size.
            dispWidth = surface.getWidth();
            dispHeight = surface.getHeight();
        }
    }

    /**
     * Turns pinch gestures into saveScale and a zoom focus. Its own currentx/currenty shadow the
     * outer pan fields and keep the focus across pinches while zoomed in.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        Float scaleFactor, scaleTmp;
        Float currentx = null, currenty = null;
		@Override
        public void onScaleEnd(ScaleGestureDetector detector) {
			userAction=false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // scaleTmp is the zoom at the start of the gesture; onScale adds to it rather than
            // multiplying it.
            scaleTmp = MjpegView.this.saveScale;
            // At scale 1 the old focus is forgotten, so a new pinch zooms around its own fingers.
            // While zoomed in, later pinches reuse the first focus, so shiftx/shifty don't jump.
            if (MjpegView.this.saveScale.equals(minScale)){
                currentx = null;
                currenty = null;
            }
            if (currentx==null&&currenty==null) {
                currentx = detector.getFocusX();
                currenty = detector.getFocusY();
            }
            MjpegView.this.shiftx = currentx.intValue();
            MjpegView.this.shifty = currenty.intValue();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Because onScale returns false, the detector keeps accumulating, and getScaleFactor
            // is the span ratio since the pinch began rather than since the last event.
            scaleFactor = detector.getScaleFactor();

            // Spreading adds factor-1 to the starting zoom, capped at 3: from 1 with a factor of
            // 1.5, the zoom becomes 1.5. Pinching in adds factor-1.7, floored at 1: from 3 with a
            // factor of 0.8, it becomes 3 + (0.8 - 1.7) = 2.1.
            if (scaleFactor>minScale && MjpegView.this.saveScale<=maxScale && MjpegView.this.saveScale>=minScale)
                MjpegView.this.saveScale = (scaleTmp+(scaleFactor-minScale)<=maxScale)?scaleTmp+(scaleFactor-minScale):maxScale;
            if (scaleFactor<minScale && MjpegView.this.saveScale<=maxScale && MjpegView.this.saveScale>=minScale)
                MjpegView.this.saveScale = (scaleTmp+(scaleFactor-1.7f)>=minScale)?scaleTmp+(scaleFactor-1.7f):minScale;

            // scale is only published while saveScale is in range. userAction stays true until
            // onScaleEnd, so no frame is drawn mid-pinch.
            if (MjpegView.this.saveScale>=minScale && MjpegView.this.saveScale <= maxScale){
				userAction=true;
                MjpegView.this.scale = MjpegView.this.saveScale;
            }
            return false;
        }
    }

    /**
     * A double tap toggles between scale 1 and 3 around the tapped point; a confirmed single tap
     * goes to manageClick as a button press.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
		Float xtap, ytap;
	    @Override
	    public boolean onDoubleTap(MotionEvent ev) {
	    	// Stored before zoomIn/zoomOut read them as the new focus.
	    	xtap = ev.getX();
	    	ytap = ev.getY();
	    	if (isZoomed()) zoomOut();
	        else zoomIn();
	        return true;
	    }
	    @Override
	    public boolean onDown(MotionEvent ev) {
	        return true;
	    }
		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {
			manageClick(ev.getX(), ev.getY());
			return true;
		}
	    /**
	     * Tests saveScale rather than scale, so any zoom above 1 left by a pinch counts as zoomed.
	     */
	    public boolean isZoomed() { return saveScale > minScale; }
	    /**
	     * Jumps straight to the maximum zoom around the tap. userAction is set and cleared within
	     * the call, so it never holds back frames.
	     */
	    public void zoomIn() {
	    	userAction=true;
			scale = maxScale;
			shiftx = xtap.intValue();
			shifty = ytap.intValue();
	    	saveScale = maxScale;
	    	userAction=false;
	    }
		public void zoomOut() {
			userAction=true;
			scale = minScale;
			shiftx = xtap.intValue();
			shifty = ytap.intValue();
	    	saveScale = minScale;
	    	userAction=false;
		}
	}

    /**
     * Hit-tests a tap against the dp layout the drawer uses: 45 dp buttons, a 5 dp border and, in
     * fullscreen, an extra 140 dp horizontal and 90 dp vertical inset. Edges are inclusive. For a
     * camera, the hit button's path is sent as an HTTP GET; for a visiophone, the matching
     * callback method is called.
     */
    private void manageClick(float x, float y) {
    	
    	// convertOneDpToPixel truncates, so at density 2 a button is 90 px and the border is 10
    	// px.
    	float btnSideSize = DimensionHelper.convertOneDpToPixel(45, context); 
    	float btnBorderSize = DimensionHelper.convertOneDpToPixel(5, context); 
    	
    	float controlsWidth = DimensionHelper.convertOneDpToPixel(isFullscreen?140:0, context); 
    	float controlsHeight = DimensionHelper.convertOneDpToPixel(isFullscreen?90:0, context); 

        boolean presetBtn1Clicked = false;
        boolean presetBtn2Clicked = false;
        boolean presetBtn3Clicked = false;
        boolean presetBtn4Clicked = false;

        boolean btnUpClicked = false;
        boolean btnLeftClicked = false;
        boolean btnRightClicked = false;
        boolean btnDownClicked = false;

        if (camera != null) {
            // Preset n spans x from offsetX + controlsWidth + n*border + (n-1)*side to that value
            // plus side. With a 10 px border, 90 px buttons and no offset, preset 2 covers 110 to
            // 200. All four presets share the bottom row.
            presetBtn1Clicked = isPTZAvailable
                    && camera.getUrlPreset1() != null
                    && isPTZVisible
                    && x >= (dispOffsetX + controlsWidth + btnBorderSize)
                    && x <= (dispOffsetX + controlsWidth + btnBorderSize + btnSideSize)
                    && y >= (dispHeight - (btnSideSize + btnBorderSize + controlsHeight + dispOffsetY))
                    && y <= (dispHeight - btnBorderSize - controlsHeight - dispOffsetY);

            presetBtn2Clicked = isPTZAvailable
                    && camera.getUrlPreset2() != null
                    && isPTZVisible
                    && x >= (dispOffsetX + controlsWidth + 2*btnBorderSize + btnSideSize)
                    && x <= (dispOffsetX + controlsWidth + 2*btnBorderSize + 2*btnSideSize)
                    && y >= (dispHeight - (btnSideSize + btnBorderSize + controlsHeight + dispOffsetY))
                    && y <= (dispHeight - btnBorderSize - controlsHeight - dispOffsetY);

            presetBtn3Clicked = isPTZAvailable
                    && camera.getUrlPreset3() != null
                    && isPTZVisible
                    && x >= (dispOffsetX + controlsWidth + 3*btnBorderSize + 2*btnSideSize)
                    && x <= (dispOffsetX + controlsWidth + 3*btnBorderSize + 3*btnSideSize)
                    && y >= (dispHeight - (btnSideSize + btnBorderSize + controlsHeight + dispOffsetY))
                    && y <= (dispHeight - btnBorderSize - controlsHeight - dispOffsetY);

            presetBtn4Clicked = isPTZAvailable
                    && camera.getUrlPreset4() != null
                    && isPTZVisible
                    && x >= (dispOffsetX + controlsWidth + 4*btnBorderSize + 3*btnSideSize)
                    && x <= (dispOffsetX + controlsWidth + 4*btnBorderSize + 4*btnSideSize)
                    && y >= (dispHeight - (btnSideSize + btnBorderSize + controlsHeight + dispOffsetY))
                    && y <= (dispHeight - btnBorderSize - controlsHeight - dispOffsetY);

            // Each arrow also needs a configured URL for its direction, so an arrow without a URL
            // never matches.
            btnUpClicked = isPTZAvailable
                    && camera.getUrlUp() != null
                    && isPTZVisible
                    && x >= (dispWidth -btnSideSize) / 2.0f
                    && x <= (dispWidth +btnSideSize) / 2.0f
                    && y >= dispOffsetY + btnBorderSize + controlsHeight
                    && y <= dispOffsetY  + btnBorderSize + controlsHeight + btnSideSize;

            btnLeftClicked = isPTZAvailable
                    && camera.getUrlLeft() != null
                    && isPTZVisible
                    && x >= dispOffsetX + btnBorderSize + controlsWidth
                    && x <= dispOffsetX  + btnBorderSize + controlsWidth + btnSideSize
                    && y >= (dispHeight -btnSideSize) / 2.0f
                    && y <= (dispHeight +btnSideSize) / 2.0f;

            btnRightClicked = isPTZAvailable
                    && camera.getUrlRight() != null
                    && isPTZVisible
                    && x >= dispWidth  - (btnSideSize + btnBorderSize +controlsWidth) - dispOffsetX
                    && x <= dispWidth  - btnBorderSize - controlsWidth - dispOffsetX
                    && y >= (dispHeight -btnSideSize) / 2.0f
                    && y <= (dispHeight +btnSideSize) / 2.0f;

            btnDownClicked = isPTZAvailable
                    && camera.getUrlDown() != null
                    && isPTZVisible
                    && x >= (dispWidth -btnSideSize) / 2.0f
                    && x <= (dispWidth +btnSideSize) / 2.0f
                    && y >= dispHeight - (btnSideSize + btnBorderSize + controlsHeight + dispOffsetY)
                    && y <= dispHeight - btnBorderSize - controlsHeight - dispOffsetY;

        }
        boolean btnGMBTopLeftClicked = false;
        boolean btnGMBTopRightClicked = false;
        boolean btnGMBBottomLeftClicked = false;
        boolean btnGMBBottomRightClicked = false;
        
        // Visiophone areas are laid out against the whole surface, ignoring the image offset, with
        // four corner areas in addition to the four arrows. Visibility is not tested here; the
        // isPTZVisible check below covers it.
        if (visiophone != null) { // Mobotix PTZ controls

            btnUpClicked = x >= (dispWidth -btnSideSize) / 2.0f
                    && x <= (dispWidth +btnSideSize) / 2.0f
                    && y >=               btnBorderSize
                    && y <= (controlsHeight + btnBorderSize + btnSideSize);

            btnLeftClicked = x >= controlsWidth + btnBorderSize
                    && x <= controlsWidth + btnBorderSize + btnSideSize
                    && y >= (dispHeight -btnSideSize) / 2f
                    && y <= (dispHeight +btnSideSize) / 2f;

            btnRightClicked = x >= dispWidth - (controlsWidth + btnSideSize + btnBorderSize)
                    && x <= dispWidth - (controlsWidth + btnBorderSize)
                    && y >= (dispHeight -btnSideSize) / 2f
                    && y <= (dispHeight +btnSideSize) / 2f;

            btnDownClicked = x >= (dispWidth -btnSideSize) / 2.0f
                    && x <= (dispWidth +btnSideSize) / 2.0f
                    && y >= dispHeight - (controlsHeight + btnSideSize + btnBorderSize)
                    && y <= dispHeight - (controlsHeight + btnBorderSize);
            btnGMBTopLeftClicked = x >= controlsWidth + btnBorderSize
                    && x <= controlsWidth + btnBorderSize + btnSideSize
                    && y >= btnBorderSize
                    && y <= (controlsHeight + btnBorderSize + btnSideSize);
            
            btnGMBTopRightClicked = x >= dispWidth - (controlsWidth + btnSideSize + btnBorderSize)
                    && x <= dispWidth - (controlsWidth + btnBorderSize)
                    && y >= btnBorderSize
                    && y <= (controlsHeight + btnBorderSize + btnSideSize);
            
            btnGMBBottomLeftClicked = x >= controlsWidth + btnBorderSize
                    && x <= controlsWidth + btnBorderSize + btnSideSize
                    && y >= dispHeight - (controlsHeight + btnSideSize + btnBorderSize)
                    && y <= dispHeight - (controlsHeight + btnBorderSize);
            
            btnGMBBottomRightClicked = x >= dispWidth - (controlsWidth + btnSideSize + btnBorderSize)
                    && x <= dispWidth - (controlsWidth + btnBorderSize)
                    && y >= dispHeight - (controlsHeight + btnSideSize + btnBorderSize)
                    && y <=  dispHeight - (controlsHeight + btnBorderSize);
        }

        // Nothing is sent while controls are hidden, even if a hit area matched.
        if (isPTZVisible) {
            if (camera != null) {
                // Compute IP
                URL PTZUrl = null;
                try {
                    // The internal URL's host is preferred. URL.getPort gives -1 when no port was
                    // given, so the port is appended only when positive. Otherwise the local IP is
                    // used with its optional port, and with neither, no request is made.
                    String ipAndPort = null;
                    if (camera.getInternalUrl() != null) {
                        ipAndPort = camera.getInternalUrl().getHost() + (camera.getInternalUrl().getPort() > 0?":" + camera.getInternalUrl().getPort() : "");
                    } else if (camera.getLocalIpAddress() != null) {
                        ipAndPort = camera.getLocalIpAddress() + (camera.getLocalPort() != null? ":" + camera.getLocalPort() : "");
                    }
                    if (ipAndPort != null) {
                        // The else-if chain picks a single button, in the order up, left, right,
                        // down, then presets 1 to 4, if areas overlap.
                        if (btnUpClicked) {
                            PTZUrl = new URL("http://" + ipAndPort + camera.getUrlUp());
                        } else if (btnLeftClicked) {
                            PTZUrl = new URL("http://" + ipAndPort + camera.getUrlLeft());
                        } else if (btnRightClicked) {
                            PTZUrl = new URL("http://" + ipAndPort + camera.getUrlRight());
                        } else if (btnDownClicked) {
                            PTZUrl = new URL("http://" + ipAndPort + camera.getUrlDown());
                        } else if (presetBtn1Clicked) {
                            PTZUrl = new URL("http://" + ipAndPort + camera.getUrlPreset1());
                        } else if (presetBtn2Clicked) {
                            PTZUrl = new URL("http://" + ipAndPort + camera.getUrlPreset2());
                        } else if (presetBtn3Clicked) {
                            PTZUrl = new URL("http://" + ipAndPort + camera.getUrlPreset3());
                        } else if (presetBtn4Clicked) {
                            PTZUrl = new URL("http://" + ipAndPort + camera.getUrlPreset4());
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                if (PTZUrl != null) {
                    String authString = null;
                    // The Basic auth header is added only when both login and password exist.
                    // NO_WRAP keeps the Base64 text on one line, as a header value must be.
                    if (camera.getLogin() != null && camera.getPassword() != null) {
                        String userpass = camera.getLogin() + ":" + camera.getPassword();
                        authString = "Basic " + Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
                    }

                    // Call PTZ Url
                    final URL finalPTZUrl = PTZUrl;
                    final String finalAuthString = authString;

                    // The request runs on its own thread because manageClick is reached from touch
                    // callbacks on the UI thread, where Android refuses network I/O.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpURLConnection urlConnection = null;
                            try {
                                urlConnection = (HttpURLConnection) finalPTZUrl.openConnection();
                                urlConnection.setRequestMethod("GET");
                                if (finalAuthString != null) {
                                    urlConnection.setRequestProperty("Authorization", finalAuthString);
                                }
                                // Opening the input stream sends the request and waits for the
                                // response. The body is never read, the connection is closed in
                                // finally, and failures are only logged.
                                urlConnection.getInputStream();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (urlConnection != null) {
                                    urlConnection.disconnect();
                                }
                            }
                        }
                    }).start();
                }

            }
            // Visiophone buttons send nothing themselves; the callback does the work, with the
            // same up/left/right/down priority followed by the four corners.
            if (visiophone != null) {
                // Copied to a local so the null check and the call use the same reference.
                MjpegViewCallback cb = callback;
                if (cb != null) {
                    if (btnUpClicked) {
                        cb.onUp();
                    } else if (btnLeftClicked) {
                        cb.onLeft();
                    } else if (btnRightClicked) {
                        cb.onRight();
                    } else if (btnDownClicked) {
                        cb.onDown();
                    } else if (btnGMBTopLeftClicked) {
                        cb.onTopLeft();
                    } else if (btnGMBTopRightClicked) {
                        cb.onTopRight();
                    } else if (btnGMBBottomLeftClicked) {
                        cb.onBottomLeft();
                    } else if (btnGMBBottomRightClicked) {
                        cb.onBottomRight();
                    }
                }
    		}
    	}

    }
    
	/**
	 * Reads frames while mRun holds and forwards each non-null bitmap to the handler. Up to five
	 * consecutive IOExceptions are retried 300 ms apart; the sixth stops playback and shows the
	 * error screen.
	 */
	public class ReadInputStreamThread extends Thread {		
		private Handler drawerHandler;
		private Bitmap bitmap;

		public ReadInputStreamThread(Handler drawerHandler) {
			this.drawerHandler = drawerHandler;
		}
		/**
		 * Tells a readScaledMjpegFrame caller that no frame will be drawn.
		 */
		private void endScreenshot() {
			if (screenshot && frameShotCallback != null) {
				frameShotCallback.onFrameEnded();
			}
		}
		public void run() {
			while (mRun) {
	            try {
					bitmap = cameraStream.readMjpegFrame();
					// A null frame is skipped and the read is retried, except in screenshot mode,
					// where it ends the capture.
					if (bitmap == null) {
						if (screenshot) {
							mRun = false;
							endScreenshot();
						}
						continue;
					}
					// Any good frame resets the count, so only consecutive failures lead to the
					// error screen.
					if (failCount > 0) {
						failCount = 0;						
					}
	            } catch (IOException e) {
	            	// Once stopPlayback has cleared mRun, the IOException from the closed stream
	            	// is expected and is not counted.
	            	if (mRun) {
						failCount ++;
						if (failCount > 5) {
			            	stopPlayback();
			            	endScreenshot();
			            	// The error screen must be started from the main looper; the reader
			            	// posts it and ends without waiting.
			            	new Handler(Looper.getMainLooper()).post(new Runnable() {									
								@Override
								public void run() {
							    	setErrorMode();
								}
							});
			            	return;
			            } else {
			            	try {
								Thread.sleep(300);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
			            }
	            	}
	            } catch (IllegalArgumentException e) {
					// A bad frame ends the reader at once, without closing the stream or showing
					// the error screen.
					e.printStackTrace();
					endScreenshot();
					return;
				}
				
				if (!mRun) continue;

				// A screenshot forwards only this one frame; clearing mRun ends the loop right
				// after sending it.
				if (screenshot) mRun = false;
				
				if(bitmap == null) continue;

				// The bitmap travels as msg.obj; handleMessage may still drop it.
				Message drawMessage = drawerHandler.obtainMessage();
				drawMessage.obj = bitmap;
				drawerHandler.sendMessage(drawMessage);
			}
	    }
	}
	
	/**
	 * Draws exactly one frame and then ends. run is overridden, so the HandlerThread looper is
	 * never started. handleMessage creates a new instance for each frame.
	 */
	public class DrawerThread extends HandlerThread {		
		private static final String TAG = "DrawerThread";

		private final Paint textPaint = new Paint();
	    private final SurfaceHolder mSurfaceHolder;
	    private int frameCounter = 0;
	    private long start;
	    private Bitmap ovl;
	    private Bitmap bitmap;
	    
	    public DrawerThread(SurfaceHolder surfaceHolder, Context context, Bitmap bitmapp) {
	    	super(TAG);
	    	mSurfaceHolder = surfaceHolder;
	    	bitmap = bitmapp;
	    	textPaint.setColor(0xd8ffffff); //translucent white
	    	// Paint for the preset digits: 16 dp, bold.
	    	textPaint.setTextSize(convertOneDpToPixel(16, context));
	    	textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	    }

		@Override
		public void run() {
            // The conditions are checked again on this thread because they may have changed since
            // handleMessage started it.
            if (pause || !surfaceDone || visibility != View.VISIBLE ||
					bitmap == null || userAction) return;

			PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
			Paint paint = new Paint();
            Canvas c = null;
			
			try {
				// Clears mRun here as well, so a screenshot read stops even when the drawer runs
				// first.
				if (screenshot) {
					mRun=false;
				}
				// lockCanvas returns null while the surface isn't ready. It is retried every 200
				// ms for up to 3 s before the frame is abandoned.
				c = mSurfaceHolder.lockCanvas();
				if(c == null) {
					long date = System.currentTimeMillis();
					while (c == null  && System.currentTimeMillis() <= date + 3000) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						c = MjpegView.this.surface.getHolder().lockCanvas();
					}
				}
				// Without a canvas the frame is dropped, and this return skips frameShotCallback.
				if(c == null) return;
				// Shares the holder monitor with setSurfaceSize, so that method can't change the
				// size mid-frame.
				synchronized (mSurfaceHolder) {
				try {					
					int canvasWidth = dispWidth;
					int canvasHeight = dispHeight;
					// Also updates dispOffsetX/Y, which manageClick and the control layout below
					// read.
					Rect destRect = destRect(bitmap.getWidth(),bitmap.getHeight());
					
					// SRC mode replaces every pixel, wiping the previous frame before the overlay
					// background color is painted.
					c.drawColor(Color.BLACK, PorterDuff.Mode.SRC);
					c.drawColor(overlayBackgroundColor);
					
					if(widgetMode) {
						c.drawBitmap(bitmap, null, destRect, paint);
					} else {
						// Scales destRect by scale about the point (shiftx, shifty). At scale 3
						// with shiftx 100, a left edge of 0 becomes 0*3 - 2*100 = -200. At scale 1
						// the bounds equal destRect, so panning has no effect until zoomed.
						Drawable d = new BitmapDrawable(context.getResources(), bitmap);
						d.setBounds((int)(destRect.left * scale - (scale - 1) * shiftx), (int)(destRect.top * scale - (scale - 1) * shifty), (int)(destRect.right * scale - (scale - 1) * shiftx), (int)(destRect.bottom * scale - (scale - 1) * shifty));
						d.draw(c);
					}
					
					if (showFps) {
						paint.setXfermode(mode);
						if(ovl != null) {
							// ovlPos bit 1 places the overlay at the image's top edge, otherwise
							// the bottom; bit 8 places it at the left edge, otherwise the right.
							int ovlPosY = (ovlPos & 1) == 1 ? destRect.top : destRect.bottom - ovl.getHeight();
							int ovlPosX = (ovlPos & 8) == 8 ? destRect.left : destRect.right - ovl.getWidth();
							c.drawBitmap(ovl, ovlPosX, ovlPosY, null);
						}
						paint.setXfermode(null);
						this.frameCounter++;
						// The fps text is rebuilt once the last rebuild is at least a second old.
						// start begins at 0, so the first counted frame triggers a rebuild.
						if((System.currentTimeMillis() - this.start) >= 1000) {
							String fps = this.frameCounter+"fps";
							this.frameCounter = 0;
							this.start = System.currentTimeMillis();
							ovl = makeFpsOverlay(overlayPaint, fps);
						}
					}


                    if (isControlsVisible || isPTZVisible) {

                        

                        // These are the same dp sizes and fullscreen insets that manageClick uses.
                        float btnSideSize = convertOneDpToPixel(45, context); 
                        float btnBorderSize = convertOneDpToPixel(5, context); 
                        
                        float controlsWidth = convertOneDpToPixel(isFullscreen?140:0, context); 
                        float controlsHeight = convertOneDpToPixel(isFullscreen?90:0, context); 
                        
                        if (isPTZAvailable && isPTZVisible) {
                        	Bitmap bg_bmp = player_bg_button;
                        
                        	if (camera != null) {
	                        	// Draw preset buttons and arrows
                        		if (isPTZPreset1Available) {
		                            // Preset buttons sit in a row at the bottom-left of the image,
		                            // each 45 dp square with a 5 dp gap, moved inward by the
		                            // fullscreen inset.
		                            Rect r = new Rect(
		                                    (int) (dispOffsetX + btnBorderSize + controlsWidth),                               //LEFT
		                                    (int) (dispOffsetY + destRect.height() - (btnSideSize + btnBorderSize) - controlsHeight), 	//TOP
		                                    (int) (dispOffsetX + btnBorderSize  + controlsWidth + btnSideSize),                       //RIGHT
		                                    (int) (dispOffsetY + destRect.height() - btnBorderSize - controlsHeight));   //BOTTOM
		                            c.drawBitmap(bg_bmp, null, r, paint);
		                            // The digit is placed 3.5 borders right of and 5.5 borders
		                            // below the button's top-left corner, for example 35 px and 55
		                            // px at a 10 px border.
		                            c.drawText("1", r.left + btnBorderSize * 3.5f, r.top + btnBorderSize * 5.5f, textPaint);
                        		}

                        		if (isPTZPreset2Available) {
		                            Rect r = new Rect(
		                                    (int) (dispOffsetX + (2.f * btnBorderSize) + controlsWidth+ btnSideSize),
		                                    (int) (dispOffsetY + destRect.height() - (btnSideSize + btnBorderSize) - controlsHeight),
		                                    (int) (dispOffsetX + (2.f * btnBorderSize)  + controlsWidth + (2.f * btnSideSize)),
		                                    (int) (dispOffsetY + destRect.height() - btnBorderSize - controlsHeight));
		                            c.drawBitmap(bg_bmp, null, r, paint);
		                            c.drawText("2", r.left + btnBorderSize * 3.5f, r.top + btnBorderSize * 5.5f, textPaint);
                        		}

                        		if (isPTZPreset3Available) {
		                            Rect r = new Rect(
		                                    (int) (dispOffsetX + (3.f * btnBorderSize) + controlsWidth + (2.f * btnSideSize)),
		                                    (int) (dispOffsetY + destRect.height() - (btnSideSize + btnBorderSize) - controlsHeight),
		                                    (int) (dispOffsetX + (3.f * btnBorderSize)  + controlsWidth + (3.f * btnSideSize)),
		                                    (int) (dispOffsetY + destRect.height() - btnBorderSize - controlsHeight));
		                            c.drawBitmap(bg_bmp, null, r, paint);
		                            c.drawText("3", r.left + btnBorderSize * 3.5f, r.top + btnBorderSize * 5.5f, textPaint);
	                        	}

                        		if (isPTZPreset4Available) {
		                            Rect r = new Rect(
		                                    (int) (dispOffsetX + (4.f * btnBorderSize) + controlsWidth + (3.f * btnSideSize)),
		                                    (int) (dispOffsetY + destRect.height() - (btnSideSize + btnBorderSize) - controlsHeight),
		                                    (int) (dispOffsetX + (4.f * btnBorderSize)  + controlsWidth + (4.f * btnSideSize)),
		                                    (int) (dispOffsetY + destRect.height() - btnBorderSize - controlsHeight));
		                            c.drawBitmap(bg_bmp, null, r, paint);
		                            c.drawText("4", r.left + (btnBorderSize * 3.5f), r.top + (btnBorderSize * 5.5f), textPaint);
	                        	}
                        		
                        		// Camera arrows are centred on the edges of the image rectangle
                        		// and shifted by its origin, so they follow the image rather than
                        		// the surface.
                        		if(isPTZUpAvailable) {
		                            c.drawBitmap(mobotix_arrow_top, null, new Rect(
		                                    (int) (dispOffsetX + (( (float) destRect.width() - btnSideSize) / 2f)),
		                                    (int) (dispOffsetY + btnBorderSize + controlsHeight),
		                                    (int) (dispOffsetX + (((float) destRect.width() + btnSideSize) / 2f)),
		                                    (int) (dispOffsetY + btnBorderSize + controlsHeight + btnSideSize)
		                            ), paint);
                        		}
                        		
                        		if (isPTZLeftAvailable) {
		                            c.drawBitmap(mobotix_arrow_middle_left, null, new Rect(
		                                    (int) (dispOffsetX + btnBorderSize + controlsWidth),
		                                    (int) (dispOffsetY + ( ((float) destRect.height() - btnSideSize) / 2f)),
		                                    (int) (dispOffsetX + btnBorderSize + controlsWidth + btnSideSize),
		                                    (int) (dispOffsetY + ( ((float) destRect.height() + btnSideSize) / 2f))
		                            ), paint);
	                        	}
                        		
	                        	if (isPTZRightAvailable) {
		                            c.drawBitmap(mobotix_arrow_middle_right, null, new Rect(
		                                    (int) (dispOffsetX + destRect.width() - (btnSideSize + btnBorderSize + controlsWidth)),
		                                    (int) (dispOffsetY + ( ((float) destRect.height() - btnSideSize) / 2f)),
		                                    (int) (dispOffsetX + destRect.width() - btnBorderSize - controlsWidth),
		                                    (int) (dispOffsetY + ( ((float) destRect.height() + btnSideSize) / 2f))
		                            ), paint);
	                        	}
	
	                        	if (isPTZDownAvailable) {
		                            c.drawBitmap(mobotix_arrow_bottom, null, new Rect(
		                                    (int) (dispOffsetX + (((float) destRect.width() - btnSideSize) / 2f)),
		                                    (int) (dispOffsetY + destRect.height() - (btnSideSize + btnBorderSize + controlsHeight)),
		                                    (int) (dispOffsetX + (((float) destRect.width() + btnSideSize) / 2f)),
		                                    (int) (dispOffsetY + destRect.height() - btnBorderSize - controlsHeight)
		                            ), paint);
	                        	}
                        	}

                        	
                        	// Visiophone controls use the whole canvas, not the image rectangle.
                        	// All eight arrows, four edge-centred and four in the corners, are
                        	// drawn whenever this branch runs.
                        	if (visiophone != null) {
	                        	c.drawBitmap(mobotix_arrow_top, null, new Rect(
	                        			(int)((canvasWidth -btnSideSize) / 2f),
	                        			(int)(btnBorderSize + controlsHeight),
	                        			(int)((canvasWidth +btnSideSize) / 2f),
	                        			(int)(btnBorderSize + controlsHeight + btnSideSize)
	                        			), paint);
	                        	c.drawBitmap(mobotix_arrow_middle_left, null, new Rect(
	                        			(int)(btnBorderSize + controlsWidth),
	                        			(int)((canvasHeight -btnSideSize) / 2f),
	                        			(int)(btnBorderSize  + controlsWidth + btnSideSize),
	                        			(int)((canvasHeight +btnSideSize) / 2f)
	                        			), paint);
	                        	c.drawBitmap(mobotix_arrow_middle_right, null, new Rect(
	                        			(int)(canvasWidth - (controlsWidth + btnSideSize + btnBorderSize)),
	                        			(int)((canvasHeight - btnSideSize) / 2f),
	                        			(int)(canvasWidth - (controlsWidth + btnBorderSize)),
	                        			(int)((canvasHeight + btnSideSize) / 2f)
	                        			), paint);
	                        	c.drawBitmap(mobotix_arrow_bottom, null, new Rect(
	                        			(int)((canvasWidth -btnSideSize) / 2f),
	                        			(int)(canvasHeight - (controlsHeight + btnSideSize + btnBorderSize)),
	                        			(int)((canvasWidth +btnSideSize) / 2f),
	                        			(int)(canvasHeight - (controlsHeight + btnBorderSize))
	                        			), paint);
	                        	
	                        	c.drawBitmap(mobotix_arrow_top_left, null, new Rect(
	                        			(int)(btnBorderSize + controlsWidth),
	                        			(int)(btnBorderSize + controlsHeight),
	                        			(int)(btnBorderSize + controlsWidth + btnSideSize),
	                        			(int)(btnBorderSize + controlsHeight + btnSideSize)
	                        			), paint);
	                        	c.drawBitmap(mobotix_arrow_top_right, null, new Rect(
	                        			(int)(canvasWidth - (controlsWidth + btnSideSize + btnBorderSize)),
	                        			(int)(btnBorderSize + controlsHeight),
	                        			(int)(canvasWidth - (controlsWidth + btnBorderSize)),
	                        			(int)(btnBorderSize + controlsHeight + btnSideSize)
	                        			), paint);
	                        	c.drawBitmap(mobotix_arrow_bottom_left, null, new Rect(
	                        			(int)(btnBorderSize + controlsWidth),
	                        			(int)(canvasHeight - (controlsHeight + btnSideSize + btnBorderSize)),
	                        			(int)(btnBorderSize + controlsWidth + btnSideSize),
	                        			(int)(canvasHeight - (controlsHeight + btnBorderSize))
	                        			), paint);
	                        	c.drawBitmap(mobotix_arrow_bottom_right, null, new Rect(
	                        			(int)(canvasWidth - (controlsWidth + btnSideSize + btnBorderSize)),
	                        			(int)(canvasHeight - (controlsHeight + btnSideSize + btnBorderSize)),
	                        			(int)(canvasWidth - (controlsWidth + btnBorderSize)),
	                        			(int)(canvasHeight - (controlsHeight + btnBorderSize))
	                        			), paint);
                        	}
                        }
                    }
				} catch (Exception e) {
					e.printStackTrace();			
				}
			}
			} finally { 
				// Posting the canvas is what puts the frame on screen. It happens in finally, so
				// an exception while drawing doesn't leave the surface locked.
				if (c != null) {
					try {
						mSurfaceHolder.unlockCanvasAndPost(c);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Reports every completed draw, not only in screenshot mode.
			if (frameShotCallback!=null) {
				frameShotCallback.onFrameEnded();
			}
		}

		/**
		 * Updates the shared size under the same holder monitor that run holds while drawing.
		 */
		public void setSurfaceSize(int width, int height) {
	    	synchronized(mSurfaceHolder) {
	    		dispWidth = width;
	    		dispHeight = height;
	    	}
	    }

	    /**
	     * Computes the image rectangle for the mode and stores its origin in dispOffsetX/Y. For an
	     * 800x400 frame (aspect 2) on a 1000x1000 surface, BEST_FIT gives (0,250,1000,750) with
	     * bars above and below, and STANDARD gives (-500,0,1500,1000), cropping the sides.
	     */
	    private Rect destRect(int bmw,int bmh) {
		    if (displayMode == MjpegView.SIZE_FULLSCREEN){
				dispOffsetX = 0;
				dispOffsetY = 0;
		    	return new Rect(0,0,dispWidth,dispHeight);
		    } else if (displayMode == MjpegView.SIZE_BEST_FIT){
		    	float bmasp = (float) bmw / (float) bmh;
		    	int nw,nh;
		    	if (bmasp>(float) dispWidth / (float) dispHeight){
		    		nw = dispWidth;
		    		nh = (int)(dispWidth / bmasp);
		    	}else{
		    		nh = dispHeight;
		    		nw = (int)(dispHeight * bmasp);
		    	}
				dispOffsetX = (dispWidth / 2) - (nw / 2);
				dispOffsetY = (dispHeight / 2) - (nh / 2);
		    	return new Rect(dispOffsetX, dispOffsetY, nw + dispOffsetX, nh + dispOffsetY);
		    } else if (displayMode == MjpegView.SIZE_STANDARD){
		    	float bmasp = (float) bmw / (float) bmh;
		    	int nw,nh;
		    	if (bmasp>(float) dispWidth / (float) dispHeight){
		    		nh = dispHeight;
		    		nw = (int)(dispHeight * bmasp);
		    	}else{
		    		nw = dispWidth;
		    		nh = (int)(dispWidth / bmasp);
		    	}
				dispOffsetX = (dispWidth / 2) - (nw / 2);
				dispOffsetY = (dispHeight / 2) - (nh / 2);
		    	return new Rect(dispOffsetX, dispOffsetY, nw + dispOffsetX, nh + dispOffsetY);
		    }
		    return null;
	    }

	    
	    /**
	     * Renders the text into a bitmap 2 px larger than its bounds, with a 1 px margin. The
	     * baseline is placed so the glyphs are centred vertically. The paint is left set to the
	     * text color.
	     */
	    private Bitmap makeFpsOverlay(Paint p, String text) {
	        Rect b = new Rect();
	        p.getTextBounds(text, 0, text.length(), b);
	        int bwidth  = b.width()+2;
	        int bheight = b.height()+2;
	        Bitmap bm = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
	        Canvas c = new Canvas(bm);
	        p.setColor(overlayBackgroundColor);
	        c.drawRect(0, 0, bwidth, bheight, p);
	        p.setColor(overlayTextColor);
	        c.drawText(text, -b.left+1,(bheight/2)-((p.ascent()+p.descent())/2)+1, p);
	        return bm;
	    }
	}
	
    /**
     * mRun must be true before the reader starts, because its loop tests it first; init supplies a
     * new, unstarted reader. setSource must have been called beforehand.
     */
    public void resumePlayback() {
    	if (visibility != View.VISIBLE) {
    		setVisibility(View.VISIBLE);
    	}
    	this.mRun = true;
    	init(context);
	    readInputStreamThread.start();
    }

    /**
     * Captures a single frame. It forces standard sizing, then hides PTZ after init, which would
     * otherwise re-enable it. The surface is marked ready without waiting for surfaceCreated. The
     * callback fires when the frame is drawn or when nothing can be read.
     */
    public void readScaledMjpegFrame(FrameShotCallback action) {
    	if (visibility != View.VISIBLE) {
    		setVisibility(View.VISIBLE);
    	}
    	this.mRun = true;
		this.screenshot=true;
		this.displayMode = SIZE_STANDARD;
    	init(context);
		this.isPTZAvailable = false;
		this.isPTZVisible = false;
		this.surfaceDone=true;
    	this.frameShotCallback = action;
		if (surface.getWidth() > 0 && surface.getHeight() > 0) {
	    	this.dispWidth = surface.getWidth();
	    	this.dispHeight = surface.getHeight();
		}
		// If drawing isn't possible now, the caller is told at once instead of waiting. Off the
		// main thread, setVisibility only posts its change, so visibility may still hold the old
		// value here.
		if (!pause && surfaceDone && visibility == View.VISIBLE) {
		    readInputStreamThread.start();
		} else if(frameShotCallback != null) {
			frameShotCallback.onFrameEnded();
		}
	}

    /**
     * Clearing mRun before closing makes the reader treat the resulting IOException as a stop
     * rather than a failure. Without a source it does nothing; otherwise it also hides the
     * surface.
     */
    public void stopPlayback() {
        if (cameraStream != null) {
            mRun=false;
            try {
				cameraStream.close();
			} catch (IOException | IllegalStateException e) {
				// the reading thread may be inside a read of the HTTP stream, which then refuses to
				// be closed from this thread; mRun ends that thread after its frame
				e.printStackTrace();
			}
			setVisibility(View.INVISIBLE);
        }
    }
    private int visibility = View.VISIBLE;
    /**
     * Surface visibility is changed only on the main thread. From any other thread the call
     * reposts itself there, and the visibility field updates only once the change is applied.
     */
    public void setVisibility(int vis) {
    	if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
    		surface.setVisibility(vis);
    		visibility = vis;
    	} else {
    		Handler mainHandler = new Handler(Looper.getMainLooper());
    		mainHandler.post(new Runnable() {
				@Override
				public void run() {
					setVisibility(vis);
				}
			});
    	}
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceDone = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int f, int w, int h) {
		// The w and h arguments are ignored in favour of the view's own size, and zero sizes seen
		// before layout are skipped.
		if (surface.getWidth() > 0 && surface.getHeight() > 0) {
	    	dispWidth = surface.getWidth();
	    	dispHeight = surface.getHeight();
		}
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Readiness is cleared first, so a drawer started afterwards returns early; then the
        // stream is stopped.
        this.surfaceDone = false;
        stopPlayback();
    }
    private boolean pause = false;
    private boolean mRun = false;
	private boolean screenshot = false;
    private boolean showFps = false;
    private int failCount;

    
    /**
     * While paused, arriving frames are dropped rather than queued.
     */
    public void setPause(boolean pausePlay) {
    	pause = pausePlay;
    }

    public void showFps(boolean b) {
        showFps = b;
    }

    private MjpegInputStream cameraStream = null;
	
    /**
     * Must be set before playback starts, because the reader calls readMjpegFrame on it without a
     * null check.
     */
    public void setSource(MjpegInputStream source) {
    	cameraStream = source;
    }

    public void setOverlayPaint(Paint p) {
        overlayPaint = p;
    }

    public void setOverlayTextColor(int c) {
        overlayTextColor = c;
    }

    public void setOverlayBackgroundColor(int c) {
        overlayBackgroundColor = c;
    }

    /**
     * Expects one of the POSITION_ flag values.
     */
    public void setOverlayPosition(int p) {
        ovlPos = p;
    }

    /**
     * Takes effect from the next frame; readScaledMjpegFrame overrides it with SIZE_STANDARD.
     */
    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /**
     * Adds the 140 dp and 90 dp insets to both the drawn controls and the tap areas.
     */
    public void setFullscreenMode(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
    }

    public void setPtzMode(boolean isPTZVisible) {
        this.isPTZVisible = isPTZVisible;
    }

    /**
     * Paints a red error screen with the source label and ERROR on a separate thread, waiting up
     * to 3 s for a canvas. The callback is notified right away on the calling thread, before that
     * painting finishes.
     */
    public void setErrorMode() {
        isError = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Canvas canvas = surface.getHolder().lockCanvas();

                long date = System.currentTimeMillis();
                while (canvas == null  && System.currentTimeMillis() <= date + 3000) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    canvas = surface.getHolder().lockCanvas();
                }

                if (canvas != null) {
                    // The red fill that follows covers the whole canvas.
                    canvas.drawARGB(0, 0, 0, 0);
                    Paint mPaint = new Paint();
                    mPaint.setAntiAlias(true);
                    mPaint.setFilterBitmap(true);

                    canvas.drawColor(context.getResources().getColor(R.color.widget_deft_background_red));
                    mPaint.setColor(Color.WHITE);
                    mPaint.setStrokeWidth(5);
                    mPaint.setTextSize(16);

                    if (camera != null) {
                        // With a 16 px text size, the label sits on baseline 16 and ERROR one line
                        // below at 32.
                        canvas.drawText(camera.getLabel(), 0, 16, mPaint);
                    }
                    if (visiophone != null) {
                        canvas.drawText(visiophone.getLabel(), 0, 16, mPaint);
                    }
                    canvas.drawText("ERROR", 0, 32, mPaint);
                    surface.getHolder().unlockCanvasAndPost(canvas);
                }
            }
        }).start();


        if (callback != null) {
            callback.onError();
        }
    }

    /**
     * Both detectors see every event first. A single finger then drives panning: userAction holds
     * from down to up, and each move adds the previous minus the current position to the shift.
     * Dragging 10 px right therefore lowers shiftx by 10, which moves a zoomed image right.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		if (null!=mScaleDetector) {
	   		mScaleDetector.onTouchEvent(ev);
		}

		if(ev.getPointerCount()==1) {			
			switch (ev.getAction() & MotionEvent.ACTION_MASK){ 
			case MotionEvent.ACTION_OUTSIDE:
				break;
			case MotionEvent.ACTION_DOWN:
				userAction=true;
				break; 
			case MotionEvent.ACTION_UP:
				userAction=false;
				currentx=null;
				currenty=null;
				break;
			case MotionEvent.ACTION_MOVE:
				if (currentx==null&&currenty==null) {
					currentx = ev.getX();
					currenty = ev.getY();
				}
				else {
					shiftx+= currentx-ev.getX();
					shifty+= currenty-ev.getY();
					currentx = ev.getX();
					currenty = ev.getY();
				}
				break;
			default:
				// Other single-pointer actions report the event as unhandled; with two or more
				// pointers, the event is always claimed.
				return false;
			}
		}
		return true;
    }

	/**
	 * Runs on the looper chosen in init. A frame is dropped when drawing isn't possible or while
	 * the previous DrawerThread is alive, so at most one draw runs at a time and late frames are
	 * skipped, not queued.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if(pause || !surfaceDone || visibility != View.VISIBLE || userAction) {
			// Fallback for a surface whose creation was never reported. When readiness is the only
			// missing condition, the first such frame records the time, and one arriving more than
			// 500 ms later marks the surface ready. Frames before that are still dropped.
			if(!pause && !surfaceDone && visibility == View.VISIBLE && !userAction) {
				if(date_firstLaunch == 0) date_firstLaunch = System.currentTimeMillis();
				else {
					if(System.currentTimeMillis()- date_firstLaunch > 500) {
						surfaceDone = true;
					}
				}
			}
			return false;
		}
		
		if (msg.obj instanceof Bitmap) {
			synchronized (lockBitmap) {
				if (drawerThread != null && drawerThread.getState() != Thread.State.TERMINATED) {
					// previous frame still drawing, drop this one
				} else {
					// A new thread for each frame; it takes the bitmap and ends after a single
					// draw.
					drawerThread = new DrawerThread(holder, context, (Bitmap)msg.obj);
					drawerThread.start();
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Truncates toward zero: 45 dp at density 2.625 is 118.125, giving 118 px.
	 */
	public static int convertOneDpToPixel(float dp, Context context){
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}


	/**
	 * Called by the drawer after it posts a frame, or by the reader when a screenshot ends without
	 * a frame. It is not called when the drawer returns before drawing.
	 */
	public interface FrameShotCallback {
		void onFrameEnded();
	}
}
