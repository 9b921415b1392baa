package lib.zte.homecare.entity;

import com.welvitor.homecare.entity.CloudPkg;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Cloud storage packages on sale, with the server time ts (get-storage-pkgs).
 */
public class CloudPkgArray implements Serializable {
    public Long ts;
    public ArrayList<CloudPkg> pkgs;

    public Long getTs() {
        return ts;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public ArrayList<CloudPkg> getPkgs() {
        return pkgs;
    }

    public void setPkgs(ArrayList<CloudPkg> pkgs) {
        this.pkgs = pkgs;
    }
}
