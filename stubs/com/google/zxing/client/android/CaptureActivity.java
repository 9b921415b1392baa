// Stand-in for the zxing scanner activity: no camera here. It decodes a QR code from an image
// given by the intent (its data URI, or the EXTRA_IMAGE_URI extra as a Uri or string) with zxing
// core and returns RESULT_OK with the text in the "data" extra; if the image cannot be read or
// holds no code it returns RESULT_CANCELED. Without an image it shows two buttons: manual entry
// (returns "no-scan-code") and cancel.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
    public static final String EXTRA_IMAGE_URI = "image_uri";
    public static final String EXTRA_RESULT = "data";
    public static final String RESULT_NO_SCAN = "no-scan-code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri image = imageUri(getIntent());
        if (image != null) {
            String text = decode(image);
            if (text != null) {
                finishWith(RESULT_OK, text);
            } else {
                finishWith(RESULT_CANCELED, null);
            }
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button manual = new Button(this);
        manual.setText("Enter manually");
        manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(RESULT_OK, RESULT_NO_SCAN);
            }
        });
        root.addView(manual);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(RESULT_CANCELED, null);
            }
        });
        root.addView(cancel);
        setContentView(root);
    }

    private static Uri imageUri(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.getData() != null) {
            return intent.getData();
        }
        Object extra = intent.getExtras() == null ? null : intent.getExtras().get(EXTRA_IMAGE_URI);
        if (extra instanceof Uri) {
            return (Uri) extra;
        }
        if (extra instanceof String) {
            String s = (String) extra;
            return s.startsWith("/") ? Uri.fromFile(new java.io.File(s)) : Uri.parse(s);
        }
        return null;
    }

    /** The text of the QR code in the image, or null. */
    protected String decode(Uri uri) {
        Bitmap bitmap;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Only QR_CODE is tried, with TRY_HARDER, on the whole still image, while the zxing app's
        // scanner decodes camera preview frames cropped to its framing rectangle.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(binary, hints).getText();
        } catch (Exception e) {
            return null;
        }
    }

    private void finishWith(int resultCode, String text) {
        Intent data = new Intent();
        if (text != null) {
            data.putExtra(EXTRA_RESULT, text);
        }
        setResult(resultCode, data);
        finish();
    }
}
