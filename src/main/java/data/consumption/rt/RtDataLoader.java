/*
 * Loads real-time consumption data for a device on demand: the page descriptor with data and chart
 * types, total values, instantaneous values, histograms and pie charts. It starts request tasks
 * and stores their results in the RtData singleton. Each getter returns the cached RtData value
 * when its key counts as loaded; otherwise it starts a load and returns null, and the caller calls
 * again after RtData.notifyDataChanged. Per-kind sparse arrays, keyed by int codes from RtData,
 * track requests in flight and, for totals, histograms and pie charts, the hour of day of the last
 * load. clear() empties this state, so the load handlers drop responses that arrive afterwards.
 */
package data.consumption.rt;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import data.consumption.rt.request.GetHistValueTask;
import data.consumption.rt.request.GetInstantaneValueTask;
import data.consumption.rt.request.GetPieChartValueTask;
import data.consumption.rt.request.GetRTPageDescriptorTask;
import data.consumption.rt.request.GetTotalValueTask;
import data.consumption.rt.request.ResetInstantValueTask;
import data.consumption.rt.request.ResetTotalValueTask;

import java.util.Calendar;

import model.consumption.rt.CategoryValueTypeEnum;
import model.consumption.rt.ChartTypeEnum;
import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.HistogramValueDescriptor;
import model.consumption.rt.InstantTypeEnum;
import model.consumption.rt.InstantValueDescriptor;
import model.consumption.rt.LdDateDescriptor;
import model.consumption.rt.PieChartValueDescriptor;
import model.consumption.rt.RtDataTypeEnum;
import model.consumption.rt.RtPageDescriptor;
import model.consumption.rt.TotalValueDescriptor;

/**
 * Each sparse array is guarded by synchronizing on the array itself. The two Boolean flags are
 * guarded by the loader object's own monitor.
 */
public class RtDataLoader {

    /**
     * Created on the first getInstance call; reset() sets it back to null so the next call builds
     * a fresh loader.
     */
    private static RtDataLoader instance = null;

    /**
     * True from the start of the page descriptor request until its response or cancellation. The
     * response handler also reads it to tell whether clear() ran in between.
     */
    private Boolean dataTypeLoading = false;
    /**
     * Set on any response, including one with null data, so the descriptor is requested at most
     * once until clear() or reset().
     */
    private Boolean dataTypeLoaded = false;

    /**
     * Marks keys whose reset request is in flight, so a second reset for the same key is ignored
     * until the first finishes.
     */
    private SparseBooleanArray totalValuesReseting = new SparseBooleanArray();
    private SparseBooleanArray totalValuesLoading = new SparseBooleanArray();
    /**
     * Maps a key to the HOUR_OF_DAY (0 to 23) of its last stored response. A missing key reads as
     * -1, which never equals a real hour.
     */
    private SparseIntArray totalValuesLoadHour = new SparseIntArray();
    private SparseBooleanArray instantValuesReseting = new SparseBooleanArray();
    private SparseBooleanArray instantValuesLoading = new SparseBooleanArray();
    private SparseBooleanArray histogramValuesLoading = new SparseBooleanArray();
    private SparseIntArray histogramValuesLoadHour = new SparseIntArray();
    private SparseBooleanArray pieChartValuesLoading = new SparseBooleanArray();
    private SparseIntArray pieChartValuesLoadHour = new SparseIntArray();

    public static RtDataLoader getInstance() {
        if (instance == null)
            instance = new RtDataLoader();
        return instance;
    }

    /**
     * Listeners of requests already in flight still hold the old instance. Because clear() emptied
     * its flags first, their load responses are dropped instead of being stored.
     */
    public static void reset() {
        if (instance == null) return;
        clear();
        instance = null;
    }

