/*
 * Shows a paged "what's new" screen, either as a centred dialog or embedded in an activity, built
 * from a NewsResponse passed through the fragment arguments. newInstance stores the response under
 * "NEWS", and onCreateView reads it back, binds the views and hands it to NewsPagerAdapter. The
 * adapter inflates one page per entry of pages, choosing the layout by the entry's format. Each
 * page's button either advances the ViewPager or, on the last page, closes the screen and calls
 * BelritixWhatsNew.dialogLaunched, the same two steps the back arrow performs. Whether the
 * fragment runs as a dialog is tested through getDialog() in several places, which switches
 * between dismissing the dialog and forwarding back to the activity.
 */
package com.belritix.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.commonresourceslib.R;
import com.belritix.core.BelritixWhatsNew;
import com.viewpagerindicator.CirclePageIndicator;

import net.gartania.update.model.NewsPageFormatEnum;
import net.gartania.update.model.NewsPageResponse;
import net.gartania.update.model.NewsResponse;

public class BelritixWhatsNewDialog extends DialogFragment {

    ///////////////////////////////////////////////////////////////////////////
    // PROPERTIES
    ///////////////////////////////////////////////////////////////////////////

    @BindView(R.id.ivBack)
    AppCompatImageView ivBack;

    /**
     * Holds one page per news entry; assigned by binding in onCreateView, so it is null before the
     * view exists.
     */
    @BindView(R.id.viewpager)
    ViewPager mPager;
    /**
     * Dot indicator tied to mPager; hidden when there is at most one page.
     */
    @BindView(R.id.indicator)
    CirclePageIndicator mIndicator;

    /**
     * Rebuilt on each onCreateView call from the response read out of the arguments.
     */
    private NewsPagerAdapter mAdapter;
    /**
     * Read from the "NEWS" argument in onCreateView; the adapter keeps its own reference to the
     * same object.
     */
    private NewsResponse mNewsResponse;

    ///////////////////////////////////////////////////////////////////////////
    // LISTENER
    ///////////////////////////////////////////////////////////////////////////

    @OnClick(R.id.ivBack)
    void callBackPressed() {
        // Closes the screen first, then reports the launch through BelritixWhatsNew.dialogLaunched
        // with this fragment's context. The last page's button does the same two steps, using the
        // inflater's context.
        onBackPressed();
        BelritixWhatsNew.dialogLaunched(getContext());
    }

    ///////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////

    public static BelritixWhatsNewDialog newInstance(NewsResponse newsResponse) {
        // The response travels in the arguments rather than in a field, so the framework can
        // restore it when it recreates the fragment. putSerializable requires NewsResponse to be
        // Serializable.
        BelritixWhatsNewDialog dialog = new BelritixWhatsNewDialog();
        Bundle args = new Bundle(1);
        args.putSerializable("NEWS", newsResponse);
        dialog.setArguments(args);
        return dialog;
    }

    ///////////////////////////////////////////////////////////////////////////
    // BACK
    ///////////////////////////////////////////////////////////////////////////

