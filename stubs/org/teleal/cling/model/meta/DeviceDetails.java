// Stand-in for Cling 1.x (org.teleal.cling.model.meta.DeviceDetails): what a device description
// says about the device.
package org.teleal.cling.model.meta;

import java.net.URI;

public class DeviceDetails {

    private final String friendlyName;
    private final ManufacturerDetails manufacturerDetails;
    private final ModelDetails modelDetails;
    private final String serialNumber;
    private final String upc;
    private final URI presentationURI;

    public DeviceDetails(String friendlyName) {
        this(friendlyName, null, null, null, null, null);
    }

    public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails,
                         ModelDetails modelDetails) {
        this(friendlyName, manufacturerDetails, modelDetails, null, null, null);
    }

    public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails,
                         ModelDetails modelDetails, String serialNumber, String upc,
                         URI presentationURI) {
        this.friendlyName = friendlyName;
        this.manufacturerDetails = manufacturerDetails != null ? manufacturerDetails : new ManufacturerDetails(null);
        this.modelDetails = modelDetails != null ? modelDetails : new ModelDetails(null);
        this.serialNumber = serialNumber;
        this.upc = upc;
        this.presentationURI = presentationURI;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public ManufacturerDetails getManufacturerDetails() {
        return manufacturerDetails;
    }

    public ModelDetails getModelDetails() {
        return modelDetails;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getUpc() {
        return upc;
    }

    public URI getPresentationURI() {
        return presentationURI;
    }
}
