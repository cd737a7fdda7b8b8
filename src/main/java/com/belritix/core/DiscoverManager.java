/*
 * Runs LAN discovery of boxes while at least one listener is registered and a Wi-Fi SSID is known.
 * Each listener change calls checkService, which subscribes to NetworkManager and either starts
 * two DiscoverListener threads, one per software type, with periodic sends, or stops them. SSID
 * updates are applied on the main thread, and moving to another network stops discovery and
 * restarts it. Replies arrive on listener threads and go to a copy of the callbacks. mCallbacks is
 * guarded by the instance monitor, and service state by lock.
 */
package com.belritix.core;

import android.os.Handler;
import android.os.Looper;

import com.belritix.domobox.discover.DiscoverListener;
import com.belritix.domobox.discover.DiscoverResponseBody;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoverManager implements Observer {

    private static Logger log = LoggerFactory.getLogger(DiscoverManager.class);
    private static DiscoverManager instance;

    /**
     * Lazy and unsynchronized; because mHandler is created with the calling thread's looper, the
     * first call must come from a thread that has one.
     */
    public static DiscoverManager getInstance() {
        if (instance == null) {
            instance = new DiscoverManager();
        }
        return instance;
    }

    /**
     * Only drops the reference, so the next getInstance builds a fresh manager.
     */
    public static void reset() {
        if (instance == null)
            return;
        instance = null;
    }

    private final Object lock = new Object();

    private final ArrayList<OnBoxReceivedListener> mCallbacks = new ArrayList<>();

    private DiscoverListener discoverListener1;
    private DiscoverListener discoverListener2;
    /**
     * All send and stop runnables run on the looper this handler was bound to at construction.
     */
    private Handler mHandler = new Handler();

    public synchronized void addListener(OnBoxReceivedListener listener) {
        mCallbacks.add(listener);
        checkService();
    }

    public synchronized void removeListener(OnBoxReceivedListener listener) {
        mCallbacks.remove(listener);
        checkService();
    }

    public synchronized void removeAllListeners() {
        mCallbacks.clear();
        checkService();
    }

    /**
     * isActivated tracks the NetworkManager subscription; isStarted tracks whether the discovery
     * threads are live.
     */
    private boolean isActivated = false;
    private boolean isStarted = false;
    private String lastSsid = null;
    private String currentSsid = null;
    private long lastSendDiscover = 0;

    private void setCurrentSsid(String currentSsid) {
        // Repeated notifications for the same SSID are ignored; a null current value never
        // short-circuits.
        if (this.currentSsid != null && this.currentSsid.equals(currentSsid)) {
            return;
        }
        log.debug("[DISCO] setCurrentSsid " + currentSsid);
        this.currentSsid = currentSsid;
        // Moving from one network to another stops discovery first, so that checkService restarts
        // it with new listeners.
        if (lastSsid != null && !lastSsid.equals(currentSsid)) {
            stopService();
        }
        lastSsid = currentSsid;
        checkService();
    }

    private void checkService() {
        log.debug("[DISCO] checkService countObservers=" + mCallbacks.size() + ", currentSsid=" + this.currentSsid);
        setActivated(!mCallbacks.isEmpty());
        // With no SSID it stops at once; with no callbacks it stops after one second, so a quick
        // remove followed by an add, which startService cancels, keeps the threads running.
        if (this.currentSsid == null) {
            stopService();
        } else if (this.isActivated && !mCallbacks.isEmpty()) {
            startService();
        } else {
            stopServiceLater(1000);
        }
    }

    private void setActivated(boolean aValue) {
        synchronized (lock) {
            if (this.isActivated == aValue) {
                return;
            }
            log.debug("[DISCO] setActivated " + aValue);

            this.isActivated = aValue;
            if (this.isActivated) {
                NetworkManager.getInstance().addObserver(this);
                // Subscribing pulls the current SSID immediately instead of waiting for the next
                // network change.
                update(null, NetworkManager.NETWORK_CHANGED);
            } else {
                NetworkManager.getInstance().deleteObserver(this);
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg != null) {
            if (arg.equals(NetworkManager.NETWORK_CHANGED)) {
                final String ssid = NetworkManager.getInstance().getSSID();
                // setCurrentSsid reaches checkService and the mHandler runnables, so calls from
                // background threads are posted to the main looper first.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    setCurrentSsid(ssid);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setCurrentSsid(ssid);
                        }
                    });

                }
            }
        }
    }

    /**
     * Incremented on every start and stop, and each listener pair captures the value current at
     * its start. Example: start makes it 1 and stop makes it 2, so a late reply tagged 1 is then
     * dropped in onBoxReceived.
     */
    private long ticket = 0;

    private void startService() {
        cancelStopService();
        synchronized (lock) {
            if (isStarted) {
                return;
            }
            log.debug("[DISCO] startService");

            isStarted = true;

            ticket++;
            final long finalTicket = ticket;
            DiscoverListener.OnBoxReceivedListener boxReceivedListener = new DiscoverListener.OnBoxReceivedListener() {
                @Override
                public void onBoxReceived(InetAddress hostAddress, DiscoverResponseBody body) {
                    DiscoverManager.this.onBoxReceived(finalTicket, hostAddress, body);
                }
            };
            discoverListener1 = new DiscoverListener(DiscoverListener.SOFTWARE_TYPE_BELRITIX);
            discoverListener1.setOnBoxReceivedListener(boxReceivedListener);
            discoverListener2 = new DiscoverListener(DiscoverListener.SOFTWARE_TYPE_TYDOM);
            discoverListener2.setOnBoxReceivedListener(boxReceivedListener);
            lastSendDiscover = System.nanoTime();
            new Thread(discoverListener1).start();
            new Thread(discoverListener2).start();
            // The first discovery send goes out 4 s after start, and later sends repeat every 10
            // s.
            mHandler.postDelayed(runDiscoverSendRequest, 4000);
        }
    }

    /**
     * Brings the next send forward to 200 ms, replacing any pending one.
     */
    public void send() {
        mHandler.removeCallbacks(runDiscoverSendRequest);
        mHandler.postDelayed(runDiscoverSendRequest, 200);
    }

    private Runnable runDiscoverSendRequest = new Runnable() {
        public void run() {
            // Ends the send loop once the service has stopped.
            if (!isStarted)
                return;
            lastSendDiscover = System.nanoTime();
            log.debug("[DISCO] DiscoverListener SEND !");
            discoverListener1.send();
            discoverListener2.send();
            mHandler.postDelayed(this, 10000);
        }
    };
    private Runnable runStopServiceRunnable = new Runnable() {
        public void run() {
            stopService();
        }
    };

    private void cancelStopService() {
        mHandler.removeCallbacks(runStopServiceRunnable);
    }

    private void stopServiceLater(long delay) {
        log.debug("[DISCO] stopServiceLater delay=" + delay + "ms");
        cancelStopService();
        mHandler.postDelayed(runStopServiceRunnable, delay);
    }

    private void stopService() {
        cancelStopService();
        synchronized (lock) {
            log.debug("[DISCO] stopService");

            isStarted = false;
            ticket++;

            // Detaching the callback before nomoreBox keeps late replies from reaching this
            // manager.
            if (discoverListener1 != null) {
                mHandler.removeCallbacks(runDiscoverSendRequest);
                discoverListener1.setOnBoxReceivedListener(null);
                discoverListener1.nomoreBox();
            }
            if (discoverListener2 != null) {
                mHandler.removeCallbacks(runDiscoverSendRequest);
                discoverListener2.setOnBoxReceivedListener(null);
                discoverListener2.nomoreBox();
            }
        }
    }

    public void onBoxReceived(long ticket, InetAddress hostAddress, DiscoverResponseBody body) {
        // This method is called in a thread using instance of class DiscoverListener
        synchronized (lock) {
            if (!isStarted || ticket != this.ticket) {
                return;
            }
        }
        // Milliseconds since the latest send, used for logging only.
        long delay = (System.nanoTime() - lastSendDiscover) / 1000000;
        log.debug("[DISCO] Box discovered in " + delay + "ms " + hostAddress.getHostAddress() + " " + body.getName());
        ArrayList<OnBoxReceivedListener> callbacks;
        // The copy is taken under the same monitor as add and remove, and the callbacks run
        // outside it, so a callback can change the listener list without disturbing this loop.
        synchronized (this) {
            callbacks = new ArrayList<>(mCallbacks);
        }
        for (OnBoxReceivedListener callback : callbacks) {
            callback.onBoxReceived(hostAddress, body, currentSsid);
        }
    }

    public interface OnBoxReceivedListener {
        void onBoxReceived(InetAddress hostAddress, DiscoverResponseBody body, String ssid);
    }

}
