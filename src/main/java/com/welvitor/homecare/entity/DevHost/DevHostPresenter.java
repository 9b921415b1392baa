/*
 * Keeps the bound device list in step with each incoming server list and builds the combined list
 * shown to the user. updataMenuItemView cancels every current host and passes the new list to
 * regroupDevHost, which reuses matching instances and can restart their polling.
 * updateUnbindRouterPos then merges found routers that are not yet bound into allDeviceList.
 * Lookups differ by list: getDeviceHost and isBindDevice search devHosts, getRouterHost searches
 * foundRouterList, and getDevHost and delDevHost use allDeviceList, which is current only after
 * updateUnbindRouterPos.
 */
package com.welvitor.homecare.entity.DevHost;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DevHostPresenter {
    public List<DevHost> devHosts = new ArrayList<DevHost>();
    public List<DevHost> foundRouterList = new ArrayList<>();
    public List<DevHost> allDeviceList = new ArrayList<>();

    public DevHostPresenter(){
        setDevHosts(new ArrayList<>());
    }

    public void init() {
        clear();
    }

    /**
     * Rebuilds devHosts in the order of lh. A host with the same oid and concrete class keeps its
     * existing instance, updated through copy, so its transient state survives; any other host is
     * added as given, and old hosts missing from lh are dropped. For example, [A, B] with incoming
     * [B, C] gives [B (old instance, index 0), C (index 1)].
     */
    private void regroupDevHost(final List<DevHost> lh, boolean isReflash) {
        boolean isFound;

        List<DevHost> tmpArray = new ArrayList<>();
        int index = 0;
        for (DevHost tmpHost : lh) {
            isFound = false;

            for (DevHost findHost : this.devHosts) {
                if (findHost.getOid().equals(tmpHost.getOid()) && tmpHost.getClass().equals(findHost.getClass())) {
                    findHost.copy(tmpHost);
                    findHost.setIndex(index++);
                    tmpArray.add(findHost);
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                // 新增
                tmpHost.setIndex(index++);
                tmpArray.add(tmpHost);
            }
        }
        this.devHosts.clear();
        this.devHosts.addAll(tmpArray);
        for (int i =0;i<devHosts.size();i++) {
            DevHost devHost = devHosts.get(i);

            if(isReflash){
                devHost.dataReflash();
            }
            // After a refresh, hosts restart polling and are marked fresh; otherwise they are
            // flagged as cache data, which makes isCacheData show a toast.
            devHost.isCacheData = !isReflash;
        }
    }

    public void updateUnbindRouterPos(){
        allDeviceList.clear();
        allDeviceList.addAll(devHosts);
        if (!foundRouterList.isEmpty()) {
            // Found routers go after the leading run of hosts whose state is not 0 (OFFLINE):
            // states [3, 3, 0, 3] give insertPos 2.
            int insertPos = 0;
            for (DevHost devHost : devHosts) {
                if (devHost.getDevState() != 0) {
                    insertPos++;
                } else
                    break;
            }

            // Removes already-bound routers from foundRouterList itself, not only from the
            // combined copy.
            for (DevHost devHost : devHosts) {
                for (int i = foundRouterList.size() - 1; i >= 0; --i) {
                    if (devHost.getOid().equals(foundRouterList.get(i).getOid())) {
                        foundRouterList.remove(i);
                    }
                }
            }
            allDeviceList.addAll(insertPos, foundRouterList);
        }
    }

    public List<DevHost> getAllDeviceList() {
        return allDeviceList;
    }

    public void updataMenuItemView(final DevHostsNew dhs) {
        updataMenuItemView(dhs,true);
    }

    public void updataMenuItemView(final DevHostsNew dhs, boolean isReflash) {

        //1:去空
        if (dhs == null)
            return;

        List<DevHost> tmpList = dhs.getDevHosts();

        // Every old host is cancelled before regrouping, so in-flight responses and queued
        // runnables from the previous list are ignored, even for reused instances.
        for (DevHost devHost : getDevHosts()) {
            devHost.cancel();
        }
        regroupDevHost(tmpList, isReflash);


    }

    public void clear()
    {
        for (DevHost devHost : devHosts) {
            devHost.cancel();

        }
        devHosts.clear();
    }

    public List<DevHost> getDevHosts() {
        return devHosts;
    }

    public void setDevHosts(List<DevHost> devHosts) {
        this.devHosts = devHosts;
    }

    public DevHost getDevHost(String oid) {

        if (TextUtils.isEmpty(oid))
            return null;

        for (DevHost ih : allDeviceList) {
            if (ih.getOid().equals(oid))
                return ih;
        }
        return null;
    }

    public DevHost getRouterHost(String oid) {

        if (TextUtils.isEmpty(oid))
            return null;

        for (DevHost ih : foundRouterList) {
            if (ih.getOid().equals(oid))
                return ih;
        }
        return null;
    }

    public DevHost getDeviceHost(String oid){
        if (TextUtils.isEmpty(oid))
            return null;

        for (DevHost ih : devHosts) {
            if (ih.getOid().equals(oid))
                return ih;
        }
        return null;
    }


    public DevHost getDevHost(String oid, Class<?> c) {

        if (TextUtils.isEmpty(oid))
            return null;

        for (DevHost ih : allDeviceList) {
            if (ih.getOid().equals(oid) && c.isInstance(ih))
                return ih;
        }
        return null;
    }


    public void delDevHost(String oid) {

        if (TextUtils.isEmpty(oid))
            return;

        for (DevHost ih : allDeviceList) {
            // Only the first match is removed, and only from allDeviceList; the break also ends
            // the loop before the changed list is iterated again.
            if (ih.getOid().equals(oid)) {
                allDeviceList.remove(ih);
                break;
            }
        }

    }

    public boolean hasDevHostByOdm(DevHostOdm odm) {

        for (DevHost ih : devHosts) {
            if (ih.getOdm().equals(odm.toString()))
                return true;
        }
        return false;
    }

    public List<DevHost> getFoundRouterList() {
        return foundRouterList;
    }

    public boolean isBindDevice(String oid){

        if (oid == null)
            return false;

        for (DevHost ih : devHosts) {
            if (ih.getOid().equals(oid))
                return true;
        }
        return false;
    }

    public String getClientOdm(String oid) {
        String odm = "";
        if (!TextUtils.isEmpty(oid))
        {
            DevHost dt = getDevHost(oid);
            if (dt != null)
                odm = dt.getOdm();
        }
        return odm;
    }
}
