/*
 * Hosts the menu: it inflates a container whose menu_wrapper_anchor slot receives a MenuFragment
 * on first view creation. That child then swaps sections into the same slot through this
 * fragment's child fragment manager. The layout type from the app config is read and logged, and
 * each branch picks a MenuFragment.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.interfaces.RadioTelveniaInterface;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

public class MenuWrapperFragment extends Fragment
{
    public static final String TAG = "MenuWrapperFragment";

    View rootView;

    // ARG
    private String firstArgument;

    private String secondArgument;

    private RadioTelveniaInterface host;

    /**
     * Creates the wrapper with no arguments, so onCreate skips reading them.
     */
    public static MenuWrapperFragment newInstance() {
        MenuWrapperFragment fragment = new MenuWrapperFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioTelveniaInterface) {
            host = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_menu_wrapper, container, false);

        Fragment nextFragment = null;
        int layoutType = RadioTelveniaApplication.getConfig().layoutType;
        // layout types 1 to 5 all use MenuFragment, on TV or not
        if (layoutType == 1 || layoutType == 2
            || layoutType == 3)
        {
            if (!MainActivity.isTv())
            {
                nextFragment = MenuFragment.newInstance();
            }
            else
            {
                nextFragment = MenuFragment.newInstance();
            }
        }
        else if (layoutType == 4)
        {
            nextFragment = MenuFragment.newInstance();
        }
        else if (layoutType == 5)
        {
            if (!MainActivity.isTv())
            {
                nextFragment = MenuFragment.newInstance();
            }
            else
            {
                nextFragment = MenuFragment.newInstance();
            }
        }
        else
        {
            // Any other layout type, zero or negative included, also gets a MenuFragment.
            nextFragment = MenuFragment.newInstance();
        }
        Log.d(TAG, "----> layoutType " + layoutType);
        Log.d(TAG, "----> nextFragment " + nextFragment);

        // MenuFragment reaches this same manager through getParentFragment(), so the menu and the
        // sections it opens share one anchor and one back stack.
        FragmentManager manager = getChildFragmentManager();
        // A screen restored with this wrapper, or kept while its view was gone, stays in place.
        if (manager.findFragmentById(R.id.menu_wrapper_anchor) != null)
        {
            return rootView;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.menu_wrapper_anchor, nextFragment, nextFragment.getClass().getSimpleName());
        // The first menu goes on the back stack under its class name; popping that entry empties
        // the anchor.
        transaction.addToBackStack(nextFragment.getClass().getSimpleName()).commit();
        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        host = null;
    }
}
