/*
 * Makes OkHttp the network stack for GlideUrl models in Glide. The Factory supplies a client, each
 * loader built from it shares that client, and each request gets a new OkHttpStreamFetcher.
 */
package com.welvitor.homecare.glideForEncryptPicture;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    public static class Factory implements ModelLoaderFactory {
        public static volatile OkHttpClient internalClient;

        /**
         * Lazily creates one process-wide client with double-checked locking; the volatile field
         * lets other threads see the fully built client once it is assigned.
         */
        public static OkHttpClient getSharedClient() {
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        internalClient = new OkHttpClient();
                    }
                }
            }
            return internalClient;
        }

        public OkHttpClient client;

        public Factory() {
            // The no-argument constructor reuses the shared client, so all factories built this
            // way share one client.
            this(getSharedClient());
        }

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader build(Context context, GenericLoaderFactory factories) {
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void teardown() {
        }
    }

    public final OkHttpClient client;

    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public DataFetcher getResourceFetcher(final GlideUrl model, int width, int height) {
        // Width and height are unused; the fetcher receives the client and the full GlideUrl,
        // headers included.
        return new OkHttpStreamFetcher(client, model);
    }

}
