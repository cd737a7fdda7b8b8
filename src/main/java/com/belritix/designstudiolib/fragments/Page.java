/*
 * Shows one designer page as a fragment. It scales the page's design size to fit its container,
 * loads the page background, and lays out widget views at scaled positions. Widget loading runs in
 * stages: loadWidgetData waits until the fragment is resumed and posts a delayed
 * LoadPageWidgetDataTask. onWidgetsPageLoaded then calls populateWidgets on the first pass, which
 * preloads devices and rooms on a background thread and passes each inflated view to displayWidget
 * on the UI thread. currentPageRatio and the two overflow offsets, set in onCreateView, map design
 * coordinates to screen pixels for display, refresh and fullscreen restore. A camera or stats
 * widget can take over the whole page while its siblings are hidden.
 */
package com.belritix.designstudiolib.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.async.LoadPageWidgetDataTask;
import com.belritix.designstudiolib.business.IWidget;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.business.complex.ElectricalDoorView;
import com.belritix.designstudiolib.business.complex.IWidgetComplex;
import com.belritix.designstudiolib.business.complex.MediaList;
import com.belritix.designstudiolib.business.complex.MediaPicture;
import com.belritix.designstudiolib.business.complex.MediaSwitch;
import com.belritix.designstudiolib.business.complex.MediaTrackbar;
import com.belritix.designstudiolib.business.complex.MediaVolume;
import com.belritix.designstudiolib.business.complex.MeteoView;
import com.belritix.designstudiolib.business.complex.SliderView;
import com.belritix.designstudiolib.business.component.WidgetButton;
import com.belritix.designstudiolib.business.component.WidgetGauge;
import com.belritix.designstudiolib.business.component.WidgetNativeSlider;
import com.belritix.designstudiolib.business.component.WidgetStepper;
import com.belritix.designstudiolib.business.component.WidgetToggle;
import com.belritix.designstudiolib.business.factory.WidgetComplexNPainterInflater;
import com.belritix.designstudiolib.business.history.StatsView;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.ProjectData;
import com.belritix.designstudiolib.core.data.device.request.WSGetAlarmPropertyListFromDeviceRequest;
import com.belritix.designstudiolib.core.data.device.request.WSGetAmbiancesListFromDeviceRequest;
import com.belritix.designstudiolib.core.data.device.request.WSGetDeviceDescriptorOptimizedRequest;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.Room;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.requests.room.WSGetDeviceRoomRequest;
import com.belritix.designstudiolib.model.requests.room.WSGetRoomDescriptorRequest;
import com.belritix.fragments.IPageFragment;
import com.belritix.helpers.PictureHelper;
import com.belritix.ui.camera.CameraViewWidget;
import com.belritix.ui.camera.mjpeg.MjpegViewCallback;
import com.belritix.ui.camera.mjpeg.MjpegViewWidget;

import data.Session;
import data.device.DeviceData;
import data.device.request.GetProtocolRequest;

import java.util.ArrayList;
import java.util.LinkedList;

import model.camera.CameraDescriptor;
import model.device.AlarmProperty;
import model.device.Ambiance;
import model.device.DeviceTypeEnum;
import model.state.StateDescriptor;

public class Page extends Fragment implements MjpegViewCallback, IPageFragment {

	/**
	 * Bundle key under which newInstance stores the page descriptor and onCreateView reads it
	 * back.
	 */
	public static final String PAGE_TAG = "PAGE";

	/**
	 * Scaled page size computed in onCreateView; it is also applied to the background and the page
	 * layout when the page asks for adjustment.
	 */
	private RelativeLayout.LayoutParams layoutParams;

	private com.belritix.model.page.Page pageInstance;

	/**
	 * Background task started by populateWidgets; it is kept so stopWidgetLoading can cancel it.
	 */
	private AsyncTask<Void, Void, Void> loadWidgetTask;
	/**
	 * Data-loading task started from the delayed runnable in loadWidgetData, cancelled and cleared
	 * by stopWidgetLoading.
	 */
	private LoadPageWidgetDataTask loadPageWidgetDataTask;
	/**
	 * Control tied to the action view added by addActionView; removeActionView destroys it and
	 * clears this field.
	 */
	private SmallWidgetControl currentSmallWidgetControl;

	/**
	 * Every camera widget added by displayWidget, in display order; 10 is only the initial
	 * capacity.
	 */
	private final ArrayList<CameraViewWidget> cameras = new ArrayList<>(10);

	/**
	 * The two flags gate onWidgetsPageLoaded, pauseWidgets and awakeWidgets: populated turns true
	 * only when populateWidgets' background pass finishes, loaded once onWidgetsPageLoaded has
	 * run.
	 */
	private boolean widgetsLoaded = false;
	private boolean widgetsPopulated = false;

	/**
	 * True while a stats widget fills the page; refreshWidget then leaves that fullscreen
	 * StatsView's geometry alone.
	 */
	private boolean isFullscreen;

	/**
	 * Pixel offsets that center the scaled page inside the container when the page is not laid out
	 * with adjustment. They are added to every scaled widget x and y.
	 */
	private int xAdjustementOverflow = 0;
	private int yAdjustementOverflow = 0;

	/**
	 * Design-to-screen scale factor, the smaller of the width and height ratios, so the whole page
	 * fits in the container.
	 */
	private float currentPageRatio = 1;

	private Handler loadWidgetHandler = new Handler();

	/**
	 * loadOnResume records a loadWidgetData call made while not resumed; onResume replays it once
	 * and then clears the flag.
	 */
	private boolean loadOnResume = false;
	private boolean isResumed = false;

	/**
	 * Pending delayed load, kept so stopWidgetLoading can remove it from the handler before it
	 * runs.
	 */
	private Runnable loadWidgetRunnable = null;

