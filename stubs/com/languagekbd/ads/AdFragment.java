// Stand-in for the banner ad fragment: an empty fragment that shows no ad.
package com.languagekbd.ads;

import android.support.v4.app.Fragment;

public class AdFragment extends Fragment {
}
