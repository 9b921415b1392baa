/*
 * Wraps a DIDL container or item from a Cling content directory, together with the service it came
 * from, for use in list adapters. The container flag records which constructor built the wrapper.
 * getContainer and getItem return the object only for the matching kind and null otherwise.
 * toString returns the title, which ArrayAdapter displays by default.
 */
package com.welvitor.homecare.utils.upnp;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class ContentItem {

	public static boolean hasDotDot;

	public final Boolean container;

	public final DIDLObject object;

	public final Service service;

	public final String id;

	public ContentItem(final Container container, final Service service) {
		super();
		this.service = service;
		this.object = container;
		this.id = container.getId();
		this.container = true;
	}

	public ContentItem(final Item item, final Service service) {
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
		if (ContentItem.class != obj.getClass())
			return false;
		ContentItem other = (ContentItem) obj;
		// Equality compares ids only, so a container and an item with the same id are equal.
		return id.equals(other.id);
	}

	public Container getContainer() {
		return container ? (Container) object : null;
	}

	public Item getItem() {
		return container ? null : ((Item) object);
	}

	public Service getService() {
		return service;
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
}
