/*
 * Hosts the LinkageMainApp React component with the base class's null launch options.
 */
package react.ui.automation;

import react.common.base.RCTAbstractActivity;

public class RCTLinkageActivity extends RCTAbstractActivity {

    public static final String COMPONENT_NAME = "LinkageActivity";

    @Override
    public String getMainComponentName() {
        return "LinkageMainApp";
    }
}
