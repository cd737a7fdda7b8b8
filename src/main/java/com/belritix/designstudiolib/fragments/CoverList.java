/*
 * Shows a grid of movie covers and drives a server-side scan ("scrap") of movie paths. Each
 * onResume posts scrapTestRunnable, which runs a ScrapTestTask. That task asks whether a scrap is
 * running, updates the refresh button and then starts GetMoviesTitlesTask, whose result becomes a
 * new JacquettesAdapter. While a scrap runs, the check is re-posted every 5000 ms, so the grid
 * reloads with it. The refresh button starts a ScrapTask, and a grid item click pushes a
 * CoverDetail onto the back stack. onPause removes pending checks and cancels running tasks.
 */
package com.belritix.designstudiolib.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.cover.Movie;
import com.belritix.designstudiolib.model.requests.movies.GetMoviesTitlesRequest;
import com.belritix.designstudiolib.model.requests.movies.WSGetAllMoviesTitlesRequest;
import com.belritix.designstudiolib.model.requests.movies.WSGetScrapIsWorkingRequest;
import com.belritix.designstudiolib.model.requests.movies.WSScrapMoviesAllPathsRequest;
import com.belritix.helpers.PictureHelper;

import data.Session;

import java.util.ArrayList;

public class CoverList extends Fragment {

	public static final String DETAIL_FRAGMENT_TAG = "detail";
	public static final String LIST_FRAGMENT_TAG = "list";
	private JacquettesAdapter jaquetteAdapter;
	private GridView gvJacquettes;
	/**
	 * Guards isScrapWorking, which ScrapTask writes on a background thread and the UI thread
	 * writes and reads.
	 */
	private Object lock = new Object();
	/**
	 * Created with the fragment on the UI thread, so the posted checks run there and may start
	 * AsyncTasks.
	 */
	private Handler scrapTestHandler = new Handler();
	private ScrapTask scrapTask;
	private ScrapTestTask scrapTestTask;
	private GetMoviesTitlesTask getMoviesTitlesTask;
	/**
	 * True while the server reports a scrap in progress. It disables the refresh button and keeps
	 * the 5000 ms polling alive.
	 */
	private boolean isScrapWorking = false;
	private boolean scrapEnabled = false;
	private ImageButton ivRefresh;
	private ImageButton ivBack;
	private String device_key;

	

	private WidgetDescriptor widgetDescriptor;
	
	/**
	 * The keys "WIGETBASE" and "DEVICE_KEY" must match the ones onCreateView reads.
	 */
	public static CoverList newInstance(WidgetDescriptor widgetDescriptor,String device_key) {
    	CoverList cl = new CoverList();
		Bundle args = new Bundle(1);  
		args.putParcelable("WIGETBASE", widgetDescriptor);
		args.putString("DEVICE_KEY", device_key);
        cl.setArguments(args);
		return cl;
	}
	
	/**
	 * Runs each status check with a new ScrapTestTask, since an AsyncTask instance can execute
	 * only once.
	 */
	private Runnable scrapTestRunnable = new Runnable() {
		@Override
		public void run() {
			scrapTestTask = new ScrapTestTask();
			scrapTestTask.execute();
		}
	};

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       
    	widgetDescriptor=getArguments().getParcelable("WIGETBASE");
    	device_key=getArguments().getString("DEVICE_KEY");
    	
