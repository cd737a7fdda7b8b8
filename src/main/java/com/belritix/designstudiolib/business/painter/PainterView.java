/*
 * Renders one configurable widget of a project page as a text view that stacks a background,
 * pictures chosen by conditions, composed text, a border and an optional animated GIF, and turns
 * touches into actions. While the view is attached it observes its input states. Each change runs
 * computeOperation, which turns input values into the descriptor's result values; loadPicture and
 * loadText then test every picture and text condition against those results. Touches on the
 * widget's area grid are mapped to click, long-push or swipe output lists, which executeAction
 * dispatches to page jumps, system menus, parameter dialogs or background requests. The
 * constructor and widgetBaseChanged run the same setup order, and loadActions depends on it
 * because the condition checks set the press flag it reads.
 */
package com.belritix.designstudiolib.business.painter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.async.LoadDeviceRemotePage;
import com.belritix.designstudiolib.business.IWidget;
import com.belritix.designstudiolib.business.wido.BooleanFragment;
import com.belritix.designstudiolib.business.wido.ColorFragment;
import com.belritix.designstudiolib.business.wido.DateFragment;
import com.belritix.designstudiolib.business.wido.DateTimeFragment;
import com.belritix.designstudiolib.business.wido.EnumFragment;
import com.belritix.designstudiolib.business.wido.ListFragment;
import com.belritix.designstudiolib.business.wido.SeekbarFragment;
import com.belritix.designstudiolib.business.wido.TextFragment;
import com.belritix.designstudiolib.business.wido.TimeFragment;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.fragments.CoverList;
import com.belritix.designstudiolib.helpers.LargeImageLoader;
import com.belritix.designstudiolib.helpers.ScheduledThreadPoolExecutor2;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetInput;
import com.belritix.designstudiolib.model.WidgetOutput;
import com.belritix.designstudiolib.model.enumerations.WidgetCondition;
import com.belritix.designstudiolib.model.enumerations.translation.BatteryStatus;
import com.belritix.designstudiolib.model.enumerations.translation.CelluleType;
import com.belritix.designstudiolib.model.enumerations.translation.CentralStatus;
import com.belritix.designstudiolib.model.enumerations.translation.CumulusMode;
import com.belritix.designstudiolib.model.enumerations.translation.Derogation;
import com.belritix.designstudiolib.model.enumerations.translation.EnergieMode;
import com.belritix.designstudiolib.model.enumerations.translation.ForceState;
import com.belritix.designstudiolib.model.enumerations.translation.ForcingState;
import com.belritix.designstudiolib.model.enumerations.translation.HeatMode;
import com.belritix.designstudiolib.model.enumerations.translation.HeatType;
import com.belritix.designstudiolib.model.enumerations.translation.PositionState;
import com.belritix.designstudiolib.model.enumerations.translation.RegulationState;
import com.belritix.designstudiolib.model.enumerations.translation.ThermFunction;
import com.belritix.designstudiolib.model.enumerations.translation.ThermMode;
import com.belritix.designstudiolib.model.enumerations.translation.ThermOffset;
import com.belritix.designstudiolib.model.enumerations.translation.VentiloConvectorMode;
import com.belritix.designstudiolib.model.enumerations.translation.VentiloConvectorType;
import com.belritix.designstudiolib.model.requests.action.WSEndIteratifRequest;
import com.belritix.designstudiolib.model.requests.action.WSExecuteActionDelayUserListRequest;
import com.belritix.designstudiolib.model.requests.action.WSExecuteActionIteratifRequest;
import com.belritix.designstudiolib.model.requests.action.WSExecuteActionUserRequest;
import com.belritix.helpers.DimensionHelper;

import core.LocaleManager;

import helpers.EnumHelper;
import helpers.StringHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import model.action.ActionParameterDescriptor;
import model.core.DayEnum;
import model.core.ZonedDateDescriptor;
import model.state.GetterTypeEnum;
import model.state.StateDataTypeEnum;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

/**
 * Acts as the Observer of its input states and as an IWidget whose pause, awake and
 * widgetBaseChanged the owner calls. Everything derived from the descriptor is held in the fields
 * below and rebuilt by widgetBaseChanged.
 */
public class PainterView extends AppCompatTextView implements Observer, IWidget {

    /**
     * Hosting activity. It serves as the context for fonts and images, supplies the fragment
     * manager for dialogs and lists, handles page jumps and menu actions, and is passed to every
     * background request.
     */
    private final Project project;

    /**
     * base widget widgetDescriptor
     */
    public WidgetDescriptor widgetDescriptor;
    /**
     * scaling factor regarding base dimension of the widget and the screen size
     */
    protected final float currentPageRatio;
    /**
     * Gif
     */
    private Movie gif;
    /**
     * gif start time
     */
    private long mMoviestart;

    /**
     * animation between the different pictures
     */
    private Runnable painterAnimation;

    /**
     * Typeface resolved by loadTypeFace. Together with typefaceName it lets a later call with the
     * same family, compared ignoring case, reuse it instead of loading the asset again.
     */
    private Typeface typeface;
    /**
     * Family string the cached typeface was loaded for. It is updated on every load, including
     * loads that fall back to the default typeface.
     */
    private String typefaceName;

    /**
     * Set to true by canShowText or canShowPicture when any part uses the ON_PRESS condition, and
     * never set back to false here. loadActions reads it to decide whether touches must reload
     * pictures and text on press and release.
     */
    private boolean hasOnTouchCondition = false;

    /**
     * painting stroke
     */
    private final Paint strokePaint = new Paint();
    /**
     * painting background
     */
    private final Paint bgPaint = new Paint();
    /**
     * painting pictures
     */
    private final Paint pictPaint = new Paint();
    /**
     * current picture
     */
    private int currentPicture = 0;

    /**
     * Keys of the pictures currently chosen for display, in descriptor order. onDraw paints them
     * from last to first, so the earliest key ends up on top. setBitmap ignores any key that is
     * not listed here.
     */
    private List<String> bitmap_keys = new ArrayList<>();
    /**
     * Decoded bitmaps by picture key, filled by setBitmap. When a key is already present,
     * loadPicture and the animation only redraw instead of requesting the image again.
     */
    private HashMap<String, Bitmap> bitmaps = new HashMap<>();

    /**
     * check if the widget set any click action
     */
    private boolean hasClicAction = false;
    /**
     * check if the widget set any swipe action
     */
    private boolean hasSwipeAction = false;

    /**
     * id of the iteratif user action
     */
    private String iteratifKey;

    /**
     * True from a press until its release or cancel. ON_PRESS conditions return this flag, so when
     * such a condition exists, pictures and text are reloaded on both edges of the touch.
     */
    private boolean isPressed;

    /**
     * Set on detach and cleared on attach. It stops the picture animation from rescheduling itself
     * and makes awake do nothing while the view is off screen.
     */
    private boolean detached = false;

