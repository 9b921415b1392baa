/*
 * Launches the "LockLinkApp" React Native component. It copies three intent extras into its launch
 * options under new keys: InputOID becomes lockID, InputAK becomes lockAK, and HasLockLink becomes
 * hasLockLink.
 */
package react.ui.locklink;

import android.os.Bundle;

import react.common.base.RCTAbstractActivity;

public class RCTLocklinkActivity extends RCTAbstractActivity {
    public static final String INPUT_OID="InputOID";
    public static final String INPUT_AK="InputAK";
    public static final String INPUT_HAS_LOCKLINK="HasLockLink";

    @Override
    public String getMainComponentName() {

        return "LockLinkApp";
    }

    @Override
    public Bundle getLaunchOptions() {
        String oid = getIntent().getStringExtra(INPUT_OID);
        String ak = getIntent().getStringExtra(INPUT_AK);
        // A missing HasLockLink extra defaults to false, while missing string extras go through as
        // null.
        boolean hasLockLink = getIntent().getBooleanExtra(INPUT_HAS_LOCKLINK,false);

        Bundle b = new Bundle();
        b.putString("lockID", oid);
        b.putString("lockAK", ak);
        b.putBoolean("hasLockLink", hasLockLink);

        return b;
    }





}
