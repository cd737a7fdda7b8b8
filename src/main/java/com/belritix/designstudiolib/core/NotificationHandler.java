/*
 * Applies parsed push notifications to the running project on the handler's thread: it updates
 * shared device, widget and alert caches, removes or reloads views, starts background loads, posts
 * system notifications and navigates. handleMessage picks a processor by the runtime type of
 * Message.obj, so a message carrying any other object, including null, is dropped silently.
 * Several processors first compare the keys carried by the notification with the current Session,
 * so only notifications for this site, user or project take effect. Shared collections from
 * ProjectData and DeviceData are locked while they are read or changed.
 */
package com.belritix.designstudiolib.core;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.async.GetWidgetDescriptorOptimizedTask;
import com.belritix.designstudiolib.async.LoadDeviceRemotePage;
import com.belritix.designstudiolib.async.LoadPageWidgetDataTask;
import com.belritix.designstudiolib.core.data.device.request.WSGetDeviceDescriptorOptimizedRequest;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.AlertLog;
import service.socket.model.AlertNotification;
import com.belritix.designstudiolib.model.notifications.GotoNotification;
import com.belritix.designstudiolib.model.notifications.RefreshNotification;
import com.belritix.designstudiolib.model.notifications.StateNotification;
import com.belritix.designstudiolib.model.notifications.VisioNotification;
import com.belritix.model.page.Page;

import data.Session;
import data.audiovideo.multiroom.MultiroomData;
import data.audiovideo.multiroom.MultiroomDataLoader;
import data.device.DeviceData;

import helpers.EnumHelper;

import java.util.Date;

import model.audiovideo.multiroom.MultiroomNotificationDescriptor;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

public class NotificationHandler extends Handler
{
	/**
	 * Activity whose menu, fragments, reloads and navigation the processors drive; it is also the
	 * Context for system services and the notification builder.
	 */
	private final Project project;
	/**
	 * Holds the widget, page and alert lists that refresh and alert notifications modify.
	 */
	private final ProjectData projectData;
	private final DesignStudioApplication application;
	/**
	 * Shared by every handler instance and advanced after each posted alert, so each alert gets
	 * its own system notification id and does not replace an earlier one.
	 */
	private static int notificationID = 0;

	public NotificationHandler(DesignStudioApplication pApplication, ProjectData pProjectData, Project pProject)
	{
		this.application = pApplication;
		this.projectData = pProjectData;
		this.project = pProject;
	}

