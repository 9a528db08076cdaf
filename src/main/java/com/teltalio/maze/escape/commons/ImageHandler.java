/*
 * Bitmap helpers that mirror an image along one axis and load an asset image scaled to a requested
 * width with its aspect ratio kept. decodeFile reads the asset twice: first for its bounds only,
 * then to decode it with a sample size before an exact resize. A failed read leaves the result
 * null.
 */
package com.teltalio.maze.escape.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

public class ImageHandler
{

	public static final int FLIP_HORIZONTAL = 2;

	public static final int FLIP_VERTICAL = 1;

	public static Bitmap flip(final Bitmap src, final int type)
	{
		// create new matrix object
		final Matrix matrix = new Matrix();
		// Any type other than the two constants returns null instead of a mirrored copy.
		if (type == FLIP_VERTICAL)
			// if vertical flip needed
			matrix.preScale(1, -1);
		else if (type == FLIP_HORIZONTAL)
			// if horizontal flip needed
			matrix.preScale(-1, 1);
		else
			// if invalid type, return null
			return null;

		// generate new bitmap object with result
		final Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src
				.getHeight(), matrix, true);
		// return result
		return dst;
	}

	public static Bitmap decodeFile(final Context context, final String file,
			final int req_w)
	{
		Bitmap b = null;
		try
		{
			final BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			InputStream myInput = context.getResources().getAssets().open(file);
			BitmapFactory.decodeStream(myInput, null, o);
			myInput.close();

			int scale = 1;
			// For a 1000 px wide image and req_w 250, log(0.25)/log(0.5) gives 2, so scale is 4,
			// and the decrement below makes it 3. Images no wider than req_w keep scale 1, which
			// the decrement would turn into 0, and the check below restores 1.
			float ratio = (float) o.outHeight / o.outWidth;
			if (o.outWidth > req_w)
				scale = (int) Math.pow(2, (int) Math.round(Math.log(req_w
						/ (double) o.outWidth)
						/ Math.log(0.5)));

			scale--;
			if(scale < 1)
				scale=1;
			final BitmapFactory.Options o2 = new BitmapFactory.Options();
			myInput = context.getResources().getAssets().open(file);
			o2.inSampleSize = scale;
			b = BitmapFactory.decodeStream(myInput, null, o2);
			myInput.close();
			b = Bitmap
					.createScaledBitmap(b, req_w, (int) (req_w * ratio), true);
		} catch (final IOException e)
		{
		}
		return b;
	}
}