    public void onBackPressed() {
        // A non-null dialog means the fragment is shown as a dialog and is dismissed. Otherwise it
        // is embedded, and the back press is forwarded to the host activity if one is still
        // attached.
        if (getDialog() != null) {
            getDialog().dismiss();
        } else if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // DIALOG LIFECYCLE
    ///////////////////////////////////////////////////////////////////////////

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the no-title style with the Belritix_Dialog theme; setStyle has to run before
        // the dialog is created for the theme to apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Belritix_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature is only accepted before a window's content is set, so it runs here on the
        // fresh dialog, before DialogFragment attaches the view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            Resources r = getResources();
            float density = r.getDisplayMetrics().density;
            // Sizes the window to 392 by 644 density-independent pixels, converted to pixels and
            // truncated; at density 2.0 that gives 784 by 1288 pixels. It runs in onResume because
            // the dialog's window exists by then.
            window.setLayout((int) (392.0F * density), (int) (density * 644.0F));
            window.setGravity(Gravity.CENTER);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // CREATE VIEW
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only in dialog mode: clears the title and lets a touch outside the window cancel the
        // dialog.
        if (getDialog() != null) {
            getDialog().setTitle("");
            getDialog().setCanceledOnTouchOutside(true);
        }
        // Relies on the arguments set by newInstance. Without them getArguments() returns null and
        // this line throws.
        mNewsResponse = (NewsResponse) getArguments().getSerializable("NEWS");

        View convertView = inflater.inflate(R.layout.dialog_belritix_whatsnew, container, false);
        ButterKnife.bind(this, convertView);

        // When embedded, there is no dialog window behind the view, so the root view gets the
        // dialog background colour directly.
        if (getDialog() == null)
            convertView.setBackgroundResource(R.color.belritix_dialog_background);

        Context context = inflater.getContext();
        DisplayMetrics metrics = inflater.getContext().getResources().getDisplayMetrics();
        // Screen height in dp; for example, 1080 pixels at density 2.625 give about 411 dp.
        float heightDp = metrics.heightPixels / metrics.density;

        // A height under 500 dp is passed as the adapter's isLandscape flag, which selects the
        // landscape text-and-picture layout and the landscape picture URL. With the 411 dp example
        // the flag is true.
        mAdapter = new NewsPagerAdapter(context, mNewsResponse, (heightDp < 500));
        mPager.setAdapter(mAdapter);

        mIndicator.setViewPager(mPager);
        // With zero or one page there is nothing to page through, so the dots are removed from the
        // layout. getCount() returns 0 when the response or its page list is null.
        mIndicator.setVisibility(mAdapter.getCount() <= 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    ///////////////////////////////////////////////////////////////////////////
    // ADAPTER VIEWPAGER : one page per news entry
    ///////////////////////////////////////////////////////////////////////////

    private class NewsPagerAdapter extends PagerAdapter {

        /**
         * These view fields are overwritten for every page instantiated, so after each build they
         * refer to that page only; the click listeners do not read them.
         */
        private Button bValid;
        private ImageView ivCenter;
        private TextView tvDescription;
        private TextView tvTitre;
        private final LayoutInflater inflater;
        private NewsResponse mNewsResponse;
        /**
         * Set from the under-500-dp height test in onCreateView, not from the device orientation.
         */
        private boolean isLandscape;

        public NewsPagerAdapter(Context context, NewsResponse newsResponse, boolean isLandscape) {
            inflater = LayoutInflater.from(context);
            mNewsResponse = newsResponse;
            this.isLandscape = isLandscape;
        }

        @Override
        public int getCount() {
            // Zero pages when either the response or its page list is null, so the pager shows
            // nothing.
            return (mNewsResponse == null || mNewsResponse.pages == null) ? 0 : mNewsResponse.pages.size();
        }

        /**
         * Left empty, so pages the pager drops stay as children of the container; instantiateItem
         * replaces the child at the same index when that position is built again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View view = null;
            // The pager only asks for positions below getCount(), so mNewsResponse and its pages
            // are non-null here.
            NewsPageResponse newsPageResponse = mNewsResponse.pages.get(position);

            NewsPageFormatEnum format = newsPageResponse.format;
            // A null format inflates nothing: an empty view is added so the child index still
            // equals the page position.
            if (format == null) {
                view = new View(container.getContext());
                if (container.getChildCount() > position)
                    container.removeViewAt(position);
                container.addView(view, position);
            } else {

                switch (newsPageResponse.format) {
                    case TEXT:
                        view = inflater.inflate(R.layout.dialog_belritix_whatsnew_text_port, null);
                        tvTitre = (TextView) view.findViewById(R.id.tvTitre);
                        tvDescription = (TextView) view.findViewById(R.id.tvDescription);
                        bValid = (Button) view.findViewById(R.id.bValid);

                        // Text goes through Html.fromHtml only when it contains the literal
                        // "<html>" tag; otherwise it is set as plain text, including null. API 24
                        // and later use the FROM_HTML_MODE_COMPACT overload, and older versions
                        // use the single-argument one.
                        if (newsPageResponse.title != null && newsPageResponse.title.contains("<html>")) {
                            if (Build.VERSION.SDK_INT >= 24)
                                tvTitre.setText(Html.fromHtml(newsPageResponse.title, Html.FROM_HTML_MODE_COMPACT));
                            else
                                tvTitre.setText(Html.fromHtml(newsPageResponse.title));
                        } else
                            tvTitre.setText(newsPageResponse.title);

                        if (newsPageResponse.textContent != null && newsPageResponse.textContent.contains("<html>")) {
                            if (Build.VERSION.SDK_INT >= 24)
                                tvDescription.setText(Html.fromHtml(newsPageResponse.textContent, Html.FROM_HTML_MODE_COMPACT));
                            else
                                tvDescription.setText(Html.fromHtml(newsPageResponse.textContent));
                        } else
                            tvDescription.setText(newsPageResponse.textContent);
                        break;

                    case PICTURE:
                        view = inflater.inflate(R.layout.dialog_belritix_whatsnew_picture_port, null);
                        ivCenter = (ImageView) view.findViewById(R.id.ivCenter);
                        bValid = (Button) view.findViewById(R.id.bValid);

                        // The URL depends on isLandscape. With no URL, the image view is left
                        // without a picture.
                        String url = newsPageResponse.getPictureUrl(isLandscape);
                        if (url != null) {
                            Glide.with(inflater.getContext())
                                    .load(url)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .fitCenter()
                                    .into(ivCenter);
                        }
                        break;

                    case TEXT_AND_PICTURE:
                        // Only this format has separate landscape and portrait layouts; TEXT and
                        // PICTURE always use their portrait ones.
                        if (isLandscape)
                            view = inflater.inflate(R.layout.dialog_belritix_whatsnew_text_and_picture_land, null);
                        else
                            view = inflater.inflate(R.layout.dialog_belritix_whatsnew_text_and_picture_port, null);

                        ivCenter = (ImageView) view.findViewById(R.id.ivCenter);
                        tvTitre = (TextView) view.findViewById(R.id.tvTitre);
                        tvDescription = (TextView) view.findViewById(R.id.tvDescription);
                        bValid = (Button) view.findViewById(R.id.bValid);

                        // Same HTML handling as in the TEXT case.
                        if (newsPageResponse.title != null && newsPageResponse.title.contains("<html>")) {
                            if (Build.VERSION.SDK_INT >= 24)
                                tvTitre.setText(Html.fromHtml(newsPageResponse.title, Html.FROM_HTML_MODE_COMPACT));
                            else
                                tvTitre.setText(Html.fromHtml(newsPageResponse.title));
                        } else
                            tvTitre.setText(newsPageResponse.title);

                        if (newsPageResponse.textContent != null && newsPageResponse.textContent.contains("<html>")) {
                            if (Build.VERSION.SDK_INT >= 24)
                                tvDescription.setText(Html.fromHtml(newsPageResponse.textContent, Html.FROM_HTML_MODE_COMPACT));
                            else
                                tvDescription.setText(Html.fromHtml(newsPageResponse.textContent));
                        } else
                            tvDescription.setText(newsPageResponse.textContent);

                        url = newsPageResponse.getPictureUrl(isLandscape);
                        if (url != null) {
                            Glide.with(inflater.getContext())
                                    .load(url)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .fitCenter()
                                    .into(ivCenter);
                        }
                        break;
                }

                // Each of the three handled formats assigns bValid from its own freshly inflated
                // layout.
                if (bValid != null) {
                    // With 3 pages, positions 0 and 1 get "next", which moves the pager one step.
                    // Position 2 gets "get started", which closes the screen.
                    if (position < getCount() - 1) {
                        bValid.setText(R.string.telletor_services_next);
                        bValid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                            }
                        });
                    } else {
                        bValid.setText(R.string.telletor_services_get_started);
                        bValid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same close-and-report steps as the back arrow.
                                onBackPressed();
                                BelritixWhatsNew.dialogLaunched(inflater.getContext());
                            }
                        });
                    }
                }

                // Removing the child already at this index before adding keeps the container from
                // growing when a position is instantiated again, since destroyItem removes
                // nothing.
                if (container.getChildCount() > position)
                    container.removeViewAt(position);
                container.addView(view, position);
            }

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object, so an identity
            // comparison matches keys to views.
            return view == object;
        }

    }

}