	       final ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.activity_jacquettes_list, null);
	        

			gvJacquettes = (GridView) rootView.findViewById(R.id.gvJacquettes);
			ivRefresh=(ImageButton)rootView.findViewById(R.id.ibRefresh);
			ivBack=(ImageButton)rootView.findViewById(R.id.ibBack);
			gvJacquettes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		        	// The detail gets the adapter's full list and the tapped position, so it can
		        	// fling across the same movies. It is added over android.R.id.content, and its
		        	// back button pops it again.
		        	CoverDetail cd=CoverDetail.newInstance(widgetDescriptor,jaquetteAdapter.getMovies(),position);
					
					FragmentManager fm = getFragmentManager();
			        FragmentTransaction ft = fm.beginTransaction();
			        ft.addToBackStack(DETAIL_FRAGMENT_TAG);
			        ft.add(android.R.id.content, cd).commit();
		        }
		    });
			
			
			scrapEnabled=true;
			// Refresh starts disabled until the first status check finds no scrap running.
			ivRefresh.setEnabled(false);
			
			if (scrapEnabled) {
				ivRefresh.setVisibility(View.VISIBLE);
				ivRefresh.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Ignored while a scrap is known to run, which stops a second ScrapTask
						// from starting.
						if (!isScrapWorking) {
							scrapTask = new ScrapTask();
							scrapTask.execute();
						}
					}
				});
			} else {
				ivRefresh.setVisibility(View.GONE);
			}

			ivBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
		
		return rootView;
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts a fresh status check, which also reloads the titles.
		if (scrapTestHandler != null) {
			scrapTestHandler.post(scrapTestRunnable);
		}
	}

	@Override
	public void onPause() {

		// The pending check is removed first so no new task starts after the running ones are
		// cancelled.
		if (scrapTestHandler != null) {
			scrapTestHandler.removeCallbacks(scrapTestRunnable);
		}

		if (getMoviesTitlesTask != null
				&& getMoviesTitlesTask.getStatus() == AsyncTask.Status.RUNNING) {
			getMoviesTitlesTask.cancel(true);
		}

		if (scrapTestTask != null
				&& scrapTestTask.getStatus() == AsyncTask.Status.RUNNING) {
			scrapTestTask.cancel(true);
		}
		if (scrapTask != null
				&& scrapTask.getStatus() == AsyncTask.Status.RUNNING) {
			scrapTask.cancel(true);
		}
		super.onPause();
	}
	
	/**
	 * A new adapter is built for every result, so the grid is fully replaced on each reload.
	 */
	private void onTitlesReceived(ArrayList<Movie> value) {
		jaquetteAdapter = new JacquettesAdapter(value);
		gvJacquettes.setAdapter(jaquetteAdapter);
	}

	private class GetMoviesTitlesTask extends
			AsyncTask<Void, Void, ArrayList<Movie>> {
		@Override
		protected ArrayList<Movie> doInBackground(Void... params) {
			// The Session flag chooses between the per-device titles request and the request for
			// all titles.
			if(Session.isGetMoviesTitlesWSAvailable())
			{
				GetMoviesTitlesRequest request=new GetMoviesTitlesRequest(getActivity(),device_key);
				request.execute();
				return request.getResults();
			}
			else
			{
				WSGetAllMoviesTitlesRequest request=new WSGetAllMoviesTitlesRequest(getActivity());
				request.execute();
				return request.getResults();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Movie> result) {
			if (result == null)
				return;
			onTitlesReceived(result);
		}
	}

	private class ScrapTestTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			scrapTestHandler.removeCallbacks(scrapTestRunnable);
			if (getMoviesTitlesTask != null
					&& getMoviesTitlesTask.getStatus() != AsyncTask.Status.RUNNING) {
				getMoviesTitlesTask.cancel(true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			WSGetScrapIsWorkingRequest request = new WSGetScrapIsWorkingRequest();
			request.execute();
			// A missing answer is treated as "not working".
			return request.getResults() != null && request.getResults();
		}

		@Override
		protected void onPostExecute(Boolean result) {

			synchronized (lock) {
				isScrapWorking = result;
			}
			ivRefresh.setEnabled(!isScrapWorking);
			ivRefresh
					.setImageResource(isScrapWorking ? R.drawable.ic_action_refresh_on
							: R.drawable.ic_action_refresh);
			if (isScrapWorking) {
				// Polling continues only while the scrap runs. Once a check reports false, nothing
				// is re-posted until the next resume or refresh.
				scrapTestHandler.postDelayed(scrapTestRunnable, 5000);
			}
			// Titles are fetched after every check, so during a scrap the grid is rebuilt about
			// every 5 seconds.
			getMoviesTitlesTask = new GetMoviesTitlesTask();
			getMoviesTitlesTask.execute();
		}
	}

	private class ScrapTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			scrapTestHandler.removeCallbacks(scrapTestRunnable);
			if (getMoviesTitlesTask != null
					&& getMoviesTitlesTask.getStatus() != AsyncTask.Status.RUNNING) {
				getMoviesTitlesTask.cancel(true);
			}
			if (scrapTestTask != null
					&& scrapTestTask.getStatus() != AsyncTask.Status.RUNNING) {
				scrapTestTask.cancel(true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			WSGetScrapIsWorkingRequest request = new WSGetScrapIsWorkingRequest();
			request.execute();
			// A new scan starts only when the server answers "not working". A null answer skips
			// it.
			if (request.getResults() != null && !request.getResults()) {
				WSScrapMoviesAllPathsRequest scrapRequest = new WSScrapMoviesAllPathsRequest();
				scrapRequest.execute();
			}
			// The flag is set to true whether or not a scan was started, so the button stays
			// disabled until a later status check clears it.
			synchronized (lock) {
				isScrapWorking = true;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ivRefresh.setEnabled(!isScrapWorking);
			ivRefresh
					.setImageResource(isScrapWorking ? R.drawable.ic_action_refresh_on
							: R.drawable.ic_action_refresh);
			if (isScrapWorking) {
				scrapTestHandler.postDelayed(scrapTestRunnable, 5000);
			}
		}

	}

	/* VIEW HOLDER */
	private static class JacquetteHolder {
		public TextView tvMovieTitle;
		public ImageView ivMovie;
	}

	/* ADAPTER */
	private class JacquettesAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private final ArrayList<Movie> movies;

		public JacquettesAdapter(ArrayList<Movie> movies) {
			this.movies = movies;
			this.inflater = getActivity().getLayoutInflater();
		}
		
		public ArrayList<Movie> getMovies()
		{
			return movies;
		}

		@Override
		public int getCount() {
			return movies.size();
		}

		@Override
		public Movie getItem(int position) {
			return movies.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so ids are only stable for one adapter's list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Movie data = getItem(position);

			JacquetteHolder holder = null;

			// A new row gets its views looked up once and kept in a holder tag. A recycled row
			// reuses that holder.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.item_movie, parent,
						false);

				holder = new JacquetteHolder();

				holder.tvMovieTitle = (TextView) convertView
						.findViewById(R.id.tvMovieTitle);
				holder.ivMovie = (ImageView) convertView.findViewById(R.id.ivMovie);

				convertView.setTag(holder);
			} else {
				holder = (JacquetteHolder) convertView.getTag();
			}

			holder.tvMovieTitle.setText(data.getTitle());
			
			
			// Clears the picture that a recycled row may still show before loading this movie's
			// poster.
			holder.ivMovie.setImageDrawable(null);
			PictureHelper.loadPictureFromServerByKey(getActivity(), holder.ivMovie,data.getAffiches(),"BASE");

			return convertView;
		}
	}
	
}
