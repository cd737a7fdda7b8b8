/*
 * Builds a control bar for a video player and attaches it along the player's bottom edge. All the
 * work happens in the constructor: it inflates the controls into this view, wires the browse
 * button to open a cover list fragment over the activity's content, and then adds itself to the
 * player.
 */
package com.belritix.designstudiolib.business.complex;

import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.fragments.CoverList;

public class BelritixMediaController extends RelativeLayout {

	public BelritixMediaController(final Project project, final VideoPlayer player) {
		super(project);
		LayoutInflater.from(project).inflate(R.layout.player_controls, this, true);


		ImageButton ibBrowse = (ImageButton) findViewById(R.id.ibBrowse);
		ibBrowse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CoverList fr = CoverList.newInstance(null, null);
				FragmentTransaction ft = project.getSupportFragmentManager().beginTransaction();

				// The back stack entry lets the back button remove the list again, and add rather
				// than replace keeps the current content underneath it.
				ft.addToBackStack("list");
				ft.add(android.R.id.content, fr).commit();
			}
		});

		// Full width and content height with bottom gravity place the bar along the player's lower
		// edge.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				 LayoutParams.FILL_PARENT,
				 LayoutParams.WRAP_CONTENT);
	      layoutParams.gravity = Gravity.BOTTOM; 

        player.addView(this, layoutParams);
		}
	
}
