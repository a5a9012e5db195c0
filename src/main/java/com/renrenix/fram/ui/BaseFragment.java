/*
 * A support-library Fragment subclass that adds nothing beyond its explicit public no-argument
 * constructor.
 */
package com.renrenix.fram.ui;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    public BaseFragment() {
    }
}