	/**
	 * Creates the fragment with the descriptor stored in its arguments; onCreateView reads it from
	 * there, so it survives fragment recreation.
	 */
	public static Page newInstance(com.belritix.model.page.Page pageDescriptor) {
		Bundle bundle = new Bundle();

		bundle.putParcelable(PAGE_TAG, pageDescriptor);

		Page pageFragment = new Page();
		pageFragment.setArguments(bundle);

		return pageFragment;
	}

	public com.belritix.model.page.Page getPage()
	{
		return pageInstance;
	}

	public ArrayList<CameraViewWidget> getCameras() {
		return cameras;
	}

	public boolean isWidgetsLoaded() {
		return widgetsLoaded;
	}

	public void setWidgetsLoaded(boolean widgetsLoaded) {
		this.widgetsLoaded = widgetsLoaded;
	}

	public boolean isWidgetsPopulated() {
		return widgetsPopulated;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The descriptor is read here rather than in newInstance, which means pageInstance is null
		// until the view is created.
		pageInstance = getArguments().getParcelable(PAGE_TAG);
		View view = inflater.inflate(R.layout.item_page, container, false);

		ImageView imgView = (ImageView) view.findViewById(R.id.ivBackground);

		// Needs a container that has already been measured. For example, a 1080x1920 container and
		// a 1024x768 page give ratios 1.0547 and 2.5, so the ratio is 1.0547 and the page becomes
		// 1080x810.
		float widthRatio = (float) container.getWidth() / (float) pageInstance.getWidth();
		float heightRatio = (float) container.getHeight() / (float) pageInstance.getHeight();
		currentPageRatio = Math.min(widthRatio, heightRatio);

		layoutParams = new RelativeLayout.LayoutParams((int) (currentPageRatio * pageInstance.getWidth()),
				(int) (currentPageRatio * pageInstance.getHeight()));

		// Scale modes map 1 to FIT_XY, 2 to FIT_CENTER and 0 to CENTER_CROP; any other value or
		// null keeps the scale type from the layout.
		if (pageInstance.getParameters() != null) {

			if (pageInstance.getParameters().scaleMode != null) {
				switch (pageInstance.getParameters().scaleMode) {
					case 1:
						imgView.setScaleType(ImageView.ScaleType.FIT_XY);
						break;

					case 2:
						imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						break;

					case 0:
						imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						break;
				}
			}

			// With adjustment, the page layout is set to the scaled size and centered by gravity,
			// so widget offsets stay 0. Otherwise the offsets center the content by hand: in the
			// example above, y offset = (1920 - 810) / 2 = 555 and x offset = 0.
			if (pageInstance.getParameters().adjustment != null && pageInstance.getParameters().adjustment) {

				xAdjustementOverflow = 0;
				yAdjustementOverflow = 0;
				imgView.setLayoutParams(layoutParams);
				((RelativeLayout) view.findViewById(R.id.rlPage)).setGravity(Gravity.CENTER);
				((RelativeLayout) view.findViewById(R.id.rlPage)).setLayoutParams(layoutParams);
			} else {
				xAdjustementOverflow = (container.getWidth() - layoutParams.width) / 2;
				yAdjustementOverflow = (container.getHeight() - layoutParams.height) / 2;
			}
		} else {
			xAdjustementOverflow = (container.getWidth() - layoutParams.width) / 2;
			yAdjustementOverflow = (container.getHeight() - layoutParams.height) / 2;
		}

		// The background picture is fetched only when the page does not hide it.
		if (!pageInstance.getHideBackground())
			PictureHelper.loadPictureFromServerByKey(getActivity(), imgView, pageInstance.getPictureKey(), "HD");

		// Runs the resume logic here so isResumed is true and any load requested before the view
		// existed starts now.
		onResume();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.isResumed = true;

		// A deferred request from loadWidgetData is started here, once, and the flag is then
		// cleared.
		if (this.loadOnResume)
			this.loadWidgetData();

		this.loadOnResume = false;
	}

	@Override
	public void onPause() {

		// Cleared before super.onPause so a loadWidgetData call arriving after this point is
		// deferred until the next resume.
		this.isResumed = false;
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		System.out.println("LD_TAG DESIGN STUDIO APP onDestroyView");
		// Cancels pending loads and removes all widget views except the first child before the
		// view is torn down.
		stopWidgetLoading(true);

		super.onDestroyView();
		System.out.println("LD_TAG DESIGN STUDIO APP onDestroyView OK");
	}

	public SmallWidgetControl getCurrentSmallWidgetControl() {
		return currentSmallWidgetControl;
	}

	/**
	 * Reuses an existing action view when it is already a StatsView, only switching its device.
	 * Any other action view is removed and replaced by a new StatsView. Returns without doing
	 * anything when there is no activity window.
	 */
	public void addStatsView(DeviceDescriptor device) {
		if (getActivity() == null || getActivity().getWindow() == null) {
			return;
		}

		View oldView = getActivity().getWindow().getDecorView().findViewWithTag("action");
		StatsView statsView = null;
		if (oldView != null) {
			if (oldView instanceof StatsView) {
				statsView = (StatsView) oldView;
			} else {
				ViewGroup parent = (ViewGroup) oldView.getParent();
				parent.removeView(oldView);
			}
		}

		if (statsView != null) {
			statsView.setDevice(device);
		} else {
			statsView = new StatsView(device, getActivity(), null, 1, false);

			addActionView(statsView, null);
		}
	}

