/*
 * Keeps one shared, lazily created holder of the site's camera list and hands it to registered
 * listeners. addCallback registers a listener and either delivers the cached list at once or, if
 * no load exists yet, starts one that runs the service call on an io thread and reports on the
 * Android main thread. onSuccess caches the list and notifies every listener. removeCallback drops
 * a listener, and when the last one leaves it disposes the load, forgets the cache and discards
 * the shared instance, so the next getInstance starts from nothing. reload repeats the fetch only
 * after a first load has been started.
 */
package net.gartania.camera;

import android.net.Uri;

import data.Session;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.camera.CameraDescriptor;

import net.gartania.camera.model.CameraSOAPReponseData;
import net.gartania.camera.request.GetObjectAccessListRequest;

public class CameraViewModel {

    private static CameraViewModel instance;

    public interface Callback {
        void onData(List<CameraDescriptor> data);
    }

    public static CameraViewModel getInstance() {
        if(instance == null) {
            instance = new CameraViewModel();
        }
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    /**
     * Null until a load succeeds, and null again after reload or the last removeCallback; non-null
     * means listeners are served without a request.
     */
    private List<CameraDescriptor> data;

    private List<Callback> callbacks;
    /**
     * Set once a load has started; addCallback uses it to start at most one load while data is
     * null, and reload refreshes only when it is set.
     */
    private Single<List<CameraDescriptor>> observable;
    private Disposable disposable;

    public List<CameraDescriptor> getData() {
        return data;
    }

    public CameraViewModel() {

    }

    /**
     * A callback already in the list is not added twice, but it still gets onData at once when
     * data is cached. While a load is in flight, a new callback is only added and is called later
     * from onSuccess.
     */
    public synchronized void addCallback(Callback callback) {
        if(callbacks == null) {
            callbacks = new ArrayList<>();
        }
        if(!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if(data != null) {
            callback.onData(data);
        } else {
            if(observable == null) {
                // subscribeOn moves the blocking request off the caller's thread; observeOn makes
                // onSuccess, and so every onData, run on the main thread.
                observable = getObservable(1L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                observable.subscribe(getSingleObserver());
            }
        }

    }

    public static void removeCallback(Callback callback) {
        if(instance != null) {
            instance.removeCallbackInt(callback);
        }
    }

    private synchronized void removeCallbackInt(Callback callback) {
        if(callbacks != null) {
            callbacks.remove(callback);
            // Losing the last listener tears everything down, so a later addCallback on a new
            // instance fetches again.
            if(callbacks.size() == 0) {
                if(disposable != null) {
                    disposable.dispose();
                }
                disposable = null;
                observable = null;
                callbacks = null;
                data = null;
                clear();
            }
        }
    }

    public void reload() {
        if(observable != null) {
            // Clearing data first matters: the map step returns the cached list whenever data is
            // set, so without this the reload would hand back the old list.
            data = null;
            if(disposable != null) {
                disposable.dispose();
            }
            observable = getObservable(1L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            observable.subscribe(getSingleObserver());
        }
    }


    private Single<List<CameraDescriptor>> getObservable(Long i) {
        return Single.just(i).map(new Function<Long, List<CameraDescriptor>>() {
            @Override
            public List<CameraDescriptor> apply(Long i) throws Exception {
                if(data != null) {
                    return data;
                }
                System.out.println("[BLAZE] GetObjectAccessListRequest.execute");
                List<CameraSOAPReponseData> l = GetObjectAccessListRequest.execute(new GetObjectAccessListRequest.CamerasArgs(Session.getInstance().getSessionKey(), Session.getInstance().getSiteKey())).getCameraList();
                List<CameraDescriptor> result = new ArrayList<>();
                if(l != null) {
                    for (CameraSOAPReponseData camera : l) {
                        // Entries lacking a camera key or format clsid are dropped; a null list
                        // from the response gives an empty result rather than null.
                        if(camera.getCamera_key() != null && camera.getFormat_clsid() != null) {
                            CameraDescriptor descriptor = new CameraDescriptor();
                            descriptor.setCameraCLSID(camera.getCamera_clsid());
                            descriptor.setCameraKey(camera.getCamera_key());
                            descriptor.setFormatCLSID(camera.getFormat_clsid());
                            descriptor.setLabel(camera.getLabel());
                            descriptor.setLogin(camera.getLogin());
                            descriptor.setPassword(camera.getPassword());
                            descriptor.setPictureKey(camera.getPicture_key());
                            try {
                                // Uri.parse on a null url throws NullPointerException, caught here
                                // so a camera without a url keeps a null Uri instead of failing
                                // the whole load.
                                descriptor.setInternalUrl(Uri.parse(camera.getUrl()));
                            } catch (NullPointerException t) {
                                descriptor.setInternalUrl(null);
                            }
                            try {
                                descriptor.setExternalUrl(Uri.parse(camera.getUrl_ext()));
                            } catch (NullPointerException t) {
                                descriptor.setExternalUrl(null);
                            }
                            descriptor.setUrlDown(camera.getUrl_down());
                            descriptor.setUrlLeft(camera.getUrl_left());
                            descriptor.setUrlUp(camera.getUrl_up());
                            descriptor.setUrlRight(camera.getUrl_right());
                            descriptor.setUrlPreset1(camera.getUrl_preset1());
                            descriptor.setUrlPreset2(camera.getUrl_preset2());
                            descriptor.setUrlPreset3(camera.getUrl_preset3());
                            descriptor.setUrlPreset4(camera.getUrl_preset4());
                            result.add(descriptor);
                        }
                    }
                }
                return result;
            }
        });
    }

    private SingleObserver<List<CameraDescriptor>> getSingleObserver() {
        return new SingleObserver<List<CameraDescriptor>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onSuccess(List<CameraDescriptor> l) {
                data = l;
                System.out.println("[BLAZE] onSuccess size=" + (l == null ? "-" : l.size()));
                if(callbacks != null) {
                    // Iterates a copy so a listener that calls removeCallback from onData does not
                    // change the list being walked.
                    for(Iterator<Callback> i = new ArrayList<>(callbacks).iterator(); i.hasNext();) {
                        Callback c = i.next();
                        c.onData(l);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        };
    }
}
