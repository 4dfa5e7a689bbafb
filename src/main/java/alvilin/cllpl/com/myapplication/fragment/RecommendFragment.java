package alvilin.cllpl.com.myapplication.fragment;

import androidx.fragment.app.Fragment;

/** A tab of the home screen whose content lies outside this code. */
public class RecommendFragment extends Fragment {
    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }
}
