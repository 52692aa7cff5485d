/*
 * Stand-in for the MuPDF viewer (com.artifex.mupdfdemo), whose code and native library are not
 * served by any registry. It renders nothing: it shows the name, path and size of the document
 * in the host activity's intent data. The toolbar handlers do nothing, as there is no toolbar.
 */
package com.artifex.mupdfdemo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

public class MuPDFFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setText(MuPDFActivity.describe(getActivity(), new File(getActivity().getIntent().getData().getPath())));
		return text;
	}

	public void OnMoreButtonClick(View v) {}
	public void OnCancelSearchButtonClick(View v) {}
	public void OnCancelAnnotButtonClick(View v) {}
	public void OnHighlightButtonClick(View v) {}
	public void OnUnderlineButtonClick(View v) {}
	public void OnStrikeOutButtonClick(View v) {}
	public void OnInkButtonClick(View v) {}
	public void OnCancelDeleteButtonClick(View v) {}
	public void OnDeleteButtonClick(View v) {}
	public void OnCancelMoreButtonClick(View v) {}
	public void OnPrintButtonClick(View v) {}
	public void OnCopyTextButtonClick(View v) {}
	public void OnEditAnnotButtonClick(View v) {}
	public void OnCancelAcceptButtonClick(View v) {}
	public void OnAcceptButtonClick(View v) {}
}
