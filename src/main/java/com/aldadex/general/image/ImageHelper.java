package com.aldadex.general.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aldadex.general.global.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Contains helper methods for setting images
 */
public class ImageHelper {


    /**
     * Creates a bitmap out of the filename. Checks if file exists, if not check
     * raw resources, if not fallback on default. Sets quality according to image
     * size.
     *
     * @param filename   		filename of the image
     * @param id 			resource id of default image.
     * @param size 			maximum size of the image
     * @return the bitmap image
     */

    public static Bitmap createImage(String filename, int id, int size, Global appState)
    {

        // Lookup order is: the stored file under the storage path, then a raw resource found by
        // filename, then the default id.
        File f = new File (appState.getStoragePath(), filename);

        System.out.println("MapFile: "+f.getAbsolutePath()+", exists: "+f.exists());

        InputStream is;

        // A value of 0 means no raw resource matches the filename.
        int rawId = appState.getResourceIDFromFile(filename);

        BitmapFactory.Options o = new BitmapFactory.Options();
        // The bounds-only decode reads dimensions without allocating pixels.
        o.inJustDecodeBounds = true;

        if(f.exists()) {

            BitmapFactory.decodeFile(f.getAbsolutePath(), o);

        } else if (rawId!=0) {

            BitmapFactory.decodeResource(appState.getResources(), rawId, o);

        } else {

            BitmapFactory.decodeResource(appState.getResources(), id, o);

        }

        //TODO: //Optimize on width instead of boyt width AND height

        int scale=1;
        // Increases the sample size until both sides fit within size. Example: 1000x600 with size
        // 300 gives scale 4 (250x150). A failed bounds decode leaves the dimensions at -1, so
        // scale stays 1.
        while(o.outHeight/scale>size || o.outWidth/scale>size) {
            scale++;
        }

        BitmapFactory.Options ops = new BitmapFactory.Options();
        // Lets the decoded pixels be purged under memory pressure.
        ops.inPurgeable=true;
        ops.inSampleSize = scale;


        // The catch branches cover a file that cannot be opened despite existing, falling back the
        // same way as a missing file.
        if(f.exists()) {

            try {
                is = new FileInputStream (f);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (rawId!=0) {
                    is = appState.getResources().openRawResource(rawId);
                } else {
                    is = appState.getResources().openRawResource(id);
                }

            } catch (Exception e) {
                if (rawId!=0) {
                    is = appState.getResources().openRawResource(rawId);
                } else {
                    is = appState.getResources().openRawResource(id);
                }
            }
        } else {
            if (rawId!=0) {
                is = appState.getResources().openRawResource(rawId);
            } else {
                is = appState.getResources().openRawResource(id);
            }
        }

        Bitmap bm = BitmapFactory.decodeStream(is, null, ops);
        try {
            is.close();
            // An undecodable stream falls back to the default resource.
            if(bm == null){
                is = appState.getResources().openRawResource(id);
                bm = BitmapFactory.decodeStream(is, null, ops);
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;

    }


    /**
     * Creates a bitmap out of the filename. Checks if file exists, if not
     * fallback on default. Scales the image down to at most the given size.
     *
     * @param filename   		filename of the image
     * @param id 			resource id of default image.
     * @param height 			height of the image
     * @param width 			width of the image
     * @return the bitmap image
     * @throws IOException
     */
    public static Bitmap createImageWithSize(String filename, int id, int height, int width, Global appState) throws IOException
    {

        Bitmap ret;

        File f = new File (appState.getStoragePath(), filename);
        InputStream is;

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable=true;
        ops.outHeight = height;
        ops.outWidth = width;


        // Unlike createImage, there is no raw resource lookup by filename, only the file or the
        // default id. A file that vanishes after the exists check throws FileNotFoundException.
        if(f.exists())
            is = new FileInputStream (f);
        else {
            is = appState.getResources().openRawResource(id);
        }

        Bitmap bm = BitmapFactory.decodeStream(is, null, ops);
        is.close();

        if(bm == null){

            is = appState.getResources().openRawResource(id);
            bm = BitmapFactory.decodeStream(is, null, ops);
            is.close();
        }

        // Clamps each side to the bitmap's own size, so it never upscales. The aspect ratio is not
        // kept. Example: 200x100 requested at 400x50 gives 200x50.
        ret = Bitmap.createScaledBitmap(bm, width > bm.getWidth() ? bm.getWidth() : width, height > bm.getHeight() ? bm.getHeight() : height, false);

        return ret;

    }
}
