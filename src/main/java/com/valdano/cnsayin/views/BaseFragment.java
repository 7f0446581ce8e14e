package com.valdano.cnsayin.views;

import android.support.v4.app.Fragment;

/**
 * Base class of every screen the activity shows.
 */
public class BaseFragment extends Fragment {
}