    /**
     * Builds the widget in a fixed order. Properties come first, because they compute the result
     * values. Pictures and text come next, because their condition checks may set
     * hasOnTouchCondition. Actions come last, because they read that flag. An exception from
     * loadActions is logged so that a bad area setup does not abort construction.
     */
    public PainterView(Project project, WidgetDescriptor widgetDescriptor, float currentPageRatio) {
        super(project);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // onDraw is enabled up front only when there is a border or background to paint. Pictures
        // and GIFs enable drawing later, when they arrive.
        if (widgetDescriptor.getBorderWidth() > 0 || widgetDescriptor.getBackgroundAlpha() > 0) {
            setWillNotDraw(false);
        }

        this.project = project;
        this.widgetDescriptor = widgetDescriptor;
        this.currentPageRatio = currentPageRatio;

        // Every non-null input state is marked active before loadProperties reads any of their
        // values.
        if (widgetDescriptor.getInputs() != null) {
            for (int i = 0; i < widgetDescriptor.getInputs().size(); i++) {
                if (widgetDescriptor.getInputs().get(i) != null && widgetDescriptor.getInputs().get(i).getState() != null)
                    widgetDescriptor.getInputs().get(i).getState().setActive();
            }
        }

        // loadProperties runs computeOperation, so the result values exist before the picture and
        // text conditions below read them.
        loadProperties(project);
        if (widgetDescriptor.getParameters2().pictures.size() > 0)
            loadPicture();

        if (widgetDescriptor.getParameters2().painterText.size() > 0)
            loadText();

        try {
            loadActions();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Subscribes to the input states, restarts the picture animation when it is configured, and
     * refreshes the display on the UI thread. The animation runnable is rebuilt on each attach, so
     * it always reads the current descriptor.
     */
    @Override
    protected void onAttachedToWindow() {

        if (widgetDescriptor.getInputs() != null) {
            for (int i = 0; i < widgetDescriptor.getInputs().size(); i++) {
                if (widgetDescriptor.getInputs().get(i) != null && widgetDescriptor.getInputs().get(i).getState() != null)
                    widgetDescriptor.getInputs().get(i).getState().addObserver(this);
            }
        }
        detached = false;

        // Each tick advances currentPicture cyclically, then searches from it for the first
        // picture whose condition holds, wrapping around the list. Only that one picture is kept
        // in bitmap_keys. Example: with three pictures and currentPicture at 2, the tick sets it
        // to 0 and tries indexes 0, 1 and 2, stopping at the first match.
        painterAnimation = new Runnable() {
            @Override
            public void run() {
                boolean refresh = false;
                if (currentPicture + 1 < widgetDescriptor.getParameters2().pictures.size())
                    currentPicture++;
                else
                    currentPicture = 0;

                int loop = widgetDescriptor.getParameters2().pictures.size();
                // A list emptied by a descriptor change ends the animation here, because the tick
                // returns before it reschedules itself.
                if (loop == 0)
                    return;

                // The previous selection is dropped before the search. An image that arrives later
                // for a key no longer selected is then ignored by setBitmap.
                bitmap_keys.clear();

                for (int i = 0; i < loop; i++) {
                    try {
                        // The modulo wraps the search around the list. Example: currentPicture 2,
                        // loop 3 and i 2 give (2 + 2) % 3 = 1.
                        int index = (currentPicture + i) % loop;
                        if (index < 0)
                            index = index + loop;

                        // Pictures without a key, or whose key is the literal text null, are
                        // skipped.
                        if (widgetDescriptor.getParameters2().pictures.get(index).key == null || widgetDescriptor.getParameters2().pictures.get(index).key.equals("null"))
                            continue;

                        // Each candidate picture is handed to downloadPictureNCache before its
                        // condition is checked, even if it will not be shown on this tick.
                        LargeImageLoader.downloadPictureNCache(project, widgetDescriptor.getParameters2().pictures.get(index).key, true, 0, 0);

                        if (canShowPicture(widgetDescriptor.getParameters2().pictures.get(index), widgetDescriptor.getParameters2().values)) {
                            bitmap_keys.add(widgetDescriptor.getParameters2().pictures.get(index).key);
                            // A bitmap that is already decoded only needs a redraw. Otherwise the
                            // image is requested from LargeImageLoader, and setBitmap stores it
                            // only while its key is still in bitmap_keys.
                            if (bitmaps.containsKey(widgetDescriptor.getParameters2().pictures.get(index).key))
                                refresh = true;
                            else
                                LargeImageLoader.DisplayImageFromBox(PainterView.this, project.getApplication(), widgetDescriptor.getParameters2().pictures.get(index).key, true);
                            // The animation shows a single picture at a time. loadPicture, by
                            // contrast, layers every picture that matches.
                            break;
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                // The delay is taken from the picture at currentPicture, which is not necessarily
                // the one shown, and is at least 100 ms. A delay of 40 gives 100 ms; a delay of
                // 2000 gives 2000 ms. Skipping the reschedule after detach is what ends the loop.
                if (!detached)
                    postDelayed(painterAnimation, Math.max(100, widgetDescriptor.getParameters2().pictures.get(currentPicture).animationDelay));

                // Only a hit on the cache triggers the redraw here. A requested image redraws
                // through setBitmap when it is stored.
                if (refresh) {
                    setWillNotDraw(false);
                    invalidate();
                    requestLayout();
                    forceLayout();
                }
            }
        };

        // The first tick is posted at once; every later tick is scheduled by the tick before it.
        if (widgetDescriptor.getParameters2().isPainterAnimated)
            post(painterAnimation);

        super.onAttachedToWindow();

        // The shadow setup and the refresh both change the view, so they run on the main thread,
        // either directly or through a posted runnable.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {

            // A text shadow is applied only when there is text, the shadow flag is positive and
            // the distance is positive. It uses the distance as blur radius, has no offset, is
            // opaque black and is drawn on a software layer.
            if (widgetDescriptor.getParameters2().painterText.size() > 0 && widgetDescriptor.getShadow() > 0 && widgetDescriptor.getShadowDistance() > 0) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                setShadowLayer((float) widgetDescriptor.getShadowDistance(), 0, 0, 0xFF000000);
            }

            refresh();
        } else {
            post(new Runnable() {
                @Override
                public void run() {

                    if (widgetDescriptor.getParameters2().painterText.size() > 0 && widgetDescriptor.getShadow() > 0 && widgetDescriptor.getShadowDistance() > 0) {
                        setLayerType(LAYER_TYPE_SOFTWARE, null);
                        setShadowLayer((float) widgetDescriptor.getShadowDistance(), 0, 0, 0xFF000000);
                    }

                    refresh();
                }
            });
        }
    }

    /**
     * Unsubscribes from every input state and sets detached. That ends the animation loop at its
     * next tick and blocks awake. The background drawable is then cleared with the setter that
     * matches the platform level.
     */
    @Override
    protected void onDetachedFromWindow() {

        if (widgetDescriptor.getInputs() != null) {
            for (int i = 0; i < widgetDescriptor.getInputs().size(); i++) {
                if (widgetDescriptor.getInputs().get(i) != null && widgetDescriptor.getInputs().get(i).getState() != null)
                    widgetDescriptor.getInputs().get(i).getState().deleteObserver(this);
            }
        }
        detached = true;

        // setBackground exists from API 16; older levels use the older setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16)
            setBackgroundDrawable(null);
        else
            setBackground(null);
        super.onDetachedFromWindow();
    }

    /**
     * Rebuilds the whole text from the painter text parts. A visible part adds either its literal
     * content, or its prefix, formatted result value and suffix. Parts are joined by single
     * spaces. Because the text is replaced entirely, calling this again after a press or a state
     * change re-evaluates every condition.
     */
    private void loadText() {
        // The configured colour is forced opaque by setting its top byte. The font size is scaled
        // by currentPageRatio: 20 at ratio 1.5 gives 30 px.
        setTextColor(ColorStateList.valueOf(widgetDescriptor.getTextColor() | 0xff000000));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, widgetDescriptor.getFontSize() * currentPageRatio);
        setTypeface(typeface);

        // Alignment values 1 to 9 map row by row onto a 3 by 3 grid: 1 is top-left, 5 is centre
        // and 9 is bottom-right. Any other value keeps the current gravity.
        switch (widgetDescriptor.getTextAlign()) {
            case 1:
                setGravity(Gravity.TOP | Gravity.LEFT);
                break;
            case 2:
                setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;
            case 3:
                setGravity(Gravity.TOP | Gravity.RIGHT);
                break;
            case 4:
                setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
            case 5:
                setGravity(Gravity.CENTER);
                break;
            case 6:
                setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                break;
            case 7:
                setGravity(Gravity.BOTTOM | Gravity.LEFT);
                break;
            case 8:
                setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                break;
            case 9:
                setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                break;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int j = 0, m = widgetDescriptor.getParameters2().painterText.size(); j < m; j++) {

            // The separator is appended before the visibility check, so a hidden part still leaves
            // its space. The first part never gets one.
            if (j > 0)
                stringBuilder.append(" ");

            WidgetDescriptor.WidgetBaseViewBag.PainterText text = widgetDescriptor.getParameters2().painterText.get(j);
            // The part's value is the result value whose id equals the part's conditionOn. Without
            // a match it stays null, and no value is printed.
            WidgetDescriptor.WidgetBaseViewBag.PainterValue value = null;
            if (widgetDescriptor.getParameters2().values != null) {
                for (WidgetDescriptor.WidgetBaseViewBag.PainterValue current : widgetDescriptor.getParameters2().values) {
                    if (text.conditionOn != null && text.conditionOn.equals(current.id)) {
                        value = current;
                        break;
                    }
                }
            }

            // A condition that throws, for example on a number that cannot be parsed, hides that
            // part instead of stopping the whole text.
            try {
                if (!canShowText(text, value))
                    continue;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                continue;
            }

            // Prefix and suffix only frame a formatted value. A part with literal content prints
            // just that content.
            if (text.prefix != null && text.content == null)
                stringBuilder.append(text.prefix);

            if (text.content != null) {
                stringBuilder.append(text.content);
            } else if (value != null && text.showValue)
            // adding the value with a special format depending on its type
            {
                if (value.resultType != null) {
                    if (value.resultType == StateDataTypeEnum.BOOLEAN) {
                        stringBuilder.append(value.resultValue);
                    } else if (value.resultType == StateDataTypeEnum.NUMERIC) {
                        // Doubles are printed through StringHelper.round. A string result, which
                        // min and max leave after their first input, is printed as it is.
                        if (value.resultValue instanceof Double)
                            stringBuilder.append(StringHelper.round((Double) value.resultValue));
                        else
                            stringBuilder.append(value.resultValue);

                        // The unit comes from the first input's state value when that value has
                        // one. Only when it does not does the formatter name add a Celsius or
                        // Fahrenheit sign. The unit is read from input 0 even when the result
                        // combines several inputs.
                        if (widgetDescriptor != null && widgetDescriptor.getInputs() != null
                                && widgetDescriptor.getInputs().size() > 0 && widgetDescriptor.getInputs().get(0) != null
                                && widgetDescriptor.getInputs().get(0).getState() != null
                                && widgetDescriptor.getInputs().get(0).getState().getValue(widgetDescriptor.getInputs().get(0).getPropertyNumber()) != null
                                && widgetDescriptor.getInputs().get(0).getState().getValue(widgetDescriptor.getInputs().get(0).getPropertyNumber()).getUnit() != null) {
                            stringBuilder.append(widgetDescriptor.getInputs().get(0).getState().getValue(widgetDescriptor.getInputs().get(0).getPropertyNumber()).getUnit());
                        } else if ("celcius".equalsIgnoreCase(text.formatter))
                            stringBuilder.append("°C");
                        else if ("fahrenheit".equalsIgnoreCase(text.formatter))
                            stringBuilder.append("°F");
                    } else if (value.resultType == StateDataTypeEnum.ZONED_DATE || value.resultType == StateDataTypeEnum.DATE || value.resultType == StateDataTypeEnum.TIME) {
                        try {

                            String format = text.formatter;
                            SimpleDateFormat formatter = null;

                            // A custom formatter maps its own letters onto SimpleDateFormat
                            // letters: D to d, Y to y, J to HH and N to m. Example: DD/MM/YYYY
                            // J:NN becomes dd/MM/yyyy HH:mm. An empty formatter, none or user
                            // falls back to a default for the type, given below. The custom
                            // pattern uses the default locale.
                            if (!TextUtils.isEmpty(format) && !format.equalsIgnoreCase("none") && !format.equalsIgnoreCase("user")) {
                                format = format.replace('D', 'd');
                                format = format.replace('Y', 'y');
                                format = format.replace("J", "HH");
                                format = format.replace('N', 'm');
                                formatter = new SimpleDateFormat(format);
                            }

                            // Defaults are HH:mm for times, dd/MM/yyyy for dates, and both
                            // together for zoned dates.
                            if (formatter == null) {
                                switch (value.resultType) {
                                    case TIME:
                                        formatter = new SimpleDateFormat("HH:mm", Locale.US);
                                        break;
                                    case DATE:
                                        formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                                        break;
                                    case ZONED_DATE:
                                        formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
                                        break;
                                }
                            }

                            try {
                                Date date;
                                // The displayed date is parsed from the raw string of the first
                                // input, with a pattern chosen by that input's type, not from
                                // value.resultValue. If parsing fails, nothing is printed for this
                                // part.
                                if (widgetDescriptor.getInputs().get(0).getState().getValue(widgetDescriptor.getInputs().get(0).getPropertyNumber()).getType() == StateDataTypeEnum.TIME) {
                                    SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss", Locale.US);
                                    date = parser.parse(widgetDescriptor.getInputs().get(0).getState().getValue(widgetDescriptor.getInputs().get(0).getPropertyNumber()).getValue());
                                } else if (widgetDescriptor.getInputs().get(0).getState().getValue(widgetDescriptor.getInputs().get(0).getPropertyNumber()).getType() == StateDataTypeEnum.DATE) {
                                    SimpleDateFormat parser;
                                    parser = new SimpleDateFormat("yyyy-MMMM-dd", Locale.US);
                                    date = parser.parse(widgetDescriptor.getInputs().get(0).getState().getValue(widgetDescriptor.getInputs().get(0).getPropertyNumber()).getValue());
                                } else {
                                    SimpleDateFormat parser;
                                    parser = new SimpleDateFormat("yyyy-MMMM-dd HH:mm:ss", Locale.US);
                                    date = parser.parse(widgetDescriptor.getInputs().get(0).getState().getValue(widgetDescriptor.getInputs().get(0).getPropertyNumber()).getValue());
                                }

                                stringBuilder.append(formatter.format(date));
                            } catch (ParseException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    } else if (value.resultType == StateDataTypeEnum.POSITION_STATE) {
                        // Each enumerated state type turns the string result into its enum
                        // constant through EnumHelper, then prints the localized text for that
                        // constant's label id.
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(PositionState.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.THERM_MODE) {
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(ThermMode.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.FORCE_STATE) {
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(ForceState.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.FORCING_STATE) {
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(ForcingState.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.VENTILO_CONVECTOR_MODE) {
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(VentiloConvectorMode.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.VENTILO_CONVECTOR_TYPE) {
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(VentiloConvectorType.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.HEAT_MODE) {
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(HeatMode.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.HEAT_TYPE) {
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(HeatType.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.CUMULUS_STATE) {
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(CumulusMode.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.ENERGIE_MODE) {
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(EnergieMode.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.REGULATION_STATE) {
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(RegulationState.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.DEROGATION) {
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(Derogation.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.CELLULE_TYPE) {
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(CelluleType.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.THERM_FUNCTION) {
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(ThermFunction.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.THERM_OFFSET) {
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(ThermOffset.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.BATTERY_STATUS) {
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(BatteryStatus.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.CENTRAL_STATUS) {
                        stringBuilder.append(LocaleManager.getLocalizedString(EnumHelper.getEnumFromString(CentralStatus.class, (String) value.resultValue).getCLSIDLBL()));
                    } else if (value.resultType == StateDataTypeEnum.DAY_OF_WEEK) {
                        // Days arrive as a numeric string, which DayEnum.getDay converts before
                        // the label is localized.
                        stringBuilder.append(LocaleManager.getLocalizedString(DayEnum.getDay(Integer.parseInt((String) value.resultValue)).getLabelClsid()));
                    } else if (value.resultValue != null) {
                        stringBuilder.append(value.resultValue);
                    }
                } else if (value.resultValue != null) {
                    stringBuilder.append(value.resultValue);
                }
            }

            if (text.suffix != null && text.content == null) {
                stringBuilder.append(text.suffix);
            }
        }
        setText(stringBuilder.toString());
    }

    /**
     * check if the text must be shown
     */
    private boolean canShowText(WidgetDescriptor.WidgetBaseViewBag.PainterText text, WidgetDescriptor.WidgetBaseViewBag.PainterValue value) {
        // The checks run in order. ON_PRESS answers from isPressed and also records
        // hasOnTouchCondition. Null, ALWAYS and PERCENT_ALPHA show the part without looking at any
        // value. An empty conditionOn shows it too. A missing conditionValue, or having no inputs,
        // hides it.
        if (WidgetCondition.ON_PRESS == text.type) {
            hasOnTouchCondition = true;
            return isPressed;
        } else if (text.type == null || WidgetCondition.ALWAYS == text.type || WidgetCondition.PERCENT_ALPHA == text.type)
            return true;

        if (TextUtils.isEmpty(text.conditionOn))
            return true;

        if (text.conditionValue == null)
            return false;

        if (widgetDescriptor.getInputs() == null || widgetDescriptor.getInputs().size() == 0)
            return false;

        // Only a typed, defined, non-null result is compared. Anything else falls through to false
        // at the end.
        if (value != null && value.resultType != null && value.resultType != StateDataTypeEnum.UNDEFINED && value.resultValue != null) {
            switch (value.resultType) {
                // Times are compared on their clock part only. The first input's raw HH:mm:ss
                // string is used rather than the result value, and it is compared against the
                // condition parsed through ZonedDateDescriptor. Interval conditions are not
                // handled for times or dates and hide the part.
                case TIME:
                    try {
                        SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss", Locale.US);
                        Date date = parser.parse(widgetDescriptor.getInputs().get(0).getState().getValue(widgetDescriptor.getInputs().get(0).getPropertyNumber()).getValue());
                        Date value2 = new ZonedDateDescriptor(text.conditionValue).getCalendar().getTime();
                        switch (text.type) {
                            case EQUAL:
                                return compareTo(date, value2, StateDataTypeEnum.TIME) == 0;
                            case GREATER_THAN:
                                return compareTo(date, value2, StateDataTypeEnum.TIME) > 0;
                            case GREATER_OR_EQUAL:
                                return compareTo(date, value2, StateDataTypeEnum.TIME) >= 0;
                            case LOWER_THAN:
                                return compareTo(date, value2, StateDataTypeEnum.TIME) < 0;
                            case LOWER_OR_EQUAL:
                                return compareTo(date, value2, StateDataTypeEnum.TIME) <= 0;
                            case NOT_EQUAL:
                                return compareTo(date, value2, StateDataTypeEnum.TIME) != 0;
                            case INTERVAL_OPEN:
                            case INTERVAL_CLOSED:
                            case INTERVAL_LEFT_OPEN:
                            case INTERVAL_RIGHT_OPEN:
                                return false;
                        }

                    } catch (ParseException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    return false;
                // Dates are parsed from the first input's raw string and compared on year, month
                // and day only, through compareTo with the DATE type.
                case DATE:
                    try {
                        SimpleDateFormat parser;
                        parser = new SimpleDateFormat("yyyy-MMMM-dd", Locale.US);
                        Date date = parser.parse(widgetDescriptor.getInputs().get(0).getState().getValue(widgetDescriptor.getInputs().get(0).getPropertyNumber()).getValue());
                        Date value2 = new ZonedDateDescriptor(text.conditionValue).getCalendar().getTime();
                        switch (text.type) {
                            case EQUAL:
                                return compareTo(date, value2, StateDataTypeEnum.DATE) == 0;
                            case GREATER_THAN:
                                return compareTo(date, value2, StateDataTypeEnum.DATE) > 0;
                            case GREATER_OR_EQUAL:
                                return compareTo(date, value2, StateDataTypeEnum.DATE) >= 0;
                            case LOWER_THAN:
                                return compareTo(date, value2, StateDataTypeEnum.DATE) < 0;
                            case LOWER_OR_EQUAL:
                                return compareTo(date, value2, StateDataTypeEnum.DATE) <= 0;
                            case NOT_EQUAL:
                                return compareTo(date, value2, StateDataTypeEnum.DATE) != 0;
                            case INTERVAL_OPEN:
                            case INTERVAL_CLOSED:
                            case INTERVAL_LEFT_OPEN:
                            case INTERVAL_RIGHT_OPEN:
                                return false;
                        }
                    } catch (ParseException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    return false;
                // Zoned dates keep milliseconds, and EQUAL accepts any difference under one
                // second: 12:00:00.200 and 12:00:00.900 differ by 700 ms and count as equal. The
                // ordering tests compare the instants exactly.
                case ZONED_DATE:
                    try {
                        SimpleDateFormat parser;
                        parser = new SimpleDateFormat("yyyy-MMMM-dd HH:mm:ss.SSS", Locale.US);
                        Date date = parser.parse(widgetDescriptor.getInputs().get(0).getState().getValue(widgetDescriptor.getInputs().get(0).getPropertyNumber()).getValue());
                        Date value2 = parser.parse(new ZonedDateDescriptor(text.conditionValue).toUSString());
                        switch (text.type) {
                            case EQUAL:
                                return Math.abs(date.getTime() - value2.getTime()) < 1000;
                            case GREATER_THAN:
                                return date.compareTo(value2) > 0;
                            case GREATER_OR_EQUAL:
                                return date.compareTo(value2) >= 0;
                            case LOWER_THAN:
                                return date.compareTo(value2) < 0;
                            case LOWER_OR_EQUAL:
                                return date.compareTo(value2) <= 0;
                            case NOT_EQUAL:
                                return date.compareTo(value2) != 0;
                            case INTERVAL_OPEN:
                            case INTERVAL_CLOSED:
                            case INTERVAL_LEFT_OPEN:
                            case INTERVAL_RIGHT_OPEN:
                                return false;
                        }
                    } catch (ParseException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    return false;

                // Booleans support only EQUAL and NOT_EQUAL against the parsed condition text.
                // Boolean.parseBoolean treats anything other than true, ignoring case, as false.
                case BOOLEAN:
                    switch (text.type) {
                        case EQUAL:
                            return Boolean.parseBoolean(text.conditionValue) == (Boolean) value.resultValue;
                        case NOT_EQUAL:
                            return Boolean.parseBoolean(text.conditionValue) != (Boolean) value.resultValue;
                    }
                    return false;
                case NUMERIC:
                    // A Double result is used as it is; a string result is parsed. The comparisons
                    // below unbox it, so EQUAL compares numbers rather than object identity.
                    Double number = value.resultValue instanceof Double ? (Double) value.resultValue : Double.parseDouble((String) value.resultValue);
                    if (TextUtils.isEmpty(text.conditionValue))
                        return false;
                    switch (text.type) {
                        case EQUAL:
                            return number == Double.parseDouble(text.conditionValue);
                        case GREATER_THAN:
                            return number > Double.parseDouble(text.conditionValue);
                        case GREATER_OR_EQUAL:
                            return number >= Double.parseDouble(text.conditionValue);
                        case LOWER_THAN:
                            return number < Double.parseDouble(text.conditionValue);
                        case LOWER_OR_EQUAL:
                            return number <= Double.parseDouble(text.conditionValue);
                        case NOT_EQUAL:
                            return number != Double.parseDouble(text.conditionValue);
                        // Intervals take conditionValue as the lower bound and additionalValue as
                        // the upper bound. With bounds 10 and 20: INTERVAL_CLOSED accepts both 10
                        // and 20, INTERVAL_OPEN rejects both, INTERVAL_LEFT_OPEN accepts 20 but
                        // not 10, and INTERVAL_RIGHT_OPEN accepts 10 but not 20.
                        case INTERVAL_OPEN: {
                            Double value2 = Double.parseDouble(text.additionalValue);
                            return number > Double.parseDouble(text.conditionValue) && number < value2;
                        }
                        case INTERVAL_CLOSED: {
                            Double value2 = Double.parseDouble(text.additionalValue);
                            return number >= Double.parseDouble(text.conditionValue) && number <= value2;
                        }
                        case INTERVAL_LEFT_OPEN: {
                            Double value2 = Double.parseDouble(text.additionalValue);
                            return number > Double.parseDouble(text.conditionValue) && number <= value2;
                        }
                        case INTERVAL_RIGHT_OPEN: {
                            Double value2 = Double.parseDouble(text.additionalValue);
                            return number >= Double.parseDouble(text.conditionValue) && number < value2;
                        }
                    }

                    return false;

                // The result is a numeric day string and the condition is an enum constant name.
                // Only the equality tests are handled.
                case DAY_OF_WEEK:
                    DayEnum day = DayEnum.getDay(Integer.parseInt((String) value.resultValue));
                    DayEnum condition = EnumHelper.getEnumFromString(DayEnum.class, text.conditionValue);
                    switch (text.type) {
                        case EQUAL:
                            return day == condition;
                        case NOT_EQUAL:
                            return day != condition;
                    }
                    return false;

                case UNDEFINED:
                    return false;
                // Other types, such as the enumerated states, compare the result with the
                // condition text using equals. Only EQUAL and NOT_EQUAL can ever match.
                default:
                    switch (text.type) {
                        case EQUAL:
                            if (value.resultValue.equals(text.conditionValue))
                                return true;
                            else
                                return false;

                        case NOT_EQUAL:
                            return !value.resultValue.equals(text.conditionValue);
                    }
                    return false;
            }
        }

        return false;
    }

    /**
     * compare methodes of the different date
     *
     * @return -1 date1 < date2, 0 date1 = date2, 1 date1 > date2
     */
    public int compareTo(Date dateOne, Date dateTwo, StateDataTypeEnum type) {
        // Both dates go through the default Calendar, so their fields are read in the device time
        // zone.
        Calendar c1 = Calendar.getInstance();
        c1.setTime(dateOne);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(dateTwo);

        // DATE ignores the time of day: two instants on the same calendar day, at 01:00 and at
        // 23:00, compare as 0.
        if (type == StateDataTypeEnum.DATE) {
            if (c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR)) {
                return -1;
            } else if (c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR)) {
                return 1;
            } else {
                if (c1.get(Calendar.MONTH) < c2.get(Calendar.MONTH)) {
                    return -1;
                } else if (c1.get(Calendar.MONTH) > c2.get(Calendar.MONTH)) {
                    return 1;
                } else {
                    if (c1.get(Calendar.DATE) < c2.get(Calendar.DATE)) {
                        return -1;
                    } else if (c1.get(Calendar.DATE) > c2.get(Calendar.DATE)) {
                        return 1;
                    }
                }
            }
            return 0;
        } else if (type == StateDataTypeEnum.TIME) {
            if (c1.get(Calendar.AM_PM) == Calendar.AM && c2.get(Calendar.AM_PM) == Calendar.PM) {
                return -1;
            } else if (c1.get(Calendar.AM_PM) == Calendar.PM && c2.get(Calendar.AM_PM) == Calendar.AM) {
                return 1;
            } else {
                if (c1.get(Calendar.HOUR_OF_DAY) < c2.get(Calendar.HOUR_OF_DAY)) {
                    return -1;
                } else if (c1.get(Calendar.HOUR_OF_DAY) > c2.get(Calendar.HOUR_OF_DAY)) {
                    return 1;
                } else {
                    if (c1.get(Calendar.MINUTE) < c2.get(Calendar.MINUTE)) {
                        return -1;
                    } else if (c1.get(Calendar.MINUTE) > c2.get(Calendar.MINUTE)) {
                        return 1;
                    } else {
                        if (c1.get(Calendar.SECOND) < c2.get(Calendar.SECOND)) {
                            return -1;
                        } else if (c1.get(Calendar.SECOND) > c2.get(Calendar.SECOND)) {
                            return 1;
                        }
                    }
                }
            }
            return 0;
        }
        // Any other type orders the full instants with Date.compareTo.
        return dateOne.compareTo(dateTwo);
    }

    /**
     * loading the action contained by the widget
     */
    private void loadActions() {

        // The flags are recomputed from the area grid on every call. Any swipe direction on an
        // area counts as both a swipe and a click action; a click or a long push counts as a click
        // action. The flags drive press scaling and swipe interception.
        hasClicAction = false;
        hasSwipeAction = false;
        // With no areas, the simpler listener at the end only tracks the press state.
        if (widgetDescriptor.getParameters2().areas.areas.size() > 0) {
            for (Area area1 : widgetDescriptor.getParameters2().areas.areas) {
                if (area1.getColor() == null)
                    continue;

                if (!TextUtils.isEmpty(area1.getColor().getMoveLeft()) || !TextUtils.isEmpty(area1.getColor().getMoveUp()) || !TextUtils.isEmpty(area1.getColor().getMoveRight()) || !TextUtils.isEmpty(area1.getColor().getMoveDown())) {
                    hasSwipeAction = true;
                    hasClicAction = true;
                }
                if (!TextUtils.isEmpty(area1.getColor().getClick()) || !TextUtils.isEmpty(area1.getColor().getLongPush())) {
                    hasClicAction = true;
                }
            }

            // The grid size is captured once for the listener. When the descriptor changes,
            // widgetBaseChanged calls loadActions again, which installs a new listener.
            final int columnCountF = widgetDescriptor.getParameters2().areas.columnCount;
            final int rowCountF = widgetDescriptor.getParameters2().areas.rowCount;

            // The full listener is installed only when a press condition exists or the descriptor
            // lists colours. Otherwise a widget with areas gets no touch listener from here.
            if (hasOnTouchCondition || widgetDescriptor.getParameters2().colors.size() > 0) {
                setOnTouchListener(new OnTouchListener() {

                    /**
                     * log a swipe action
                     */
                    private boolean swipeActionTouched;
                    /**
                     * the area under the finger at the time we start the action
                     */
                    private int areaX, areaY;

                    /**
                     * The runnable to start as soon as the event starts and cancelled on up or cancel
                     */
                    private ScheduledFuture<Void> longClickTask;
                    // Raw screen position where the current gesture started. It is set on the
                    // first event after a reset and cleared on release.
                    private Point ptDown;
                    // Last raw position. It is volatile because the long-press task reads it on a
                    // pool thread while touch events update it on the UI thread.
                    private volatile int lastRawX, lastRawY;

                    @Override
                    public boolean onTouch(final View v, final MotionEvent event) {
                        // Movement is measured in raw screen pixels. The local coordinates are
                        // used only to pick the area under the finger.
                        int xIndex = (int) event.getRawX();
                        int yIndex = (int) event.getRawY();
                        lastRawX = xIndex;
                        lastRawY = yIndex;
                        if (ptDown == null) {
                            ptDown = new Point(xIndex, yIndex);
                        }

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            isPressed = true;

                            // The local position maps onto the 1-based area grid. On a 300 px wide
                            // view with 3 columns, x 250 gives 250 / 300 * 3 = 2.5, which
                            // truncates to 2 and becomes column 3.
                            areaX = (int) (event.getX() / v.getWidth() * columnCountF);
                            areaY = (int) (event.getY() / v.getHeight() * rowCountF);
                            areaX++;
                            areaY++;

                            swipeActionTouched = false;

                            // When the touched area has any swipe direction, the parent is asked
                            // not to intercept the gesture, so a scrolling container cannot take
                            // over the drag.
                            if (hasSwipeAction) {
                                for (Area area : widgetDescriptor.getParameters2().areas.areas) {
                                    if (area.getColor() == null)
                                        continue;
                                    if (area.getColumn() == areaX && area.getRow() == areaY &&
                                            (!TextUtils.isEmpty(area.getColor().getMoveLeft())
                                                    ||
                                                    !TextUtils.isEmpty(area.getColor().getMoveUp())
                                                    ||
                                                    !TextUtils.isEmpty(area.getColor().getMoveRight())
                                                    ||
                                                    !TextUtils.isEmpty(area.getColor().getMoveDown()))
                                            )
                                    {
                                        swipeActionTouched = true;
                                        break;
                                    }
                                }

                                if (swipeActionTouched && getParent() != null)
                                    getParent().requestDisallowInterceptTouchEvent(true);
                            }

                            // While pressed, the view shrinks to 93 percent when it has a click
                            // action and the widget shows pressing. The release, or the long push,
                            // restores full size.
                            if (hasClicAction && widgetDescriptor.isShowPressing())
                                animate().scaleX(0.93f).scaleY(0.93f).setDuration(200);

                            // Reloading on press lets ON_PRESS pictures and text appear at once.
                            if (hasOnTouchCondition) {
                                loadPicture();
                                loadText();
                            }

                            try {
                                // The long-press task fires after 1500 ms on a pool thread, and
                                // only if the finger stayed within 20 dp of the down point. An
                                // area marked click-iterative has its click action posted to the
                                // UI thread. The long-push action is posted to the UI thread, where
                                // the press scale is also undone.
                                longClickTask = (ScheduledFuture<Void>) ScheduledThreadPoolExecutor2.getInstance().schedule(new Runnable() {
                                                                                                        public void run() {
                                                                                                            if (Math.abs(ptDown.y - lastRawY) < DimensionHelper.convertOneDpToPixel(20f, project) && Math.abs(ptDown.x - lastRawX) < DimensionHelper.convertOneDpToPixel(20f, project)) {
                                                                                                                for (Area area : widgetDescriptor.getParameters2().areas.areas) {
                                                                                                                    if (area.getColumn() == areaX && area.getRow() == areaY) {
                                                                                                                        if (area.getColor().isClickIterative()) {
                                                                                                                            executeAction(event, area.getColor(), area.getColor().getClick());
                                                                                                                        }

                                                                                                                        if (area.getColor() != null && !TextUtils.isEmpty(area.getColor().getLongPush())) {
                                                                                                                            post(new Runnable() {
                                                                                                                                public void run() {
                                                                                                                                    if (hasClicAction && widgetDescriptor.isShowPressing()) {
                                                                                                                                        animate().scaleX(1f).scaleY(1f).setDuration(200);
                                                                                                                                    }
                                                                                                                                    executeAction(event, area.getColor(), area.getColor().getLongPush());
                                                                                                                                }
                                                                                                                            });
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                        , 1500, TimeUnit.MILLISECONDS
                                );
                            } catch (IllegalStateException e) {
                                ThrowableExtension.printStackTrace(e);
                            }

                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                            // On release, the parent stays blocked from intercepting when the
                            // gesture began on a swipe area.
                            if (hasSwipeAction && swipeActionTouched && getParent() != null)
                                getParent().requestDisallowInterceptTouchEvent(true);
                            // cancel(false) succeeds only while the 1500 ms task is still pending.
                            // So tap handling and swipe handling run only for touches released
                            // before the long press fired. The ptDown/isPressed reset below runs
                            // on every release.
                            if (longClickTask.cancel(false)) {
                                if (hasClicAction && widgetDescriptor.isShowPressing())
                                    animate().scaleX(1f).scaleY(1f).setDuration(200);

                                // The gesture counts as a tap when both raw deltas stay under 10
                                // dp. The click output list of the touched area then runs.
                                if (Math.abs(xIndex - ptDown.x) < DimensionHelper.convertOneDpToPixel(10f, project) && Math.abs(yIndex - ptDown.y) < DimensionHelper.convertOneDpToPixel(10f, project)) {
                                    for (Area area : widgetDescriptor.getParameters2().areas.areas) {
                                        if (area.getColumn() == areaX && area.getRow() == areaY) {
                                            if (area.getColor() != null && !TextUtils.isEmpty(area.getColor().getClick())) {
                                                executeAction(event, area.getColor(), area.getColor().getClick());
                                            }
                                        }
                                    }
                                } else {

                                    // Otherwise the raw pixel deltas select one swipe direction,
                                    // checking horizontal first: dx -30 with dy 50 runs only move
                                    // left. The 20 px threshold is in pixels, unlike the 10 dp tap
                                    // limit. On a screen where 10 dp is under 20 px, a drag
                                    // between the two limits runs nothing.
                                    int outputNbr = xIndex - ptDown.x;
                                    int outputNbr2 = yIndex - ptDown.y;

                                    //move left
                                    if (outputNbr < -20) {
                                        for (Area area : widgetDescriptor.getParameters2().areas.areas) {
                                            if (area.getColumn() == areaX && area.getRow() == areaY) {
                                                if (area.getColor() != null && !TextUtils.isEmpty(area.getColor().getMoveLeft())) {
                                                    executeAction(event, area.getColor(), area.getColor().getMoveLeft());
                                                }
                                            }
                                        }
                                    }
                                    // move right
                                    else if (outputNbr > 20) {
                                        for (Area area : widgetDescriptor.getParameters2().areas.areas) {
                                            if (area.getColumn() == areaX && area.getRow() == areaY) {
                                                if (area.getColor() != null && !TextUtils.isEmpty(area.getColor().getMoveRight())) {
                                                    executeAction(event, area.getColor(), area.getColor().getMoveRight());
                                                }
                                            }
                                        }
                                    }
                                    // move up
                                    else if (outputNbr2 < -20) {
                                        for (Area area : widgetDescriptor.getParameters2().areas.areas) {
                                            if (area.getColumn() == areaX && area.getRow() == areaY) {
                                                if (area.getColor() != null && !TextUtils.isEmpty(area.getColor().getMoveUp())) {
                                                    executeAction(event, area.getColor(), area.getColor().getMoveUp());
                                                }
                                            }
                                        }
                                    }
                                    // move down
                                    else if (outputNbr2 > 20) {
                                        for (Area area : widgetDescriptor.getParameters2().areas.areas) {
                                            if (area.getColumn() == areaX && area.getRow() == areaY) {
                                                if (area.getColor() != null && !TextUtils.isEmpty(area.getColor().getMoveDown())) {
                                                    executeAction(event, area.getColor(), area.getColor().getMoveDown());
                                                }
                                            }
                                        }
                                    }
                                    ptDown = null;
                                }
                            }
                            // This reset runs on every release, including one after a long press,
                            // so the next gesture starts fresh.
                            ptDown = null;
                            isPressed = false;
                            if (hasOnTouchCondition) {
                                loadPicture();
                                loadText();
                            }

                            // An iterative action whose key was stored by executeAction is ended
                            // on release with a background request, and the key is cleared.
                            if (!TextUtils.isEmpty(iteratifKey)) {
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        new WSEndIteratifRequest((DesignStudioApplication) project.getApplication(), iteratifKey).execute();
                                        iteratifKey = null;
                                        return null;
                                    }
                                }.execute();
                            }

                        }
                        // Every event is consumed, so this view receives the whole gesture.
                        return true;
                    }
                });
            }
        } else {
            // Without areas there are no actions. hasClicAction stays false here, so touches only
            // drive the pressed state and the ON_PRESS reloads, with no scaling.
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isPressed = true;

                            if (hasClicAction && widgetDescriptor.isShowPressing())
                                animate().scaleX(0.93f).scaleY(0.93f).setDuration(200);

                            if (hasOnTouchCondition) {
                                loadPicture();
                                loadText();
                            }

                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            isPressed = false;

                            if (hasClicAction && widgetDescriptor.isShowPressing())
                                animate().scaleX(1f).scaleY(1f).setDuration(200);

                            if (hasOnTouchCondition) {
                                loadPicture();
                                loadText();
                            }

                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * executing the listed action
     */
    private void executeAction(MotionEvent event, Color color, String outputs) {
        // The long-press task calls this from a pool thread. The call is therefore re-posted to
        // the UI thread, where fragments, navigation and the view can be touched.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            post(new Runnable() {
                public void run() {
                    executeAction(event, color, outputs);
                }
            });
            return;
        }

        // The output list is comma separated and matched against output names exactly, with no
        // trimming. out1,out2 matches out1 and out2, while out1, out2 looks for a second name that
        // starts with a space.
        List<String> outputNbr = new ArrayList<String>(Arrays.asList(outputs.split(",")));

        ArrayList<WidgetOutput> someAction = new ArrayList<WidgetOutput>();

        boolean hasPlanif = false;
        // Each named output is handled by kind, in output order. Plain user actions that have a
        // key and are not jump, system, remote or device-planning actions are collected for a
        // request after the loop. Jumps, remote pages, system menus and keyless actions run at
        // once.
        for (WidgetOutput o : widgetDescriptor.getOutputs()) {
            if (o.getAction() == null || !outputNbr.contains(o.getName())) continue;

            // The collected actions need the delayed request when any of them has a delay, or when
            // the first collected one has a positive duration parameter.
            if (!TextUtils.isEmpty(o.getActionKey()) && !o.getAction().isJump() && !o.getAction().isSystemAction() && !o.getAction().isRemoteAction() && !o.getAction().isDevicePlanifAction()) {
                someAction.add(o);
                if (o.getDelay() > 0)
                    hasPlanif = true;

                if (someAction.size() == 1 && !hasPlanif) {
                    if (o.getParameters() != null && o.getParameters().duration > 0)
                        hasPlanif = true;
                }
            }

            // A jump switches the project to the target page. The loop continues, so later outputs
            // in the same list still run.
            if (o.getAction().isJump())
                project.setCurrentPage(o.getAction().getTargetKey());

            // Remote actions load the target's remote page on the shared AsyncTask thread pool.
            if (o.getAction().isRemoteAction()) {
                new LoadDeviceRemotePage(project, o.getAction().getTargetKey()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }

            // System actions dispatch on the target key. logout and quit both call the same
            // project method, and unknown keys do nothing.
            if (o.getAction().isSystemAction()) {
                if (o.getAction().getTargetKey().equals("navigation"))
                    project.manageActionBarNavigation();

                if (o.getAction().getTargetKey().equals("visio"))
                    project.toggleVisio();

                if (o.getAction().getTargetKey().equals("scenario"))
                    project.manageActionBarScenario();

                if (o.getAction().getTargetKey().equals("alert_history"))
                    project.manageActionBarAlertHistory();

                if (o.getAction().getTargetKey().equals("logout"))
                    project.manageActionBarLogout();

                if (o.getAction().getTargetKey().equals("quit"))
                    project.manageActionBarLogout();

                if (o.getAction().getTargetKey().equals("cameras"))
                    project.manageActionBarCamera();
            }

            // Keyless actions are handled in this order. A MEDIA component opens the cover list. A
            // dynamic parameter, named on the output or flagged on the first descriptor, opens an
            // input dialog. Anything else is sent directly with ExecuteOneActionRequest.
            if (TextUtils.isEmpty(o.getActionKey())) {
                if (o.getAction().getDescriptor() != null && o.getAction().getDescriptor().size() > 0
                        && o.getAction().getDescriptor().get(0).component != null
                        && o.getAction().getDescriptor().get(0).component.equalsIgnoreCase("MEDIA")) {
                    // The cover list fragment is added over the content view and pushed on the
                    // back stack under the name list, so Back removes it.
                    CoverList list = CoverList.newInstance(widgetDescriptor, o.getAction().getTargetKey());
                    FragmentTransaction ft = project.getSupportFragmentManager().beginTransaction();
                    ft.addToBackStack("list");
                    ft.add(android.R.id.content, list).commit();
                } else if (o.getParameters() != null && o.getParameters().isDynamic
                        && o.getAction().getDescriptor() != null && o.getAction().getDescriptor().size() > 0
                        && !TextUtils.isEmpty(o.getParameters().name)) {
                    // Every descriptor whose name matches, ignoring case, opens its own dialog.
                    for (int i = 0; i < o.getAction().getDescriptor().size(); i++) {
                        if (o.getAction().getDescriptor().get(i).name.equalsIgnoreCase(o.getParameters().name)) {
                            showDynamicDialog(o.getAction().getDescriptor().get(i), o);
                        }
                    }
                } else if (o.getAction().getDescriptor() != null && o.getAction().getDescriptor().size() > 0
                        && o.getAction().getDescriptor().get(0) != null && o.getAction().getDescriptor().get(0).isDynamic &&
                        !TextUtils.isEmpty(o.getAction().getDescriptor().get(0).name)) {
                    showDynamicDialog(o.getAction().getDescriptor().get(0), o);
                } else {
                    ExecuteOneActionRequest.executeAsync(
                            new ExecuteOneActionRequest.ExecuteOneActionArgs(o.getAction().getTargetKey(), o.getAction().getProp_clsid_cdata(), o.getAction().getAction_clsid_cdata(), o.getAction().getTargetPropertyNumber())
                    );
                }
            }
        }

        // Two or more user actions, or any delay or duration, go out as one delayed list request.
        // A single plain action has its own handling below.
        if (someAction.size() > 1 || hasPlanif) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    new WSExecuteActionDelayUserListRequest(project, someAction).execute();

                    return null;
                }
            }.execute();
        } else if (someAction.size() == 1) {

            final WidgetOutput attachedOperation = someAction.get(0);
            // A click-iterative area starts an iterative request and stores the returned key in
            // iteratifKey. The touch listener's release handler sends the matching end request
            // when it finds that key.
            if (color.isClickIterative()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        WSExecuteActionIteratifRequest request = new WSExecuteActionIteratifRequest(project, attachedOperation.getActionKey(), color.getClickDelay(), color.getClickDuration());
                        request.execute();
                        iteratifKey = request.getResults();

                        return null;
                    }
                }.execute();
            } else if (attachedOperation.getAction().getAndroidScheme() != null) {
                try {
                    Intent i = project.getPackageManager().getLaunchIntentForPackage(attachedOperation.getAction().getAndroidScheme());
                    if (i != null) {
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        project.startActivity(i);
                    } else {
                        i = new Intent(Intent.ACTION_VIEW);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setData(Uri.parse("market://details?id=" + attachedOperation.getAction().getAndroidScheme()));
                        project.startActivity(i);
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else if (attachedOperation.getAction().getDescriptor() != null && attachedOperation.getAction().getDescriptor().size() > 0
                    && attachedOperation.getAction().getDescriptor().get(0).component != null
                    && attachedOperation.getAction().getDescriptor().get(0).component.equalsIgnoreCase("MEDIA")) {
                CoverList list = CoverList.newInstance(widgetDescriptor, attachedOperation.getAction().getTargetKey());
                FragmentTransaction ft = project.getSupportFragmentManager().beginTransaction();
                ft.addToBackStack("list");
                ft.add(android.R.id.content, list).commit();
            } else if (attachedOperation.getParameters() != null && attachedOperation.getParameters().isDynamic
                    && attachedOperation.getAction().getDescriptor() != null && attachedOperation.getAction().getDescriptor().size() > 0
                    && !TextUtils.isEmpty(attachedOperation.getParameters().name)) {
                for (int i = 0; i < attachedOperation.getAction().getDescriptor().size(); i++) {
                    if (attachedOperation.getAction().getDescriptor().get(i).name.equalsIgnoreCase(attachedOperation.getParameters().name)) {
                        showDynamicDialog(attachedOperation.getAction().getDescriptor().get(i), attachedOperation);
                    }
                }
            } else if (attachedOperation.getAction().getDescriptor() != null && attachedOperation.getAction().getDescriptor().size() > 0
                    && attachedOperation.getAction().getDescriptor().get(0) != null && attachedOperation.getAction().getDescriptor().get(0).isDynamic &&
                    !TextUtils.isEmpty(attachedOperation.getAction().getDescriptor().get(0).name)) {
                showDynamicDialog(attachedOperation.getAction().getDescriptor().get(0), attachedOperation);
            } else {
                // The default case executes the single user action by its key in the background.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        new WSExecuteActionUserRequest(project, (DesignStudioApplication) project.getApplication(), attachedOperation.getActionKey()).execute();

                        return null;
                    }
                }.execute();
            }
        }
    }

    /**
     * Picks the input dialog for one action parameter from its getter type and display component,
     * styles it and shows it. A type without a case shows nothing.
     */
    private void showDynamicDialog(ActionParameterDescriptor actionParameterDescriptor, WidgetOutput o) {
        DialogFragment fr = null;
        GetterTypeEnum type = actionParameterDescriptor.type;
        String component = actionParameterDescriptor.component;

        switch (type) {
            case BOOLEAN:
                fr = new BooleanFragment(project, type, o, widgetDescriptor);
                break;
            case INTEGER:
                // Integers get a seekbar when the component is PERCENTAGE, or when both bounds are
                // set and span at most 255. Min 0 and max 100 gives a seekbar; min 0 and max 1000
                // gives a text dialog. A NaN bound also gives the text dialog.
                if (component != null && component.equals("PERCENTAGE"))
                    fr = new SeekbarFragment(project, type, o, widgetDescriptor);
                else if (!Float.isNaN(actionParameterDescriptor.max) && !Float.isNaN(actionParameterDescriptor.min) && actionParameterDescriptor.max - actionParameterDescriptor.min <= 255f)
                    fr = new SeekbarFragment(project, type, o, widgetDescriptor);
                else
                    fr = new TextFragment(project, type, o, widgetDescriptor, true, false);
                break;

            case STRING:
                // For strings, LED gives the colour dialog and LIST the list dialog. Anything else
                // gets a text dialog whose first flag is off only for TEXT and whose second flag
                // is on only for PASSWORD.
                if (component != null && component.equals("LED"))
                    fr = new ColorFragment(project, type, o, widgetDescriptor);
                else if (component != null && component.equals("LIST"))
                    fr = new ListFragment(project, type, o, widgetDescriptor);
                else
                    fr = new TextFragment(project, type, o, widgetDescriptor, component == null || !component.equals("TEXT"), component != null && component.equals("PASSWORD"));
                break;
            case DOUBLE:
                fr = new TextFragment(project, type, o, widgetDescriptor, true, false);
                break;
            case ZONED_DATE:
                fr = new DateTimeFragment(project, type, o, widgetDescriptor);
                break;
            case DATE:
                fr = new DateFragment(project, type, o, widgetDescriptor);
                break;
            case TIME:
                fr = new TimeFragment(project, type, o, widgetDescriptor);
                break;
            case DAY_OF_WEEK:
            case DAY_OF_MONTH:
                fr = new EnumFragment(project, type, o, widgetDescriptor);
        }

        if (fr != null) {
            // Every dialog gets the same normal style and is shown without a tag.
            fr.setStyle(DialogFragment.STYLE_NORMAL, R.style.Belritix_Dialog);
            fr.show(project.getSupportFragmentManager(), null);
        }
    }

    /**
     * load the current picture if the required attribute are set to are the result of an update
     */
    private void loadPicture() {
        // Only non-animated widgets are handled here; animated widgets choose their picture in the
        // animation tick. Every picture whose condition holds is kept, so several can be layered.
        // Pictures that are already decoded trigger one redraw at the end.
        int loop = widgetDescriptor.getParameters2().pictures.size();
        if (loop == 0)
            return;

        if (!widgetDescriptor.getParameters2().isPainterAnimated) {
            boolean refresh = false;
            bitmap_keys.clear();
            for (int i = 0; i < loop; i++) {
                try {
                    if (widgetDescriptor.getParameters2().pictures.get(i).key == null || widgetDescriptor.getParameters2().pictures.get(i).key.equals("null"))
                        continue;
                    LargeImageLoader.downloadPictureNCache(project, widgetDescriptor.getParameters2().pictures.get(i).key, true, 0, 0);
                    // bitmap_keys follows the descriptor list order, and that order sets the
                    // stacking order in onDraw.
                    if (canShowPicture(widgetDescriptor.getParameters2().pictures.get(i), widgetDescriptor.getParameters2().values)) {
                        bitmap_keys.add(widgetDescriptor.getParameters2().pictures.get(i).key);
                        if (bitmaps.containsKey(widgetDescriptor.getParameters2().pictures.get(i).key))
                            refresh = true;
                        else
                            LargeImageLoader.DisplayImageFromBox(this, project.getApplication(), widgetDescriptor.getParameters2().pictures.get(i).key, true);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            if (refresh) {
                setWillNotDraw(false);
                invalidate();
                requestLayout();
                forceLayout();
            }
        }
    }

    /**
     * check if we must display the current picture regarding the given condition
     */
    private boolean canShowPicture(WidgetDescriptor.WidgetBaseViewBag.PainterPicture painterPicture, ArrayList<WidgetDescriptor.WidgetBaseViewBag.PainterValue> values) {
        // Follows canShowText with some differences. A null type does not show the picture by
        // itself. The value is looked up here among the descriptor's values. A missing or
        // undefined result hides the picture.
        if (WidgetCondition.ON_PRESS == painterPicture.type) {
            hasOnTouchCondition = true;
            return isPressed;
        } else if (WidgetCondition.ALWAYS == painterPicture.type)
            return true;

        if (TextUtils.isEmpty(painterPicture.conditionOn))
            return true;

        ArrayList<WidgetInput> inputs = widgetDescriptor.getInputs();
        if (inputs == null || widgetDescriptor.getInputs().size() == 0)
            return false;

        WidgetDescriptor.WidgetBaseViewBag.PainterValue value = null;

        if (widgetDescriptor.getParameters2().values != null) {
            for (WidgetDescriptor.WidgetBaseViewBag.PainterValue current : widgetDescriptor.getParameters2().values) {
                if (painterPicture.conditionOn.equals(current.id)) {
                    value = current;
                    break;
                }
            }
        }
        if (value == null || value.resultType == null || value.resultType == StateDataTypeEnum.UNDEFINED || value.resultValue == null)
            return false;

        // A null condition type is replaced by EQUAL on the descriptor itself, so later calls see
        // EQUAL too.
        if (painterPicture.type == null)
            painterPicture.type = WidgetCondition.EQUAL;

        // Any exception inside the comparison, such as a number format error, hides the picture.
        try {

            switch (value.resultType) {
                case TIME:
                    try {
                        SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss", Locale.US);
                        Date date = parser.parse(widgetDescriptor.getInputs().get(0).getState().getValue(widgetDescriptor.getInputs().get(0).getPropertyNumber()).getValue());
                        Date value2 = new ZonedDateDescriptor(painterPicture.value).getCalendar().getTime();
                        switch (painterPicture.type) {
                            case EQUAL:
                                return compareTo(date, value2, StateDataTypeEnum.TIME) == 0;
                            case GREATER_THAN:
                                return compareTo(date, value2, StateDataTypeEnum.TIME) > 0;
                            case GREATER_OR_EQUAL:
                                return compareTo(date, value2, StateDataTypeEnum.TIME) >= 0;
                            case LOWER_THAN:
                                return compareTo(date, value2, StateDataTypeEnum.TIME) < 0;
                            case LOWER_OR_EQUAL:
                                return compareTo(date, value2, StateDataTypeEnum.TIME) <= 0;
                            case NOT_EQUAL:
                                return compareTo(date, value2, StateDataTypeEnum.TIME) != 0;
                            case INTERVAL_OPEN:
                            case INTERVAL_CLOSED:
                            case INTERVAL_LEFT_OPEN:
                            case INTERVAL_RIGHT_OPEN:
                                return false;
                        }

                    } catch (ParseException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    return false;
                case DATE:
                    try {
                        SimpleDateFormat parser;
                        parser = new SimpleDateFormat("yyyy-MMMM-dd", Locale.US);
                        Date date = parser.parse(widgetDescriptor.getInputs().get(0).getState().getValue(widgetDescriptor.getInputs().get(0).getPropertyNumber()).getValue());
                        Date value2 = new ZonedDateDescriptor(painterPicture.value).getCalendar().getTime();
                        switch (painterPicture.type) {
                            case EQUAL:
                                return compareTo(date, value2, StateDataTypeEnum.DATE) == 0;
                            case GREATER_THAN:
                                return compareTo(date, value2, StateDataTypeEnum.DATE) > 0;
                            case GREATER_OR_EQUAL:
                                return compareTo(date, value2, StateDataTypeEnum.DATE) >= 0;
                            case LOWER_THAN:
                                return compareTo(date, value2, StateDataTypeEnum.DATE) < 0;
                            case LOWER_OR_EQUAL:
                                return compareTo(date, value2, StateDataTypeEnum.DATE) <= 0;
                            case NOT_EQUAL:
                                return compareTo(date, value2, StateDataTypeEnum.DATE) != 0;
                            case INTERVAL_OPEN:
                            case INTERVAL_CLOSED:
                            case INTERVAL_LEFT_OPEN:
                            case INTERVAL_RIGHT_OPEN:
                                return false;
                        }
                    } catch (ParseException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    return false;
                case ZONED_DATE:
                    try {
                        SimpleDateFormat parser;
                        parser = new SimpleDateFormat("yyyy-MMMM-dd HH:mm:ss.SSS", Locale.US);
                        Date date = parser.parse(widgetDescriptor.getInputs().get(0).getState().getValue(widgetDescriptor.getInputs().get(0).getPropertyNumber()).getValue());
                        // The condition time comes straight from ZonedDateDescriptor's calendar.
                        // EQUAL again allows a difference of under one second.
                        Date value2 = new ZonedDateDescriptor(painterPicture.value).getCalendar().getTime();
                        switch (painterPicture.type) {
                            case EQUAL:
                                return Math.abs(date.getTime() - value2.getTime()) < 1000;
                            case GREATER_THAN:
                                return date.compareTo(value2) > 0;
                            case GREATER_OR_EQUAL:
                                return date.compareTo(value2) >= 0;
                            case LOWER_THAN:
                                return date.compareTo(value2) < 0;
                            case LOWER_OR_EQUAL:
                                return date.compareTo(value2) <= 0;
                            case NOT_EQUAL:
                                return date.compareTo(value2) != 0;
                            case INTERVAL_OPEN:
                            case INTERVAL_CLOSED:
                            case INTERVAL_LEFT_OPEN:
                            case INTERVAL_RIGHT_OPEN:
                                return false;
                        }
                    } catch (ParseException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    return false;

                case BOOLEAN:
                    switch (painterPicture.type) {
                        case EQUAL:
                            return Boolean.parseBoolean(painterPicture.value) == (Boolean) value.resultValue;
                        case NOT_EQUAL:
                            return Boolean.parseBoolean(painterPicture.value) != (Boolean) value.resultValue;
                    }
                    return false;
                case NUMERIC:
                    Double number = value.resultValue instanceof Double ? (Double) value.resultValue : Double.parseDouble((String) value.resultValue);
                    if (TextUtils.isEmpty(painterPicture.value))
                        return false;
                    switch (painterPicture.type) {
                        case EQUAL:
                            return number == Double.parseDouble(painterPicture.value);
                        case GREATER_THAN:
                            return number > Double.parseDouble(painterPicture.value);
                        case GREATER_OR_EQUAL:
                            return number >= Double.parseDouble(painterPicture.value);
                        case LOWER_THAN:
                            return number < Double.parseDouble(painterPicture.value);
                        case LOWER_OR_EQUAL:
                            return number <= Double.parseDouble(painterPicture.value);
                        case NOT_EQUAL:
                            return number != Double.parseDouble(painterPicture.value);
                        case INTERVAL_OPEN: {
                            Double value2 = Double.parseDouble(painterPicture.additionalValue);
                            // String results are parsed again for the intervals. The bounds work
                            // as in canShowText: 15 lies inside every interval from 10 to 20.
                            if (value.resultValue instanceof String)
                                return Double.parseDouble((String) value.resultValue) > Double.parseDouble(painterPicture.value) && Double.parseDouble((String) value.resultValue) < value2;
                            else
                                return number > Double.parseDouble(painterPicture.value) && number < value2;
                        }
                        case INTERVAL_CLOSED: {
                            Double value2 = Double.parseDouble(painterPicture.additionalValue);
                            if (value.resultValue instanceof String)
                                return Double.parseDouble((String) value.resultValue) >= Double.parseDouble(painterPicture.value) && Double.parseDouble((String) value.resultValue) <= value2;
                            else
                                return number >= Double.parseDouble(painterPicture.value) && number <= value2;
                        }
                        case INTERVAL_LEFT_OPEN: {
                            Double value2 = Double.parseDouble(painterPicture.additionalValue);
                            if (value.resultValue instanceof String)
                                return Double.parseDouble((String) value.resultValue) > Double.parseDouble(painterPicture.value) && Double.parseDouble((String) value.resultValue) <= value2;
                            else
                                return number > Double.parseDouble(painterPicture.value) && number <= value2;
                        }
                        case INTERVAL_RIGHT_OPEN: {
                            Double value2 = Double.parseDouble(painterPicture.additionalValue);
                            if (value.resultValue instanceof String)
                                return Double.parseDouble((String) value.resultValue) >= Double.parseDouble(painterPicture.value) && Double.parseDouble((String) value.resultValue) < value2;
                            else
                                return number >= Double.parseDouble(painterPicture.value) && number < value2;
                        }
                    }

                    return false;
                case DAY_OF_WEEK:
                    DayEnum day = DayEnum.getDay(Integer.parseInt((String) value.resultValue));
                    DayEnum condition = EnumHelper.getEnumFromString(DayEnum.class, painterPicture.value);
                    switch (painterPicture.type) {
                        case EQUAL:
                            return day == condition;
                        case NOT_EQUAL:
                            return day != condition;
                    }
                    return false;
                // Other types compare the result's string form. NOT_EQUAL inverts the test, and
                // every other condition type, including the ordering ones, is treated as equality.
                default:
                    switch (painterPicture.type) {
                        case NOT_EQUAL:
                            return !value.resultValue.toString().equals(painterPicture.value);
                        default:
                            return value.resultValue.toString().equals(painterPicture.value);
                    }
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * load image and text properties
     */
    private void loadProperties(Context context) {
        // Font padding and view padding are removed, so the text and the drawing use the full
        // widget box.
        setIncludeFontPadding(false);
        setPadding(0, 0, 0, 0);
        setPaddingRelative(0, 0, 0, 0);

        strokePaint.setAntiAlias(true);
        // The border colour is forced opaque and its width is scaled by currentPageRatio: width 2
        // at ratio 1.5 gives a 3 px stroke.
        strokePaint.setColor(widgetDescriptor.getBorderColor() | 0xff000000);
        strokePaint.setStrokeWidth(widgetDescriptor.getBorderWidth() * currentPageRatio);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Background alpha is a percentage scaled to 0 to 255 and truncated, then placed in the
        // top byte and combined by OR with the colour. 100 gives 255; 50 gives 127.
        bgPaint.setColor((((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24) | widgetDescriptor.getBackgroundColor());

        typeface = loadTypeFace(context);

        // Result values are computed here so that the picture and text loaders, which follow in
        // the constructor, can test their conditions.
        if (widgetDescriptor.getInputs().size() > 0 && widgetDescriptor.getParameters2().values != null) {
            try {
                computeOperation();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * @return the typeface matching the widget font family
     */
    protected Typeface loadTypeFace(Context context) {
        // Maps the descriptor's font family, ignoring case, to a font file bundled in the assets.
        // Several family names share one file. Null and unknown names give Typeface.DEFAULT. The
        // cached typeface is returned while the family name is unchanged.
        Typeface typeface;

        if (this.typeface != null && typefaceName != null && typefaceName.equalsIgnoreCase(widgetDescriptor.getFontFamily()))
            return this.typeface;
        else if (widgetDescriptor.getFontFamily() == null)
            typeface = Typeface.DEFAULT;
        else if (widgetDescriptor.getFontFamily().equalsIgnoreCase("stFontBelriTix")) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Belritix/Belritix-Regular.ttf");
        } else if (widgetDescriptor.getFontFamily().equalsIgnoreCase("stFontHelvetica") || widgetDescriptor.getFontFamily().equalsIgnoreCase("stFontBold")) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica LT/Helvetica LT Condensed Medium.ttf");
        } else if (widgetDescriptor.getFontFamily().equalsIgnoreCase("stFontHelveticaBold")) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica LT/Helvetica LT Condensed Bold.ttf");
        } else if (widgetDescriptor.getFontFamily().equalsIgnoreCase("stFontHelveticaBoldItalic") || widgetDescriptor.getFontFamily().equalsIgnoreCase("stFontBoldItalic")) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica LT/Helvetica LT Condensed Bold Oblique.ttf");
        } else if (widgetDescriptor.getFontFamily().equalsIgnoreCase("stFontHelveticaItalic") || widgetDescriptor.getFontFamily().equalsIgnoreCase("stFontItalic")) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica LT/Helvetica LT Condensed Oblique.ttf");
        } else if (widgetDescriptor.getFontFamily().equalsIgnoreCase("stFontHelveticaUltraLight")) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica LT/Helvetica LT 25 Ultra Light.ttf");
        } else if (widgetDescriptor.getFontFamily().equalsIgnoreCase("stFontHelveticaThin") || widgetDescriptor.getFontFamily().equalsIgnoreCase("stFontNormal")) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica LT/Helvetica LT 35 Thin.ttf");
        } else if (widgetDescriptor.getFontFamily().equalsIgnoreCase("Times New Roman, Times, serif")) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Times New Roman/times.ttf");
        } else if (widgetDescriptor.getFontFamily().equalsIgnoreCase("Arial, Helvetica, sans-serif")) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Arial/arial.ttf");
        } else if (widgetDescriptor.getFontFamily().equalsIgnoreCase("Courier New, Courier, mono")) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Courier New/cour.ttf");
        } else {
            typeface = Typeface.DEFAULT;
        }

        typefaceName = widgetDescriptor.getFontFamily();

        return typeface;
    }

    public Movie getGif() {
        return gif;
    }

    /**
     * Stores the movie; onDraw uses it on the next draw. Because && binds before ||, the check
     * reads as two clauses: from KitKat on it tests isAttachedToWindow, and below KitKat it tests
     * for a parent. A view that is not attached only stores the movie.
     */
    public void setGif(Movie gif) {
        this.gif = gif;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isAttachedToWindow() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && getParent() == null)
            return;

        // The view is switched to a software layer and drawing is enabled before the redraw and
        // the layout pass.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);

        invalidate();
        requestLayout();
        forceLayout();
    }

    /**
     * Receives a decoded picture for a key. Null keys and keys no longer in bitmap_keys are
     * ignored, which drops late results for pictures that have stopped matching. An accepted
     * bitmap is cached even while the view is detached, but is redrawn only when the view is
     * attached.
     */
    public void setBitmap(String key, Bitmap bitmap) {
        if (key == null)
            return;

        if (bitmap_keys.indexOf(key) == -1)
            return;

        bitmaps.put(key, bitmap);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isAttachedToWindow() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && getParent() == null)
            return;

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);

        invalidate();
        requestLayout();
        forceLayout();
    }

    /**
     * Paints in layers: background colour or gradient, the selected pictures, the text through
     * super.onDraw, the border, and finally the GIF frame. hasCornerMaskDraw records that a
     * rounded background is already on the canvas, which changes how pictures are clipped to the
     * corners.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        boolean hasCornerMaskDraw = false;
        if (widgetDescriptor.getBackgroundAlpha() > 0) {
            // A gradient needs the gradient flag and a non-negative second colour. Its direction
            // comes from the angle, in four bands of 45 degrees.
            if (widgetDescriptor.getGradient() && widgetDescriptor.getBackgroundColor2() >= 0) {

                // From 0 to 45 degrees the gradient ends on the right edge at a height
                // proportional to the angle: 0 runs left to right, and 45 runs to the bottom-right
                // corner.
                if (widgetDescriptor.getGradientAngle() <= 45) {
                    bgPaint.setShader(new LinearGradient(0, 0, getWidth(), getHeight() * (widgetDescriptor.getGradientAngle() / 45f),
                            (((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24) | widgetDescriptor.getBackgroundColor(),
                            (((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24) | widgetDescriptor.getBackgroundColor2(), Shader.TileMode.MIRROR));
                } else if (widgetDescriptor.getGradientAngle() <= 90) {
                    // From 45 to 90 degrees the end point slides along the bottom edge from right
                    // to left. 90 ends at (0, height), which gives a vertical gradient.
                    bgPaint.setShader(new LinearGradient(0, 0, getWidth() * ((90 - widgetDescriptor.getGradientAngle()) / 45f), getHeight(),
                            (((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24) | widgetDescriptor.getBackgroundColor(),
                            (((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24) | widgetDescriptor.getBackgroundColor2(), Shader.TileMode.MIRROR));
                } else if (widgetDescriptor.getGradientAngle() <= 135) {
                    // From 90 to 135 degrees the start point slides along the top edge. 135 runs
                    // from the top-right corner to the bottom-left corner.
                    bgPaint.setShader(new LinearGradient(getWidth() * ((widgetDescriptor.getGradientAngle() - 90f) / 45f), 0, 0, getHeight(),
                            (((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24) | widgetDescriptor.getBackgroundColor(),
                            (((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24) | widgetDescriptor.getBackgroundColor2(), Shader.TileMode.MIRROR));
                } else {
                    // Above 135 degrees the start point moves down the right edge. 180 runs from
                    // the bottom-right corner to the bottom-left corner, right to left.
                    bgPaint.setShader(new LinearGradient(getWidth(), getHeight() * ((widgetDescriptor.getGradientAngle() - 135) / 45f), 0, getHeight(),
                            (((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24) | widgetDescriptor.getBackgroundColor(),
                            (((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24) | widgetDescriptor.getBackgroundColor2(), Shader.TileMode.MIRROR));
                }
            }

            // The corner radius is scaled like the other sizes. The explicit SRC_OVER mode is
            // reset to null after drawing.
            if (widgetDescriptor.getCornerRadius() > 0) {
                hasCornerMaskDraw = true;
                bgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), widgetDescriptor.getCornerRadius() * currentPageRatio, widgetDescriptor.getCornerRadius() * currentPageRatio, bgPaint);
            } else
                canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);

            bgPaint.setXfermode(null);
        }
        // Pictures are drawn from the last key to the first, so the first selected picture ends up
        // on top. Each one is stretched to the view size without keeping its aspect ratio.
        if (bitmaps != null && bitmap_keys.size() > 0) {
            for (int i = bitmap_keys.size() - 1; i >= 0; i--) {
                Bitmap mBitmap = bitmaps.get(bitmap_keys.get(i));
                if (mBitmap != null) {
                    int bitmapWidth = mBitmap.getWidth(), bitmapHeight = mBitmap.getHeight();
                    int padiledWidth = getWidth(), padiledHeight = getHeight();

                    Matrix scaleMatrix = new Matrix();
                    scaleMatrix.postScale(padiledWidth / (float) bitmapWidth, padiledHeight / (float) bitmapHeight);

                    // With rounded corners, the picture is limited to the rounded shape. If no
                    // background was drawn, a grey rounded mask is painted first and SRC_IN keeps
                    // the picture only inside it. Otherwise SRC_ATOP keeps it only over the
                    // background pixels.
                    if (widgetDescriptor.getCornerRadius() > 0) {
                        pictPaint.setFilterBitmap(false);
                        pictPaint.setColor(0xFF424242);
                        if (!hasCornerMaskDraw) {
                            canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), widgetDescriptor.getCornerRadius() * currentPageRatio, widgetDescriptor.getCornerRadius() * currentPageRatio, pictPaint);
                            pictPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        } else
                            pictPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    } else
                        pictPaint.setFilterBitmap(true);

                    // Picture alpha is a percentage: 60 gives 60 * 255 / 100 = 153.
                    pictPaint.setAlpha(widgetDescriptor.getPictureAlpha() * 255 / 100);
                    canvas.drawBitmap(mBitmap, scaleMatrix, pictPaint);

                    pictPaint.setXfermode(null);
                }
            }
        }

        // The text is drawn after the pictures, so it appears over them, and before the border.
        super.onDraw(canvas);

        if (widgetDescriptor.getBorderWidth() > 0) {
            if (widgetDescriptor.getCornerRadius() > 0) {
                // Where the platform allows it, the clip is widened by the scaled border width on
                // each side so that the stroke around the rounded rectangle is not cut. Border 2 at
                // ratio 1.5 widens it by 3 px.
                Rect bounds = canvas.getClipBounds();
                bounds.inset((int) (-1 * widgetDescriptor.getBorderWidth() * currentPageRatio), (int) (-1 * widgetDescriptor.getBorderWidth() * currentPageRatio));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                    canvas.clipRect(bounds, Region.Op.REPLACE);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), widgetDescriptor.getCornerRadius() * currentPageRatio, widgetDescriptor.getCornerRadius() * currentPageRatio, strokePaint);
            } else
                canvas.drawRect(0, 0, getWidth(), getHeight(), strokePaint);
        }

        if (gif != null) {
            // A GIF with no duration or size, or a view that is not laid out yet, is skipped, so
            // the scale below never divides by zero.
            if (gif.duration() == 0 || gif.width() <= 0 || gif.height() <= 0 || getWidth() <= 0 || getHeight() <= 0)
                return;
            final long now = SystemClock.uptimeMillis();

            if (mMoviestart == 0) {   // first time
                mMoviestart = now;
            }

            int dur = gif.duration();
            if (dur == 0) {
                dur = 1000;
            }

            // The frame is the time elapsed since the first draw, modulo the duration: 2000 ms
            // elapsed on an 800 ms GIF gives frame time 400. The closing invalidate requests the
            // next frame, so a GIF keeps the view redrawing.
            int time = (int) ((now - mMoviestart) % dur);

            gif.setTime(time);
            canvas.scale((float) getWidth() / gif.width(), (float) getHeight() / gif.height());
            gif.draw(canvas, 0, 0, strokePaint);
            invalidate();
        }
    }

    /**
     * compute all the output values
     */
    private void computeOperation() {

        // Each input's current value is read once before evaluation; the returned values are not
        // kept here.
        if (widgetDescriptor.getInputs().size() > 0) {
            for (WidgetInput input : widgetDescriptor.getInputs()) {
                input.getState().getValue(input.getPropertyNumber());
            }
        }

        if (widgetDescriptor.getParameters2().values != null) {
            // Each value takes its result from its operation over the inputs whose names appear in
            // value.inputs. Inputs without a value are skipped. number, divider and firstState are
            // scratch state reset for each value.
            for (WidgetDescriptor.WidgetBaseViewBag.PainterValue value : widgetDescriptor.getParameters2().values) {
                Double number = 0d;
                int divider = 0;
                Boolean firstState = null;
                switch (value.operation) {
                    // and, nand, or and nor use the helpers below, which consider only boolean
                    // inputs.
                    case and:
                        value.resultType = StateDataTypeEnum.BOOLEAN;
                        value.resultValue = logicAndOperation(value, widgetDescriptor.getInputs());
                        break;
                    // Average of the numeric inputs: 20 and 22 give 21.0. With no numeric input
                    // the result is 0.0.
                    case avg:
                        value.resultType = StateDataTypeEnum.NUMERIC;
                        for (WidgetInput input : widgetDescriptor.getInputs()) {
                            if (value.inputs.indexOf(input.getName()) >= 0 && input.getState().getValue(input.getPropertyNumber()) != null) {
                                if (input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.NUMERIC) {
                                    number += Double.parseDouble(input.getState().getValue(input.getPropertyNumber()).getValue());
                                    divider++;
                                }
                            }
                        }

                        if (divider != 0)
                            number = number / divider;

                        value.resultValue = number;
                        break;
                    // Copies type and value from matching inputs, converting numbers to Double and
                    // booleans to Boolean. If several inputs match, the last one wins. If none
                    // match, the previous result stays.
                    case direct:
                        if (widgetDescriptor.getInputs().size() > 0) {
                            for (WidgetInput input : widgetDescriptor.getInputs()) {
                                if (value.inputs.indexOf(input.getName()) >= 0 && input.getState().getValue(input.getPropertyNumber()) != null) {
                                    value.resultType = input.getState().getValue(input.getPropertyNumber()).getType();
                                    if (value.resultType == StateDataTypeEnum.NUMERIC)
                                        value.resultValue = Double.parseDouble(input.getState().getValue(input.getPropertyNumber()).getValue());
                                    else if (value.resultType == StateDataTypeEnum.BOOLEAN)
                                        value.resultValue = Boolean.parseBoolean(input.getState().getValue(input.getPropertyNumber()).getValue());
                                    else
                                        value.resultValue = input.getState().getValue(input.getPropertyNumber()).getValue();
                                }
                            }
                        }
                        break;
                    // True when all boolean inputs agree, including when there are none. The break
                    // leaves the input loop at the first disagreement.
                    case eqv:
                        value.resultType = StateDataTypeEnum.BOOLEAN;
                        value.resultValue = true;
                        for (WidgetInput input : widgetDescriptor.getInputs()) {
                            if (value.inputs.indexOf(input.getName()) >= 0 && input.getState().getValue(input.getPropertyNumber()) != null) {
                                if (input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.BOOLEAN) {
                                    if (firstState == null)
                                        firstState = Boolean.parseBoolean(input.getState().getValue(input.getPropertyNumber()).getValue());
                                    else if (firstState != Boolean.parseBoolean(input.getState().getValue(input.getPropertyNumber()).getValue())) {
                                        value.resultValue = false;
                                        break;
                                    }
                                }
                            }
                        }

                        break;
                    // Only numeric and zoned-date inputs count, and the first one fixes the result
                    // type. Later inputs whose state data type differs from it are skipped. The
                    // first number is kept as its raw string and later ones turn it into a Double:
                    // 3 then 7 gives the text 3, then 7.0.
                    case max:
                        value.resultType = null;
                        value.resultValue = null;
                        for (WidgetInput input : widgetDescriptor.getInputs()) {
                            if (value.inputs.indexOf(input.getName()) >= 0 && input.getState().getValue(input.getPropertyNumber()) != null) {
                                if (input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.NUMERIC ||
                                        input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.ZONED_DATE) {

                                    if (value.resultType == null)
                                        value.resultType = input.getState().getValue(input.getPropertyNumber()).getType();

                                    if (input.getState().getData_type() == value.resultType) {
                                        if (input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.ZONED_DATE) {
                                            try {
                                                // Zoned dates are parsed with the pattern
                                                // yyyy-MMMM-dd HH:mm:ss, and the later date wins.
                                                Date date = new SimpleDateFormat("yyyy-MMMM-dd HH:mm:ss", Locale.US).parse(input.getState().getValue(input.getPropertyNumber()).getValue());

                                                if (value.resultValue == null || (date.after((Date) value.resultValue)))
                                                    value.resultValue = date;
                                            } catch (ParseException e) {
                                                ThrowableExtension.printStackTrace(e);
                                            }
                                        } else if (input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.NUMERIC) {
                                            if (value.resultValue != null)
                                                value.resultValue = Math.max(value.resultValue instanceof Double ? (Double) value.resultValue : Double.parseDouble((String) value.resultValue), Double.parseDouble(input.getState().getValue(input.getPropertyNumber()).getValue()));
                                            else
                                                value.resultValue = input.getState().getValue(input.getPropertyNumber()).getValue();
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    // Mirrors max with the smaller number or the earlier date. A date equal to the
                    // current minimum also replaces it, because after is false for equal dates.
                    case min:
                        value.resultType = null;
                        value.resultValue = null;
                        for (WidgetInput input : widgetDescriptor.getInputs()) {
                            if (value.inputs.indexOf(input.getName()) >= 0 && input.getState().getValue(input.getPropertyNumber()) != null) {
                                if (input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.NUMERIC ||
                                        input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.ZONED_DATE) {

                                    if (value.resultType == null)
                                        value.resultType = input.getState().getValue(input.getPropertyNumber()).getType();

                                    if (input.getState().getData_type() == value.resultType) {
                                        if (input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.ZONED_DATE) {
                                            try {
                                                Date date = new SimpleDateFormat("yyyy-MMMM-dd HH:mm:ss", Locale.US).parse(input.getState().getValue(input.getPropertyNumber()).getValue());

                                                if (value.resultValue == null || (date.after((Date) value.resultValue) == false))
                                                    value.resultValue = date;
                                            } catch (ParseException e) {
                                                ThrowableExtension.printStackTrace(e);
                                            }
                                        } else if (input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.NUMERIC) {
                                            if (value.resultValue != null)
                                                value.resultValue = Math.min(value.resultValue instanceof Double ? (Double) value.resultValue : Double.parseDouble((String) value.resultValue), Double.parseDouble(input.getState().getValue(input.getPropertyNumber()).getValue()));
                                            else
                                                value.resultValue = input.getState().getValue(input.getPropertyNumber()).getValue();
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    case nand:
                        value.resultType = StateDataTypeEnum.BOOLEAN;
                        value.resultValue = !logicAndOperation(value, widgetDescriptor.getInputs());
                        break;
                    case nor:
                        value.resultType = StateDataTypeEnum.BOOLEAN;
                        value.resultValue = !logicOrOperation(value, widgetDescriptor.getInputs());
                        break;
                    case or:
                        value.resultType = StateDataTypeEnum.BOOLEAN;
                        value.resultValue = logicOrOperation(value, widgetDescriptor.getInputs());
                        break;
                    // Takes the raw value and type of the first matching input.
                    case same:
                        value.resultType = null;
                        value.resultValue = null;
                        for (WidgetInput input : widgetDescriptor.getInputs()) {
                            if (value.inputs.indexOf(input.getName()) >= 0 && input.getState().getValue(input.getPropertyNumber()) != null) {
                                if (value.resultValue == null) {
                                    value.resultValue = input.getState().getValue(input.getPropertyNumber()).getValue();
                                    value.resultType = input.getState().getValue(input.getPropertyNumber()).getType();
                                }
                            }
                        }
                        break;
                    // Sum of the numeric inputs, 0.0 when there are none. The result type is set
                    // to numeric in every case.
                    case sum:
                        value.resultType = StateDataTypeEnum.NUMERIC;
                        for (WidgetInput input : widgetDescriptor.getInputs()) {
                            if (value.inputs.indexOf(input.getName()) >= 0 && input.getState().getValue(input.getPropertyNumber()) != null) {
                                if (input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.NUMERIC) {
                                    number += Double.parseDouble(input.getState().getValue(input.getPropertyNumber()).getValue());
                                }
                            }
                        }

                        value.resultValue = number;
                        break;
                    // Chains XOR over the boolean inputs and counts them in divider. Fewer than
                    // two inputs give true. Example: true, false, true gives true, then false, so
                    // the result is false.
                    case xor:
                        value.resultType = StateDataTypeEnum.BOOLEAN;
                        for (WidgetInput input : widgetDescriptor.getInputs()) {
                            if (value.inputs.indexOf(input.getName()) >= 0 && input.getState().getValue(input.getPropertyNumber()) != null) {
                                if (input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.BOOLEAN) {
                                    if (firstState == null)
                                        firstState = Boolean.parseBoolean(input.getState().getValue(input.getPropertyNumber()).getValue());
                                    else
                                        firstState = firstState ^ Boolean.parseBoolean(input.getState().getValue(input.getPropertyNumber()).getValue());

                                    divider++;
                                }
                            }
                        }

                        if (divider < 2)
                            value.resultValue = true;
                        else
                            value.resultValue = firstState;
                        break;
                }
            }
        }
    }

    /**
     * Returns true if any listed boolean input is true. Null arguments, or no boolean input, give
     * false, so nor of nothing is true.
     */
    private static boolean logicOrOperation(WidgetDescriptor.WidgetBaseViewBag.PainterValue painterValue, ArrayList<WidgetInput> inputs) {
        boolean firstState = false;

        if (painterValue == null || painterValue.inputs == null || inputs == null)
            return false;

        for (WidgetInput input : inputs) {
            if (painterValue.inputs.indexOf(input.getName()) >= 0 && input.getState().getValue(input.getPropertyNumber()) != null) {
                if (input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.BOOLEAN) {
                    firstState = firstState | Boolean.parseBoolean(input.getState().getValue(input.getPropertyNumber()).getValue());
                }
            }
        }
        return firstState;
    }

    /**
     * Returns false if any listed boolean input is false. Null arguments, or no boolean input,
     * give true, so nand of nothing is false.
     */
    private static boolean logicAndOperation(WidgetDescriptor.WidgetBaseViewBag.PainterValue painterValue, ArrayList<WidgetInput> inputs) {
        boolean firstState = true;
        if (painterValue == null || painterValue.inputs == null || inputs == null)
            return true;

        for (WidgetInput input : inputs) {
            if (painterValue.inputs.indexOf(input.getName()) >= 0 && input.getState().getValue(input.getPropertyNumber()) != null) {
                if (input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.BOOLEAN) {
                    firstState = firstState & Boolean.parseBoolean(input.getState().getValue(input.getPropertyNumber()).getValue());
                }
            }
        }

        return firstState;
    }

    /**
     * Recomputes the results, then the pictures, then the text. A failing computation is logged,
     * and the loaders still run with the previous results.
     */
    public void refresh() {
        try {
            computeOperation();
        } catch (Exception e) {
            Log.e("LD_TAG", "PainterView::refresh()", e);
        }
        loadPicture();
        loadText();
    }

    /**
     * Observer callback from an input state, which may arrive on any thread. The refresh therefore
     * runs on the UI thread, directly or posted; errors in a posted refresh are logged there.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            refresh();
        } else {
            post(new Runnable() {
                public void run() {
                    try {
                        refresh();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        }
    }

    /**
     * Stops listening to the input states while the view stays attached; awake restores the
     * subscriptions.
     */
    @Override
    public void pause() {
        if (widgetDescriptor == null || widgetDescriptor.getInputs() == null)
            return;

        for (int i = 0; i < widgetDescriptor.getInputs().size(); i++) {
            if (widgetDescriptor.getInputs().get(i) != null && widgetDescriptor.getInputs().get(i).getState() != null)
                widgetDescriptor.getInputs().get(i).getState().deleteObserver(this);
        }
    }

    /**
     * Re-subscribes and refreshes at once, unless the view is detached, in which case
     * onAttachedToWindow does both. Observable ignores an observer that is already registered, so
     * calling this while subscribed adds no duplicate.
     */
    @Override
    public void awake() {
        if (detached)
            return;

        if (widgetDescriptor != null && widgetDescriptor.getInputs() != null) {
            for (int i = 0; i < widgetDescriptor.getInputs().size(); i++) {
                if (widgetDescriptor.getInputs().get(i) != null && widgetDescriptor.getInputs().get(i).getState() != null)
                    widgetDescriptor.getInputs().get(i).getState().addObserver(this);
            }
        }

        update(null, null);
    }

    /**
     * Reloads the widget after its descriptor has changed
     */
    @Override
    public void widgetBaseChanged() {
        // Repeats the constructor's setup on the current descriptor between pause and awake. Input
        // observation is dropped while the fields are rebuilt, then restored together with a
        // refresh. The picture animation is not rebuilt here; it is built in onAttachedToWindow.
        pause();

        if (widgetDescriptor.getBorderWidth() > 0 || widgetDescriptor.getBackgroundAlpha() > 0) {
            setWillNotDraw(false);
        }

        if (widgetDescriptor.getInputs() != null) {
            for (int i = 0; i < widgetDescriptor.getInputs().size(); i++) {
                if (widgetDescriptor.getInputs().get(i) != null && widgetDescriptor.getInputs().get(i).getState() != null)
                    widgetDescriptor.getInputs().get(i).getState().setActive();
            }
        }

        loadProperties(project);
        if (widgetDescriptor.getParameters2().pictures.size() > 0)
            loadPicture();

        if (widgetDescriptor.getParameters2().painterText.size() > 0)
            loadText();

        try {
            loadActions();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        awake();

        invalidate();
        requestLayout();
        forceLayout();
    }
}