	/**
	 * The "action" tag is how addStatsView and removeActionView find this overlay again through
	 * the window's decor view. The parent activity must be a Project, because it is notified after
	 * the view is added.
	 */
	public void addActionView(View widget, SmallWidgetControl control) {
		widget.setTag("action");
		this.currentSmallWidgetControl = control;

		getActivity().getWindow().addContentView(widget, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		((Project) getActivity()).addActionView();           //Activité parente notifiée
	}

	/**
	 * Returns whether the given control was the current one, checked before the field is cleared.
	 * The tagged overlay is removed and the current control destroyed even when the argument does
	 * not match or is null.
	 */
	public boolean removeActionView(SmallWidgetControl control) {
		boolean isCurrent = (control != null && control.equals(this.currentSmallWidgetControl));

		if (getActivity() != null && getActivity().getWindow() != null) {
			View oldView = getActivity().getWindow().getDecorView().findViewWithTag("action");

			if (oldView != null) {
				ViewGroup parent = (ViewGroup) oldView.getParent();
				parent.removeView(oldView);
			}
		}

		if (this.currentSmallWidgetControl != null) {
			this.currentSmallWidgetControl.destroyView();
			this.currentSmallWidgetControl = null;
		}

		if (getActivity() != null) {
			((Project) getActivity()).removeActionView();
		}

		return isCurrent;
	}

	public void removeView(View widget) {

		if (getView() != null && widget != null) {
			System.out.println("LD_TAG DESIGN STUDIO APP removeView");
			((ViewGroup) getView()).removeView(widget);
			System.out.println("LD_TAG DESIGN STUDIO APP removeView OK");
		}
	}

	/**
	 * Synchronized so concurrent requests do not interleave. When not resumed it only records the
	 * request. Otherwise it cancels earlier work and starts the task after 500 ms, so a newer call
	 * made within that delay replaces the pending one.
	 */
	public synchronized void loadWidgetData() {

		if (!this.isResumed) {
			this.loadOnResume = true;

			return;
		}

		stopWidgetLoading();

		loadWidgetRunnable = new Runnable() {

			@Override
			public void run() {
				// The runnable runs later, so it takes the activity at that moment and casts it to
				// Project; this page is passed so the task can report back to it.
				loadPageWidgetDataTask = new LoadPageWidgetDataTask((Project) Page.this.getActivity(), ((Project) Page.this.getActivity()).getProjectData(), Page.this);
				loadPageWidgetDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageInstance);

			}
		};

		loadWidgetHandler.postDelayed(loadWidgetRunnable, 500);
	}

	public void stopWidgetLoading() {
		stopWidgetLoading(false);
	}

	/**
	 * Cancels, in order, the deferred flag, the delayed runnable and both tasks, interrupting them
	 * if running, then drops the references. With clearWidgets it also removes every child after
	 * the first, which are the views displayWidget appended.
	 */
	public void stopWidgetLoading(boolean clearWidgets) {
		System.out.println("LD_TAG DESIGN STUDIO APP Page stopWidgetLoading");
		this.loadOnResume = false;

		if (loadWidgetHandler != null && loadWidgetRunnable != null)
			loadWidgetHandler.removeCallbacks(loadWidgetRunnable);

		if (loadPageWidgetDataTask != null && loadPageWidgetDataTask.getStatus() != AsyncTask.Status.FINISHED)
			loadPageWidgetDataTask.cancel(true);

		loadPageWidgetDataTask = null;

		if (loadWidgetTask != null && loadWidgetTask.getStatus() != AsyncTask.Status.FINISHED)
			loadWidgetTask.cancel(true);

		loadWidgetTask = null;

		if (clearWidgets && getView() != null) {
			ViewGroup rlPage = (ViewGroup) getView();
			System.out.println("LD_TAG DESIGN STUDIO APP Page stopWidgetLoading " + rlPage.getChildCount());
			if (rlPage.getChildCount() > 1)
				rlPage.removeViews(1, rlPage.getChildCount() - 1);
		}
		System.out.println("LD_TAG DESIGN STUDIO APP Page stopWidgetLoading OK");
	}

	/**
	 * The first call, or any call before population has finished, rebuilds all widgets. Later
	 * calls with both flags set only ask the activity to reload, leaving existing views in place.
	 */
	public void onWidgetsPageLoaded() {
		if (this.isWidgetsLoaded() && this.isWidgetsPopulated())
			((Project) getActivity()).loadWidgetDeft(pageInstance);
		else
			populateWidgets();

		setWidgetsLoaded(true);
	}

