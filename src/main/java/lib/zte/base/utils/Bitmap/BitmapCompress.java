/*
 * Loads an image file at a reduced size, corrects its orientation from EXIF data, and re-encodes
 * it as JPEG. The constructor reads only the dimensions and optional EXIF tags. compress then
 * derives a sample size from those dimensions, decodes, rotates, and round-trips the result
 * through an in-memory JPEG at quality 60.
 */
package lib.zte.base.utils.Bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import unnamed.FileChecker;

public class BitmapCompress
{
	public int width;
	public int height;
	public ExifInterface exif;
	public String path;

	/**
	 * 构造函数
	 * 
	 * @param file
	 *            源文件地址
	 */
	public BitmapCompress(String file) throws IOException
	{

		// EXIF is read only when the checker allows it; otherwise exif stays null and rotateBitmap
		// returns the image unchanged.
		if (FileChecker.isExifReadable(file))
			exif = new ExifInterface(file);
		path = file;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inSampleSize = 1;
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, options);

		width = options.outWidth;
		height = options.outHeight;
	}

	/**
	 * 计算采样率
	 * 
	 * @return 采样率
	 */
	private int calculateSampleSize()
	{
		// Odd sides are rounded up to even and written back into the public fields, so width and
		// height change once compress runs.
		width = width % 2 == 1 ? width + 1 : width;
		height = height % 2 == 1 ? height + 1 : height;
		int longSide = Math.max(width, height);
		int shortSide = Math.min(width, height);
		float kp = (float) shortSide / longSide;
		// 缩放比，由于是固定比例缩放，只用高或者宽其中的一个数据进行计算即可
		int be = 1;
		// Example: 4000x3000 gives kp 0.75 and longSide 4000, so be is 2; 6000x2000 gives kp about
		// 0.333 and falls to the last branch, where ceil(6000 / 3840) is 2.
		if (kp <= 1 && kp > 0.5625) {
			if (longSide < 1664) {
				be = 1;
			} else if (longSide >= 1664 && longSide < 4990) {
				be = 2;
			} else if (longSide > 4990 && longSide < 10240) {
				be = 4;
			} else {
				be = longSide / 1280 == 0 ? 1 : longSide / 1280;
			}
		} else if (kp <= 0.5625 && kp > 0.5) {
			be = longSide / 1280 == 0 ? 1 : longSide / 1280;
		} else {
			be = (int) Math.ceil(longSide / (1280.0 / kp));
		}
		return be;
	}

	/**
	 * 旋转图片，处理图片拍摄时的方向
	 * 
	 * @param bitmap
	 *            参数图片
	 * @return 已旋转的图片
	 */
	private Bitmap rotateBitmap(Bitmap bitmap)
	{
		if (exif ==null ) return bitmap;
		Matrix matrix = new Matrix();
		int degrees = 0;
		
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);

		// Orientations other than the three rotations, including flips, leave degrees at 0, so the
		// matrix stays identity.
		switch (orientation)
		{
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		}
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * 压缩图片
	 * 
	 * @return 压缩完成的图片对象
	 */
	public Bitmap compress() throws IOException
	{
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = calculateSampleSize();
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) throw new IOException("Cannot decode image: " + path);

		// 处理图片拍摄时的旋转问题
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
		// 旋转图片，校正方向
		Bitmap temp = rotateBitmap(bitmap);
		temp.compress(Bitmap.CompressFormat.JPEG, 60, stream);
		temp.recycle();
		byte[] byteArray = stream.toByteArray();
		return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	}

}
