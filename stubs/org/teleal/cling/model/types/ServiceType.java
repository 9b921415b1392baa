// Stand-in for Cling 1.x (org.teleal.cling.model.types.ServiceType): a service type
// "urn:<namespace>:service:<type>:<version>".
package org.teleal.cling.model.types;

public class ServiceType {

    private final String namespace;
    private final String type;
    private final int version;

    public ServiceType(String namespace, String type) {
        this(namespace, type, 1);
    }

    public ServiceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    /** Parses "urn:<namespace>:service:<type>:<version>". */
    public static ServiceType valueOf(String s) {
        String[] parts = s.split(":");
        // A malformed string throws IllegalArgumentException here, or NumberFormatException (a
        // subclass of it) when the version is not a number, whereas Cling's ServiceType.valueOf
        // throws its own InvalidValueException.
        if (parts.length != 5 || !"urn".equals(parts[0]) || !"service".equals(parts[2])) {
            throw new IllegalArgumentException("Not a service type: " + s);
        }
        if (UDADeviceType.DEFAULT_NAMESPACE.equals(parts[1])) {
            return new UDAServiceType(parts[3], Integer.parseInt(parts[4]));
        }
        return new ServiceType(parts[1], parts[3], Integer.parseInt(parts[4]));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    /** True when this is the same namespace and type at the given type's version or later. */
    public boolean implementsVersion(ServiceType that) {
        return that != null && namespace.equals(that.namespace) && type.equals(that.type)
                && version >= that.version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServiceType)) {
            return false;
        }
        ServiceType that = (ServiceType) o;
        return version == that.version && namespace.equals(that.namespace) && type.equals(that.type);
    }

    @Override
    public int hashCode() {
        return (namespace.hashCode() * 31 + type.hashCode()) * 31 + version;
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":service:" + type + ":" + version;
    }
}
