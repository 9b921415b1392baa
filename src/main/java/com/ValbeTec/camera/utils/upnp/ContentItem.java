/*
 * Wraps one content-directory entry, either a Container or an Item, together with the Service it
 * came from, and fixes its kind at construction. getContainer and getItem check that flag, so only
 * the matching getter returns the object and the other returns null. Equality compares entry ids,
 * and toString gives the entry title, which an ArrayAdapter displays.
 */
package com.ValbeTec.camera.utils.upnp;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class ContentItem {
    public final String id;
    public final DIDLObject didlObject;
    public final Service service;
    public final Boolean containerFlag;

    public ContentItem(Container container, Service service) {
        this.service = service;
        this.didlObject = container;
        this.id = container.getId();
        this.containerFlag = Boolean.TRUE;
    }

    public ContentItem(Item item, Service service) {
        this.service = service;
        this.didlObject = item;
        this.id = item.getId();
        this.containerFlag = Boolean.FALSE;
    }

    public Container getContainer() {
        if (containerFlag) {
            return (Container) didlObject;
        } else {
            return null;
        }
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

    @Override
    public String toString() {
        return didlObject.getTitle();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || ContentItem.class != object.getClass())
            return false;
        ContentItem that = (ContentItem) object;
        // Entries with the same id are equal even if their Service or object differ.
        return this.id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return didlObject.hashCode();
    }

}
