/*
 * Fills a sensor details panel from a state holder: temperature, humidity, noise, pressure, CO2, a
 * daily min/max temperature row and a health-index row. refreshViewAction sets the localized
 * titles. When temperature is enabled and the device class is one of two tested types, it also
 * starts two background history requests for the minimum and maximum temperature over the last 24
 * hours. Their observers store the results in minTemperatureValue and maxTemperatureValue and call
 * refreshUILater. refreshView reads the state holder and those two fields, toggles each row's
 * visibility, writes values or "--", tints flags and shows separators between visible rows. Both
 * methods return early until the view is inited.
 */
package com.belritix.ui.sensor;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.belritix.commonresourceslib.R;
import com.belritix.commonresourceslib.R2;
import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import data.history.request.WSHistoryValueRequest;

import helpers.DateHelper;
import helpers.StringHelper;

import holders.ActionPermHolder;
import holders.sensor.SensorNetatmoStateHolder;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

import model.device.DeviceTypeEnum;
import model.device.IDeviceDescriptor;

/**
 * Abstract, so a concrete subclass supplies the layout; the type arguments tie refreshView and
 * refreshViewAction to this sensor state holder and an ActionPermHolder.
 */
public abstract class NetatmoDetailsViewHolder extends DetailsViewHolder<SensorNetatmoStateHolder, ActionPermHolder>
{
	@BindView (R2.id.llContainerTemperature )@Nullable View llContainerTemperature;
	@BindView (R2.id.tvTitleTemperature     )@Nullable TextView tvTitleTemperature;
	@BindView (R2.id.vFlagTemperature       )@Nullable ImageView vFlagTemperature;
	@BindView (R2.id.tvTemperature          )@Nullable TextView tvTemperature;
	@BindView (R2.id.llContainerHumidity    )View llContainerHumidity;
	@BindView (R2.id.tvTitleHumidity        )TextView tvTitleHumidity;
	@BindView (R2.id.vFlagHumidity          )ImageView vFlagHumidity;
	@BindView (R2.id.tvHumidity             )TextView tvHumidity;
	@BindView (R2.id.llContainerNoise       )View llContainerNoise;
	@BindView (R2.id.tvTitleNoise           )TextView tvTitleNoise;
	@BindView (R2.id.vFlagNoise             )ImageView vFlagNoise;
	@BindView (R2.id.tvNoise                )TextView tvNoise;
	@BindView (R2.id.llContainerPressure    )View llContainerPressure;
	@BindView (R2.id.tvTitlePressure        )TextView tvTitlePressure;
	@BindView (R2.id.vFlagPressure          )ImageView vFlagPressure;
	@BindView (R2.id.tvPressure             )TextView tvPressure;
	@BindView (R2.id.llContainerCO2         )View llContainerCO2;
	@BindView (R2.id.tvTitleCO2             )TextView tvTitleCO2;
	@BindView (R2.id.vFlagCO2               )ImageView vFlagCO2;
	@BindView (R2.id.tvCO2                  )TextView tvCO2;
	@BindView (R2.id.llContainerTemperatures)View llContainerTemperatures;
	@BindView (R2.id.tvTitleTemperatureMin  )TextView tvTitleTemperatureMin;
	@BindView (R2.id.tvTemperatureMin       )TextView tvTemperatureMin;
	@BindView (R2.id.tvTitleTemperatureMax  )TextView tvTitleTemperatureMax;
	@BindView (R2.id.tvTemperatureMax       )TextView tvTemperatureMax;
	@BindView (R2.id.llContainerHealthIndex )View llContainerHealthIndex;
	@BindView (R2.id.tvTitleHealthIndex     )TextView tvTitleHealthIndex;
	@BindView (R2.id.vFlagHealthIndex       )ImageView vFlagHealthIndex;
	/**
	 * Separators sit between rows and any of them may be absent from a layout, hence the null
	 * checks wherever one is shown.
	 */
	@BindView (R2.id.vSeparator0            )@Nullable View vSeparator0;
	@BindView (R2.id.vSeparator1            )@Nullable View vSeparator1;
	@BindView (R2.id.vSeparator2            )@Nullable View vSeparator2;
	@BindView (R2.id.vSeparator3            )@Nullable View vSeparator3;
	@BindView (R2.id.vSeparator4            )@Nullable View vSeparator4;