	/**
	 * Updates the first child whose tag equals widgetKey, on the UI thread. If the page is in
	 * stats fullscreen and that child is a fullscreen StatsView, only its content is notified, so
	 * the page-relative layout does not shrink it back. Unknown keys change nothing.
	 */
	public void refreshWidget(final String widgetKey, final WidgetDescriptor widgetDescriptor) {
		if (widgetKey == null || getActivity() == null)
			return;

		((Project) getActivity()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ViewGroup pageView = (ViewGroup) getView();
				if (pageView == null)
					return;

				for (int index = 0, count = pageView.getChildCount(); index < count; index++) {
					View widgetView = pageView.getChildAt(index);

					if (widgetKey.equals(widgetView.getTag())) {
						if (!isFullscreen || !(widgetView instanceof StatsView) || !((StatsView) widgetView).isFullscreen())
							refreshWidgetView(widgetDescriptor, widgetView);
						else
							((StatsView) widgetView).widgetBaseChanged();

						break;
					}
				}
			}
		});
	}

	/**
	 * Rebuilds this page's widgets in two phases. First the background thread selects this page's
	 * descriptors and preloads their devices and rooms. Then a UI-thread runnable inflates and
	 * displays each one. widgetsPopulated stays false until the background part finishes.
	 */
	public void populateWidgets() {
		widgetsPopulated = false;


		System.out.println("LD_TAG DESIGN STUDIO APP Page populateWidgets");
		if (getView() != null) {
			ViewGroup rlPage = (ViewGroup) getView();
			System.out.println("LD_TAG DESIGN STUDIO APP Page populateWidgets " + rlPage.getChildCount());
			// Keeps the first child and removes every widget view from an earlier population, so
			// widgets are not duplicated.
			if (rlPage.getChildCount() > 1)
				rlPage.removeViews(1, rlPage.getChildCount() - 1);
		}
		System.out.println("LD_TAG DESIGN STUDIO APP Page populateWidgets OK");

		loadWidgetTask = new AsyncTask<Void, Void, Void>() {
			int index = 0;

			protected Void doInBackground(Void... params) {
				ArrayList<WidgetDescriptor> widgets = new ArrayList<>();

				// Keeps only descriptors that have a widget key and whose page key matches this
				// page, ignoring case.
				for(index = 0; index < ProjectData.getInstance().getWidgets().size(); index++) {
					WidgetDescriptor widget = ProjectData.getInstance().getWidgets().get(index);

					if (widget.getWidgetKey() != null && widget.getPageKey().equalsIgnoreCase(pageInstance.getPageKey()))
						widgets.add(widget);
				}

				// Stops early if the fragment was detached while filtering, since later steps need
				// the Project activity.
				if (getActivity() == null)
					return null;

				// When the session reports the state value list service as available, the preload
				// loop is bracketed by stackValueRequest here and stopStackValueRequest below.
				if (Session.isStateValueListWSAvailable())
					StateDescriptor.stackValueRequest();

				// Three parallel queues hold the descriptor, device and room at the same position
				// for each widget; null devices and rooms are stored as entries so positions stay
				// aligned.
				LinkedList<WidgetDescriptor> widgetListQueue = new LinkedList<>();
				LinkedList<DeviceDescriptor> deviceListQueue = new LinkedList<>();
				LinkedList<Room> roomListQueue = new LinkedList<>();

				int widgetCount = widgets.size();
				// Préchargement des données de chaque widget sans rien afficher
				for (index = 0; index < widgetCount; index++) {
					WidgetDescriptor widget = widgets.get(index);

					// Descriptors without a widget name are skipped entirely and never displayed.
					if (widget.getParameters2().widgetName == null) {
						continue;
					}

					DeviceDescriptor widgetDevice = null;
					Room widgetRoom = null;

					// Painter widgets load nothing. Widgets without a room load their single
					// device when devc_key is set. Room widgets load the room and every device
					// listed for it, but their queued device stays null.
					if (widget.getParameters2().widgetName.equalsIgnoreCase("painter") || widget.getParameters2().room_key == null) {


						if (!widget.getParameters2().widgetName.equalsIgnoreCase("painter") && widget.getParameters2().devc_key != null)
							widgetDevice = loadWidgetDevice(widget.getParameters2().devc_key);
					} else {
						widgetRoom = loadWidgetRoom(widget.getParameters2().room_key);

						// Runs synchronously on this background thread; with finish-on-exception
						// off, a failure leaves the results null and the loop over room devices is
						// skipped.
						WSGetDeviceRoomRequest widgetDeviceRoomRequest = new WSGetDeviceRoomRequest((DesignStudioApplication) ((Project) getActivity()).getApplicationContext(), widget.getParameters2().room_key);
						widgetDeviceRoomRequest.setFinishOnException(false);
						widgetDeviceRoomRequest.execute();
						ArrayList<String> devcKeyList = widgetDeviceRoomRequest.getResults();

						if (devcKeyList != null) {
							for (String devcKey : devcKeyList) {
								loadWidgetDevice(devcKey);
							}
						}
					}

					try {
						if (widget != null && pageInstance != null) {
							widgetListQueue.add(widget);
							deviceListQueue.add(widgetDevice);
							roomListQueue.add(widgetRoom);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (getActivity() == null)
					return null;

				if (Session.isStateValueListWSAvailable())
					StateDescriptor.stopStackValueRequest(false);

				// Lancement de l'affichage de chaque widget
				((Project) getActivity()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							// The three queues are polled together so the nth widget gets the nth
							// device and room. A view is displayed only when inflation returns
							// non-null, and an exception stops every widget still queued.
							WidgetDescriptor currentWidget = widgetListQueue.poll();
							DeviceDescriptor currentDevice = deviceListQueue.poll();
							Room currentRoom = roomListQueue.poll();

							View widgetView = WidgetComplexNPainterInflater.inflate(currentWidget, (Project) getActivity(), ProjectData.getInstance(), currentDevice, currentRoom, pageInstance.isStatic(), pageInstance.isVisible(), currentPageRatio);
							while (currentWidget != null || widgetListQueue.size() > 0) {
								if (currentWidget != null && widgetView != null) {
									displayWidget(currentWidget, widgetView, widgetCount);
								}

								currentWidget = widgetListQueue.poll();
								currentDevice = deviceListQueue.poll();
								currentRoom = roomListQueue.poll();

								widgetView = WidgetComplexNPainterInflater.inflate(currentWidget, (Project) getActivity(), ProjectData.getInstance(), currentDevice, currentRoom, pageInstance.isStatic(), pageInstance.isVisible(), currentPageRatio);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				return null;
			}

			// Runs on the main thread after the background pass; the activity reload is skipped if
			// the fragment was detached.
			protected void onPostExecute(Void params) {
				widgetsPopulated = true;

				if (getActivity() != null)
					((Project) getActivity()).loadWidgetDeft(pageInstance);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Only acts once widgets are both loaded and populated; only children implementing IWidget are
	 * paused, and other children are left as they are.
	 */
	public void pauseWidgets() {
		if (!widgetsLoaded || !widgetsPopulated || getView() == null)
			return;

		for(int index = 0, count = ((ViewGroup) getView()).getChildCount(); index < count; index++) {
			if (((ViewGroup) getView()).getChildAt(index) instanceof IWidget)
				((IWidget) ((ViewGroup) getView()).getChildAt(index)).pause();
		}
	}

	public void awakeWidgets() {
		if (!widgetsLoaded || !widgetsPopulated || getView() == null)
			return;

		for(int index = 0, count = ((ViewGroup) getView()).getChildCount(); index < count; index++) {
			if (((ViewGroup) getView()).getChildAt(index) instanceof IWidget)
				((IWidget) ((ViewGroup) getView()).getChildAt(index)).awake();
		}
	}

	/**
	 * Cameras are resumed after being made visible and paused before being hidden; other children
	 * are untouched.
	 */
	public void displayCamera(boolean display) {
		if (getView() == null)
			return;

		for(int index = 0, count = ((ViewGroup) getView()).getChildCount(); index < count; index++) {
			View rlCamera = ((ViewGroup) getView()).getChildAt(index);

			if (rlCamera instanceof CameraViewWidget) {
				if (display) {
					rlCamera.setVisibility(View.VISIBLE);

					((CameraViewWidget) rlCamera).onResume();
				} else {
					((CameraViewWidget) rlCamera).onPause();

					rlCamera.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * The child tagged with the camera key is found, and its descriptor is looked up among this
	 * page's widgets named "camera" with the same camera key. Nothing is moved if no descriptor
	 * matches. Other children are hidden and paused for fullscreen, then shown and resumed
	 * afterwards.
	 */
	public void changeCameraFullscreen(CameraDescriptor camera, boolean fullscreen) {
		if (getView() == null)
			return;

		for(int index = 0, count = ((ViewGroup) getView()).getChildCount(); index < count; index++) {
			View rlCamera = ((ViewGroup) getView()).getChildAt(index);

			if (camera != null && camera.getCameraKey().equals(rlCamera.getTag())) {
				WidgetDescriptor cameraWidget = null;

				for(int widgetIndex = 0; widgetIndex < ProjectData.getInstance().getWidgets().size(); widgetIndex++) {
					WidgetDescriptor widget = ProjectData.getInstance().getWidgets().get(widgetIndex);

					if (widget.getWidgetKey() != null && widget.getParameters2().widgetName != null && widget.getPageKey().equalsIgnoreCase(pageInstance.getPageKey()) && widget.getParameters2().widgetName.equalsIgnoreCase("camera") && widget.getParameters2().camera_key != null && widget.getParameters2().camera_key.equals(camera.getCameraKey())) {
						cameraWidget = widget;

						break;
					}
				}

				if (cameraWidget != null) {
					if (fullscreen) {
						if (rlCamera instanceof MjpegViewWidget)
							((MjpegViewWidget) rlCamera).setDisplayMode(4);

						// Fullscreen fills the page view from its origin and undoes any design
						// rotation.
						rlCamera.setX(0);
						rlCamera.setY(0);
						rlCamera.setLayoutParams(new RelativeLayout.LayoutParams(getView().getWidth(), getView().getHeight()));

						if (cameraWidget.getRotation() != 0) {
							rlCamera.animate().setDuration(0).rotation(0).start();
						}
					} else {
						((CameraViewWidget) rlCamera).onPause();

						if (rlCamera instanceof MjpegViewWidget)
							((MjpegViewWidget) rlCamera).setDisplayMode(8);

						// Restores the design geometry. For example, with ratio 1.0547, x offset 0
						// and design x 100, x = 0 + floor(105.47) = 105.
						rlCamera.setX(xAdjustementOverflow + (int) Math.floor(currentPageRatio * cameraWidget.getX()));
						rlCamera.setY(yAdjustementOverflow + (int) Math.floor(currentPageRatio * cameraWidget.getY()));
						rlCamera.setLayoutParams(new RelativeLayout.LayoutParams((int) (currentPageRatio * cameraWidget.getWidth()), (int) (currentPageRatio * cameraWidget.getHeight())));

						if (cameraWidget.getRotation() != 0) {
							rlCamera.animate().setDuration(0).rotation(cameraWidget.getRotation()).start();
						}

						((CameraViewWidget) rlCamera).onResume();
					}
				}
			} else {
				if (fullscreen && rlCamera instanceof CameraViewWidget)
					((CameraViewWidget) rlCamera).onPause();

				rlCamera.setVisibility(fullscreen ? View.INVISIBLE : View.VISIBLE);

				if (!fullscreen && rlCamera instanceof CameraViewWidget)
					((CameraViewWidget) rlCamera).onResume();
			}
		}
	}

	/**
	 * Called from a StatsView listener. It records the fullscreen state and tells the activity,
	 * then either expands the widget tagged with the descriptor's key to fill the page or restores
	 * its scaled design box. Every other child is hidden or shown to match.
	 */
	protected void changeWidgetStatsFullscreen(WidgetDescriptor widget, boolean fullscreen) {
		if (getView() == null || widget == null)
			return;

		this.isFullscreen = fullscreen;

		if (getActivity() != null)
			((Project) getActivity()).setPageInFullscreen(fullscreen);

		for(int index = 0, count = ((ViewGroup) getView()).getChildCount(); index < count; index++) {
			View widgetStat = ((ViewGroup) getView()).getChildAt(index);

			if (widget.getWidgetKey().equals(widgetStat.getTag())) {
				if (fullscreen) {
					widgetStat.setX(0);
					widgetStat.setY(0);
					widgetStat.setLayoutParams(new RelativeLayout.LayoutParams(getView().getWidth(), getView().getHeight()));

					if (widget.getRotation() != 0) {
						widgetStat.animate().setDuration(0).rotation(0).start();
					}
				} else {
					widgetStat.setX(xAdjustementOverflow + (int) Math.floor(currentPageRatio * widget.getX()));
					widgetStat.setY(yAdjustementOverflow + (int) Math.floor(currentPageRatio * widget.getY()));
					widgetStat.setLayoutParams(new RelativeLayout.LayoutParams((int) (currentPageRatio * widget.getWidth()), (int) (currentPageRatio * widget.getHeight())));

					if (widget.getRotation() != 0) {
						widgetStat.animate().setDuration(0).rotation(widget.getRotation()).start();
					}
				}
			} else {
				widgetStat.setVisibility(fullscreen ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}

	/**
	 * Does nothing unless a stats widget is fullscreen. Each StatsView leaves fullscreen and goes
	 * back to its descriptor's scaled box, found by matching its tag on this page. The other
	 * children are made visible again.
	 */
	public void cancelWidgetStatsFullscreen() {
		if (getView() == null || !isFullscreen)
			return;

		isFullscreen = false;

		for(int index = 0, count = ((ViewGroup) getView()).getChildCount(); index < count; index++) {
			View widgetStat = ((ViewGroup) getView()).getChildAt(index);

			if (widgetStat instanceof StatsView) {
				((StatsView) widgetStat).cancelFullscreen();

				WidgetDescriptor widget = null;

				for(int widgetIndex = 0; widgetIndex < ProjectData.getInstance().getWidgets().size(); widgetIndex++) {
					WidgetDescriptor foundWidget = ProjectData.getInstance().getWidgets().get(widgetIndex);

					if (foundWidget.getWidgetKey() != null && foundWidget.getPageKey().equalsIgnoreCase(pageInstance.getPageKey()) && foundWidget.getWidgetKey().equals(widgetStat.getTag())) {
						widget = foundWidget;

						break;
					}
				}

				if (widget == null)
					continue;

				widgetStat.setX(xAdjustementOverflow + (int) Math.floor(currentPageRatio * widget.getX()));
				widgetStat.setY(yAdjustementOverflow + (int) Math.floor(currentPageRatio * widget.getY()));
				widgetStat.setLayoutParams(new RelativeLayout.LayoutParams((int) (currentPageRatio * widget.getWidth()), (int) (currentPageRatio * widget.getHeight())));

				if (widget.getRotation() != 0) {
					widgetStat.animate().setDuration(0).rotation(widget.getRotation()).start();
				}
			}

			widgetStat.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the device cached in DeviceData when present. Otherwise it fetches it with
	 * synchronous requests, which must run off the main thread, adding ambiances, alarm properties
	 * or protocol according to the device class. Exceptions are printed, not thrown.
	 */
	private DeviceDescriptor loadWidgetDevice(String devc_key) {
		DeviceDescriptor device = (DeviceDescriptor) DeviceData.getInstance().getDevices().get(devc_key);

		if (device == null) {
			try {
				WSGetDeviceDescriptorOptimizedRequest deviceRequest = new WSGetDeviceDescriptorOptimizedRequest(((Project) getActivity()).getApplication(), devc_key);
				deviceRequest.setFinishOnException(false);
				deviceRequest.execute();
				device = deviceRequest.getResults();

				ArrayList<Ambiance> ambiances = null;

				if (device != null && device.getDevc_clsid() == DeviceTypeEnum.CENTRALE_THERMOREGULATION) {
					WSGetAmbiancesListFromDeviceRequest ambiancesRequest = new WSGetAmbiancesListFromDeviceRequest(devc_key);
					ambiancesRequest.setFinishOnException(false);
					ambiancesRequest.execute();
					ambiances = ambiancesRequest.getResults();
				}

				ArrayList<AlarmProperty> alarmProperties = null;

				if (device != null && (device.getDevc_clsid() == DeviceTypeEnum.CENTRALE_ALARM_KNX || device.getDevc_clsid() == DeviceTypeEnum.ALARME_TYXAL_PLUS)) {
					WSGetAlarmPropertyListFromDeviceRequest alarmPropertiesRequest = new WSGetAlarmPropertyListFromDeviceRequest(devc_key);
					alarmPropertiesRequest.setFinishOnException(false);
					alarmPropertiesRequest.execute();
					alarmProperties = alarmPropertiesRequest.getResults();
				}

				String protocol = null;
				if (device != null && device.getDevc_clsid() == DeviceTypeEnum.THERMOSTAT_D_AMBIANCE) {
					GetProtocolRequest getProtocolRequest = new GetProtocolRequest(devc_key);
					getProtocolRequest.setFinishOnException(false);
					getProtocolRequest.execute();
					protocol = getProtocolRequest.getResults();
				}

				// Locks the shared device map and checks again, since another loader may have
				// stored the same key meanwhile. The fetched data then goes into a new entry or is
				// merged into the existing one, and the extras are set on whichever object stays
				// in the map.
				synchronized (DeviceData.getInstance().getDevices()) {
					DeviceDescriptor foundDevice = (DeviceDescriptor) DeviceData.getInstance().getDevices().get(devc_key);

					if (foundDevice == null) {
						DeviceData.getInstance().getDevices().put(devc_key, device);
						foundDevice = device;
					} else
						foundDevice.retrieve(device);

					if (foundDevice != null) {
						foundDevice.setConn_clsid_cdata(protocol);
						foundDevice.setAmbiances(ambiances);
						foundDevice.setAlarmProperties(alarmProperties);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Returns the fetched instance, which may differ from the object kept in the map when one
		// was already stored, or null if the request failed.
		return device;
	}

	/**
	 * Looks the room up by key, ignoring case, in the shared room list while holding its lock. On
	 * a miss it fetches it synchronously and appends it unless a room with the same key appeared
	 * meanwhile. Returns null when the request yields nothing.
	 */
	private Room loadWidgetRoom(String room_key) {
		Room room = null;

		synchronized (ProjectData.getInstance().getRooms()) {
			ArrayList<Room> rooms = ProjectData.getInstance().getRooms();

			for(int index = 0; index < rooms.size(); index++) {
				Room currentRoom = rooms.get(index);

				if (currentRoom.getRoomKey().equalsIgnoreCase(room_key)) {
					room = currentRoom;

					break;
				}
			}
		}

		if (room == null) {
			try {
				WSGetRoomDescriptorRequest request = new WSGetRoomDescriptorRequest(((Project) getActivity()).getApplication(), room_key);
				request.setFinishOnException(false);
				request.execute();
				room = request.getResults();

				if (room == null)
					return room;
				else {
					synchronized (ProjectData.getInstance().getRooms()) {
						ArrayList<Room> rooms = ProjectData.getInstance().getRooms();
						boolean found = false;

						for(int index = 0; index < rooms.size(); index++) {
							Room currentRoom = rooms.get(index);

							if (currentRoom.getRoomKey().equalsIgnoreCase(request.getResults().getRoomKey())) {
								found = true;

								break;
							}
						}

						if (!found) {
							ProjectData.getInstance().getRooms().add(request.getResults());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return room;
	}

	/**
	 * Adds one widget view to the page and places it in scaled design coordinates. Cameras are
	 * registered for fullscreen callbacks and StatsViews for stats fullscreen. The sizing strategy
	 * depends on the view type, and any design rotation is applied last.
	 */
	public void displayWidget(WidgetDescriptor widget, View widgetToDraw, int widgetCount) {

		if (getView() == null)
			return;

		if (widgetToDraw instanceof CameraViewWidget) {
			this.cameras.add((CameraViewWidget) widgetToDraw);

			((CameraViewWidget) widgetToDraw).setCallback(this);
		}

		boolean isStatsView = widgetToDraw instanceof StatsView;

		if (isStatsView) {
			((StatsView) widgetToDraw).setFullscreenListener(new StatsView.OnStatsFullscreenChangeListener() {

				@Override
				public void onStatsFullscreenChangeListener(final WidgetDescriptor widget, final boolean fullscreen) {
					changeWidgetStatsFullscreen(widget, fullscreen);
				}
			});
		}

		if (widgetToDraw instanceof IWidgetComplex || widgetToDraw instanceof SmallWidgetDisp) {
			float scaleX = 1;
			float scaleY = 1;
			float xDelta = 0;
			float yDelta = 0;

			int x = 0;
			int y = 0;

			if (widgetToDraw instanceof IWidgetComplex) {
				// These types size themselves from layout params, so they get the scaled box
				// directly and need no scale transform.
				if (widgetToDraw instanceof MediaTrackbar || widgetToDraw instanceof MediaVolume || widgetToDraw instanceof SliderView || widgetToDraw instanceof MediaList || widgetToDraw instanceof MediaPicture || widgetToDraw instanceof MediaSwitch || widgetToDraw instanceof ElectricalDoorView || isStatsView || widgetToDraw instanceof MeteoView || widgetToDraw instanceof WidgetButton || widgetToDraw instanceof WidgetStepper || widgetToDraw instanceof WidgetNativeSlider || widgetToDraw instanceof WidgetToggle || widgetToDraw instanceof WidgetGauge) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (currentPageRatio * widget.getWidth()), (int) (currentPageRatio * widget.getHeight()));

					((RelativeLayout) getView()).addView(widgetToDraw, params);
					widgetToDraw.measure(params.width, params.height);
				} else {
					((RelativeLayout) getView()).addView(widgetToDraw);
					widgetToDraw.measure(widgetToDraw.getWidth(), widgetToDraw.getHeight());

					if (widgetToDraw.getMeasuredWidth() == 0 || widgetToDraw.getMeasuredHeight() == 0)
						return;

					// The scale runs around the view's center, so the delta shifts the top-left to
					// match. For example, a 100x100 view in a 200x100 box gives scaleX 2 and
					// xDelta 50, and the scaled view then spans the box.
					scaleX = (currentPageRatio * widget.getWidth()) / (float) widgetToDraw.getMeasuredWidth();
					scaleY = (currentPageRatio * widget.getHeight()) / (float) widgetToDraw.getMeasuredHeight();

					xDelta = ((currentPageRatio * widget.getWidth()) - widgetToDraw.getMeasuredWidth()) / 2;
					yDelta = ((currentPageRatio * widget.getHeight()) - widgetToDraw.getMeasuredHeight()) / 2;
				}

				x = (int) Math.floor(xAdjustementOverflow + (currentPageRatio * widget.getX()) + xDelta);
				y = (int) Math.floor(yAdjustementOverflow + (currentPageRatio * widget.getY()) + yDelta);
			} else {
				// Small display widgets start at the default dimension resources and are scaled
				// from those; for example, with a default of 100 px and a scaled box height of 80,
				// scaleY = 0.8 and yDelta = -10.
				int defaultHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.widget_small_deft_height);
				int defaultWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.widget_small_deft_width);

				((RelativeLayout) getView()).addView(widgetToDraw, new RelativeLayout.LayoutParams(defaultWidth, defaultHeight));
				widgetToDraw.measure(widgetToDraw.getWidth(), widgetToDraw.getHeight());

				scaleX = (currentPageRatio * widget.getWidth()) / (float) defaultWidth;
				scaleY = (currentPageRatio * widget.getHeight()) / (float) defaultHeight;

				xDelta = ((currentPageRatio * widget.getWidth()) - defaultWidth) / 2;
				yDelta = ((currentPageRatio * widget.getHeight()) - defaultHeight) / 2;

				x = (int) Math.floor(xAdjustementOverflow + (currentPageRatio * widget.getX()) + xDelta);
				y = (int) Math.floor(yAdjustementOverflow + (currentPageRatio * widget.getY()) + yDelta);
			}

			widgetToDraw.setX(x);
			widgetToDraw.setY(y);

			// The zero-duration animation applies the scale at once; it must start on the main
			// thread, so it is posted there when called from elsewhere.
			final ViewPropertyAnimator vpa = widgetToDraw.animate().scaleX(scaleX).scaleY(scaleY).setDuration(0);

			if (Looper.getMainLooper().getThread() == Thread.currentThread())
				vpa.start();
			else
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						vpa.start();
					}
				});
		} else {
			// Any other view is positioned and sized directly by its scaled design box, without a
			// scale transform.
			widgetToDraw.setX(xAdjustementOverflow + (int) Math.floor(currentPageRatio * widget.getX()));
			widgetToDraw.setY(yAdjustementOverflow + (int) Math.floor(currentPageRatio * widget.getY()));

			((RelativeLayout) getView()).addView(widgetToDraw, new RelativeLayout.LayoutParams((int) (currentPageRatio * widget.getWidth()), (int) (currentPageRatio * widget.getHeight())));
		}

		if (widget.getRotation() != 0) {
			widgetToDraw.animate().setDuration(0).rotation(widget.getRotation()).start();
		}
	}

	/**
	 * Re-applies the descriptor geometry to a view already on the page, using the same cases as
	 * displayWidget but changing layout params instead of adding the view. The view is then
	 * notified through widgetBaseChanged when it implements IWidget.
	 */
	public void refreshWidgetView(final WidgetDescriptor widget, View widgetToRefresh) {
		if (widget == null || getView() == null)
			return;

		if (widgetToRefresh instanceof IWidgetComplex || widgetToRefresh instanceof SmallWidgetDisp) {
			float scaleX = 1;
			float scaleY = 1;
			float xDelta = 0;
			float yDelta = 0;

			int x = 0;
			int y = 0;

			if (widgetToRefresh instanceof IWidgetComplex) {
				if (widgetToRefresh instanceof MediaTrackbar || widgetToRefresh instanceof MediaVolume || widgetToRefresh instanceof SliderView || widgetToRefresh instanceof MediaList || widgetToRefresh instanceof MediaPicture || widgetToRefresh instanceof MediaSwitch || widgetToRefresh instanceof ElectricalDoorView || widgetToRefresh instanceof StatsView || widgetToRefresh instanceof MeteoView || widgetToRefresh instanceof WidgetButton || widgetToRefresh instanceof WidgetStepper || widgetToRefresh instanceof WidgetNativeSlider || widgetToRefresh instanceof WidgetToggle || widgetToRefresh instanceof WidgetGauge) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (currentPageRatio * widget.getWidth()), (int) (currentPageRatio * widget.getHeight()));

					widgetToRefresh.setLayoutParams(params);
					widgetToRefresh.measure(params.width, params.height);
				} else {

					// Uses the view's last measured size without measuring again; a zero size
					// leaves position, scale, rotation and notification unchanged.
					if (widgetToRefresh.getMeasuredWidth() == 0 || widgetToRefresh.getMeasuredHeight() == 0)
						return;

					scaleX = (currentPageRatio * widget.getWidth()) / (float) widgetToRefresh.getMeasuredWidth();
					scaleY = (currentPageRatio * widget.getHeight()) / (float) widgetToRefresh.getMeasuredHeight();

					xDelta = ((currentPageRatio * widget.getWidth()) - widgetToRefresh.getMeasuredWidth()) / 2;
					yDelta = ((currentPageRatio * widget.getHeight()) - widgetToRefresh.getMeasuredHeight()) / 2;
				}

				x = (int) Math.floor(xAdjustementOverflow + (currentPageRatio * widget.getX()) + xDelta);
				y = (int) Math.floor(yAdjustementOverflow + (currentPageRatio * widget.getY()) + yDelta);
			} else {
				int defaultHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.widget_small_deft_height);
				int defaultWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.widget_small_deft_width);

				widgetToRefresh.setLayoutParams(new RelativeLayout.LayoutParams(defaultWidth, defaultHeight));
				widgetToRefresh.measure(widgetToRefresh.getWidth(), widgetToRefresh.getHeight());

				scaleX = (currentPageRatio * widget.getWidth()) / (float) defaultWidth;
				scaleY = (currentPageRatio * widget.getHeight()) / (float) defaultHeight;

				xDelta = ((currentPageRatio * widget.getWidth()) - defaultWidth) / 2;
				yDelta = ((currentPageRatio * widget.getHeight()) - defaultHeight) / 2;

				x = (int) Math.floor(xAdjustementOverflow + (currentPageRatio * widget.getX()) + xDelta);
				y = (int) Math.floor(yAdjustementOverflow + (currentPageRatio * widget.getY()) + yDelta);
			}

			widgetToRefresh.setX(x);
			widgetToRefresh.setY(y);

			final ViewPropertyAnimator vpa = widgetToRefresh.animate().scaleX(scaleX).scaleY(scaleY).setDuration(0);

			if (Looper.getMainLooper().getThread() == Thread.currentThread())
				vpa.start();
			else
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						vpa.start();
					}
				});
		}

		// Rotation is applied only when non-zero, so a rotation from an earlier descriptor stays
		// if the new one is 0.
		if (widget.getRotation() != 0) {
			widgetToRefresh.animate().setDuration(0).rotation(widget.getRotation()).start();
		}

		if (widgetToRefresh instanceof IWidget)
			((IWidget) widgetToRefresh).widgetBaseChanged();
	}

	/**
	 * Camera fullscreen requests from a camera view are handled by changeCameraFullscreen.
	 */
	@Override
	public void onFullscreenChangeListener(CameraDescriptor camera, final boolean fullscreen) {
		changeCameraFullscreen(camera, fullscreen);
	}

	/**
	 * This page ignores the remaining camera callbacks, including errors; only fullscreen changes
	 * have an effect.
	 */
	@Override
	public void onTopLeft() {

	}

	@Override
	public void onTopRight() {

	}

	@Override
	public void onBottomLeft() {

	}

	@Override
	public void onBottomRight() {

	}

	@Override
	public void onError() {

	}

	@Override
	public void onLeft() {

	}

	@Override
	public void onRight() {

	}

	@Override
	public void onDown() {

	}

	@Override
	public void onUp() {

	}
}
