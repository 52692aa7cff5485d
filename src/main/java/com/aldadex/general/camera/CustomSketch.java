package com.aldadex.general.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * Takes one photo with the back camera, without showing a camera screen, and hands it to
 * mListener. The picture is decoded small enough to travel as an Intent extra.
 */
public class CustomSketch {

	/** Longest side of the delivered bitmap, in pixels. */
	private static final int MAX_SIDE = 640;

	public TransferImageListener mListener;
	private Activity activity;

	public interface TransferImageListener {
		void ImageTaken(Bitmap bm);
	}

	public CustomSketch(Activity activity) {
		this.activity = activity;
	}

	public void takePhoto() {
		// null when the device has no back camera
		final Camera camera = Camera.open();
		if (camera == null) {
			return;
		}
		try {
			// The camera needs a preview target before it takes a picture. An unattached texture
			// serves, so nothing is shown.
			camera.setPreviewTexture(new SurfaceTexture(0));
		} catch (IOException e) {
			e.printStackTrace();
			camera.release();
			return;
		}
		camera.startPreview();
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera c) {
				c.release();

				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, o);
				int scale = 1;
				while (o.outWidth / scale > MAX_SIDE || o.outHeight / scale > MAX_SIDE) {
					scale *= 2;
				}
				BitmapFactory.Options ops = new BitmapFactory.Options();
				ops.inSampleSize = scale;
				// Two bytes a pixel keeps a 640 px picture well under the Intent size limit.
				ops.inPreferredConfig = Bitmap.Config.RGB_565;
				final Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, ops);

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mListener.ImageTaken(bm);
					}
				});
			}
		});
	}
}