    /**
     * After this, every kind reads as unloaded, and the next getter call starts a new request. The
     * two Boolean flags are written without the lock that their readers use.
     */
    public static void clear() {
        if (instance == null) return;
        instance.dataTypeLoading = false;
        instance.dataTypeLoaded = false;
        synchronized (instance.totalValuesLoading) {
            instance.totalValuesLoading.clear();
        }
        synchronized (instance.totalValuesReseting) {
            instance.totalValuesReseting.clear();
        }
        synchronized (instance.totalValuesLoadHour) {
            instance.totalValuesLoadHour.clear();
        }
        synchronized (instance.instantValuesLoading) {
            instance.instantValuesLoading.clear();
        }
        synchronized (instance.instantValuesReseting) {
            instance.instantValuesReseting.clear();
        }
        synchronized (instance.histogramValuesLoading) {
            instance.histogramValuesLoading.clear();
        }
        synchronized (instance.histogramValuesLoadHour) {
            instance.histogramValuesLoadHour.clear();
        }
        synchronized (instance.pieChartValuesLoading) {
            instance.pieChartValuesLoading.clear();
        }
        synchronized (instance.pieChartValuesLoadHour) {
            instance.pieChartValuesLoadHour.clear();
        }
    }

    /**
     * Locks the static instance, which is the same object as this whenever the loader was obtained
     * through getInstance().
     */
    public boolean isDataNChartTypeLoaded() {
        synchronized (instance) {
            return dataTypeLoaded;
        }
    }

    /**
     * Load DataTypes and ChartTypes if not loaded or not requested yet
     */
    public void loadDataNChartType(String deviceId) {
        // The check and the set happen under one lock, so concurrent callers start only one
        // descriptor request.
        synchronized (instance) {
            if (dataTypeLoaded || dataTypeLoading) return;
            dataTypeLoading = true;
        }
        GetRTPageDescriptorTask task = new GetRTPageDescriptorTask(deviceId);
        task.setOnGetRTPageDescriptorResponseListener(new GetRTPageDescriptorTask.OnGetRTPageDescriptorResponseListener() {
            @Override
            public void onResponse(String deviceId, RtPageDescriptor data) {
                // If clear() ran while the request was pending, dataTypeLoading is false and the
                // response is discarded.
                synchronized (RtDataLoader.this) {
                    if (!dataTypeLoading) return;
                }
                // On null data the type lists in RtData stay as they were, yet the descriptor is
                // still marked loaded below.
                if (data != null) {
                    RtData.getInstance().setDataTypeList(data.getTypes());
                    RtData.getInstance().setChartTypeList(data.getChart_types());
                }
                synchronized (RtDataLoader.this) {
                    dataTypeLoading = false;
                    dataTypeLoaded = true;
                }
                // Called outside the lock, so observers that call back into this loader do not run
                // while the monitor is held.
                RtData.getInstance().notifyDataChanged();

            }

            @Override
            public void onCancelled(String deviceId) {
                synchronized (RtDataLoader.this) {
                    // Only the in-flight flag is cleared, so the next loadDataNChartType call
                    // sends the request again.
                    dataTypeLoading = false;
                }
            }
        });
        task.execute();
    }

    /**
     * Returns null both while a request is pending and when it first triggers one, for example on
     * the first call in a new hour. The value becomes available only after the response stores it
     * and notifies RtData.
     */
    public TotalValueDescriptor getTotalValue(String deviceId, RtDataTypeEnum type, CategoryValueTypeEnum categoryType) {
        if (!this.isTotalValueLoaded(deviceId, type, categoryType)) {
            loadTotalValue(deviceId, type, categoryType);
            return null;
        }
        return RtData.getInstance().getTotalValue(deviceId, type, categoryType);
    }

    public boolean isTotalValueLoaded(String deviceId, RtDataTypeEnum type, CategoryValueTypeEnum categoryType) {
        // The same key function is used by loadTotalValue and by the listeners, so all three agree
        // on which entry they touch.
        int hashMapKey = RtData.totalValueHashCode(deviceId, type, categoryType);
        synchronized (totalValuesLoading) {
            if (totalValuesLoading.get(hashMapKey)) {
                return false;
            }
        }
        synchronized (totalValuesLoadHour) {
            // Freshness compares only the hour of day. A value stored at 14:05 counts as loaded
            // until 14:59; at 15:00 the stored 14 differs from 15 and the getter reloads. A stored
            // 14 also matches a later time whose hour is 14.
            int hh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (totalValuesLoadHour.get(hashMapKey, -1) != hh) {
                return false;
            }
        }
        return true;
    }

