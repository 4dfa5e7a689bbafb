package alvilin.cllpl.com.myapplication.fragment;

import androidx.fragment.app.Fragment;

/** A tab of the home screen whose content lies outside this code. */
public class PickUpFragment extends Fragment {
    public static PickUpFragment newInstance() {
        return new PickUpFragment();
    }
}