	//TEMPERATURE VALUES STATES
	private Float minTemperatureValue = Float.NaN;
	/**
	 * This and minTemperatureValue start as NaN, so the min/max row shows "--" until a history
	 * request succeeds; the observers write them on the main thread and refreshView reads them.
	 */
	private Float maxTemperatureValue = Float.NaN;

	private final boolean isSmartApp;

	//--constructor
	public NetatmoDetailsViewHolder(boolean isSmartApp)
	{
		super();
		this.isSmartApp = isSmartApp;
	}

	@Override
	public void refreshView(Context context, IDeviceDescriptor deviceDescriptor, SensorNetatmoStateHolder stateHolder, ActionPermHolder actionPermHolder)
	{
		// Views are bound after construction; until then the fields below may be null, so nothing
		// is drawn.
		if (!isViewInited())
			return;

		// While isInteractionStarted is set, incoming state changes nothing on screen.
		if (isInteractionStarted)
			return;

		// Counts rows made visible so far; a separator before a row is shown only when this is
		// above zero. Example: with temperature and humidity disabled and noise enabled, the count
		// is 0 at noise, so vSeparator0 is not shown, and pressure then sees 1 and shows
		// vSeparator1.
		int shownSensor = 0;

		//refreshView temperature (container is optional in some layouts)
		{
			if (llContainerTemperature != null)
			{
				if (stateHolder.stateTemperatureEnabled)
				{
					llContainerTemperature.setVisibility(View.VISIBLE);

					if (stateHolder.temperature != null)
					{
						// Text is the rounded reading followed by its unit, or by nothing when the
						// unit is null.
						String value = StringHelper.round(stateHolder.temperature) + (stateHolder.temperatureUnit != null ? stateHolder.temperatureUnit : "");
						if (tvTemperature != null)
							tvTemperature.setText(value);
						if (vFlagTemperature != null)
							vFlagTemperature.setColorFilter(stateHolder.getTemperatureColor(), PorterDuff.Mode.MULTIPLY);
					}
					else
					{
						// A missing reading shows "--", and the flag is dimmed with
						// belritix_white_12 instead of the state colour.
						if (tvTemperature != null)
							tvTemperature.setText("--");
						if (vFlagTemperature != null)
							vFlagTemperature.setColorFilter(ContextCompat.getColor(context, R.color.belritix_white_12), PorterDuff.Mode.MULTIPLY);
					}
					// Counted even when the reading is missing, because the row is still shown
					// with "--".
					shownSensor++;
				}
				else
				{
					llContainerTemperature.setVisibility(View.GONE);
				}
			}
		}

		//refreshView humidity
		{
			// Humidity has no separator before it; the separators belong to the rows from noise
			// down.
			if (stateHolder.stateHumidityEnabled)
			{
				llContainerHumidity.setVisibility(View.VISIBLE);
				shownSensor++;

				if (stateHolder.humidity != null)
				{
					String value = StringHelper.round(stateHolder.humidity) + (stateHolder.humidityUnit != null ? stateHolder.humidityUnit : "");

					tvHumidity.setText(value);
					vFlagHumidity.setColorFilter(stateHolder.getHumidityColor(), PorterDuff.Mode.MULTIPLY);
				}
				else
				{
					tvHumidity.setText("--");
					vFlagHumidity.setColorFilter(ContextCompat.getColor(context, R.color.belritix_white_12), PorterDuff.Mode.MULTIPLY);
				}
			}
			else
			{
				llContainerHumidity.setVisibility(View.GONE);
			}
		}

		//refreshView noise
		{
			if (stateHolder.stateNoiseEnabled)
			{
				if ((shownSensor > 0) && (vSeparator0 != null))
					vSeparator0.setVisibility(View.VISIBLE);

				llContainerNoise.setVisibility(View.VISIBLE);
				shownSensor++;

				if (stateHolder.noise != null)
				{
					String value = StringHelper.round(stateHolder.noise) + (stateHolder.noiseUnit != null ? stateHolder.noiseUnit : "");

					tvNoise.setText(value);
					vFlagNoise.setColorFilter(stateHolder.getNoiseColor(), PorterDuff.Mode.MULTIPLY);
				}
				else
				{
					tvNoise.setText("--");
					vFlagNoise.setColorFilter(ContextCompat.getColor(context, R.color.belritix_white_12), PorterDuff.Mode.MULTIPLY);
				}
			}
			else
			{
				llContainerNoise.setVisibility(View.GONE);
			}
		}

		//refreshView pressure
		{
			// The pressure flag is hidden on every pass, so the pressure row shows only text and
			// never a tint.
			vFlagPressure.setVisibility(View.GONE);

			if (stateHolder.statePressureEnabled)
			{
				if ((shownSensor > 0) && (vSeparator1 != null))
					vSeparator1.setVisibility(View.VISIBLE);

				llContainerPressure.setVisibility(View.VISIBLE);
				shownSensor++;

				if (stateHolder.pressure != null)
				{
					String value = StringHelper.round(stateHolder.pressure) + (stateHolder.pressureUnit != null ? stateHolder.pressureUnit : "");

					tvPressure.setText(value);
				}
				else
				{
					tvPressure.setText("--");
				}
			}
			else
			{
				llContainerPressure.setVisibility(View.GONE);
			}
		}

		//refreshView co2
		{
			if (stateHolder.stateCo2Enabled)
			{
				if ((shownSensor > 0) && (vSeparator2 != null))
					vSeparator2.setVisibility(View.VISIBLE);

				llContainerCO2.setVisibility(View.VISIBLE);
				shownSensor++;

				if (stateHolder.co2 != null)
				{
					String value = StringHelper.round(stateHolder.co2) + (stateHolder.co2Unit != null ? stateHolder.co2Unit : "");

					tvCO2.setText(value);
					vFlagCO2.setColorFilter(stateHolder.getCo2Color(), PorterDuff.Mode.MULTIPLY);
				}
				else
				{
					tvCO2.setText("--");
					vFlagCO2.setColorFilter(ContextCompat.getColor(context, R.color.belritix_white_12), PorterDuff.Mode.MULTIPLY);
				}
			}
			else
			{
				llContainerCO2.setVisibility(View.GONE);
			}
		}

		//refreshView temperatures
		{
			// The min/max row needs temperature enabled and a device class equal to one of the two
			// types tested. refreshViewAction applies the same test before fetching, so the two
			// conditions must change together.
			boolean enabled = stateHolder.stateTemperatureEnabled;
			if (enabled)
			{
				enabled = (deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.CENTRALE_NETATMO) || (deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.MODULE_NETATMO);
			}

			if (enabled)
			{
				if ((shownSensor > 0) && (vSeparator3 != null))
					vSeparator3.setVisibility(View.VISIBLE);

				llContainerTemperatures.setVisibility(View.VISIBLE);
				shownSensor++;

				//min
				if ((minTemperatureValue != null) && (!Float.isNaN(minTemperatureValue)))
				{
					String value = StringHelper.round(minTemperatureValue) + (stateHolder.temperatureUnit != null ? stateHolder.temperatureUnit : "");
					tvTemperatureMin.setText(value);
				}
				else
				{
					tvTemperatureMin.setText("--");
				}

				//max
				if ((maxTemperatureValue != null) && (!Float.isNaN(maxTemperatureValue)))
				{
					String value = StringHelper.round(maxTemperatureValue) + (stateHolder.temperatureUnit != null ? stateHolder.temperatureUnit : "");
					tvTemperatureMax.setText(value);
				}
				else
				{
					tvTemperatureMax.setText("--");
				}
			}
			else
			{
				llContainerTemperatures.setVisibility(View.GONE);
			}
		}

		//refreshView health index
		{
			// Shown only when enabled and with a non-null index; as the last row it does not add
			// to shownSensor.
			if (stateHolder.stateHealthIndexEnabled && (stateHolder.healthIndex != null))
			{
				if ((shownSensor > 0) && (vSeparator4 != null))
					vSeparator4.setVisibility(View.VISIBLE);

				llContainerHealthIndex.setVisibility(View.VISIBLE);

				if (stateHolder.healthIndex != null)
				{
					vFlagHealthIndex.setColorFilter(stateHolder.healthIndex.getColor(), PorterDuff.Mode.MULTIPLY);
				}
				else
				{
					vFlagHealthIndex.setColorFilter(ContextCompat.getColor(context, R.color.belritix_white_12), PorterDuff.Mode.MULTIPLY);
				}
			}
			else
			{
				llContainerHealthIndex.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets every title from the localized string table. When the min/max row applies, it starts
	 * one minimum and one maximum history request; each call starts a fresh pair.
	 */
	@Override
	public void refreshViewAction(Context context, IDeviceDescriptor deviceDescriptor, SensorNetatmoStateHolder stateHolder, ActionPermHolder actionPermHolder)
	{
		if (!isViewInited())
			return;

		//refresh labels
		{
			// Only the temperature title is optional; the other titles are bound as required
			// views.
			if (tvTitleTemperature != null)
				tvTitleTemperature.setText(LocaleManager.getLocalizedString("{CLSID-LBL-TEMPERATURE}", context));
			tvTitleHumidity.setText(LocaleManager.getLocalizedString("{CLSID-LBL-AIR-HUMIDITY}", context));
			tvTitleNoise.setText(LocaleManager.getLocalizedString("{CLSID-LBL-NOISE-LEVEL}", context));
			tvTitlePressure.setText(LocaleManager.getLocalizedString("{CLSID-LBL-ATMOSPHERIC-PRESSURE}", context));
			tvTitleCO2.setText(LocaleManager.getLocalizedString("{CLSID-LBL-LEVEL-C02}", context));
			tvTitleTemperatureMin.setText(LocaleManager.getLocalizedString("{CLSID-LBL-DEVICEPROPERTY-MIN}", context));
			tvTitleTemperatureMax.setText(LocaleManager.getLocalizedString("{CLSID-LBL-DEVICEPROPERTY-MAX}", context));
			tvTitleHealthIndex.setText(LocaleManager.getLocalizedString("{CLSID-LBL-HEALTH-INDEX}", context));
		}

		//MIN & MAX TEMPERATURES
		{
			boolean enabled = stateHolder.stateTemperatureEnabled;
			if (enabled)
			{
				enabled = (deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.CENTRALE_NETATMO) || (deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.MODULE_NETATMO);
			}
			if (enabled)
			{
				// subscribeOn(io) runs the blocking request off the main thread;
				// observeOn(mainThread) delivers the result where fields and views may be touched.
				getObservableMin(deviceDescriptor.getDevice_key())
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(getSingleObserverMin());
				getObservableMax(deviceDescriptor.getDevice_key())
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(getSingleObserverMax());
			}
		}
	}

	//region ACTION << TEMPERATURES

	private Single<Float> getObservableMin(final String deviceKey)
	{
		// Nothing runs until subscription. The map body then builds a window ending now and
		// performs the request synchronously on the subscribing thread.
		return Single.just(deviceKey).map(new Function<String, Float>()
		{
			@Override
			public Float apply(String s) throws Exception
			{
				Calendar calendar = Calendar.getInstance();

				// End of the window as tagged fields. The offset is ZONE_OFFSET in milliseconds
				// divided by 60 and 1000, e.g. 3600000 ms gives 60. Calendar.MONTH is zero-based,
				// so +1 passes 1 for January to the month-name helper.
				final String dateEndXMLFormatted = String.format("<dayInMonth>%s</dayInMonth><GMTOffsetInMinute>%s</GMTOffsetInMinute><hour>%s</hour><milliSecond>0</milliSecond><minute>%s</minute><month>%s</month><second>%s</second><year>%s</year>",
				                                                 calendar.get(Calendar.DAY_OF_MONTH),
				                                                 calendar.get(Calendar.ZONE_OFFSET) / 60 / 1000,
				                                                 calendar.get(Calendar.HOUR_OF_DAY),
				                                                 calendar.get(Calendar.MINUTE),
				                                                 DateHelper.getMonthVerboseNameFromNumberInYear(calendar.get(Calendar.MONTH) + 1),
				                                                 calendar.get(Calendar.SECOND),
				                                                 calendar.get(Calendar.YEAR));
				// Subtracting a day keeps the time of day and rolls across month and year. For
				// example, 1 March 10:15 becomes 28 February 10:15 in a non-leap year, and 1
				// January becomes 31 December of the year before.
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				final String dateStartXMLFormatted = String.format("<dayInMonth>%s</dayInMonth><GMTOffsetInMinute>%s</GMTOffsetInMinute><hour>%s</hour><milliSecond>0</milliSecond><minute>%s</minute><month>%s</month><second>%s</second><year>%s</year>",
				                                                   calendar.get(Calendar.DAY_OF_MONTH),
				                                                   calendar.get(Calendar.ZONE_OFFSET) / 60 / 1000,
				                                                   calendar.get(Calendar.HOUR_OF_DAY),
				                                                   calendar.get(Calendar.MINUTE),
				                                                   DateHelper.getMonthVerboseNameFromNumberInYear(calendar.get(Calendar.MONTH) + 1),
				                                                   calendar.get(Calendar.SECOND),
				                                                   calendar.get(Calendar.YEAR));


				// Asks the history service for the minimum of the property over the window;
				// getResults becomes the Single's value. In RxJava 2 a null returned from map ends
				// in onError rather than onSuccess.
				WSHistoryValueRequest ws = new WSHistoryValueRequest(deviceKey, "CLSID-DEVC-PROP-NETATMO-VA-TEMP", "0", "CLSID-STATS-METHOD-MIN", dateStartXMLFormatted, dateEndXMLFormatted);
				ws.execute();
				return ws.getResults();
			}
		});
	}

	private SingleObserver<Float> getSingleObserverMin()
	{
		return new SingleObserver<Float>()
		{
			@Override
			public void onSubscribe(Disposable d)
			{

			}

			@Override
			public void onSuccess(Float aFloat)
			{
				// Runs on the main thread because of observeOn. The value is drawn by refreshView,
				// which reads this field, so a redraw is requested through refreshUILater(50)
				// instead of touching views here.
				minTemperatureValue = aFloat;
				refreshUILater(50);
			}

			// On failure the field keeps its earlier value, NaN at first, so the row keeps showing
			// "--" or the last result.
			@Override
			public void onError(Throwable e)
			{
			}
		};
	}

	/**
	 * Same as getObservableMin apart from the statistics method; a change to the window or the
	 * request format has to be made in both.
	 */
	private Single<Float> getObservableMax(final String deviceKey)
	{
		return Single.just(deviceKey).map(new Function<String, Float>()
		{
			@Override
			public Float apply(String s) throws Exception
			{
				Calendar calendar = Calendar.getInstance();

				final String dateEndXMLFormatted = String.format("<dayInMonth>%s</dayInMonth><GMTOffsetInMinute>%s</GMTOffsetInMinute><hour>%s</hour><milliSecond>0</milliSecond><minute>%s</minute><month>%s</month><second>%s</second><year>%s</year>",
				                                                 calendar.get(Calendar.DAY_OF_MONTH),
				                                                 calendar.get(Calendar.ZONE_OFFSET) / 60 / 1000,
				                                                 calendar.get(Calendar.HOUR_OF_DAY),
				                                                 calendar.get(Calendar.MINUTE),
				                                                 DateHelper.getMonthVerboseNameFromNumberInYear(calendar.get(Calendar.MONTH) + 1),
				                                                 calendar.get(Calendar.SECOND),
				                                                 calendar.get(Calendar.YEAR));
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				final String dateStartXMLFormatted = String.format("<dayInMonth>%s</dayInMonth><GMTOffsetInMinute>%s</GMTOffsetInMinute><hour>%s</hour><milliSecond>0</milliSecond><minute>%s</minute><month>%s</month><second>%s</second><year>%s</year>",
				                                                   calendar.get(Calendar.DAY_OF_MONTH),
				                                                   calendar.get(Calendar.ZONE_OFFSET) / 60 / 1000,
				                                                   calendar.get(Calendar.HOUR_OF_DAY),
				                                                   calendar.get(Calendar.MINUTE),
				                                                   DateHelper.getMonthVerboseNameFromNumberInYear(calendar.get(Calendar.MONTH) + 1),
				                                                   calendar.get(Calendar.SECOND),
				                                                   calendar.get(Calendar.YEAR));

				// Only the statistics method differs from the minimum request.
				WSHistoryValueRequest ws = new WSHistoryValueRequest(deviceKey, "CLSID-DEVC-PROP-NETATMO-VA-TEMP", "0", "CLSID-STATS-METHOD-MAX", dateStartXMLFormatted, dateEndXMLFormatted);
				ws.execute();
				return ws.getResults();
			}
		});
	}

	private SingleObserver<Float> getSingleObserverMax()
	{
		return new SingleObserver<Float>()
		{
			@Override
			public void onSubscribe(Disposable d)
			{

			}

			@Override
			public void onSuccess(Float aFloat)
			{
				// Each observer writes only its own field, so the minimum and maximum results may
				// arrive in either order.
				maxTemperatureValue = aFloat;
				refreshUILater(50);
			}

			@Override
			public void onError(Throwable e)
			{
			}
		};
	}
	//endregion
}