    public void loadTotalValue(String deviceId, RtDataTypeEnum type, CategoryValueTypeEnum categoryType) {
        final int hashMapKey = RtData.totalValueHashCode(deviceId, type, categoryType);
        // Claims the key atomically: the first caller sets the flag and proceeds, and later
        // callers return until a response or cancellation clears it.
        synchronized (totalValuesLoading) {
            if (totalValuesLoading.get(hashMapKey)) {
                return;
            } else {
                totalValuesLoading.put(hashMapKey, true);
            }
        }
        // The flag is claimed before this check, so a caller that finds the value already fresh
        // for this hour must release it again. Otherwise the key would stay marked as loading and
        // never read as loaded.
        synchronized (totalValuesLoadHour) {
            int hh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (totalValuesLoadHour.get(hashMapKey, -1) == hh) {
                synchronized (totalValuesLoading) {
                    totalValuesLoading.put(hashMapKey, false);
                }
                return;
            }
        }
        GetTotalValueTask task = new GetTotalValueTask(deviceId, type, categoryType);
        task.setOnGetTotalValueResponseListener(new GetTotalValueTask.OnGetTotalValueResponseListener() {
            @Override
            public void onResponse(String deviceId, RtDataTypeEnum type, CategoryValueTypeEnum categoryType, TotalValueDescriptor data) {
                // A cleared flag means clear() ran after this request started, so the response is
                // stale and is not stored.
                synchronized (totalValuesLoading) {
                    if (!totalValuesLoading.get(hashMapKey)) {
                        return;
                    }
                }
                // Order matters: the value is stored first, then the hour, then the flag is
                // cleared. isTotalValueLoaded therefore turns true only once RtData already holds
                // the new value.
                RtData.getInstance().setTotalValue(deviceId, type, categoryType, data);
                synchronized (totalValuesLoadHour) {
                    int hh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    totalValuesLoadHour.put(hashMapKey, hh);
                }
                synchronized (totalValuesLoading) {
                    totalValuesLoading.put(hashMapKey, false);
                }
                RtData.getInstance().notifyDataChanged();
            }

            @Override
            public void onCancelled(String deviceId, RtDataTypeEnum type, CategoryValueTypeEnum categoryType) {
                // The load hour is left as it was, so the key still reads as unloaded and the next
                // getTotalValue call retries.
                synchronized (totalValuesLoading) {
                    totalValuesLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * After the server-side reset succeeds, the load hour is deleted so that the next
     * getTotalValue call reloads. The value cached in RtData stays until that reload replaces it.
     */
    public void resetTotalValue(String deviceId, RtDataTypeEnum type, CategoryValueTypeEnum categoryType) {
        final int hashMapKey = RtData.totalValueHashCode(deviceId, type, categoryType);
        synchronized (totalValuesReseting) {
            if (totalValuesReseting.get(hashMapKey)) {
                return;
            } else {
                totalValuesReseting.put(hashMapKey, true);
            }
        }
        ResetTotalValueTask task = new ResetTotalValueTask(deviceId, type, categoryType);
        task.setOnResetTotalValueResponseListener(new ResetTotalValueTask.OnResetTotalValueResponseListener() {
            @Override
            public void onResponse(String deviceId, RtDataTypeEnum type, CategoryValueTypeEnum categoryType) {
                // Skips the handling when clear() ran while the reset was pending; the load hours
                // were already emptied then.
                synchronized (totalValuesReseting) {
                    if (!totalValuesReseting.get(hashMapKey)) {
                        return;
                    }
                }
                synchronized (totalValuesLoadHour) {
                    // With no stored hour the key reads as -1, so isTotalValueLoaded returns false
                    // even within the same hour.
                    totalValuesLoadHour.delete(hashMapKey);
                }
                synchronized (totalValuesReseting) {
                    totalValuesReseting.put(hashMapKey, false);
                }
                RtData.getInstance().notifyDataChanged();
            }

            @Override
            public void onCancelled(String deviceId, RtDataTypeEnum type, CategoryValueTypeEnum categoryType) {
                synchronized (totalValuesReseting) {
                    totalValuesReseting.put(hashMapKey, false);

                }
            }
        });
        task.execute();
    }

    /**
     * Instant values have no hourly expiry. Once a non-null value is cached, it is returned until
     * clear() or a new load replaces it.
     */
    public InstantValueDescriptor getInstantaneValue(String deviceId, InstantTypeEnum type) {
        if (!this.isInstantValueLoaded(deviceId, type)) {
            loadInstantValue(deviceId, type);
            return null;
        }
        return RtData.getInstance().getInstantaneValue(deviceId, type);
    }

    /**
     * Loaded means not in flight and present in RtData. A response with null data therefore leaves
     * the key unloaded, and every later getter call requests it again.
     */
    public boolean isInstantValueLoaded(String deviceId, InstantTypeEnum type) {
        int hashMapKey = RtData.instantValueHashCode(deviceId, type);
        synchronized (instantValuesLoading) {
            if (instantValuesLoading.get(hashMapKey)) {
                return false;
            }
        }
        return RtData.getInstance().getInstantaneValue(deviceId, type) != null;
    }

    public void loadInstantValue(String deviceId, InstantTypeEnum type) {
        // Uses the same flag protocol as totals, but there is no freshness check, so a direct call
        // always sends a request unless one is already pending.
        final int hashMapKey = RtData.instantValueHashCode(deviceId, type);
        synchronized (instantValuesLoading) {
            if (instantValuesLoading.get(hashMapKey)) {
                return;
            } else {
                instantValuesLoading.put(hashMapKey, true);
            }
        }
        GetInstantaneValueTask task = new GetInstantaneValueTask(deviceId, type);
        task.setOnGetInstantValueResponseListener(new GetInstantaneValueTask.OnGetInstantValueResponseListener() {
            @Override
            public void onResponse(String deviceId, InstantTypeEnum type, InstantValueDescriptor data) {
                synchronized (instantValuesLoading) {
                    if (!instantValuesLoading.get(hashMapKey)) {
                        return;
                    }
                }
                // Stored as received, so a null response overwrites any earlier cached value.
                RtData.getInstance().setInstantaneValue(deviceId, type, data);
                synchronized (instantValuesLoading) {
                    instantValuesLoading.put(hashMapKey, false);
                }
                RtData.getInstance().notifyDataChanged();
            }

            @Override
            public void onCancelled(String deviceId, InstantTypeEnum type) {
                synchronized (instantValuesLoading) {
                    instantValuesLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * Unlike resetTotalValue, the response does not check the flag first and does not touch the
     * cached instant value. Observers are only notified.
     */
    public void resetInstantValue(String deviceId, InstantTypeEnum type) {
        final int hashMapKey = RtData.instantValueHashCode(deviceId, type);
        synchronized (instantValuesReseting) {
            if (instantValuesReseting.get(hashMapKey)) {
                return;
            } else {
                instantValuesReseting.put(hashMapKey, true);
            }
        }
        // Guarded by instantValuesReseting alone, so a reset can run while a load for the same key
        // is in flight.
        ResetInstantValueTask task = new ResetInstantValueTask(deviceId, type);
        task.setOnResetInstantValueResponseListener(new ResetInstantValueTask.OnResetInstantValueResponseListener() {
            @Override
            public void onResponse(String deviceId, InstantTypeEnum type) {
                synchronized (instantValuesReseting) {
                    instantValuesReseting.put(hashMapKey, false);
                }
                RtData.getInstance().notifyDataChanged();
            }

            @Override
            public void onCancelled(String deviceId, InstantTypeEnum type) {
                synchronized (instantValuesReseting) {
                    instantValuesReseting.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * dateDescriptor is passed only to the request. The cache key and the RtData lookup ignore it.
     */
    public HistogramValueDescriptor getHistogramValue(String deviceId, ChartTypeEnum histChartType, ChartTypeLabelEnum chartTypeLabel, RtDataTypeEnum type, CategoryValueTypeEnum categoryType, LdDateDescriptor dateDescriptor) {
        if (!this.isHistogramValueLoaded(deviceId, histChartType, chartTypeLabel, type, categoryType)) {
            loadHistogramValue(deviceId, histChartType, chartTypeLabel, type, categoryType, dateDescriptor);
            return null;
        }
        return RtData.getInstance().getHistogramValue(deviceId, histChartType, chartTypeLabel, type, categoryType);
    }

    public boolean isHistogramValueLoaded(String deviceId, ChartTypeEnum histChartType, ChartTypeLabelEnum chartTypeLabel, RtDataTypeEnum type, CategoryValueTypeEnum categoryType) {
        // The key leaves out dateDescriptor, so histogram requests that differ only in date share
        // one in-flight flag and one load hour. A second date within the same hour reads as loaded
        // and returns the stored histogram.
        int hashMapKey = RtData.histogramValueHashCode(deviceId, histChartType, chartTypeLabel, type, categoryType);
        synchronized (histogramValuesLoading) {
            if (histogramValuesLoading.get(hashMapKey)) {
                return false;
            }
        }
        synchronized (histogramValuesLoadHour) {
            int hh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Same hourly rule as totals: the missing-key default of -1 forces a first load, and a
            // change of hour forces a reload.
            if (histogramValuesLoadHour.get(hashMapKey, -1) != hh) {
                return false;
            }
        }
        return true;
    }

    public void loadHistogramValue(String deviceId, ChartTypeEnum histChartType, ChartTypeLabelEnum chartTypeLabel, RtDataTypeEnum type, CategoryValueTypeEnum categoryType, LdDateDescriptor dateDescriptor) {
        final int hashMapKey = RtData.histogramValueHashCode(deviceId, histChartType, chartTypeLabel, type, categoryType);
        synchronized (histogramValuesLoading) {
            if (histogramValuesLoading.get(hashMapKey)) {
                return;
            } else {
                histogramValuesLoading.put(hashMapKey, true);
            }
        }
        // Releases the claimed flag when the histogram was already fetched this hour, so the key
        // does not stay stuck as loading.
        synchronized (histogramValuesLoadHour) {
            int hh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (histogramValuesLoadHour.get(hashMapKey, -1) == hh) {
                synchronized (histogramValuesLoading) {
                    histogramValuesLoading.put(hashMapKey, false);
                }
                return;
            }
        }
        GetHistValueTask task = new GetHistValueTask(deviceId, histChartType, chartTypeLabel, type, categoryType, dateDescriptor);
        task.setOnGetHistValueResponseListener(new GetHistValueTask.OnGetHistValueResponseListener() {
            @Override
            public void onResponse(String deviceId, ChartTypeEnum histChartType, ChartTypeLabelEnum chartTypeLabel, RtDataTypeEnum type, CategoryValueTypeEnum categoryType, HistogramValueDescriptor data) {
                synchronized (histogramValuesLoading) {
                    if (!histogramValuesLoading.get(hashMapKey)) {
                        return;
                    }
                }
                // Stored before the hour and the flag are updated, so the getter never reports
                // loaded ahead of the data.
                RtData.getInstance().setHistogramValue(deviceId, histChartType, chartTypeLabel, type, categoryType, data);
                synchronized (histogramValuesLoadHour) {
                    int hh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    histogramValuesLoadHour.put(hashMapKey, hh);
                }
                synchronized (histogramValuesLoading) {
                    histogramValuesLoading.put(hashMapKey, false);
                }
                RtData.getInstance().notifyDataChanged();
            }

            @Override
            public void onCancelled(String deviceId, ChartTypeEnum histChartType, ChartTypeLabelEnum chartTypeLabel, RtDataTypeEnum type, CategoryValueTypeEnum categoryType) {
                // Leaves the load hour untouched, so the next getHistogramValue call retries the
                // request.
                synchronized (histogramValuesLoading) {
                    histogramValuesLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * Unlike histograms, the date is part of both the key and the RtData lookup, so each date is
     * cached and expires separately.
     */
    public PieChartValueDescriptor getPieChartValue(String deviceId, ChartTypeEnum pieChartType, ChartTypeLabelEnum chartTypeLabel, RtDataTypeEnum type, LdDateDescriptor dateDescriptor) {
        if (!this.isPieChartValueLoaded(deviceId, pieChartType, chartTypeLabel, type, dateDescriptor)) {
            loadPieChartValue(deviceId, pieChartType, chartTypeLabel, type, dateDescriptor);
            return null;
        }
        return RtData.getInstance().getPieChartValue(deviceId, pieChartType, chartTypeLabel, type, dateDescriptor);
    }

    public boolean isPieChartValueLoaded(String deviceId, ChartTypeEnum pieChartType, ChartTypeLabelEnum chartTypeLabel, RtDataTypeEnum type, LdDateDescriptor dateDescriptor) {
        // Includes dateDescriptor, so pie chart requests for different dates never share flags or
        // load hours.
        int hashMapKey = RtData.pieChartValueHashCode(deviceId, pieChartType, chartTypeLabel, type, dateDescriptor);
        synchronized (pieChartValuesLoading) {
            if (pieChartValuesLoading.get(hashMapKey)) {
                return false;
            }
        }
        synchronized (pieChartValuesLoadHour) {
            int hh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (pieChartValuesLoadHour.get(hashMapKey, -1) != hh) {
                return false;
            }
        }
        return true;
    }

    public void loadPieChartValue(final String deviceId, final ChartTypeEnum pieChartType, final ChartTypeLabelEnum chartTypeLabel, final RtDataTypeEnum type, final LdDateDescriptor dateDescriptor) {
        final int hashMapKey = RtData.pieChartValueHashCode(deviceId, pieChartType, chartTypeLabel, type, dateDescriptor);
        synchronized (pieChartValuesLoading) {
            if (pieChartValuesLoading.get(hashMapKey)) {
                return;
            } else {
                pieChartValuesLoading.put(hashMapKey, true);
            }
        }
        // Releases the claimed flag when this key already loaded in the current hour, matching the
        // total and histogram loaders.
        synchronized (pieChartValuesLoadHour) {
            int hh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (pieChartValuesLoadHour.get(hashMapKey, -1) == hh) {
                synchronized (pieChartValuesLoading) {
                    pieChartValuesLoading.put(hashMapKey, false);
                }
                return;
            }
        }
        GetPieChartValueTask task = new GetPieChartValueTask(deviceId, pieChartType, chartTypeLabel, type, dateDescriptor);
        task.setOnGetPieChartValueResponseListener(new GetPieChartValueTask.OnGetPieChartValueResponseListener() {
            @Override
            public void onResponse(String deviceId, ChartTypeEnum pieChartType, ChartTypeLabelEnum chartTypeLabel, RtDataTypeEnum type, LdDateDescriptor dateDescriptor, PieChartValueDescriptor data) {
                // A cleared flag means clear() ran while the request was pending, and the result
                // is discarded.
                synchronized (pieChartValuesLoading) {
                    if (!pieChartValuesLoading.get(hashMapKey)) {
                        return;
                    }
                }
                // Stored under the same five values that form the key, so getPieChartValue finds
                // it with the same arguments.
                RtData.getInstance().setPieChartValue(deviceId, pieChartType, chartTypeLabel, type, dateDescriptor, data);
                synchronized (pieChartValuesLoadHour) {
                    int hh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    pieChartValuesLoadHour.put(hashMapKey, hh);
                }
                synchronized (pieChartValuesLoading) {
                    pieChartValuesLoading.put(hashMapKey, false);
                }
                // Observers are notified only after the flag is cleared, so a getter call made
                // from the notification returns the stored chart.
                RtData.getInstance().notifyDataChanged();
            }

            @Override
            public void onCancelled(String deviceId, ChartTypeEnum pieChartType, ChartTypeLabelEnum chartTypeLabel, RtDataTypeEnum type, LdDateDescriptor dateDescriptor) {
                synchronized (pieChartValuesLoading) {
                    // Cancellation only releases the flag; with no load hour stored for this hour,
                    // the next getter call retries.
                    pieChartValuesLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }
}
