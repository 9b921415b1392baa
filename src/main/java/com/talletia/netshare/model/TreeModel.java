/*
 * Holds only the root. The tree is whatever can be reached from it through childNodes.
 */
package com.talletia.netshare.model;

import java.io.Serializable;

/** A tree of NodeModels under one root. */
public class TreeModel<T> implements Serializable {
    private final NodeModel<T> rootNode;

    public TreeModel(NodeModel<T> rootNode) {
        this.rootNode = rootNode;
    }

    public NodeModel<T> getRootNode() {
        return rootNode;
    }

    /**
     * Sets both links at once. Adding the same child twice lists it twice.
     */
    public void addNode(NodeModel<T> parent, NodeModel<T> child) {
        child.parentNode = parent;
        parent.childNodes.add(child);
    }
}
