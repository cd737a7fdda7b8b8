/*
 * Turns a widget descriptor into an Android View by matching its widget name, read from the
 * descriptor's second parameter set. The name is checked first against a long chain of
 * case-insensitive exact names, then against case-sensitive prefix fallbacks. Each match builds a
 * dedicated view class, hands off to WidgetSmallInflater, builds a camera view from the shared
 * camera list, or builds an embedded WebView. Some names produce no view, and a null descriptor, a
 * null name or an unmatched name also yields null. Before returning, every non-camera view is
 * tagged with the widget key.
 */
package com.belritix.designstudiolib.business.factory;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.complex.AmbianceThermostat;
import com.belritix.designstudiolib.business.complex.DimmerToggleScreenView;
import com.belritix.designstudiolib.business.complex.ElectricalDoorView;
import com.belritix.designstudiolib.business.complex.HygrostatScreenView;
import com.belritix.designstudiolib.business.complex.MediaList;
import com.belritix.designstudiolib.business.complex.MediaPicture;
import com.belritix.designstudiolib.business.complex.MediaSwitch;
import com.belritix.designstudiolib.business.complex.MediaTrackbar;
import com.belritix.designstudiolib.business.complex.MediaVolume;
import com.belritix.designstudiolib.business.complex.MeteoView;
import com.belritix.designstudiolib.business.complex.PHRegulatorScreenView;
import com.belritix.designstudiolib.business.complex.PortailToggleScreenView;
import com.belritix.designstudiolib.business.complex.RemotePushScreenView;
import com.belritix.designstudiolib.business.complex.SliderView;
import com.belritix.designstudiolib.business.complex.StoreBanneScreenView;
import com.belritix.designstudiolib.business.complex.StoreBladeView;
import com.belritix.designstudiolib.business.complex.VariateurLEDView;
import com.belritix.designstudiolib.business.complex.VarunaAccessCode;
import com.belritix.designstudiolib.business.complex.VerticalCurtainsScreenView;
import com.belritix.designstudiolib.business.complex.VideoPlayer;
import com.belritix.designstudiolib.business.component.WidgetButton;
import com.belritix.designstudiolib.business.component.WidgetGauge;
import com.belritix.designstudiolib.business.component.WidgetNativeSlider;
import com.belritix.designstudiolib.business.component.WidgetStepper;
import com.belritix.designstudiolib.business.component.WidgetToggle;
import com.belritix.designstudiolib.business.history.StatsView;
import com.belritix.designstudiolib.business.lighting.LightDimmerScreenView;
import com.belritix.designstudiolib.business.painter.PainterView;
import com.belritix.designstudiolib.core.ProjectData;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.Room;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.ui.camera.CameraViewWidget;
import com.belritix.ui.camera.mjpeg.MjpegViewWidget;
import com.belritix.ui.camera.rtsp.RtspViewWidget;

import data.Session;

import model.camera.CameraDescriptor;

import net.gartania.camera.CameraViewModel;

public class WidgetComplexNPainterInflater {

