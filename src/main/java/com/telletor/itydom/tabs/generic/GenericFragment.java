package com.telletor.itydom.tabs.generic;

/**
 * Base of the tab screens: a fragment with a waiting dialog.
 */
public abstract class GenericFragment extends FragmentWithProgress {
}
