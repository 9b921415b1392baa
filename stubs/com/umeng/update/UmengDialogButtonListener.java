// Stand-in for the Umeng update SDK: button pressed in the update dialog (status = UpdateStatus).
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
