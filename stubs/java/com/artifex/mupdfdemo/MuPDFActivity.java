/*
 * Stand-in for the MuPDF viewer (com.artifex.mupdfdemo), whose code and native library are not
 * served by any registry. It renders nothing: it shows the name, path and size of the document
 * in the intent data.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(describe(this, new File(getIntent().getData().getPath())));
		setContentView(text);
	}

	static String describe(Context context, File f) {
		return f.getName() + "\n" + f.getPath() + "\n" + Formatter.formatFileSize(context, f.length());
	}
}
