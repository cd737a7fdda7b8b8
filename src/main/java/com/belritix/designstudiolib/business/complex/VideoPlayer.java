package com.belritix.designstudiolib.business.complex;

import android.graphics.Color;
import android.widget.FrameLayout;

import com.belritix.designstudiolib.activities.Project;

/**
 * Stand-in for the demo "mediaplayer" widget's player: a black frame that plays nothing, carrying
 * the BelritixMediaController bar (its browse button opens the cover list).
 */
public class VideoPlayer extends FrameLayout {

    public VideoPlayer(Project project) {
        super(project);
        setBackgroundColor(Color.BLACK);
        // The controller attaches itself to this player at the bottom.
        new BelritixMediaController(project, this);
    }
}
