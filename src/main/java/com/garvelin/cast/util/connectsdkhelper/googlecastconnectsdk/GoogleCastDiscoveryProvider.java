/*
 * Bridges Android MediaRouter routes for Cast devices into Connect SDK discovery. Routes are
 * watched with the Cast context's merged selector, and each route carrying a CastDevice becomes a
 * "Chromecast" ServiceDescription keyed by device ID, with additions and removals reported to the
 * registered listeners. Route added, changed and removed callbacks, scan starts and session start
 * or resume all lead to removeStaleServices, which on the UI thread re-syncs the services map with
 * the current routes. CastContext, MediaRouter, the app context and the scan mode are static and
 * shared by every instance; stop nulls the first two so the next start fetches them again lazily.
 */
package com.garvelin.cast.util.connectsdkhelper.googlecastconnectsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.discovery.DiscoveryProviderListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.config.ServiceDescription;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.GoogleApiAvailability;
import com.garvelin.android.utils.AppException;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.UiUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

public class GoogleCastDiscoveryProvider implements DiscoveryProvider
{
	static final private String TAG = GoogleCastDiscoveryProvider.class.getSimpleName();
	/**
	 * Copy-on-write, so listeners can be added or removed while a notification loop is iterating.
	 */
	private CopyOnWriteArrayList<DiscoveryProviderListener> listeners = new CopyOnWriteArrayList<DiscoveryProviderListener>();

	/**
	 * Keyed by Cast device ID; entries are written by addOrUpdateDevice and dropped by
	 * removeService, stop and reset.
	 */
	private ConcurrentHashMap<String, ServiceDescription> services = new ConcurrentHashMap<String, ServiceDescription>(8, 0.75f, 2);

	private static Context appContext;
	/**
	 * Scan mode that start passes to startRouteScan; set only through setActiveScan.
	 */
	private static boolean activeScan;
	/**
	 * addOrUpdateDevice takes a device's ID out of this list whenever that device's route is seen
	 * again.
	 */
	private List<String> pendingRemovalIds;
	private static CastContext castContext;
	private static MediaRouter mediaRouter;

	public GoogleCastDiscoveryProvider(Context context)
	{
		pendingRemovalIds = new CopyOnWriteArrayList<String>();
		// The application context is kept rather than the caller's; a null context leaves
		// appContext null.
		if (context != null) appContext = context.getApplicationContext();
		else appContext = context;
		// The Cast context is set up first because both the session listener and the route scan
		// need it.
		if (castContext == null) {
			initCastContext(context);
		}
		// Each construction adds one more session listener to the shared session manager.
		attachSessionManagerListener();
		startRouteScan(false);
	}

	/**
	 * On the UI thread, asks for a stale-service sync and then offers the session to each known
	 * device's Chromecast service until one accepts it by returning true; if none accepts, a
	 * warning is logged.
	 */
	private void attachSessionToDevice(final Session session, final boolean connected) {
		UiUtils.runOnUiThreadSafely(new Runnable() {

			@Override
			public void run() {
				removeStaleServices();
				Collection<ConnectableDevice> devices = DiscoveryManager.getInstance().getAllDevices().values();
				for (ConnectableDevice d : devices) {
					DeviceService s = d.getServiceByName("Chromecast");
					if (s != null) {
						GoogleCastService cS = (GoogleCastService) s;
						if (cS.onSessionConnected(session, connected)) {
							return;
						}
					}
				}
				Log.w(TAG, "Unable to find device for " + session);
			}
		});
	}

