/*
 * Runnable that keeps adjusting a MediaPlayer's playback rate through setFFRate while the player
 * is open or playing, polling every 100 ms. In latency-control mode it averages the buffered video
 * frames and speeds up when too many pile up or slows down when too few remain. Its thresholds
 * come in pairs with a gap between them, so the rate does not flip on every poll. In
 * external-clock mode it steers the render position toward the value set by SetExternalClock.
 */
package veg.mediaplayer.sdk;

import android.util.Log;

class LatencyControl implements Runnable{

    /**
     * Values for sync_mode. With any other value, run only sleeps and checks the player state.
     */
    public static int SYNC_MODE_LATENCY_CONTROL = 1;
    public static int SYNC_MODE_EXTERNAL_CLOCK = 2;

    private static final String TAG = "LatecnyControl";

    private MediaPlayer mPlayer = null;
    private int mMeasurementInterval = 100;
    /**
     * Rates go straight to setFFRate. By the field comments, 1000 is normal speed, so 1050 is 5%
     * faster and 950 is 5% slower.
     */
    private int mSpeed = 1 * 1000;//current speed
    private int mSpeedNormal = 1 * 1000;//normal speed
    private int mSpeedLast = 0;//last speed passed to the player
    private int mSpeedOver = 1050;//fast speed
    private int mSpeedOver1 = 1500;//fast speed
    private int mSpeedDown = 950;//slow speed
    /**
     * Frame thresholds for latency-control mode. These defaults are replaced by a preset or by the
     * full constructor.
     */
    private int mUpperMaxFrames1 = 100;
    private int mUpperMaxFrames = 60;
    private int mUpperNormalFrames = 50;
    private int mLowerMinFrames = 30;
    private int mLowerNormalFrames = 40;
    private int mVideoFrames = 0;
    /**
     * Preset index used by the one-argument constructor. The two-argument constructor uses its own
     * index and leaves this field at 2.
     */
    private int CASE = 2;
    private int debug_log = 0;
    private int sync_mode = SYNC_MODE_LATENCY_CONTROL;
    private long external_pts = 0;