	@Override
	public void handleMessage(Message pMessage)
	{
		// Any exception from a processor is caught and printed here, so it does not propagate out
		// of handleMessage into the looper.
		try
		{
			if (pMessage.obj instanceof StateNotification)
				ProcessStateNotification((StateNotification) pMessage.obj);
			else if (pMessage.obj instanceof MultiroomNotificationDescriptor)
				processMultiroomNotification((MultiroomNotificationDescriptor) pMessage.obj);
			else if (pMessage.obj instanceof RefreshNotification)
				ProcessRefreshNotification(pMessage);
			else if (pMessage.obj instanceof AlertNotification)
				ProcessAlertNotification(pMessage);
			else if (pMessage.obj instanceof GotoNotification)
				ProcessGotoNotification(pMessage);
			else if (pMessage.obj instanceof VisioNotification)
				ProcessVisioNotification(pMessage);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	@SuppressLint("NewApi") private void ProcessAlertNotification(Message pMessage)
	{
		AlertLog.AlertLogType lType = null;
		Notification notification;
		AlertNotification lAlertNotification = (AlertNotification) pMessage.obj;

		try{
			// If the alert type cannot be converted to AlertLogType and the helper throws, the
			// alert is dropped with no log entry or notification.
			lType = EnumHelper.getEnumFromString(AlertLog.AlertLogType.class, lAlertNotification.getAlertType());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		// An alert is recorded and shown only when the alert list exists, its type is not NOTIF,
		// and its site key is non-empty and equal to the session's site key.
		if (projectData.getAlertLogs() != null && !lType.equals(AlertLog.AlertLogType.NOTIF)
				&& !TextUtils.isEmpty(lAlertNotification.getSiteKey())
				&& lAlertNotification.getSiteKey().equals(Session.getInstance().getSiteKey()))
		{
			// convert AlertNotification to AlertLog
			final AlertLog lAlertLog = new AlertLog(new Date(), lType.toString(), 0,
					lAlertNotification.getAlertContent(), lType);

			// add to list
			synchronized (projectData.getAlertLogs())
			{
				// Inserting at index 0 keeps the list ordered newest first.
				projectData.getAlertLogs().add(0, lAlertLog);
			}

			// The counter is what the menu displays once invalidateOptionsMenu rebuilds it.
			projectData.setNewAlert(projectData.getNewAlerts() + 1);

			// invalidate menu option so as to add the number of alert
			project.invalidateOptionsMenu();

			// Build and notify the new Alert
			android.app.NotificationManager notificationManager = (android.app.NotificationManager) project
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// Notification.Builder.build and BigTextStyle need API 16, so API 14 and 15 use
			// getNotification and get neither the expanded text nor the explicit sound; the lint
			// warning is suppressed for this branch. Both variants blink a red light 500 ms on and
			// 200 ms off.
			if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15)
			{
				// ICE_CREAM_SANDWICH || ICE_CREAM_SANDWICH_MR1
				notification = new Notification.Builder(project).setDefaults(Notification.DEFAULT_ALL)
						.setLights(Color.RED, 500, 200).setContentTitle(project.getString(R.string.app_name_formatted))
						.setAutoCancel(true)
						.setContentText(lAlertNotification.getAlertContent())
						.setSmallIcon(R.drawable.icon_home).getNotification();
				
			} else
			{
				notification = new Notification.Builder(project).setDefaults(Notification.DEFAULT_ALL)
						.setLights(Color.RED, 500, 200).setContentTitle(project.getString(R.string.app_name_formatted))
						.setAutoCancel(true)
						.setContentText(lAlertNotification.getAlertContent())
						.setSmallIcon(R.drawable.icon_home)
						.setStyle(new Notification.BigTextStyle().bigText(lAlertNotification.getAlertContent()))
						.setSound(Settings.System.DEFAULT_NOTIFICATION_URI).build();
			}
			
			notificationManager.notify(notificationID++, notification);
		}
	}

	private void ProcessRefreshNotification(Message pMessage)
	{
		// on recoit une notif. On a deja le class id de l'objet qui a ete mise
		// a jour, plus besoin de faire tout un getLastState... On cree
		// directement l'objet et on l'actualise.

		RefreshNotification lRefreshNotification = (RefreshNotification) pMessage.obj;

		// The notification applies only if its site key equals the session's and its user and
		// project keys are absent or equal to the session's, all ignoring case. Its target params
		// must also be absent or differ from the session key. getSiteKey must be non-null here.
		if (lRefreshNotification.getSiteKey().equalsIgnoreCase(Session.getInstance().getSiteKey())
				&& (lRefreshNotification.getUserKey() == null // for security
						|| lRefreshNotification.getUserKey().equalsIgnoreCase(Session.getInstance().getUserKey()))
				&& (lRefreshNotification.getProjectKey() == null // for security
						|| lRefreshNotification.getProjectKey().equalsIgnoreCase(Session.getInstance().getProjectKey()))
				&& (lRefreshNotification.getTargetParams() == null // for security
						|| !lRefreshNotification.getTargetParams().equalsIgnoreCase(Session.getInstance().getSessionKey())))
		{

			// select real reload

			switch (lRefreshNotification.getTargetType())
			{
				// After the device is removed from the cache, execution continues into the
				// following cases, so a deletion also reloads all devices.
				case DEVICE_DELETED:
					synchronized (DeviceData.getInstance().getDevices())
					{
						DeviceData.getInstance().getDevices()
								.remove(lRefreshNotification.getTargetKey());
					}
				case DEVICE_ADDED:
				case DEVICE_CHANGED:
				case RIGHTS_DEVICES:

					// authorisation pour appareil
					project.reloadDevices();
					break;

				case WIDGET_ADDED:

					// All cached widgets are dropped and every page is flagged as not loaded; only
					// the current page is reloaded immediately, on the thread pool.
					synchronized (projectData.getWidgets())
					{
						projectData.getWidgets().clear();
					}

					for (Page lPage : projectData.getPages())
					{
						lPage.setWidgetsLoaded(false);
					}
					project.getCurrentFragment().setWidgetsLoaded(false);

					LoadPageWidgetDataTask lLoadPageWidgetDataTask = new LoadPageWidgetDataTask(
							project, projectData,
							project.getCurrentFragment());
					lLoadPageWidgetDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							project.getCurrentFragment().getPage());
					break;

				case WIDGET_CHANGED:
					// get the widget descriptor
					String lPageKeyForWidget = null;
					final String lWidgetKey = lRefreshNotification.getTargetKey();

					synchronized (projectData.getWidgets())
					{
						// The scan does not stop at a match, so if several widgets share the key
						// the last one's page key is used; with no match the key stays null and
						// nothing is fetched.
						for (int j = 0; j < projectData.getWidgets().size(); j++)
						{
							if (projectData.getWidgets().get(j)
									.getWidgetKey().equalsIgnoreCase(lRefreshNotification.getTargetKey()))
								lPageKeyForWidget = projectData.getWidgets().get(j).getPageKey();
						}
					}
					if (lPageKeyForWidget != null)
					{
						// Fetches the widget descriptor in the background for that page key,
						// handing the current fragment to the task for the result.
						final GetWidgetDescriptorOptimizedTask lGetWidgetDescriptorOptimizedTask = new GetWidgetDescriptorOptimizedTask(
								application, lWidgetKey,
								lPageKeyForWidget, project.getCurrentFragment());
						lGetWidgetDescriptorOptimizedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					break;

				case WIDGET_DELETED:
					synchronized (projectData.getWidgets())
					{
						for (int j = 0; j < projectData.getWidgets().size(); j++)
						{
							if (projectData.getWidgets().get(j)
									.getWidgetKey()
									.equalsIgnoreCase(lRefreshNotification.getTargetKey()))
							{
								final com.belritix.designstudiolib.fragments.Page lPage = project.getCurrentFragment();
								// The view is removed only when the widget belongs to the page
								// currently shown, but the cache entry is removed either way.
								if (lPage.getPage().getPageKey()
										.equalsIgnoreCase(projectData.getWidgets()
												.get(j).getPageKey()))
								{
									//test si widget remote
									DeviceDescriptor lDeviceDescriptor = null;
									if (projectData.getWidgets().get(j)
											.getParameters2() != null
											&& projectData.getWidgets().get(j)
													.getParameters2().devc_key != null)
										lDeviceDescriptor = (DeviceDescriptor) DeviceData.getInstance().getDevices()
												.get(projectData.getWidgets().get(j)
														.getParameters2().devc_key);
									// A widget whose device key has no entry in the device cache
									// is treated as a remote widget: its descriptor is fetched in
									// the background and the view tagged with the returned device
									// key is removed, instead of the view tagged with the widget
									// key.
									if (lDeviceDescriptor == null
											&& projectData.getWidgets().get(j)
													.getParameters2() != null
											&& projectData.getWidgets().get(j)
													.getParameters2().devc_key != null)
									{
										final String lWidgetDeviceKey = projectData.getWidgets().get(j)
												.getParameters2().devc_key;
										new AsyncTask<Void, Void, DeviceDescriptor>()
										{

											private DeviceDescriptor currentDevice = null;

											// Runs the web-service request synchronously on the
											// AsyncTask worker thread.
											@Override protected DeviceDescriptor doInBackground(
													Void... params)
											{
												final WSGetDeviceDescriptorOptimizedRequest lGetDeviceDescriptorOptimizedTask = new WSGetDeviceDescriptorOptimizedRequest(
														project, lWidgetDeviceKey);

												lGetDeviceDescriptorOptimizedTask.execute();
												currentDevice = lGetDeviceDescriptorOptimizedTask
														.getResults();
												return currentDevice;
											}

											// Runs on the main thread, so the fragment's views can
											// be changed here.
											@Override protected void onPostExecute(
													DeviceDescriptor pResult)
											{
												final View lView = lPage.getView().findViewWithTag(pResult.getDevice_key());
												lPage.removeView(lView);
												super.onPostExecute(pResult);
											}

										}.execute();
									} else
									{
										View child = lPage.getView().findViewWithTag(
												lRefreshNotification.getTargetKey());
										lPage.removeView(child);
									}
								}
								projectData.getWidgets().remove(j);
							}
						}
					}
					break;

				case PAGE_DELETED:
				case PAGE_ADDED:
				case PAGE_CHANGED:
				case ROOM_ADDED:
				case ROOM_CHANGED:
				case ROOM_DELETED:
					// Page and room changes are not patched in place; the whole project is
					// reloaded.
					project.reloadproject();
					break;

				case PROJECT_DELETED:
					// Deletion of a different project is ignored; only deletion of the open
					// project closes the activity.
					if (lRefreshNotification.getTargetKey().equalsIgnoreCase(
							projectData.getProject().getProjectKey()))
						project.finish();

				default:
					break;
			}
		}
	}

	public void ProcessStateNotification(StateNotification pMessage)
	{
		StateDescriptor lState = null;
		if (
				DeviceData.getInstance().getDevices() != null
				&& pMessage.getTargetKey() != null
				&& pMessage.getStateCLSID() != null
			)
		{
			// States are stored under a hash of target type, target key and state CLSID, so the
			// lookup must use the same three values that were used when the state was stored.
			int hashkey = StateDescriptor.hashCode(pMessage
					.getTargetType().toString(), pMessage.getTargetKey(),
					pMessage.getStateCLSID());

			synchronized (DeviceData.getInstance()
					.getStates())
			{
				lState = DeviceData.getInstance().getStates().get(hashkey);
			}
			
			// A state missing from the cache is skipped without error.
			if (lState != null)
			{
				lState.setActive();
			}

			// The consumption update runs whenever the CLSID matches, even if no state was found
			// in the cache.
			if (pMessage.getStateCLSID().equals(DeviceStateEnum.DEVICE_CONSO.toString()))
				projectData.notifyGlobalConso();
		}
	}
	
	public void processMultiroomNotification(MultiroomNotificationDescriptor pNotif)
	{
		// Ignored unless multiroom data exists and the notification names both a device and a
		// type.
		if (MultiroomData.exist() && pNotif.getDevice_key() != null && pNotif.getType() != null)
		{
			switch (pNotif.getType())
			{
				case GROUPS_CHANGED:
					// Each change unloads the device's cached data and then requests it again.
					MultiroomDataLoader.getInstance().unloadGroupList(pNotif.getDevice_key());
					MultiroomDataLoader.getInstance().loadGroupList(pNotif.getDevice_key());
					break;
				case QUEUE_CHANGED:
					MultiroomDataLoader.getInstance().unloadQueue(pNotif.getDevice_key());
					MultiroomDataLoader.getInstance().loadNextQueue(pNotif.getDevice_key());
					break;
				default:
					break;
			}
		}
	}

	private void ProcessGotoNotification(Message pMessage)
	{
		GotoNotification lGotoNotification = (GotoNotification) pMessage.obj;
		// A page key takes precedence. Otherwise a device remote page opens only when the target
		// users string contains the project's user key as a substring; for example, a target
		// string a1,b2 matches the user key b2.
		if (lGotoNotification.getPageKey() != null)
		{
			project.setCurrentPage(lGotoNotification.getPageKey());
		} else if (lGotoNotification.getDeviceKey() != null
				&& lGotoNotification.getTargetUsersKey() != null
				&& lGotoNotification.getTargetUsersKey().indexOf(
						projectData.getProject().getUserKey()) != -1)
		{
			final LoadDeviceRemotePage lLoadDeviceRemotePage = new LoadDeviceRemotePage(//
					project, lGotoNotification.getDeviceKey());
			lLoadDeviceRemotePage.executeOnExecutor(//
					AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void ProcessVisioNotification(Message pMessage)
	{
		VisioNotification lVisioNotification = (VisioNotification) pMessage.obj;
		if (lVisioNotification.getVisioKey() != null
				&& lVisioNotification.getActionClsid() != null)
		{
			// Action CLSIDs are compared exactly and case-sensitively; any other value is ignored.
			if (lVisioNotification.getActionClsid().equals("CLSID-VISIO-EVENT-ACTION-CALL"))
			{
				project.notifVisioCall(lVisioNotification.getVisioKey());
			} else if (lVisioNotification.getActionClsid().equals("CLSID-VISIO-SPEAK"))
			{
				project.notifVisioSpeak(lVisioNotification.getVisioKey());
			}
		}
	}
}
