/*
 * Holds one content-directory entry, either a Container or an Item, with its Service, plus a
 * loaded-page counter and a running child count. The container-or-item flag is fixed at
 * construction, while the object and the service can be replaced later. Equality follows the entry
 * id, and toString returns the entry title.
 */
package com.ValbeTec.camera.utils.upnp;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class ImageContentItem {
    public final String id;
    public DIDLObject didlObject;
    public Service service;
    public final Boolean containerFlag;
    public int page; //已经加载了的page
    public int childCount;//目录下的item有几个

    public ImageContentItem(Container container, Service service) {
        this.service = service;
        this.didlObject = container;
        this.id = container.getId();
        this.containerFlag = Boolean.TRUE;
    }

    public ImageContentItem(Item item, Service service) {
        this.service = service;
        this.didlObject = item;
        this.id = item.getId();
        this.containerFlag = Boolean.FALSE;
    }

    public Container getContainer() {
        if (containerFlag) {
            return (Container) didlObject;
        } else {
            // For an Item entry this returns a new empty Container rather than null, unlike
            // getItem, which returns null for containers.
            return new Container();
        }
    }
    /**
     * The flag stays as constructed, so the replacement must be the same kind: storing a Container
     * in an item entry makes getItem's cast throw ClassCastException.
     */
    public void setContainer(DIDLObject item) {
        this.didlObject = item ;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page =  page;
    }

    public int getCountChild() {
        return childCount;
    }

    /**
     * Adds to the running total instead of replacing it; calls with 15 and then 7 leave a count of
     * 22.
     */
    public void setCountChild(int child) {
        this.childCount += child ;
    }

    public Item getItem() {
        if (containerFlag) {
            return null;
        } else {
            return (Item) didlObject;
        }
    }

    public Boolean isContainer() {
        return containerFlag;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service ser){
        this.service =  ser ;
    }
    @Override
    public String toString() {
        return didlObject.getTitle();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || ImageContentItem.class != object.getClass())
            return false;
        ImageContentItem that = (ImageContentItem) object;
        return this.id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return didlObject.hashCode();
    }

}
