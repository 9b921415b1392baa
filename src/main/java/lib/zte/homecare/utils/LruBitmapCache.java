/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by URL, with an LRU bound
 * counted in kilobytes to match sizeOf. Separately, storeBitmap compresses a bitmap to JPEG and
 * writes it into diskCache under an MD5 hex key of the URL; that path runs through writeToDisk or
 * a DiskWriteTask on the shared thread pool, and needs diskCache set first.
 */
package lib.zte.homecare.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.peltelin.LogSwitch;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.zte.homecare.cache.DiskCache;

/**
 * 此类描述的是：LRU缓存图片
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
	public static ExecutorService executor = Executors.newCachedThreadPool();

	public DiskCache diskCache;

	public LruBitmapCache() {
		this(getDefaultLruCacheSize());
	}

	public LruBitmapCache(int sizeInKiloBytes) {
		super(sizeInKiloBytes);
	}

	public static int getDefaultLruCacheSize() {
		// Example: a 256 MB heap limit is 262144 KB, giving a 32768 KB cache, one eighth of the
		// heap.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;
		return cacheSize;
	}

	@Override
	public int sizeOf(String key, Bitmap value) {
		return bitmapSizeKb(key, value);
	}

	public int bitmapSizeKb(String key, Bitmap value) {
		// Example: a 1000x500 ARGB_8888 bitmap has 4000 row bytes, so 4000*500/1024 = 1953 KB;
		// integer division counts a bitmap under 1 KB as 0.
		return value.getRowBytes() * value.getHeight() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	public class DiskWriteTask implements Runnable {
		public String key;
		public Bitmap bitmap;

		public DiskWriteTask(String key, Bitmap bitmap) {
			this.key = key;
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			// Any exception from the disk write is discarded here.
			try {
				writeToDisk(LruBitmapCache.this, key, bitmap);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// Stores in memory only; disk writes happen only through writeToDisk or DiskWriteTask.
		put(url, bitmap);
	}

	public static void writeToDisk(LruBitmapCache cache, String url, Bitmap bitmap) {
		cache.storeBitmap(url, bitmap);
	}

	/**
	 * synchronized, so tasks running in parallel on the pool write to diskCache one at a time. A
	 * null diskCache, a failed write or an OutOfMemoryError while compressing ends in the empty
	 * catches.
	 */
	private synchronized void storeBitmap(String url, Bitmap bitmap) {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			byte[] bytesBitmap = outputStream.toByteArray();
			String key = hashKeyForDisk(url);
			DiskCache.Editor edit = diskCache.edit(key);
			OutputStream out = edit.newOutputStream(0);
			out.write(bytesBitmap);
			out.flush();
			edit.commit();
			if (LogSwitch.isLogOn) {
				System.out.println("+++addtoDisk");
			}
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
	}

	public String hashKeyForDisk(String key) {
		String cacheKey;
		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(key.getBytes());
			cacheKey = toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			// Without MD5 the decimal String hashCode is used instead, giving keys of another form
			// that can collide.
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	private String toHex(byte[] data) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			String current = Integer.toHexString(data[i] & 0xFF);
			// Single-digit bytes get a leading zero, so each byte is two characters and an MD5 key
			// is 32 characters.
			if (current.length() == 1) {
				builder.append('0');
			}
			builder.append(current);
		}
		return builder.toString();
	}

}
