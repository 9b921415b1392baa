// Stand-in for Cling 1.x (org.teleal.cling.support.model.item.Item): a file entry of a
// ContentDirectory; its resources say where to fetch it.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

public class Item extends DIDLObject {

    public Item() {
        super("object.item");
    }

    public Item(String id, String parentID, String title, String creator, Res... resources) {
        this();
        setId(id);
        setParentID(parentID);
        setTitle(title);
        setCreator(creator);
        if (resources != null) {
            for (Res res : resources) {
                addResource(res);
            }
        }
    }
}
