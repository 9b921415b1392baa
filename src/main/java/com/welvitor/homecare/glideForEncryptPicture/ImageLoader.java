/*
 * Plugs a custom loader into Glide so that Picture models are fetched over HTTP, decrypted with
 * the picture's media key, stripped of trailing padding and handed to Glide as an in-memory
 * stream. The Factory builds an ImageLoader, which makes one ImageDataFetcher per request. Glide
 * calls loadData, later cleanup, and may call cancel from another thread, which is why the cancel
 * flag is volatile. The fetcher keeps the stream it returned so cleanup can close it.
 */
package com.welvitor.homecare.glideForEncryptPicture;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.peltelin.LogSwitch;
import com.welvitor.homecare.utils.Log.NewLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import lib.zte.homecare.utils.AESUtils;
import lib.zte.homecare.znative.CylaRo;

public class ImageLoader implements ModelLoader<Picture, InputStream> {

    /**
     * Chunk size for copying the HTTP body into memory; the whole body is buffered whatever this
     * value is.
     */
    public static final int BUFFER_SIZE = 8192;

    @Override
    public DataFetcher<InputStream> getResourceFetcher(Picture model, int width, int height) {
        // Width and height are ignored, so the same bytes are fetched for any target size.
        return new ImageDataFetcher(model);
    }

    public static class Factory implements ModelLoaderFactory<Picture, InputStream> {

        @Override
        public ModelLoader<Picture, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new ImageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    public static class ImageDataFetcher implements DataFetcher<InputStream> {
        public final Picture picture;
        public InputStream stream;
        public volatile boolean cancelled;

        public ImageDataFetcher(Picture picture) {
            this.picture = picture;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            // The flag is only checked here, before the download starts; a download already in
            // progress runs to the end.
            if (cancelled) {
                return null;
            }
            stream = downloadAndDecrypt(picture);
            return stream;
        }

        @Override
        public void cleanup() {
            // The field is cleared in finally, so a second cleanup call does nothing.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    NewLog.debug("Glide",e.getLocalizedMessage());
                } finally {
                    stream = null;
                }
            }
        }

        @Override
        public String getId() {
            // Only the URL forms the id, so two Pictures with the same URL but different media
            // keys share it.
            return picture.getPicUrl();
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        /**
         * Returns null on a null result from decryption; download failures are rethrown
         * unchecked so Glide can report the cause.
         */
        private InputStream downloadAndDecrypt(Picture picture) {
            InputStream inputStream = null;
            URL url = null;
            try {
                url = new URL(picture.getPicUrl());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                inputStream = connection.getInputStream();

                //将 inputStream 拷贝 output
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int n;
                // The whole encrypted body is read into memory first because deOperator takes the
                // complete byte array.
                while (-1 != (n = inputStream.read(buffer))) {
                    output.write(buffer, 0, n);
                }
                byte[] decrypteredTs = CylaRo.getInstence().deOperator(output.toByteArray(),picture.getMediaKey());
                if (decrypteredTs==null)
                    return null;
                int length = decrypteredTs.length;
                // Skip trailing bytes up to the last 0x01 marker, which is dropped as well
                int paddingNum = 0;
                // Example: a result ending 0x01, 0x00, 0x00 stops with paddingNum 2 and returns
                // length minus 3 bytes; with no 0x01 in the last getBlockSize() bytes, paddingNum
                // reaches the block size and one more byte is still dropped, and a result shorter
                // than that range makes the index negative and throws.
                for (int i = 0; i < AESUtils.getBlockSize(); i++) {
                    if (decrypteredTs[length - paddingNum - 1] == 1) {
                        break;
                    }
                    paddingNum++;
                }
                return new ByteArrayInputStream(decrypteredTs,0,length-paddingNum-1);
            } catch (MalformedURLException e) {
                // Stack traces print only when LogSwitch.isLogOn; every exception branch then
                // wraps the cause the same way.
                if (LogSwitch.isLogOn){
                    e.printStackTrace();
                }
                throw new RuntimeException(e);
            } catch (FileNotFoundException e) {
                if (LogSwitch.isLogOn){
                    e.printStackTrace();
                }
                throw new RuntimeException(e);
            } catch (IOException e) {
                if (LogSwitch.isLogOn){
                    e.printStackTrace();
                }
                throw new RuntimeException(e);
            } finally {
                // The network stream can be closed here because the returned stream reads from the
                // in-memory copy; this also runs on the early null return.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        if (LogSwitch.isLogOn){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
