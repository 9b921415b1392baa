// Stand-in for Cling 1.x (org.teleal.cling.model.types.ServiceId): a service id
// "urn:<namespace>:serviceId:<id>".
package org.teleal.cling.model.types;

/**
 * Has no valueOf parser, unlike Cling's ServiceId, which parses the urn:…:serviceId:… form.
 */
public class ServiceId {

    private final String namespace;
    private final String id;

    public ServiceId(String namespace, String id) {
        this.namespace = namespace;
        this.id = id;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServiceId)) {
            return false;
        }
        ServiceId that = (ServiceId) o;
        return namespace.equals(that.namespace) && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + id.hashCode();
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":serviceId:" + id;
    }
}
