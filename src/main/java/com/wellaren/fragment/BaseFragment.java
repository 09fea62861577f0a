package com.wellaren.fragment;

import android.support.v4.app.Fragment;

/** The app's fragments are support fragments, hosted by its AppCompat activities. */
public abstract class BaseFragment extends Fragment {
}
