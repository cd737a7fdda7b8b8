/*
 * Shows the users of the current site as pages of a grid and logs one of them in. The site list
 * and the user list arrive as intent extras. UserPagerAdapter turns the pager container's size
 * into a rows-by-columns grid, and each page's ImageAdapter maps its cells onto slices of the
 * shared user list. Choosing another site in SiteDialog leads to OnSiteSelected, which writes the
 * new key into the shared Session and reloads users on a background task. Tapping a user runs
 * ConnectTask, which logs in with a stored password and then opens Project, asks for a password,
 * or shows a EULA alert.
 */
package com.belritix.designstudiolib.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.db.dao.CredentialBoxDAL;
import com.belritix.designstudiolib.fragments.dialog.InformationsDialog;
import com.belritix.designstudiolib.fragments.dialog.SiteDialog;
import com.belritix.designstudiolib.fragments.dialog.UserSitePasswordDialog;
import com.belritix.designstudiolib.model.requests.user.WSLoginRequest;
import com.belritix.designstudiolib.model.requests.user.WSUserRequest;
import com.belritix.helpers.PictureHelper;
import com.viewpagerindicator.CirclePageIndicator;

import core.LocaleManager;

import data.Session;

import java.util.ArrayList;
import java.util.List;

import model.site.SiteDescriptor;
import model.user.UserDescriptor;

import ws.WSError;

/**
 * User-site discover
 */
public class UserSiteConnection extends AppCompatActivity implements View.OnClickListener
{
	private CirclePageIndicator mIndicator;
	private ViewPager mPager;

	/**
	 * Checked in onPause and OnSiteSelected, and cancelled there only if it is set and not yet
	 * finished.
	 */
	private AsyncTask<Void, Void, List<UserDescriptor>> task;

	/**
	 * Read from the "SITES_TAG" extra and may be null; when it is null the site picker is not
	 * wired and no site label is shown.
	 */
	private ArrayList<SiteDescriptor> sites = null;

	// Grid of users shown on the current pager page
	private GridView gridView;

	/**
	 * The pager container's width and height drive the grid layout, and its width is also the
	 * distance of the slide-in animation.
	 */
	private ViewGroup vgPagerContainer, vgHeaderContainer;
	private ImageView ivSite;
	private View vSiteContainer;
	private TextView tvBoxName;

	/**
	 * Hidden in onCreate when the screen is less than 700 dp tall.
	 */
	private ImageView imageView1;

	private UserPagerAdapter mAdapter;
	private ImageButton ibServer;