    /**
     * Returns null rather than throwing when there is nothing to show, so callers must check the
     * result. isResume matters only for camera widgets, and room only for the two branches that
     * pass it on.
     */
    public static View inflate(WidgetDescriptor wd, Project ctx, ProjectData pData, DeviceDescriptor dd, Room room, boolean editMode, boolean isResume, float scale) {
        View v = null;
        if (wd == null) {
            return v;
        }

        // The name is read once; the exact checks below use equalsIgnoreCase, so "Thermostat" and
        // "THERMOSTAT" take the same branch as "thermostat".
        String widgetNameComplex = wd.getParameters2().widgetName;
        if (widgetNameComplex == null) {
            return v;
        }

        if (widgetNameComplex.equalsIgnoreCase("camera")) {

            // A camera widget without a camera key returns null, as does a key that matches no
            // camera in CameraViewModel's list.
            if (wd.getParameters2().camera_key != null) {

                String camera_key = wd.getParameters2().camera_key;

                // The loop does not stop at the first match. If several cameras share the key
                // (compared ignoring case), each one builds a new view and the last is returned.
                for (CameraDescriptor camera : CameraViewModel.getInstance().getData()) {

                	if (camera.getCameraKey().equalsIgnoreCase(camera_key)) {

                		// Only the exact format string "CLSID-CAMERA-FORMAT-RTSP" selects the RTSP
                		// view; a null or any other format falls back to the MJPEG view. The null
                		// check comes first, so a null format does not throw.
                		if (camera.getFormatCLSID() != null && camera.getFormatCLSID().equals("CLSID-CAMERA-FORMAT-RTSP")) {

                			v = new RtspViewWidget(ctx, camera);

                		} else {

                			v = new MjpegViewWidget(ctx, camera);
							((MjpegViewWidget) v).setDisplayMode(8);
                		}

						// Camera views are tagged with the camera key instead of the widget key;
						// the final tagging step skips CameraViewWidget instances, so this tag
						// survives.
						v.setTag(camera.getCameraKey());

						// When inflating during a resume the camera view is started at once; the
						// cast relies on both camera view classes being CameraViewWidget
						// instances.
						if (isResume) {

                			((CameraViewWidget) v).onResume();
                		}
                	}
                }
            }

        } else if (widgetNameComplex.equalsIgnoreCase("painter")) {

            // The painter view takes no device descriptor, only the widget and the scale.
            v = new PainterView(ctx, wd, scale);

        } else if (widgetNameComplex.equalsIgnoreCase("dimmer")) {

            v = new LightDimmerScreenView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("store")) {

            v = new DimmerToggleScreenView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("thermostat")) {

            v = new AmbianceThermostat(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("smalllight")) {

            // Small widgets are built by WidgetSmallInflater, and scale is not passed to it.
            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("smallstore")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("smallthermostat")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("smallclim")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("rssreader")) {
            // no view for this widget

        } else if (widgetNameComplex.equalsIgnoreCase("mediaplayer")) {

            // Outside demo sessions "mediaplayer" yields null, the same as the names that have no
            // view.
            if (Session.getInstance().isDemo()) {
                v = new VideoPlayer(ctx);
            }

        } else if (widgetNameComplex.equalsIgnoreCase("meteolarge")) {
            v = new MeteoView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("meteosmall")) {
            // "meteosmall" and "smallconsumption" use the WidgetSmallInflater overload that also
            // takes the room.
            v = WidgetSmallInflater.inflate(ctx, dd, room, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("cinema")) {
            // no view for this widget

        } else if (widgetNameComplex.equalsIgnoreCase("smallstatevalue")) {
            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        }else if (widgetNameComplex.equalsIgnoreCase("smallstatedatevalue")) {
            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("screencinemadimmer")) {

            v = new DimmerToggleScreenView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("screencinematoggle")) {

            v = new DimmerToggleScreenView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("electricaldoor")) {

            v = new ElectricalDoorView(ctx, dd, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("garagedoor")) {

            v = new DimmerToggleScreenView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("electricalgate")) {

            v = new PortailToggleScreenView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("rollerblind")) {

            v = new StoreBladeView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("storebanne")) {

            v = new StoreBanneScreenView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("smalldetector")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("smallnuvo")
                || widgetNameComplex.equalsIgnoreCase("smallvaruna")) {

            // no view for these widgets

        } else if (widgetNameComplex.equalsIgnoreCase("smallconsumption")) {

            v = WidgetSmallInflater.inflate(ctx, dd, room, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("varunaaccesscode")) {

            v = new VarunaAccessCode(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("smallvmc")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("smallelectrovanne")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("swimmingpooldimmer")) {

            v = new DimmerToggleScreenView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("swimmingpooltoggle")) {

            v = new DimmerToggleScreenView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("smallled")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("led")) {

            v = new VariateurLEDView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("htmlview")) {

            // The anonymous WebView subclass asks its parents on each touch not to intercept the
            // event stream, so an enclosing scroll container does not take over gestures meant for
            // the page. On detach it clears that request, so the parent chain is not left blocked.
            WebView webview = new WebView(ctx) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    requestDisallowInterceptTouchEvent(true);
                    return super.onTouchEvent(event);
                }

                @Override
                protected void onDetachedFromWindow() {
                    requestDisallowInterceptTouchEvent(false);
                    super.onDetachedFromWindow();
                }
            };
            v = webview;
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // URLs to another app; with no url the view stays blank.
            webview.setWebViewClient(new WebViewClient());
            if (wd.getParameters2().url != null) {
                webview.loadUrl(wd.getParameters2().url);
            }

        } else if (widgetNameComplex.equalsIgnoreCase("mediapicture")) {

            v = new MediaPicture(ctx, wd, dd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("mediatrackbar")) {

            v = new MediaTrackbar(ctx, wd, dd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("mediavolume")) {

            // From here on the constructors take editMode before scale, the reverse of
            // MediaPicture and MediaTrackbar above. Check each signature when adding a branch.
            v = new MediaVolume(ctx, wd, dd, editMode, scale);

        } else if (widgetNameComplex.equalsIgnoreCase("slider")) {

            v = new SliderView(ctx, wd, dd, editMode, scale);

        } else if (widgetNameComplex.equalsIgnoreCase("medialist")) {

            v = new MediaList(ctx, wd, dd, editMode, scale);

        } else if (widgetNameComplex.equalsIgnoreCase("mediaswitch")) {

            v = new MediaSwitch(ctx, wd, dd, editMode, scale);

        } else if (widgetNameComplex.equalsIgnoreCase("hygrostat")) {

            v = new HygrostatScreenView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("pushbutton")) {

            v = new RemotePushScreenView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("phregulator")) {

            v = new PHRegulatorScreenView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("ldphregulator")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("ldpushbutton")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("storevelux")) {

            v = new DimmerToggleScreenView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("motorhoriz")) {

            v = new DimmerToggleScreenView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("storebateau")) {

            v = new VerticalCurtainsScreenView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("ldhygrostat")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("smallalarm")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("smalltyxalplus")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("ldnetatmo")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("stats")) {

            v = new StatsView(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("smallsonos")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("ldpagetemplate")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("smallhue")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.equalsIgnoreCase("smallbticinoalarm")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.startsWith("small")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);

        } else if (widgetNameComplex.startsWith("button")) {

            v = new WidgetButton(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.startsWith("stepper")) {

            v = new WidgetStepper(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.startsWith("gauge")) {

            v = new WidgetGauge(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.startsWith("nativeslider")) {

            v = new WidgetNativeSlider(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.startsWith("toggle")) {

            v = new WidgetToggle(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.startsWith("checkbox")) {

            // Names starting with "checkbox" reuse the toggle view class.
            v = new WidgetToggle(dd, ctx, wd, scale, editMode);

        } else if (widgetNameComplex.startsWith("smallstatetext")) {

            v = WidgetSmallInflater.inflate(ctx, dd, wd, editMode);
        }

        // Every non-camera view gets the widget key as its tag, replacing any tag its constructor
        // or WidgetSmallInflater set; camera views keep the camera key set above.
        if (v != null && !(v instanceof CameraViewWidget)) {

            v.setTag(wd.getWidgetKey());
        }

        return v;
    }
}
