/*
 * Shows the details of one movie from a list and lets the user browse through that list.
 * newInstance packs the widget descriptor, the movie list and a start index into arguments, and
 * onCreate reads them back and starts a LoadMovieTask. The task fetches the full movie descriptor
 * off the UI thread and fills the views that onCreateView found. Horizontal flings change
 * movieItemId and start a new task. A tap on the cover sends an action that carries the current
 * movie's key.
 */
package com.belritix.designstudiolib.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.cover.Movie;
import com.belritix.designstudiolib.model.requests.movies.WSGetMovieDescriptorRequest;
import com.belritix.helpers.PictureHelper;

import core.LocaleManager;

import data.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class CoverDetail extends Fragment {

	/**
	 * These argument keys are shared by newInstance and onCreate, so a key changed on one side
	 * only makes onCreate read null or 0.
	 */
	public static final String WIDGETBASE = "WIDGETBASE";
	public static final String MOVIES = "movies";
	public static final String MOVIE_ITEM_ID = "movieItemId";
    private ImageView ivMovieJaquetteBackground;
    private TextView tvMovieJaquetteTitle;
    private FrameLayout flMovieJaquette;
	private ImageButton ibMainBack;
	private ImageView ivMovieJaquette;
	private TextView tvMovieJaquetteSynopsis;
	private TextView tvSortie;
	private TextView tvDuree;
	private TextView tvRealisateur;
	private TextView tvActeurs;
	private ViewGroup llStars;
	private WidgetDescriptor widgetDescriptor;

	

	/**
	 * Index into movies of the movie on screen. Flings, LoadMovieTask and the cover click all read
	 * it, and the fling bounds keep it between 0 and movies.size()-1.
	 */
	private int movieItemId;
	/**
	 * Holds the last descriptor that loaded successfully. It is replaced only when a fetch returns
	 * non-null.
	 */
	private Movie movie;
	private ArrayList<Movie> movies;
	
	public CoverDetail() {
	}

	/**
	 * The list is stored as a Serializable, so the Movie elements must be serializable for the
	 * Bundle to be saved.
	 */
	public static CoverDetail newInstance(WidgetDescriptor widgetDescriptor, ArrayList<Movie> movies, int movieItemId) {
    	CoverDetail cd = new CoverDetail();
		Bundle args = new Bundle(3);  
		args.putParcelable(WIDGETBASE, widgetDescriptor);
		args.putInt(MOVIE_ITEM_ID,movieItemId);
		args.putSerializable(MOVIES, movies);
        cd.setArguments(args);
		return cd;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		widgetDescriptor=getArguments().getParcelable(WIDGETBASE);
		movies=(ArrayList<Movie>)getArguments().getSerializable(MOVIES);
		movieItemId=getArguments().getInt(MOVIE_ITEM_ID);
		// The task starts here, before onCreateView assigns the view fields that its onPostExecute
		// writes to.
		new LoadMovieTask().execute();
	}


	 @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
		 final ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_jaquette_details, container, false);
		 
			// Tap closes the detail, horizontal fling moves to the previous/next movie
			final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

	            @Override
	            public boolean onSingleTapUp(MotionEvent e) {
	            	// go back to the previous view.
	                getFragmentManager().popBackStack();
	                return true;
	            }

	            @Override
	            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	            	// Only clearly horizontal flings count. For example, velocityX -900 and
	            	// velocityY 300 passes because 900 > 600, while velocityY 500 fails because
	            	// 900 < 1000.
	            	if(Math.abs(velocityX)>Math.abs(velocityY*2))
	            	{
		                // A positive velocityX, a swipe to the right, goes to the previous movie
		                // and a negative one goes to the next. At either end of the list the fling
		                // does nothing.
		                if (velocityX > 0) {
		                	if(movieItemId>0)
		                	{
		                		movieItemId--;
		                		new LoadMovieTask().execute();
		                	}
		                }
		                else {
		                	if(movieItemId<movies.size()-1)
		                	{
		                		movieItemId++;
		                		new LoadMovieTask().execute();
		                	}
		                }
	            	}
	                return true;
	            }

	        });
	 
			 // Returning true consumes every touch so the detector sees the whole gesture, from
			 // down to up or fling.
			 rootView.setOnTouchListener(new View.OnTouchListener() {      
			        @Override
			        public boolean onTouch(View v, MotionEvent event) {
			            gestureDetector.onTouchEvent(event);
			            return true;
			        }
			    });
		    
		 tvMovieJaquetteTitle=(TextView)rootView.findViewById(R.id.tvMovieJaquetteTitle);
		 ivMovieJaquetteBackground=(ImageView)rootView.findViewById(R.id.ivMovieJaquetteBackground);
		 ivMovieJaquette=(ImageView)rootView.findViewById(R.id.ivMovieJaquette);
		 flMovieJaquette=(FrameLayout)rootView.findViewById(R.id.flMovieJaquette);
		 tvMovieJaquetteSynopsis=(TextView)rootView.findViewById(R.id.tvMovieJaquetteSynopsis);
		 tvSortie=(TextView)rootView.findViewById(R.id.tvSortie);
		 tvDuree=(TextView)rootView.findViewById(R.id.tvDuree);
		 tvRealisateur=(TextView)rootView.findViewById(R.id.tvRealisateur);
		 tvActeurs=(TextView)rootView.findViewById(R.id.tvActeurs);
		 llStars=(ViewGroup)rootView.findViewById(R.id.llStars);
		 ibMainBack=(ImageButton)rootView.findViewById(R.id.ibMainBack);
		 // These labels are placeholders: onPostExecute overwrites all four views with the loaded
		 // year, duration, director and actors.
		 tvSortie.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MOVIE-RELEASE-DATE}"));
		 tvDuree.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MOVIE-DURATION}"));
		 tvRealisateur.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MOVIE-DIRECTOR}"));
		 tvActeurs.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MOVIE-ACTORS}"));
		 
		 flMovieJaquette.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// In demo mode, or without a descriptor, the click does nothing. Otherwise it
				// sends the first output's action, with the current movie's key as the media_key
				// argument.
				if(!Session.getInstance().isDemo())
				{
					if(widgetDescriptor!=null)
					{
			            ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(
			            widgetDescriptor.getOutputs().get(0).getAction().getTargetKey(),
			            widgetDescriptor.getOutputs().get(0).getAction().getProp_clsid_cdata(),
			            widgetDescriptor.getOutputs().get(0).getAction().getAction_clsid_cdata(),
			            widgetDescriptor.getOutputs().get(0).getAction().getTargetPropertyNumber(),
			            "<Args><Arg><name>media_key</name><value>" + movies.get(movieItemId).getMovieKey() + "</value></Arg></Args>"));
					}
				}
					
			}
		});
		 
		 ibMainBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// go back to the previous view.
	                getFragmentManager().popBackStack();
				}
			});
		 return rootView;
	 }
    
    private class LoadMovieTask extends AsyncTask<Void, Void, Movie> {
		

		@Override
		protected Movie doInBackground(Void... params) {
			// The key comes from the list entry at the index read when the task runs, not from the
			// last loaded movie.
			WSGetMovieDescriptorRequest request=new WSGetMovieDescriptorRequest((DesignStudioApplication) getActivity().getApplication(),movies.get(movieItemId).getMovieKey());
			request.execute();
			return request.getResults();
		}

		@Override
		protected void onPostExecute(Movie result) {
			// When the fetch fails, the views keep what they showed before, possibly the previous
			// movie.
			if(result==null)
				return;
			movie=result;
			tvMovieJaquetteTitle.setText(movie.getTitle());
			
			PictureHelper.loadPictureFromServerByKey(getActivity(), ivMovieJaquetteBackground, movie.getSelectedFanart(), "HD");
			PictureHelper.loadPictureFromServerByKey(getActivity(), ivMovieJaquette,movie.getSelectedCover(), "BASE");
			tvMovieJaquetteSynopsis.setText(movie.getOverview());
			
			// With no release date, tvSortie keeps its earlier text.
			if(movie.getReleaseDate()!=null)
				tvSortie.setText(new SimpleDateFormat("yyyy",Locale.US).format(movie.getReleaseDate()));
			// The runtime is in minutes, so 135 gives h=2 and 135-120=15, shown as "2h15". The
			// minutes are not padded, so 125 shows "2h5".
			int h=movie.getRuntime()/60;
			tvDuree.setText(h+"h"+(movie.getRuntime()-h*60));
			
			// Only the first director is shown. With none, the view keeps its earlier text.
			if(movie.getDirectors().size()>0)
				tvRealisateur.setText(movie.getDirectors().get(0).getName());
			
			// Each actor name is followed by a CRLF, the last one included, so each actor goes on
			// its own line.
			StringBuilder s=new StringBuilder(200);
			for(int i=0;i<movie.getActors().size();i++)
			{
				s.append(movie.getActors().get(i).getName() + "\r\n");
			}
			tvActeurs.setText(s.toString());
			// vote average is on a 10-point scale, stars show it on 5
			float rate=movie.getVoteAverage()/2.0F;
	         
			// All stars are reset first, so a lower rating after a fling leaves none of the
			// previous movie's stars lit.
			for(int i=0;i<llStars.getChildCount();i++)
			{
				((ImageView)llStars.getChildAt(i)).setImageResource(R.drawable.star_off);
			}
	         
			// For example, a vote average of 7.3 gives rate 3.65, so i runs 0 to 3. Indexes 0, 1
			// and 2 have at least 1 left and show star_on, and index 3 has 0.65 left and shows
			// star_half.
			for(int i=0;i<=rate;i++)
			{
				if(rate-i>=1)
				{
					((ImageView)llStars.getChildAt(i)).setImageResource(R.drawable.star_on);
				}
				else if(rate-i>=0.5)
				{
					((ImageView)llStars.getChildAt(i)).setImageResource(R.drawable.star_half);
				}
			}
		
		}
    }
}
