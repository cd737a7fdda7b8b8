package veg.mediaplayer.sdk;

public class DebugGuard {
	
	/**
	 * Unlike the flags below, this one is not final, so LatencyControl's log calls can be turned
	 * on at runtime.
	 */
	public static boolean LOG = false;
	
	protected static final boolean EXTERNAL_LOAD_LIBRARY = false;
	
	/**
	 * Special version of the sdk/app using shared ffmpeg source.
	 */
	protected static final boolean SHARED_FFMPEG = false;
	
	/**
	 * Only armeabi will be used.
	 */
	protected static final boolean ONLY_ARMEABI = false;
	
	/**
	 * load libSDL.so?
	 */
	protected static final boolean SDL_SUPPORT = false ;
	
	
	/**
	 * for running on 64 bits device 
	 */
	protected static final boolean X64_LOAD_LIBRARY = true; 
}
