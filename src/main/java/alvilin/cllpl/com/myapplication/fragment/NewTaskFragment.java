package alvilin.cllpl.com.myapplication.fragment;

import androidx.fragment.app.Fragment;

/** A tab of the home screen whose content lies outside this code. */
public class NewTaskFragment extends Fragment {
    public static NewTaskFragment newInstance() {
        return new NewTaskFragment();
    }
}
