/*
 * Contract for an image pager view: show image URLs from a start position, and expose its context
 * and launching intent.
 */
package com.talletia.smartrouter.imagebrowse.view;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface ImageBrowseView {
    void setImageBrowse(List<String> imageUrls, int position);
    Context getMyContext();

    Intent getDataIntent();
}
