/*
 * Contract for a view that shows image paths and sets up its recycler.
 */
package com.talletia.smartrouter.imagebrowse.view;

import java.util.List;

public interface MainView {

    void setImages(List<String> imagePaths);

    void initRecycler();
}
