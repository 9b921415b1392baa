/*
 * Fixes the spinner adapter's element type to String and adds no behaviour of its own.
 */
package com.talletia.smartrouter.spinner.widget;

import android.content.Context;

/**
 * 
 * SpinerAdapter
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

    public NormalSpinerAdapter(Context context) {
        super(context);
    }
}