    /**
     * Each column is one preset, indexed 0 to 3, with limits falling from column 0 to column 3. An
     * index outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    private static int[] C_mUpperMaxFrames1 = { 100, 60, 40, 20};
    private static int[] C_mUpperMaxFrames = { 60, 30, 20, 5};
    private static int[] C_mUpperNormalFrames = {50, 20, 10, 1};
    private static int[] C_mLowerMinFrames = {30, 10, 4, 0};
    private static int[] C_mLowerNormalFrames = {40, 30, 10, 1};

    LatencyControl(MediaPlayer player){
        mPlayer = player;
        ItitControlCase(CASE) ;
    }

    LatencyControl(MediaPlayer player, int CASE){
        mPlayer = player;
        ItitControlCase(CASE) ;
    }

    LatencyControl(MediaPlayer player, int mSpeedOver, int mSpeedOver1, int mSpeedDown,
                   int mUpperMaxFrames1, int mUpperMaxFrames, int mUpperNormalFrames,  int mLowerMinFrames, int mLowerNormalFrames){

        if (DebugGuard.LOG) {
            Log.e(TAG, "LControl mSpeedOver:" + mSpeedOver + " mSpeedOver1:" + mSpeedOver1 + " mSpeedDown:" + mSpeedDown +
                    " mUpperMaxFrames1:" + mUpperMaxFrames1 + " mUpperMaxFrames:" + mUpperMaxFrames + " mUpperNormalFrames:" + mUpperNormalFrames +
                    " mLowerMinFrames:" + mLowerMinFrames + " mLowerNormalFrames:" + mLowerNormalFrames);
        }

        mPlayer = player;
        // The thresholds are stored unchecked, so callers must keep the preset ordering for the
        // gaps between switch points to exist.
        mSpeed = mSpeedNormal;
        this.mSpeedOver = mSpeedOver;
        this.mSpeedOver1 = mSpeedOver1;
        this.mSpeedDown = mSpeedDown;
        this.mUpperMaxFrames1 = mUpperMaxFrames1;
        this.mUpperMaxFrames = mUpperMaxFrames;
        this.mUpperNormalFrames = mUpperNormalFrames;
        this.mLowerMinFrames = mLowerMinFrames;
        this.mLowerNormalFrames = mLowerNormalFrames;
    }

    private void ItitControlCase(int CASE){
        mUpperMaxFrames1 = C_mUpperMaxFrames1[CASE];
        mUpperMaxFrames = C_mUpperMaxFrames[CASE];
        mUpperNormalFrames = C_mUpperNormalFrames[CASE];
        mLowerMinFrames = C_mLowerMinFrames[CASE];
        mLowerNormalFrames = C_mLowerNormalFrames[CASE];
    }

    public void SetSyncMode(int mode){
        sync_mode = mode;
    }

    public void SetExternalClock(long external_pts){
        this.external_pts = external_pts;
    }

    private void ControlByNumberVideoFrames(MediaPlayer.BuffersState state) {
        if (state != null) {
            // Frame control is off when either threshold is zero or negative, which only the full
            // constructor can set.
            if (mUpperMaxFrames > 0 && mUpperNormalFrames > 0) {
                // Counts video frames waiting both before and after the decoder.
                int v_frames = state.getBufferFramesSourceAndVideoDecoder() + state.getBufferFramesBetweenVideoDecoderAndVideoRenderer();
                // Smooths the count as the integer mean of the previous average and the new
                // sample; for example, 40 and 61 give 50. An average of zero is reseeded from the
                // raw sample.
                if (mVideoFrames == 0) {
                    mVideoFrames = v_frames;
                } else {
                    mVideoFrames = (mVideoFrames +  v_frames) / 2;
                }
                if (debug_log != 0) {
                    Log.d(TAG, "LControl Current v_frames: " + v_frames + " m:" + mVideoFrames);
                }

                // At most one branch runs per poll, and each branch checks the current speed, so
                // setFFRate is called only when the rate changes. With preset 2 at normal speed,
                // an average of 25 (at least 20) switches to mSpeedOver.
                if (mVideoFrames != 0) {
                    // Too many frames: jump to the fastest rate from any other rate, including the
                    // slow one.
                    if (mVideoFrames >= mUpperMaxFrames1 && mSpeedOver1 != mSpeed) {
                        mSpeed = mSpeedOver1;
                        if (DebugGuard.LOG) {
                            Log.d(TAG, "LControl Threshold reached, setting playback c_speed to " + mSpeed + " v:" + v_frames + ":" + mVideoFrames);
                        }
                        mPlayer.setFFRate(mSpeed);
                    } else if (mVideoFrames >= mUpperMaxFrames && mSpeedNormal == mSpeed) {
                        mSpeed = mSpeedOver;
                        if (DebugGuard.LOG) {
                            Log.d(TAG, "LControl Threshold reached, setting playback c_speed to " + mSpeed + " v:" + v_frames + ":" + mVideoFrames);
                        }
                        mPlayer.setFFRate(mSpeed);
                    } else if (mVideoFrames <= mUpperNormalFrames && (mSpeedOver == mSpeed || mSpeedOver1 == mSpeed)) {
                        mSpeed = mSpeedNormal;
                        if (DebugGuard.LOG) {
                            Log.d(TAG, "LControl Threshold reached setting playback c_speed " + mSpeed + " v:" + v_frames + ":" + mVideoFrames);
                        }
                        mPlayer.setFFRate(mSpeed);
                    } else if (mVideoFrames <= mLowerMinFrames && mSpeedNormal == mSpeed) {
                        mSpeed = mSpeedDown;
                        if (DebugGuard.LOG) {
                            Log.d(TAG, "LControl Threshold reached setting playback c_speed " + mSpeed + " v:" + v_frames + ":" + mVideoFrames);
                        }
                        mPlayer.setFFRate(mSpeed);
                    } else if (mVideoFrames >= mLowerNormalFrames && mSpeedDown == mSpeed) {
                        mSpeed = mSpeedNormal;
                        if (DebugGuard.LOG) {
                            Log.d(TAG, "LControl Threshold reached setting playback c_speed " + mSpeed + " v:" + v_frames + ":" + mVideoFrames);
                        }
                        mPlayer.setFFRate(mSpeed);
                    }
                }
            }
        }
    }

    /**
     * Positions are compared in whatever units getRenderPosition returns. mSpeedLast starts at 0,
     * so the first decision is always sent.
     */
    private void ControlByExternalClock(long player_pts, long external_pts){

        long diff = player_pts - external_pts;
        long diff_len = Math.abs(diff);

        // For example, player 12000 and external 11300 give a diff of 700, which is over 500. The
        // player is ahead, so it drops to mSpeedDown.
        if(diff_len > 500) {
            if(player_pts > external_pts){
                mSpeed = mSpeedDown;
            } else {
                mSpeed = mSpeedOver;
            }
            if (DebugGuard.LOG) {
                Log.d(TAG, "LControl Threshold reached, setting playback c_speed to " + mSpeed + " " + player_pts + "-" + external_pts + "=" + diff);
            }
            if (mSpeedLast != mSpeed) {
                mPlayer.setFFRate(mSpeed);
                mSpeedLast = mSpeed;
            }
        } else if(diff_len < 100) {
            mSpeed = mSpeedNormal;
            if (DebugGuard.LOG) {
                Log.d(TAG, "LControl Threshold reached, normal speed " + mSpeed + " " + player_pts + "-" + external_pts + "=" + diff);
            }
            if(mSpeedLast != mSpeed){
                mPlayer.setFFRate(mSpeed);
                mSpeedLast = mSpeed;
            }
        }
    }

    @Override
    public void run() {
        if(debug_log != 0) {
            Log.d(TAG, "LControl Start State:" + mPlayer.getState());
        }
        // The state is read again on every pass; the loop ends only when the player leaves these
        // four states.
        while (mPlayer.getState() == MediaPlayer.PlayerState.Opened ||
                mPlayer.getState() == MediaPlayer.PlayerState.Opening ||
                mPlayer.getState() == MediaPlayer.PlayerState.Started ||
                mPlayer.getState() == MediaPlayer.PlayerState.Paused) {


            if (sync_mode == SYNC_MODE_LATENCY_CONTROL) {
                MediaPlayer.BuffersState state = mPlayer.getInternalBuffersState();
                if (debug_log != 0) {
                    Log.d(TAG, "LControl Frames:" + state.getBufferFramesSourceAndVideoDecoder() + "/" + state.getBufferFramesBetweenVideoDecoderAndVideoRenderer() +
                            "  V_L:" + state.getBufferVideoLatency() + "  A_L:" + state.getBufferAudioLatency());
                }
                ControlByNumberVideoFrames(state);
            } else if(sync_mode == SYNC_MODE_EXTERNAL_CLOCK){
                long fpts = mPlayer.getRenderPosition();
                if (debug_log != 0) {
                    Log.d(TAG, "LControl FPTS:local_pts:" + fpts + "  external_pts:" + external_pts);
                }
                if(fpts != 0 && external_pts != 0){
                    ControlByExternalClock(fpts, external_pts);
                }
            }

            try {
                // An interrupt is only printed and the loop carries on, so stopping depends on the
                // player state.
                Thread.sleep(mMeasurementInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (DebugGuard.LOG) {
            Log.d(TAG, "LControl finished. Player state: " + mPlayer.getState());
        }
    }
}
