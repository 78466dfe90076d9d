/*
 * Shows a web page inside the app. newInstance stores the URL and the header title as arguments,
 * and onCreate reads them back. The view loads the URL into a WebView with JavaScript on. The
 * header's back button is shown on resume, except on TV, and hidden on pause, so it is visible
 * only while this page is in front.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;

/**
 * Shows a web page inside the app; links it follows open in the same view. The header shows its
 * title and the back button while it is in front.
 */
public class HtmlFragment extends Fragment {

    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";

    private String url;
    private String title;

    public static HtmlFragment newInstance(String url, String title) {
        HtmlFragment fragment = new HtmlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only set when the fragment is built through newInstance.
        url = getArguments().getString(ARG_URL);
        title = getArguments().getString(ARG_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_html, container, false);
        WebView webView = rootView.findViewById(R.id.html_webview);
        // With a WebViewClient set, followed links load in this WebView rather than in an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        // Hidden on pause so the back button does not linger over whatever page comes to the front
        // next.
        backButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        // On TV the back button stays hidden.
        if (!MainActivity.isTv()) {
            backButton.setVisibility(View.VISIBLE);
        }
        AppCompatTextView titleView = getActivity().findViewById(R.id.main_textview_title);
        titleView.setText(title);
    }
}
