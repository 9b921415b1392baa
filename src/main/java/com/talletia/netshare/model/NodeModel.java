/*
 * Wraps one value in a tree as a parent link plus a list of children. These are public fields,
 * which TreeModel.addNode writes directly.
 */
package com.talletia.netshare.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A node of a TreeModel: its value, parent and children. */
public class NodeModel<T> implements Serializable {
    public T value;
    public NodeModel<T> parentNode;
    /**
     * Starts empty, so a leaf reports an empty list rather than null.
     */
    public List<NodeModel<T>> childNodes = new ArrayList<NodeModel<T>>();

    public NodeModel(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public NodeModel<T> getParentNode() {
        return parentNode;
    }

    public List<NodeModel<T>> getChildNodes() {
        return childNodes;
    }
}
