/*
 * Declares an empty support-library fragment with no views or behaviour of its own.
 */
package com.cyvaza.lingdou.fragment;

import android.support.v4.app.Fragment;

public class FragmentGrowup extends Fragment {
}
