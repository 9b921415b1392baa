/*
 * Callbacks that a wizard host gives its step fragments: set the text, visibility and action of
 * the previous and next buttons, enable next, and swap in another step.
 */
package com.ValbeTec.camera.fragment.wificonfig;

public interface OnNavigateChange
{
    void setPrevText(int resid);

    void setPrevVisibility(int visibility);

    void setPrevAction();

    void setPrevAction(WifiConfigBaseFragment fragment);

    void setNextText(int resid);

    void setNextVisibility(int visibility);

    void setNextAction();

    void setNextActionRefresh();

    void setNextAction(WifiConfigBaseFragment fragment);

    void changeContent(WifiConfigBaseFragment fragment);

    void setNextEnabled(boolean enabled);
}
