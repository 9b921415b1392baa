/*
 * Pairs the map screen's calls with the presenter that fills it. EditMapPresenter implements
 * Presenter, and after each load it calls setTreeViewData and then focusingMid.
 */
package com.talletia.netshare.ui;

import com.talletia.netshare.model.Device;
import com.talletia.netshare.model.NodeModel;
import com.talletia.netshare.model.TreeModel;

/** The topology map screen (View) and what drives it (Presenter). */
public interface EditMapContract {
    interface View {
        NodeModel<Device> getCurrentFocusNode();

        String getDefaultPlanStr();

        void focusingMid();

        void setPresenter(Presenter presenter);

        void setTreeViewData(TreeModel<Device> treeModel);

        void showEditNoteDialog();
    }

    interface Presenter {
        void start();

        void readFromData(Device root);

        void editNote();
    }
}