	/**
	 * Lazily fetches and caches the shared CastContext. A RuntimeException is logged and reported,
	 * leaving the field null; when it is still null, Play services details are logged, a toast is
	 * posted to the UI thread and an AppException is reported. Callers get null in that case and
	 * must check for it.
	 */
	protected static CastContext getCastContext(final Context context) {
		if (castContext == null) {
			try {
				castContext = CastContext.getSharedInstance(context.getApplicationContext());
			} catch (RuntimeException e) {
				Log.w(TAG, e);
				AppSupport.logException(e);
			}
			Log.w(TAG, "Cast context still null? " + castContext);
		}
		if (castContext == null) {
			String gPlayServicesInfo = "Has google play services "
					+ AppSupport.isPlayServicesAvailable(context) + " : " + GoogleApiAvailability.getInstance().getClientVersion(context);
			Log.w(TAG, gPlayServicesInfo);
			UiUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast t = Toast.makeText(context, R.string.google_play_services_exception_message, Toast.LENGTH_LONG);
					t.show();
				}
			});
			final AppException exception = new AppException(gPlayServicesInfo);
			AppSupport.logException(exception);
		}
		return castContext;
	}

	public static void setActiveScan(boolean b) {
		GoogleCastDiscoveryProvider.activeScan = b;
	}

	/**
	 * Lazily caches the MediaRouter instance; stop resets the cache so the next call fetches it
	 * again.
	 */
	private static MediaRouter getMediaRouter(Context appContext2) {
		if (mediaRouter == null) {
			Log.w(TAG, "Media router was null");
			mediaRouter = MediaRouter.getInstance(appContext2);
			Log.w(TAG, "Media router still null? " + mediaRouter);
		}
		return mediaRouter;
	}

	/**
	 * Without a Cast context no listener is attached, and sessions are then never matched to
	 * devices.
	 */
	private void attachSessionManagerListener() {
		CastContext castContext = getCastContext(appContext);
		if (castContext == null) {
			Log.w(TAG, "Cast context was null");
			return;
		}
		castContext.getSessionManager().addSessionManagerListener(new SessionManagerListener<Session>() {

			@Override
			public void onSessionEnded(Session session, int error) {
			}

			@Override
			public void onSessionEnding(Session session) {
			}

			@Override
			public void onSessionResumeFailed(Session session, int error) {
			}

			// Only resumed and started sessions are forwarded; all other session events are
			// ignored.
			@Override
			public void onSessionResumed(Session session, boolean error) {
				attachSessionToDevice(session, true);
			}

			@Override
			public void onSessionResuming(Session session, String error) {
			}

			@Override
			public void onSessionStartFailed(Session session, int error) {
			}

			@Override
			public void onSessionStarted(Session session, String error) {
				attachSessionToDevice(session, true);
			}

			@Override
			public void onSessionStarting(Session session) {
			}

			@Override
			public void onSessionSuspended(Session session, int error) {
			}
		});
	}

	/**
	 * Unlike getCastContext, this shows its toast on the calling thread when a RuntimeException
	 * escapes.
	 */
	public static void initCastContext(final Context context) {
		try {
			if (castContext == null) {
				String gPlayServicesInfo = "Has Google play services "
						+ AppSupport.isPlayServicesAvailable(context);
				castContext = getCastContext(context);
				mediaRouter = getMediaRouter(context);
			}
		} catch (RuntimeException e) {
			Log.w(TAG, e);
			Toast t = Toast.makeText(context, R.string.google_play_services_exception_message, Toast.LENGTH_LONG);
			t.show();
			AppSupport.logException(e);
		}
	}

	/**
	 * Returns the device ID when the route carries a CastDevice, otherwise null. A first sighting
	 * creates the description and notifies listeners. A later sighting notifies again only when
	 * the friendly name changed or DiscoveryManager holds no device or no services for it. For
	 * example, if device "abc" is seen twice with the same name and its device is registered, the
	 * second call only refreshes the route ID and timestamp.
	 */
	public String addOrUpdateDevice(MediaRouter.RouteInfo route, boolean dontAddIfCastDeviceIsNull) {
		if (route != null) {
			CastDevice cd = CastDevice.getFromBundle(route.getExtras());
			if (cd != null) {
				String deviceID = cd.getDeviceId();
				// A device seen again is no longer pending removal.
				pendingRemovalIds.remove(deviceID);
				ServiceDescription sDesc = services.get(deviceID);
				boolean isNew = sDesc == null;
				boolean notify = isNew;
				String friendlyName = cd.getFriendlyName();
				if (isNew) {
					InetAddress inetAddress = cd.getInetAddress();
					String hostAddress;
					if (inetAddress == null) {
						//If there's no address then use a hash of the id
						hostAddress = String.valueOf(cd.getDeviceId().hashCode());
						Log.w(TAG, "Couldn't get ip for " + cd);
						AppSupport.logException(new Exception("Couldn't get ip for " + cd));
					} else {
						hostAddress = inetAddress.getHostAddress();
					}
					sDesc = new ServiceDescription("Chromecast", deviceID,
							hostAddress);
					sDesc.setFriendlyName(friendlyName);
					sDesc.setModelName(cd.getModelName());
					sDesc.setModelNumber(cd.getDeviceVersion());
					sDesc.setModelDescription(route.getDescription());
					sDesc.setPort(cd.getServicePort());
					sDesc.setServiceID("Chromecast");
					// The route ID is stored as the description's device and refreshed on every
					// later sighting.
					sDesc.setDevice(route.getId());
				} else {
					ConnectableDevice device = DiscoveryManager.getInstance().getAllDevices()
							.get(new DiscoveryManager.DeviceKey(sDesc));
					if (!sDesc.getFriendlyName().equals(friendlyName)
							|| device == null
							|| device.getServices() == null
							|| device.getServices().isEmpty()) {

						notify = true;
						sDesc.setFriendlyName(friendlyName);
					}
					sDesc.setDevice(route.getId());
				}

				// Detection time is stored in epoch milliseconds.
				sDesc.setLastDetection(new Date().getTime());

				// The entry is written back for new and existing devices alike.
				services.put(deviceID, sDesc);

				if (notify) {
					if (listeners == null || listeners.isEmpty()) {
						Log.w(TAG, "empty");
					}
					Iterator<DiscoveryProviderListener> it = listeners.iterator();
					while (it.hasNext()) {
						DiscoveryProviderListener next = it.next();
						next.onServiceAdded(this, sDesc);
					}
				}
				return deviceID;
			}
		}
		return null;
	}

	/**
	 * Posts the sync to the UI thread. Current routes, except the default route and filtered group
	 * routes, are passed through addOrUpdateDevice and struck off a copy of the services map. Each
	 * entry left over is removed unless a device's Chromecast service with the same UUID is still
	 * connected.
	 */
	public void removeStaleServices()
	{
		UiUtils.runOnUiThreadSafely(new Runnable() {
			// Listeners are told before the entry leaves the map.
			private void removeService(ServiceDescription sd) {
				Iterator<DiscoveryProviderListener> it = listeners.iterator();
				while (it.hasNext()) {
					DiscoveryProviderListener next = it.next();
					next.onServiceRemoved(GoogleCastDiscoveryProvider.this, sd);
				}
				services.remove(sd.getUUID());
			}

			@Override
			public void run() {
				//Find routes that need to still be there
				MediaRouter mediaRouter = getMediaRouter(appContext);
				List<MediaRouter.RouteInfo> routes = mediaRouter.getRoutes();
				if (routes != null) {
					// Routes are copied so the list can be pruned without altering the router's
					// own list.
					List<MediaRouter.RouteInfo> toProcess = new ArrayList<>(routes);
					List<MediaRouter.RouteInfo> alreadyAddedGroups = new ArrayList<>(1);
					for (MediaRouter.RouteInfo thisR : toProcess) {
						String thisRoute = thisR.getId();
						String thisRouteGroup = thisR.getName();
						// Drops a route whose ID contains "-" when another route with the same
						// name has an ID without "-". For example, routes "a-1" and "b", both
						// named "Living", leave only "b". The inner check cannot match the outer
						// route itself, because the outer route's ID contains "-".
						if (thisRouteGroup != null && thisRoute != null && thisRoute.contains("-")) {
							for (MediaRouter.RouteInfo innerRoute : toProcess) {
								String group = innerRoute.getName();
								String innerRouteID = innerRoute.getId();
								if (group != null && group.equals(thisRouteGroup) && innerRouteID != null
										&& !innerRouteID.contains("-")) {
									Log.w(TAG, "ADDING " + thisR + " TO REMOVE LIST because " + innerRoute);
									alreadyAddedGroups.add(thisR);
								}
							}
						}
					}
					// removeAll removes every occurrence, so a route added more than once is still
					// dropped.
					toProcess.removeAll(alreadyAddedGroups);

					// The copy starts with every known service; entries still seen below are
					// struck off, and what remains are the candidates for removal.
					Map<String, ServiceDescription> theServices = new HashMap<>(services);

					for (MediaRouter.RouteInfo thisR : toProcess) {
						if (!mediaRouter.getDefaultRoute().equals(thisR)) {
							String id = addOrUpdateDevice(thisR, true);
							if (!TextUtils.isEmpty(id)) {
								theServices.remove(id);
							}
						}
					}
					for (ServiceDescription sD : theServices.values()) {
						Log.w(TAG, "Looking to see if " + sD.getFriendlyName() + " needs to be removed " + sD);
						boolean found = false;
						for (ConnectableDevice cd : DiscoveryManager.getInstance().
								getAllDevices().values()) {
							DeviceService db = cd.getServiceByName("Chromecast");
							if (db != null) {
								if (db.getServiceDescription().getUUID().equals(sD.getUUID())) {
									found = true;
									// Connected services are kept even when marked for removal
									if (!db.isConnected()) {
										removeService(sD);
									}
								}
							}
						}
						if (!found) {
							removeService(sD);
						}
					}
				}
			}
		});
	}

	/**
	 * Only route added, changed and removed events trigger a re-sync; the other overrides only
	 * call super.
	 */
	private MediaRouter.Callback mediaRouterCallback = new MediaRouter.Callback() {

		@Override
		public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo provider) {
			super.onProviderAdded(router, provider);
		}

		@Override
		public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo provider) {
			super.onProviderChanged(router, provider);
		}

		@Override
		public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo
				provider) {
			super.onProviderRemoved(router, provider);
		}

		@Override
		public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
			super.onRouteAdded(router, route);
			removeStaleServices();
		}

		@Override
		public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
			super.onRouteChanged(router, route);
			removeStaleServices();
		}

		@Override
		public void onRoutePresentationDisplayChanged(MediaRouter router,
													  MediaRouter.RouteInfo route) {
			super.onRoutePresentationDisplayChanged(router, route);
		}

		@Override
		public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
			super.onRouteRemoved(router, route);
			removeStaleServices();
		}

		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
			super.onRouteSelected(router, route);
		}

		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
			super.onRouteUnselected(router, route);
		}

		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
			super.onRouteUnselected(router, route, reason);
		}

		@Override
		public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
			super.onRouteVolumeChanged(router, route);
		}

	};

	protected void startRouteScan(boolean activeScan) {
		// Callback flags: 4 requests discovery, 8 forces it
		int flag = !activeScan ? 4 : 8;

		// Nothing is registered without both a Cast context and a merged selector.
		CastContext cC = getCastContext(appContext);

		MediaRouter mediaRouter = getMediaRouter(appContext);

		if (cC != null) {
			MediaRouteSelector mergedSelector = cC.getMergedSelector();
			if (mergedSelector != null) {
				mediaRouter.addCallback(mergedSelector, mediaRouterCallback, flag);

				// An immediate sync picks up routes the router already knows about, without
				// waiting for a callback.
				removeStaleServices();
			}
		}

	}

	@Override
	public void addListener(DiscoveryProviderListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public void removeListener(DiscoveryProviderListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}

	@Override
	public void start()
	{
		// Uses the shared mode set through setActiveScan.
		startRouteScan(activeScan);
	}

	@Override
	public void stop()
	{
		// Entries are cleared without notifying listeners.
		services.clear();
		
		MediaRouter mediaRouter = getMediaRouter(appContext);
		if (mediaRouter != null && mediaRouterCallback != null) {
			mediaRouter.removeCallback(mediaRouterCallback);
		}
		// Nulling the shared fields makes the next getCastContext and getMediaRouter calls fetch
		// fresh instances for every instance of this class.
		castContext = null;
		GoogleCastDiscoveryProvider.mediaRouter = null;
	}

	@Override
	public void restart()
	{
		// stop must run first so the callback is unregistered and the shared fields are reset
		// before start registers again.
		stop();
		start();
	}
	
	@Override
	public void reset()
	{
		services.clear();
		restart();
	}

	@Override
	public void rescan()
	{
		// Rescanning re-registers the callback and re-syncs the services.
		start();
	}

	@Override
	public boolean addDeviceFilter(DiscoveryFilter filter) {
		return false;
	}
	@Override
	public void setFilters(List<DiscoveryFilter> filters) { }

	@Override
	public void removeDeviceFilter(DiscoveryFilter filter) { }

	@Override
	public boolean isWifiRequired() {
		return false;
	}

	@Override
	public void incrementUICounter() {
		// Both this and forceRescanIfNotActivelyScanning restart a passive scan regardless of the
		// stored activeScan flag.
		startRouteScan(false);
	}

	@Override
	public void decrementUICounter() {

	}

	@Override
	public void forceRescanIfNotActivelyScanning() {
		startRouteScan(false);
	}
}
