/*
 * Wraps a DIDL container or item with its service, like ContentItem. Unlike ContentItem, its page,
 * service, child count and wrapped object can be changed after construction. getContainer returns
 * a new empty Container instead of null for an item, and equality compares ids.
 */
package com.welvitor.homecare.utils.upnp;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class ImageContentItem {

    public final Boolean container;

    public DIDLObject object;
    /**
     * Page number, set only through setPage; no logic here reads it.
     */
    public int page;

    public Service service;
    public int countChild;

    public final String id;

    public ImageContentItem(final Container container, final Service service) {
        super();
        this.service = service;
        this.object = container;
        this.id = container.getId();
        this.container = true;
    }

    public ImageContentItem(final Item item, final Service service) {
        super();
        this.service = service;
        this.object = item;
        this.id = item.getId();
        this.container = false;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (ImageContentItem.class != obj.getClass())
            return false;
        ImageContentItem other = (ImageContentItem) obj;
        return id.equals(other.id);
    }

    public Container getContainer() {
        // For an item, each call builds a fresh empty Container, so callers never receive null.
        return container ? (Container) object : new Container();
    }

    public int getCountChild() {
        return countChild;
    }

    public void setCountChild(int countChild) {
        // Adds to the stored count rather than replacing it: calling this with 5 and then 3 leaves
        // 8.
        this.countChild += countChild;
    }

    public Item getItem() {
        return container ? null : ((Item) object);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    public Boolean isContainer() {
        return container;
    }

    @Override
    public String toString() {
        return object.getTitle();
    }

    /**
     * Replaces the wrapped object but keeps id and the container flag, so getContainer and getItem
     * still cast by the kind fixed at construction.
     */
    public void setContainer(DIDLObject object) {
        this.object = object;
    }
}