	/**
	 * Set to true only by finishAfterTransition, just before the return transition is installed.
	 */
	private boolean mIsReturning;
	/**
	 * Replaces the action bar's title, home and logo with a centered custom title on a black
	 * background.
	 */
	private void initActionBar()
	{
		/*
		 * SET CUSTOM ACTION BAR
		 */
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF000000));
		// The mask names four flags but the options name only the custom view flag, so title, home
		// and logo are switched off and the custom view is switched on.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final TextView customTitle = (TextView) inflater.inflate(R.layout.actionbar_custom_title_view_centered, null);
		customTitle.setText(getString(R.string.CHOOSE_A_USER));
		final ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		getSupportActionBar().setCustomView(customTitle, layout);
	}

	/**
	 * Fades the window content in, leaving out the status and navigation bar backgrounds so that
	 * the system bars do not fade. When the fade starts, it also slides the pager container in
	 * from the right over the same 350 ms.
	 */
	@TargetApi(21)
	private Transition makeEnterTransition() {
		final TransitionSet enter = new TransitionSet();

		final Transition fade = new Fade();
		fade.excludeTarget(android.R.id.navigationBarBackground, true);
		fade.excludeTarget(android.R.id.statusBarBackground, true);
		enter.addTransition(fade);

		enter.addListener(new Transition.TransitionListener() {
			@Override
			public void onTransitionStart(Transition transition) {
				if(vgPagerContainer != null) {
					// Starts one full container width to the right and moves to 0, so the pager
					// enters from beyond the right edge; fillAfter keeps it at its final place.
					final TranslateAnimation slide = new TranslateAnimation(vgPagerContainer.getWidth(), 0, 0, 0);
					slide.setDuration(350);
					slide.setFillAfter(true);
					vgPagerContainer.startAnimation(slide);
				}
			}

			@Override
			public void onTransitionCancel(Transition transition) {
			}

			@Override
			public void onTransitionEnd(Transition transition) {
			}

			@Override
			public void onTransitionPause(Transition transition) {
			}

			@Override
			public void onTransitionResume(Transition transition) {
			}
		});

		enter.setDuration(350);
		return enter;
	}

	@TargetApi(21)
	private Transition makeReturnTransition() {
		final Fade fade = new Fade(Fade.OUT);
		fade.setDuration(350);
		return fade;
	}

	/**
	 * The return transition must be set before super runs, because super starts the window's exit
	 * using whatever transition is set at that point.
	 */
	@Override
	public void finishAfterTransition() {
		mIsReturning = true;
		getWindow().setReturnTransition(makeReturnTransition());

		super.finishAfterTransition();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// Window features have to be requested before super.onCreate and setContentView. This
		// enables the title-bar spinner that both background tasks toggle with
		// setProgressBarIndeterminateVisibility.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		// This handler applies to every thread in the process. Uncaught exceptions are printed
		// and then passed on to the handler installed before.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(final Thread thread, final Throwable e) {
				ThrowableExtension.printStackTrace(e);
				if (previousHandler != null) {
					previousHandler.uncaughtException(thread, e);
				}
			}
		});

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		setContentView(R.layout.activity_user_site_discover);

		this.mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mPager = (ViewPager) findViewById(R.id.viewpager);

		vgPagerContainer = (ViewGroup) findViewById(R.id.vgPagerContainer);
		vgHeaderContainer = (ViewGroup) findViewById(R.id.vgHeaderContainer);
		ivSite = (ImageView) findViewById(R.id.ivSite);
		vSiteContainer = findViewById(R.id.vSiteContainer);
		tvBoxName = (TextView) findViewById(R.id.tvBoxName);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		ibServer = (ImageButton) findViewById(R.id.ibServer);

		// From API 21 the enter transition waits until the header container is about to draw for
		// the first time, so it animates views that are already laid out. The listener removes
		// itself so that it runs only once.
		if (Build.VERSION.SDK_INT >= 21) {
			postponeEnterTransition();
			getWindow().setEnterTransition(makeEnterTransition());
			vgHeaderContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					vgHeaderContainer.getViewTreeObserver().removeOnPreDrawListener(this);
					startPostponedEnterTransition();
					return true;
				}
			});
		}

		this.findViewById(R.id.ibServer).setOnClickListener(this);
		this.findViewById(R.id.ibExit).setOnClickListener(this);
		this.findViewById(R.id.ibInfo).setOnClickListener(this);

		// Hide possible current selected site name
		tvBoxName.setText(null);

		// Density converts pixels to dp; for example, 1080 px at density 3.0 is 360 dp, which is
		// under 700, so the image is hidden.
		final float dpScale =  getResources().getDisplayMetrics().density;
		if(getResources().getDisplayMetrics().heightPixels/dpScale < 700){
			imageView1.setVisibility(View.GONE);
		}
		else {
			imageView1.setVisibility(View.VISIBLE);
		}

		/*
		 * Getting data sent
		 */
		sites = (ArrayList<SiteDescriptor>) getIntent().getSerializableExtra("SITES_TAG");

		@SuppressWarnings("unchecked")
		final ArrayList<UserDescriptor> usersDataSet = (ArrayList<UserDescriptor>) getIntent().getSerializableExtra("USER_TAG");
		// Before the first layout pass these sizes are 0. claculMatrix then skips its work,
		// zonesPerSwipe stays 0 and the pager shows no pages until the layout listener supplies
		// real sizes.
		final int pagerThumbHeightPx = vgPagerContainer.getHeight() - mIndicator.getHeight();
		final int pagerThumbWidthPx = vgPagerContainer.getWidth();
		// Runs after each layout of the container. It reaches mAdapter, which is assigned below,
		// before any layout pass can happen. refreshAdapter ignores layouts that do not change the
		// size.
		vgPagerContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				final int pagerThumbHeightPx2 = vgPagerContainer.getHeight() - mIndicator.getHeight();
				final int pagerThumbWidthPx2 = vgPagerContainer.getWidth();
				mAdapter.refreshAdapter(pagerThumbWidthPx2, pagerThumbHeightPx2);

			}
		});

		mAdapter = new UserPagerAdapter(usersDataSet, pagerThumbWidthPx, pagerThumbHeightPx);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);

		invalidateOptionsMenu();

		// The site picker is wired only when the session has a site key other than "DEMO"
		// (ignoring case) and a site list was passed in.
		if (Session.getInstance().getSiteKey() != null && !Session.getInstance().getSiteKey().equalsIgnoreCase("DEMO") && sites != null)
		{
			// Open the site selection dialog on click
			vSiteContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v) {
					final FragmentManager fm = getSupportFragmentManager();

					final FragmentTransaction ft = fm.beginTransaction();

					// The dialog receives the site list and the session hostname under the keys
					// "TAG_SITES" and "TAG_IP".
					final DialogFragment dialog = new SiteDialog();
					final Bundle args = new Bundle(2);
					args.putSerializable("TAG_SITES", sites);
					args.putString("TAG_IP", Session.getInstance().getHostname());

					dialog.setArguments(args);
					dialog.show(ft, null);
				}
			});

			// DISPLAY SITE NAME ON SITE CONNECTION
			for (SiteDescriptor s : sites)
			{
				// There is no break, so if several sites share the current key, the last one sets
				// the label and the picture.
				if (s.getSite_key().equals(Session.getInstance().getSiteKey()))
				{
					tvBoxName.setText(s.getLabel());
					PictureHelper.loadPictureFromServerByKey(this, ivSite, s.getPicture_key(), "BASE");
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The site menu is built only for a real, non-demo site key; the method returns true in
		// every case, so the menu is always shown.
		if (Session.getInstance().getSiteKey() != null && !Session.getInstance().getSiteKey().equalsIgnoreCase("DEMO"))
		{
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			getMenuInflater().inflate(R.menu.user_site_menu, menu);

			// Loop to set site name on menu bar
			if (sites != null)
			{
				for (SiteDescriptor s : sites)
				{
					if (s.getSite_key().equals(Session.getInstance().getSiteKey()))
					{
						MenuItem site = menu.findItem(R.id.miSites);
						site.setTitle(s.getLabel());
						// An action view replaces the plain title, and tapping it opens the same
						// site dialog as the header's site container.
						site.setActionView(R.layout.item_site);
						// Set method for choosing site in the case the dialog
						site.getActionView().setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								FragmentManager fm = getSupportFragmentManager();
								FragmentTransaction ft = fm.beginTransaction();

								DialogFragment dialog = new SiteDialog();
								Bundle args = new Bundle(2);
								args.putSerializable("TAG_SITES", sites);
								args.putString("TAG_IP", Session.getInstance().getHostname());

								dialog.setArguments(args);
								dialog.show(ft, null);
							}
						});
						//name of Site menu

						((TextView) site.getActionView().findViewById(R.id.tvSiteName)).setText(s.getLabel());

						PictureHelper.loadPictureFromServerByKey(this, (ImageView) site.getActionView().findViewById(R.id.ivSite), s.getPicture_key(), "BASE");
					}
				}
			}
		}
		return true;
	}

	@Override
	protected void onPause()
	{
		// Stops a user load that is still running so that its result does not arrive while the
		// activity is paused.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
		{
			task.cancel(true);
		}

		super.onPause();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.ibExit)
		{
			// Starts the home screen as a new task, which puts the app in the background without
			// finishing this activity.
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
		}
		else if (v.getId() == R.id.ibServer)
		{
			// finishAfterTransition exists only from API 21, so older devices finish with no
			// return fade.
			if (Build.VERSION.SDK_INT >= 21) {
				finishAfterTransition();
			} else {
				finish();
			}
		}
		else if (v.getId() == R.id.ibInfo)
		{
			final InformationsDialog informationsDialog = new InformationsDialog();
			final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// Because the dialog transaction is on the back stack, Back removes the dialog before
			// it leaves the activity.
			fragmentTransaction.addToBackStack(null);
			informationsDialog.show(fragmentTransaction, informationsDialog.toString());
		}
	}

	/**
	 * Result for site selection in the site dialog
	 */
	public void OnSiteSelected(final SiteDescriptor site)
	{
		// If the site selected is not the current one
		if (!Session.getInstance().getSiteKey().equals(site.getSite_key()))
		{
			// The new key is stored first so that the menu rebuilt by invalidateOptionsMenu shows
			// the new site.
			Session.getInstance().setSiteKey(site.getSite_key());

			this.invalidateOptionsMenu();

			if (this.task != null && this.task.getStatus() != AsyncTask.Status.FINISHED)
			{
				this.task.cancel(true);
			}

			// This task is the path that reloads users for a site: a spinner and an empty pager
			// first, then a web request off the main thread, then the new list handed to the
			// adapter.
			final AsyncTask<Void, Void, List<UserDescriptor>> usersTask = new AsyncTask<Void, Void, List<UserDescriptor>>()
			{
				@Override
				protected void onPreExecute()
				{
					setProgressBarIndeterminateVisibility(true);

					// Clears the pages of the previous site while the request is running.
					mPager.removeAllViews();
				}

				@Override
				protected List<UserDescriptor> doInBackground(Void... params)
				{
					Session.getInstance().setSiteKey(site.getSite_key());

					// Concatenating with "" turns the web-service port into the string that the
					// request expects.
					final WSUserRequest request = new WSUserRequest(UserSiteConnection.this, Session.getInstance().getHostname(), "" + Session.getInstance().getPortWS(), site.getSite_key());
					request.execute();

					return (List) request.getResults();
				}

				@Override
				protected void onPostExecute(List<UserDescriptor> result)
				{
					mAdapter.setDataset(result);

					// The adapter is set again because PagerAdapter.notifyDataSetChanged alone
					// keeps pages that already exist: the default getItemPosition reports them as
					// unchanged. Setting the adapter rebuilds every page from the new list.
					mPager.setAdapter(mAdapter);
					// Redraws the indicator dots for the new page count.
					mIndicator.notifyDataSetChanged();

					setProgressBarIndeterminateVisibility(false);
				}

			};

			usersTask.execute();
		}
	}

	/**
	 * Each page is one GridView holding up to zonesPerSwipe users, and the page count is the
	 * number of users divided by zonesPerSwipe, rounded up. The grid fields are set by
	 * claculMatrix, and each page's ImageAdapter gets a copy of them when the page is built.
	 */
	private class UserPagerAdapter extends PagerAdapter
	{
		/**
		 * One cell's side length: 188 dp in pixels.
		 */
		private int itemSizePx;
		/**
		 * Left and right padding that centers a 700 dp wide area inside a wider container.
		 */
		private int paddingHorizontal;
		private int containerWidthPx;
		private int containerHeightPx;
		private int numRows;
		private int numColumns;
		private int zonesPerSwipe;

		private final LayoutInflater inflater;
		private List<UserDescriptor> users;

		/**
		 * Sizes of 0 or less leave the grid uncomputed and the pager empty until refreshAdapter is
		 * called with a real size.
		 */
		public UserPagerAdapter(final List<UserDescriptor> users, final int pagerWidthPx, final int pagerHeightPx)
		{
			super();
			inflater = LayoutInflater.from(UserSiteConnection.this);

			this.users = users;

			int numItems = (users == null ? 0 : users.size());

			claculMatrix(numItems, pagerHeightPx, pagerWidthPx);
		}

		/**
		 * Keeps the last known container size and recomputes only the grid shape for the new
		 * number of users.
		 */
		public void setDataset(List<UserDescriptor> users)
		{
			this.users = users;
			claculMatrix(users == null ? 0 : users.size(), containerHeightPx, containerWidthPx);
			notifyDataSetChanged();
		}

		/**
		 * Recomputes only when the size actually changed, so layout passes that keep the same size
		 * do not rebuild the pages.
		 */
		public void refreshAdapter(int pagerWidthPx, int pagerHeightPx) {
			if(pagerHeightPx != containerHeightPx || pagerWidthPx != containerWidthPx) {
				int numItems = (users == null ? 0 : users.size());

				claculMatrix(numItems, pagerHeightPx, pagerWidthPx);
				notifyDataSetChanged();
			}
		}

		/**
		 * Example at density 2.0 with a 1600 by 700 px pager: itemSizePx is 376; padding is (1600
		 * - 1400) / 2 = 100; columns are min(3, 1600 / 376 = 4) = 3; rows are min(2, 700 / 376 =
		 * 1) = 1, so there are 3 zones. With 2 users, rows == 1, so columns shrink to 2 and zones
		 * to 2.
		 */
		private void claculMatrix(int numItems, int pagerHeightPx, int pagerWidthPx) {
			// Returns early on non-positive sizes and keeps the previous values, which are 0
			// before the first real size arrives.
			if(pagerHeightPx <= 0 || pagerWidthPx <= 0) {
				return;
			}
			containerHeightPx = pagerHeightPx;
			containerWidthPx = pagerWidthPx;
			// min 188 dp
			final float dpScale = inflater.getContext().getResources().getDisplayMetrics().density;
			itemSizePx = (int) (dpScale * 188);

			// minimum 700 dp
			paddingHorizontal = (int)Math.max(0, Math.floor(containerWidthPx - (dpScale * 700.0f))/2);

			numColumns = (int)Math.max(1, Math.min(3, Math.floor(pagerWidthPx / itemSizePx)));
			numRows = (int)Math.max(1, Math.min(2, Math.floor(pagerHeightPx / itemSizePx)));
			zonesPerSwipe = numRows * numColumns;
			// now check for an odd layout
			if(numItems > 0 && numItems < zonesPerSwipe) {
				if(numRows == 1) {
					numColumns = numItems;
				} else if(numRows == 2) {
					if(numItems == 1) {
						numColumns = 1;
						numRows = 1;
					}else if(numItems == 2) {
						numColumns = 2;
						numRows = 1;
					} else if(numItems <= 4) {
						numColumns = 2;
						numRows = 2;
					}
				}
				zonesPerSwipe = numRows * numColumns;
			}
		}

		@Override
		public int getCount()
		{
			// zonesPerSwipe is 0 until a real size has been measured, and that also avoids
			// dividing by zero below.
			if (users == null || zonesPerSwipe == 0) return 0;

			// Example: 7 users with 6 zones gives ceil(7 / 6) = 2 pages.
			final int gridCount = (int) Math.ceil( (float)users.size() / (float)zonesPerSwipe);

			return gridCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position)
		{
			// The field is overwritten by every page the pager builds, including pages built ahead
			// of the visible one.
			gridView = (GridView) inflater.inflate(R.layout.grid_users, null);
			gridView.setNumColumns(numColumns);
			// The adapter receives the current grid values. The users list it reads is the outer
			// adapter's live field.
			gridView.setAdapter(new ImageAdapter(position, containerHeightPx, containerWidthPx, numColumns, numRows, zonesPerSwipe, itemSizePx));
			// Taps are not handled by the grid's item clicks; they come from listeners on each
			// cell's foreground view.
			gridView.setEnabled(false);
			// number of rows may be 1 or 2 - using int is intentional

			int padding = (int) Math.floor(((containerHeightPx - (numRows * itemSizePx)) / 2));
			gridView.setPadding(paddingHorizontal, padding, paddingHorizontal, 0);

			// isViewFromObject matches a page by identity, so the grid is both the view that gets
			// added and the key that is returned.
			container.addView(gridView, 0);

			return gridView;
		}

		/**
		 * Removes the grid that instantiateItem returned as the key for this page.
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewGroup) container).removeView((View) object);
		}

		@Override
		public Parcelable saveState()
		{
			// The pager keeps no state of its own across recreation; pages are rebuilt from the
			// users list.
			return null;
		}

		/**
		 * Maps a cell on one page to a user: the index is the cell position plus zonesPerSwipe
		 * times the page number.
		 */
		public class ImageAdapter extends BaseAdapter
		{
			private int containerHeightPx;
			private int containerWidthPx;
			// this will use value of 1 or 2
			private int numRows;
			// will either be 1, 2, or 3
			private int numColumns;
			private int itemSizePx;
			private final int positionPager;
			private int zonesPerSwipe;

			public ImageAdapter(final int positionPager, final int containerHeightPx, final int containerWidthPx, final int numColumns, final int numRows, final int zonesPerSwipe, final int itemSizePx)
			{
				this.positionPager = positionPager;
				this.containerHeightPx = containerHeightPx;
				this.containerWidthPx = containerWidthPx;
				this.numColumns = numColumns;
				this.numRows = numRows;
				this.zonesPerSwipe = zonesPerSwipe;
				this.itemSizePx = itemSizePx;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				final UserDescriptor user = getItem(position);

				if (convertView == null) {
					// if it's not recycled, initialize some attributes
					convertView = inflater.inflate(R.layout.item_user, null);
				}

				// The cell, recycled or new, is bound to this position's user.
				final View.OnClickListener onClickConnect = new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						connect(user);
					}
				};

				final View.OnLongClickListener onLongClickChangeUser = new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(final View v)
					{
						// Outside demo mode, a long press opens the password dialog with
						// "onLongClick" set. In demo mode it returns false, so the long press is
						// not consumed.
						if (!Session.getInstance().isDemo())
						{
							final FragmentManager fm = getSupportFragmentManager();
							final FragmentTransaction ft = fm.beginTransaction();

							final DialogFragment dialog = new UserSitePasswordDialog();

							final Bundle bundle = new Bundle(7);
							bundle.putString("userKey", user.getUser_key());
							bundle.putSerializable("user", user);
							bundle.putString("nickName", user.getNickname());
							bundle.putString("language", user.getLang_clsid());
							bundle.putBoolean("onLongClick", true);

							dialog.setArguments(bundle);
							dialog.show(ft, "passFragment");

							return true;
						}
						return false;
					}
				};

				View vForeground = convertView.findViewById(R.id.vForeground);
				vForeground.setOnClickListener(onClickConnect);
				vForeground.setOnLongClickListener(onLongClickChangeUser);

				final TextView tvUserName = (TextView) convertView.findViewById(R.id.tvUsername);
				final ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivPicture);

				// This reserved nickname stands for the guest account and is shown as the
				// localized guest label.
				if ("CLSID-LBL-GUEST".equalsIgnoreCase(user.getNickname())) {
					tvUserName.setText(R.string.guest);
				}
				else {
					tvUserName.setText(user.getNickname());
				}

				// Loads the user's HD picture, with a placeholder drawable for when no picture is
				// available.
				PictureHelper.loadPictureFromServerByKey(UserSiteConnection.this, ivImage, user.getPicture_key(),
														 "HD",
														 R.drawable.picture_user);

				return convertView;
			}

			@Override
			public int getCount()
			{
				// Example: 7 users, 6 zones, page 1 leaves 7 - 6 = 1 cell; page 0 gets the full 6.
				final int remaining = users.size() - (positionPager * zonesPerSwipe);
				if (remaining >= zonesPerSwipe) return zonesPerSwipe;

				return remaining;
			}

			@Override
			public UserDescriptor getItem(final int position)
			{
				final int i = (int) getItemId(position);
				return users.get(i);
			}

			@Override
			public long getItemId(final int position)
			{
				// Example: on page 1 with 6 zones, cell 0 maps to user index 6.
				return position + (zonesPerSwipe * positionPager);
			}
		}
	}


	/**
	 * Each tap starts a new ConnectTask for the tapped user.
	 */
	public void connect(final UserDescriptor user)
	{
		new ConnectTask().execute(user);
	}

	/**
	 * Logs a user in off the main thread. The user is kept in a field so that onPostExecute can
	 * put it in the session or in the password dialog.
	 */
	public class ConnectTask extends AsyncTask<UserDescriptor, Void, WSLoginRequest>
	{
		private UserDescriptor user;

		@Override
		protected void onPreExecute()
		{
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected WSLoginRequest doInBackground(final UserDescriptor... params)
		{
			user = params[0];

			String password;

			final CredentialBoxDAL dal = new CredentialBoxDAL(UserSiteConnection.this);

			// With no site key, the session switches to demo mode before the password lookup, so
			// that lookup uses the "DEMO" key.
			if (TextUtils.isEmpty(Session.getInstance().getSiteKey()))
			{
				Session.getInstance().setSiteKey("DEMO");
				Session.getInstance().setNetworkAccessType(Session.NetworkAccessType.DEMO);
			}

			// The password comes from the local credential store, looked up by the site key and
			// the user key.
			password = dal.getPassword(Session.getInstance().getSiteKey(), params[0].getUser_key());

			// The session gets the password before the login request, whatever the outcome of the
			// login.
			Session.getInstance().setPassword(password);

			final WSLoginRequest request = new WSLoginRequest(Session.getInstance().getHostname(), "" + Session.getInstance().getPortWS(), Session.getInstance().getSiteKey(), params[0].getUser_key(), password);
			request.execute();

			return request;
		}

		@Override
		protected void onPostExecute(final WSLoginRequest request) {
			setProgressBarIndeterminateVisibility(false);

			// Read before the error check; a null session key, with or without an error, leads to
			// the password dialog below.
			final String sessionKey = request.getResults();

			// EULA and user errors show an alert and return. Any other error shows a toast and
			// then falls through to the session key check.
			if (request.getError() != null) {
				// If error is EULA or user error
				if (request.getError().getFaultErrorCode() == WSError.ErrorCode.EULA_ERROR || request.getError().getFaultErrorCode() == WSError.ErrorCode.USER_ERROR) {
					// The alert's OK button opens this address: the login request's host over
					// https.
					final String url = "https://" + request.getUrl().getAuthority();

					final AlertDialog.Builder builder = new AlertDialog.Builder(UserSiteConnection.this, R.style.Belritix_Dialog_Alert);
					builder.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-CONNECTION-FAILED}", UserSiteConnection.this));
					if(request.getError().getFaultErrorCode() == WSError.ErrorCode.EULA_ERROR)
						builder.setMessage(LocaleManager.getLocalizedString("{CLSID-LBL-ERROR-EULA}", UserSiteConnection.this));
					else
						builder.setMessage(LocaleManager.getLocalizedString("{CLSID-LBL-ERROR-GUEST-EULA}", UserSiteConnection.this));
					builder.setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", UserSiteConnection.this), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(browserIntent);
							dialog.cancel();
						}
					})
						.setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", UserSiteConnection.this), null);

					builder.create().show();

					return;
				}

				Toast.makeText(UserSiteConnection.this, getString(R.string.ERROR_TOO_MANY_TRIES), Toast.LENGTH_LONG).show();
			}

			// With no session key the user is asked for a password. This bundle sets neither
			// "onLongClick" nor "nickName", unlike the long-press path.
			if(sessionKey == null)
			{
				final FragmentManager fm = getSupportFragmentManager();
				final FragmentTransaction ft = fm.beginTransaction();

				final DialogFragment dialog = new UserSitePasswordDialog();

				final Bundle bundle = new Bundle(5);
				bundle.putString("userKey", user.getUser_key());
				bundle.putSerializable("user", user);
				bundle.putString("language", user.getLang_clsid());
				dialog.setArguments(bundle);
				dialog.show(ft, "passFragment");
			}
			else {
				// On success, the session stores the key, the user and the user's language before
				// Project is opened.
				Session.getInstance().setSessionKey(sessionKey);
				Session.getInstance().setUserKey(user.getUser_key());
				Session.getInstance().setUser(user);
				Session.getInstance().setLang_clsid_deft(user.getLang_clsid());

				Intent intent = new Intent(UserSiteConnection.this, Project.class);
				startActivity(intent);
			}
		}
	}
}
