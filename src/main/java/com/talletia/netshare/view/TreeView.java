/*
 * Lays out a TreeModel breadth-first. setTreeModel walks the tree one depth at a time, makes a
 * horizontal row of text views per depth, and stacks the rows vertically. Each node view keeps its
 * NodeModel as its tag. On a click or long click it first records that node as currentFocusNode
 * and then calls the matching listener, so a listener can read getCurrentFocusNode(). Rebuilding
 * replaces every view but leaves currentFocusNode as it was.
 */
package com.talletia.netshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.netshare.model.Device;
import com.talletia.netshare.model.NodeModel;
import com.talletia.netshare.model.TreeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a TreeModel of Devices level by level (top-down): one row per depth, each node a view with its logo
 * and names. Clicking a node makes it the focus node and tells the click listener.
 */
public class TreeView extends LinearLayout {
    public static class LayoutManager {
        public static final int TYPE_UD = 0;
    }

    private TreeModel<Device> treeModel;
    private NodeModel<Device> currentFocusNode;
    private TreeViewItemClick itemClick;
    private TreeViewItemLongClick itemLongClick;
    /**
     * Half of this value becomes each row's bottom margin. It is 0 until setTreeLayoutType runs.
     */
    private int itemSpace;

    public TreeView(Context context) {
        this(context, null);
    }

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Stores the spacing and pads all four sides by margins. Rows read itemSpace only while they
     * are being built, so this must run before setTreeModel for the spacing to reach them.
     */
    public void setTreeLayoutType(int margins, int itemSpace, int width, int height, int type) {
        this.itemSpace = itemSpace;
        setPadding(margins, margins, margins, margins);
    }

    public void setTreeViewItemClick(TreeViewItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public void setTreeViewItemLongClick(TreeViewItemLongClick itemLongClick) {
        this.itemLongClick = itemLongClick;
    }

    public NodeModel<Device> getCurrentFocusNode() {
        return currentFocusNode;
    }

    public TreeModel<Device> getTreeModel() {
        return treeModel;
    }

    public void focusMidLocation() {
        // Scrolls the content back to the origin.
        scrollTo(0, 0);
    }

    public void setTreeModel(TreeModel<Device> treeModel) {
        this.treeModel = treeModel;
        // Old rows are dropped first, so calling this again replaces the tree instead of appending
        // to it.
        removeAllViews();
        List<NodeModel<Device>> level = new ArrayList<NodeModel<Device>>();
        if (treeModel != null) {
            level.add(treeModel.getRootNode());
        }
        // Each pass turns one depth's nodes into a row and gathers all their children as the next
        // depth. The loop stops at the first depth that has no nodes, and a null model leaves the
        // view empty. Example: a root with two children, one of which has a child, gives rows of
        // 1, 2 and 1 views.
        while (!level.isEmpty()) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            List<NodeModel<Device>> next = new ArrayList<NodeModel<Device>>();
            for (NodeModel<Device> node : level) {
                row.addView(nodeView(node));
                next.addAll(node.getChildNodes());
            }
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Integer halving: an itemSpace of 25 gives a 12 px margin.
            lp.bottomMargin = itemSpace / 2;
            addView(row, lp);
            level = next;
        }
    }

    private View nodeView(final NodeModel<Device> node) {
        Device d = node.getValue();
        TextView v = new TextView(getContext());
        v.setGravity(Gravity.CENTER);
        // With no secondName only firstName shows, and String.valueOf turns a null firstName into
        // the text "null". Otherwise both names show on two lines.
        v.setText(d.getSecondName() == null || d.getSecondName().isEmpty() ? String.valueOf(d.getFirstName())
                : d.getFirstName() + "\n" + d.getSecondName());
        if (d.getLogo() != 0) {
            // The logo is drawn above the text at its intrinsic size.
            v.setCompoundDrawablesWithIntrinsicBounds(0, d.getLogo(), 0, 0);
        }
        // Listeners receive only the View, and this tag leads them back to the node.
        v.setTag(node);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                currentFocusNode = node;
                if (itemClick != null) {
                    itemClick.onItemClick(view);
                }
            }
        });
        v.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                currentFocusNode = node;
                if (itemLongClick != null) {
                    itemLongClick.onLongClick(view);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        // A width of 0 with weight 1 splits the row evenly: in a row of four nodes, each gets a
        // quarter of the width.
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        v.setLayoutParams(lp);
        return v;
    }
}
