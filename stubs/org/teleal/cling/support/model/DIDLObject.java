// Stand-in for Cling 1.x (org.teleal.cling.support.model.DIDLObject): an entry of a
// ContentDirectory listing (a container or an item).
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {

    protected String id;
    protected String parentID;
    protected String title;
    protected String creator;
    protected boolean restricted = true;
    /**
     * Holds upnp:class as a plain string, while Cling's DIDLObject keeps it as a DIDLObject.Class
     * value reached through getClazz and setClazz.
     */
    protected String upnpClass;
    protected List<Res> resources = new ArrayList<>();

    protected DIDLObject(String upnpClass) {
        this.upnpClass = upnpClass;
    }

    public String getId() {
        return id;
    }

    public DIDLObject setId(String id) {
        this.id = id;
        return this;
    }

    public String getParentID() {
        return parentID;
    }

    public DIDLObject setParentID(String parentID) {
        this.parentID = parentID;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public DIDLObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getCreator() {
        return creator;
    }

    public DIDLObject setCreator(String creator) {
        this.creator = creator;
        return this;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public DIDLObject setRestricted(boolean restricted) {
        this.restricted = restricted;
        return this;
    }

    /** The upnp:class, e.g. "object.container" or "object.item.imageItem". */
    public String getUpnpClass() {
        return upnpClass;
    }

    public DIDLObject setUpnpClass(String upnpClass) {
        this.upnpClass = upnpClass;
        return this;
    }

    public List<Res> getResources() {
        return resources;
    }

    public DIDLObject setResources(List<Res> resources) {
        this.resources = resources;
        return this;
    }

    public DIDLObject addResource(Res resource) {
        resources.add(resource);
        return this;
    }

    /** The first resource, or null when there is none. */
    public Res getFirstResource() {
        return resources == null || resources.isEmpty() ? null : resources.get(0);
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + id + " " + title;
    }
}
