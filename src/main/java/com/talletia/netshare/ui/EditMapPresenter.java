/*
 * Builds the map's tree depth-first from a root Device, hands it to the view and then recentres
 * the view. Edit requests open the note dialog only when some node has focus.
 */
package com.talletia.netshare.ui;

import com.talletia.netshare.model.Device;
import com.talletia.netshare.model.NodeModel;
import com.talletia.netshare.model.TreeModel;

/** Turns a Device tree (ChildList) into the TreeModel the map view shows. */
public class EditMapPresenter implements EditMapContract.Presenter {
    private final EditMapContract.View view;

    public EditMapPresenter(EditMapContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        // The view learns of its presenter only here, not in the constructor.
        view.setPresenter(this);
    }

    @Override
    public void readFromData(Device root) {
        // A null root leaves the view's current tree untouched.
        if (root == null) {
            return;
        }
        TreeModel<Device> tree = new TreeModel<Device>(new NodeModel<Device>(root));
        add(tree, tree.getRootNode());
        view.setTreeViewData(tree);
        view.focusingMid();
    }

    /**
     * Recurses once per child, so each entry in ChildList becomes a node in list order, at one
     * stack frame per level of depth. The same Device listed twice becomes two nodes.
     */
    private void add(TreeModel<Device> tree, NodeModel<Device> node) {
        if (node.getValue().getChildList() == null) {
            return;
        }
        for (Device child : node.getValue().getChildList()) {
            NodeModel<Device> c = new NodeModel<Device>(child);
            tree.addNode(node, c);
            add(tree, c);
        }
    }

    @Override
    public void editNote() {
        if (view.getCurrentFocusNode() != null) {
            view.showEditNoteDialog();
        }
    }
}
