/*
 * Shows the terms of use text, fetching an HTML page in a background task when a network is
 * connected and keeping the page's "container" element in shared preferences for later.
 * onCreateView reads the stored copy into cachedTermsText before starting TermsTask, and the task
 * falls back to that value when the fetch fails. When offline, the stored copy is rendered
 * directly, or a toast is shown if nothing was stored. The back button passes control to
 * MainActivity's onBackPressed.
 */
package com.valdano.cnsayin.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valdano.cnsayin.MainActivity;
import com.valdano.cnsayin.R;
import com.valdano.cnsayin.components.TitleView;
import com.valdano.cnsayin.helpers.AnimImageButton;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TermsOfUseFragment extends BaseFragment {

    private View rootView;
    private String PREFS_NAME = "TermsTextPrefs";
    private String cachedTermsText;
    private SharedPreferences settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_terms_of_use, container, false);
        settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
        // The empty-string default means no copy has been stored yet, and the offline branch tests
        // for exactly that value.
        cachedTermsText = settings.getString("cached_terms_text", "");
        // The cache must be read before this task starts, because the task's failure path appends
        // cachedTermsText.
        if (isOnline())
            new TermsTask().execute();
        else {
            if (cachedTermsText.length() > 0) {
                TextView termsOfUseText = (TextView) rootView.findViewById(R.id.terms_of_use_text);
                termsOfUseText.setText(Html.fromHtml(cachedTermsText));
            } else {
                Toast toast = Toast.makeText(getActivity(), "No network detected, please connect to a network to get the Terms of Use.", Toast.LENGTH_LONG);
                toast.show();
            }
        }
        TitleView titleView = (TitleView) rootView.findViewById(R.id.terms_of_use_title);
        titleView.setText(getString(R.string.footer_terms_of_use));
        AnimImageButton backButton = (AnimImageButton) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).hideFooter();
    }

    /**
     * The result is false when getActiveNetworkInfo returns null, meaning there is no active
     * network, and also when a network exists but is not connected.
     */
    private boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * The page is fetched off the main thread, and onPostExecute sets the text on the main thread.
     */
    private class TermsTask extends AsyncTask<Void, Void, Element> {

        @Override
        protected Element doInBackground(Void... args) {
            // This ends up either as the page's container element or as a new div wrapping the
            // cached text.
            Element content;
            try {
                Document doc = Jsoup.connect("http://www.promo-host.example/promos/terms_of_use.html").get();
                // A page with no element with id "container" counts as a failed fetch.
                content = doc.getElementById("container");
                if (content == null) {
                    throw new IOException("The terms page has no container");
                }
                // The element's outer HTML is stored, so later offline launches and failed fetches
                // render the same markup.
                settings.edit().putString("cached_terms_text", content.toString()).apply();
            } catch (IOException e) {
                // Fall back to the cached copy, empty when there is none, when the page can't be
                // fetched
                content = new Element("div").append(cachedTermsText);
            }

            return content;
        }

        @Override
        protected void onPostExecute(Element content) {
            TextView termsOfUseText = (TextView) rootView.findViewById(R.id.terms_of_use_text);
            // On a failed fetch this shows the cached copy.
            termsOfUseText.setText(Html.fromHtml(content.toString()));
        }
    }
}
