// Stand-in for Cling 1.x (org.teleal.cling.support.model.container.Container): a folder of a
// ContentDirectory, with the number of children it reports.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class Container extends DIDLObject {

    private Integer childCount;

    public Container() {
        super("object.container");
    }

    public Container(String id, String parentID, String title, String creator, Integer childCount) {
        this();
        setId(id);
        setParentID(parentID);
        setTitle(title);
        setCreator(creator);
        this.childCount = childCount;
    }

    public Integer getChildCount() {
        return childCount;
    }

    public Container setChildCount(Integer childCount) {
        this.childCount = childCount;
        return this;
    }
}
