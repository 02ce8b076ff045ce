/*
 * An empty fragment that only exposes a static int field.
 */
package com.gd.wfi.modules.main.fragment;

import android.support.v4.app.Fragment;

public class NewMainFragment extends Fragment {

    public static int videoCompressState;
}
