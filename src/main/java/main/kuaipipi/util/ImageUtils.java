/*
 * Photo helpers: finding the file behind a picked image's Uri, writing a bitmap as a JPEG file,
 * and choosing a decode sample size.
 */
package main.kuaipipi.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * The file path behind a file: or content: Uri; null when there is none.
	 */
	public static String uri2Path(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Other schemes are looked up through the content resolver's DATA column; the path stays
		// null when the query gives no cursor or no row.
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Saves the bitmap as a JPEG under KuaipipiConstants.imageDir and gives its path, or "" when it
	 * can't be written.
	 */
	public static String saveBitmapToStorage(String name, Bitmap bitmap) {
		File dir = new File(KuaipipiConstants.imageDir);
		// If the folder can't be made, opening the file fails and "" is returned; an existing file
		// of the same name is overwritten.
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e("ImageUtils", "can't save " + file, e);
			return "";
		}
	}

	/**
	 * The largest power of two that, as a sample size, keeps both sides at least the requested
	 * size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// options.outWidth and outHeight must already hold the image's size. Worked: 4000x3000
		// down to 1000x700 tries 2 (2000x1500), then 4 (1000x750), stops at 8 since 4000/8 is 500,
		// and gives 4.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
