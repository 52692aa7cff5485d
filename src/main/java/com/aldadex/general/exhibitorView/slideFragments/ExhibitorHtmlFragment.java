package com.aldadex.general.exhibitorView.slideFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.aldadex.general.exhibitorView.ExhibitorObject;

/**
 * Shows the HTML text of the "eo" argument (its extra info) in a WebView.
 */
public class ExhibitorHtmlFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ExhibitorObject eo = (ExhibitorObject) getArguments().getSerializable("eo");

		WebView webView = new WebView(getActivity());
		// Plain newlines become <br/>, as on the general page.
		webView.loadDataWithBaseURL(null, eo.getExtraInfo().replace("\n", "<br/>"), "text/html", "utf-8", "about:blank");
		return webView;
	}
}
