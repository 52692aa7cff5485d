package com.aldadex.general.abstractView.slideFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.aldadex.general.constant.Constant;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import java.io.File;

/**
 * The abstract tab: shows the "pdf" argument's abstract page in a WebView. A downloaded copy in
 * the storage path is preferred over the server page.
 */
public class AbstractFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PdfObject pdf = (PdfObject) getArguments().getSerializable("pdf");
		Global appState = (Global) getActivity().getApplicationContext();
		this.setHasOptionsMenu(true);

		WebView webView = new WebView(getActivity());
		final WebSettings s = webView.getSettings();
		s.setJavaScriptEnabled(true);
		s.setLoadWithOverviewMode(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		// Same rule as AbstractAbstractView: only a path with "/" names a page. It is queued so a
		// newer page replaces the stored copy for the next visit.
		String abstractUrl = pdf.getAbstractUrl();
		if (abstractUrl.contains("/")) {
			appState.addDownloadJob(abstractUrl);
			String fileName = abstractUrl.substring(abstractUrl.lastIndexOf("/") + 1);

			File f = new File(appState.getStoragePath(), fileName);
			if (f.exists()) {
				webView.loadUrl("file://" + f.getAbsolutePath());
			} else {
				webView.loadUrl(Constant.baseUrlServers + appState.getProjectName() + abstractUrl);
			}
		} else {
			webView.setVisibility(View.GONE);
		}

		return webView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = false;

		// The up/home button closes the activity.
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
			success = true;
		} else {
			success = super.onOptionsItemSelected(item);
		}

		return success;
	}
}
