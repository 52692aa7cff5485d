/*
 * Builds its layout in code: the bitmap sits above a row of two equal-width buttons, cancel and
 * OK. Both extras are read once in onCreate and kept in fields for savePhoto.
 */
package com.aldadex.general.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldadex.general.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the "bitmap" extra. OK saves it as a JPEG at the "path" extra and returns RESULT_OK;
 * cancel returns RESULT_CANCELED and saves nothing.
 */
public class CameraPreviewActivity extends Activity {

	private Bitmap bitmap;
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle receiveBundle = getIntent().getExtras();
		bitmap = (Bitmap) receiveBundle.getParcelable("bitmap");
		path = receiveBundle.getString("path");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		ImageView image = new ImageView(this);
		image.setImageBitmap(bitmap);
		// Height 0 with weight 1 lets the image fill all the height left over after the button
		// row.
		layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		Button cancelButton = new Button(this);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// Width 0 and weight 1 on both buttons split the row in half.
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		Button okButton = new Button(this);
		okButton.setText(R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePhoto();
			}
		});
		buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);

		setContentView(layout);
	}

	private void savePhoto() {
		try {
			// The path goes straight to FileOutputStream, so it must name a writable file, and any
			// existing file there is overwritten.
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write returns the same result as the cancel button, so the caller handles
			// both alike.
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
