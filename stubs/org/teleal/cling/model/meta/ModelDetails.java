// Stand-in for Cling 1.x (org.teleal.cling.model.meta.ModelDetails).
package org.teleal.cling.model.meta;

import java.net.URI;

public class ModelDetails {

    private final String modelName;
    private final String modelDescription;
    private final String modelNumber;
    private final URI modelURI;

    public ModelDetails(String modelName) {
        this(modelName, null, null, null);
    }

    public ModelDetails(String modelName, String modelDescription, String modelNumber) {
        this(modelName, modelDescription, modelNumber, null);
    }

    public ModelDetails(String modelName, String modelDescription, String modelNumber, URI modelURI) {
        this.modelName = modelName;
        this.modelDescription = modelDescription;
        this.modelNumber = modelNumber;
        this.modelURI = modelURI;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public URI getModelURI() {
        return modelURI;
    }
}
