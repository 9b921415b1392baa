/*
 * Turns an image Uri into a downsampled Bitmap that fits the limits in CompressOptions and
 * optionally saves it. compressFromUri resolves a file path and reads only the image bounds. It
 * derives the target width and height with calculateScaledSize and picks a power-of-two sample
 * size with calculateInSampleSize. It then decodes, rescales if the result is still too large, and
 * saves when destFile is set. An unresolved path or a failed decode returns null.
 */
package com.talletia.smartrouter.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.utils.Log.NewLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import lib.zte.homecare.utils.CommandConstants;

public class MyImageCompress {
	public static final String CONTENT = "content";
	public static final String FILE = "file";

	/**
	 * Writes with the fixed JPEG format and quality from options; a file that cannot be opened is
	 * only logged, and the caller still gets its bitmap.
	 */
	private void saveBitmap(final CompressOptions options, final Bitmap result) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(options.destFile);
			result.compress(options.imgFormat, options.quality, out);
		} catch (final FileNotFoundException e) {
			NewLog.debug("ImageCompress", e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns the largest power of two not above the smaller of the width and height ratios, which
	 * keeps the decoded image no smaller than the limits. Example: fitting 4000x3000 into 400x300
	 * gives ratios 10 and 10, so the loop goes 1, 2, 4, 8 and stops because 16 > 10.
	 */
	public static int calculateInSampleSize(final int outWidth, final int outHeight,
			final int outMaxWidth, final int outMaxHeight) {
		double exponent = 1;
		exponent = Math.min((double) outWidth / outMaxWidth, (double) outHeight / outMaxHeight);

		int inSampleSize = 1;
		while (inSampleSize * 2 <= exponent) {
			inSampleSize *= 2;
		}

		return inSampleSize;
	}

	/**
	 * Content Uris are looked up through the media DATA column of the first row, and file Uris use
	 * their path. Any other scheme, a null cursor or an empty result gives null.
	 */
	private String getFilePathFromUri(final Context context, final Uri uri) {
		String path = null;
		// content:// 形式的Uri通过ContentResolver查询真实路径
		if (MyImageCompress.CONTENT.equalsIgnoreCase(uri.getScheme())) {
			final Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				if (cursor.moveToNext()) {
					path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		if (MyImageCompress.FILE.equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		}
		return path;
	}

	/**
	 * @param context
	 *            Context object
	 * @param options
	 *            The params <code>MyImageCompress.CompressOptions</code> used for compressing
	 * @return Bitmap The compressed image
	 */
	public Bitmap compressFromUri(final Context context, final CompressOptions options) {

		final String filePath = this.getFilePathFromUri(context, options.uri);
		if (filePath == null) {
			return null;
		}
		int maxWidth = 0;
		int maxHeight = 0;
		final BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		// 首先检查图片的宽和高是多少
		BitmapFactory.decodeFile(filePath, bmpFactoryOptions);
		final int outWidth = bmpFactoryOptions.outWidth;
		final int outHeight = bmpFactoryOptions.outHeight;
		// With the default 400x800 limits and a 4000x3000 image, width stays 400 because
		// 3000/4000*400 = 300 fits under 800. Height becomes 400 / (4000/3000) = 300, which keeps
		// the 4:3 shape.
		maxWidth = MyImageCompress.calculateScaledSize(options.maxWidth, options.maxHeight,
				outWidth, outHeight);
		maxHeight = MyImageCompress.calculateScaledSize(options.maxHeight, options.maxWidth,
				outHeight, outWidth);
		// 通过以上解析出图片的原始的宽和高，然后经过计算得到最大的宽和高
		bmpFactoryOptions.inJustDecodeBounds = false;// 表明需要压缩
		// 接着计算出需要压缩的inSampleSize的值
		bmpFactoryOptions.inSampleSize = MyImageCompress.calculateInSampleSize(outWidth,
				outHeight, //
				maxWidth, maxHeight);
		// 使用新的map保存image的路径
		CommandConstants.putkey(filePath, filePath);
		// Decoding uses the path that the CommandConstants map holds under filePath, stored just
		// above; a null entry ends with null.
		final String imagepath = CommandConstants.getMap().get(filePath);
		if (imagepath == null) {
			return null;
		}
		// 开始实际的解析Bitmap
		Bitmap result = BitmapFactory.decodeFile(imagepath, bmpFactoryOptions);
		if (result == null) {
			return null;
		}

		// Sampling only reaches a power of two, so an exact resize follows; in the example,
		// 4000x3000 sampled by 8 decodes to 500x375 and is rescaled to 400x300.
		if ((result.getWidth() > maxWidth) || (result.getHeight() > maxHeight)) {
			final Bitmap temp = Bitmap.createScaledBitmap(result, maxWidth, maxHeight, true);
			// 此步骤执行创建了新的Bitmap后，要立即对其进行回收不然会内存泄露
			result.recycle();
			result = temp;
		}
		// 结束压缩，开始处理压缩之后的Bitmap
		if (options.destFile != null) {// 若设置了destFile则将压缩后的图片存入该文件中
			this.saveBitmap(options, result);
		}
		return result;
	}

	/**
	 * Computes one target dimension, where a zero limit means no limit. With both limits zero, the
	 * original size is kept. With only reqSize zero, the size scales by the other limit. With only
	 * otherMaxSize zero, reqSize is used. With both set, reqSize is used unless the other
	 * dimension would then exceed otherMaxSize, in which case the size shrinks to fit.
	 */
	public static int calculateScaledSize(final int reqSize, final int otherMaxSize,
			final int outOriginalSize, final int otherOriginSize) {
		int size = 0;
		if (reqSize == 0 && otherMaxSize == 0) {
			size = outOriginalSize;
		} else if (reqSize == 0) {// 0<otherMaxSize
			size = (int) (outOriginalSize * ((double) otherMaxSize / otherOriginSize));
		} else if (otherMaxSize == 0) {
			size = reqSize;
		} else {// 0<reqSize,0<otherMaxSize
			if (((double) otherOriginSize / outOriginalSize) * reqSize > otherMaxSize) {
				size = (int) ((double) otherMaxSize / ((double) otherOriginSize / outOriginalSize));
			} else {
				size = reqSize;
			}
		}
		return size;
	}

	/**
	 * maxWidth and maxHeight start at 400 and 800, matching DEFAULT_WIDTH and DEFAULT_HEIGHT,
	 * while format and quality are fixed. uri must be set; leaving destFile null skips saving.
	 */
	public static class CompressOptions {
		public Uri uri;
		public int maxWidth = 400;
		public int maxHeight = 800;
		public final Bitmap.CompressFormat imgFormat = Bitmap.CompressFormat.JPEG;
		public final int quality = 30;
		public File destFile;
		public static final int DEFAULT_WIDTH = 400;
		public static final int DEFAULT_HEIGHT = 800;
	}

}
