/*
 * Hands out the router business managers, choosing a virtual implementation when
 * AppApplication.isExperience is set and a real one otherwise. Most getters bind their manager to
 * CPEManage's current device. Virtual managers are obtained through each class's getInstance. Real
 * ones are constructed anew on every call, so callers that want to keep state should hold on to
 * the returned object. getMeshManage has no experience branch, and clear passes straight through
 * to the SDK.
 */
package com.talletia.smartrouter.BusinessAdapter;

import com.talletia.smartrouter.business.CPEMeshManger;
import com.welvitor.homecare.AppApplication;

import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEParentManage;
import lib.zte.router.business.CPEWANManage;
import lib.zte.router.business.CPEWLANManage;
import lib.zte.router.business.MainActivityManger;
import lib.zte.router.business.RouterManage;
import lib.zte.router.business.RouterSecurityManage;
import lib.zte.router.virtualBusiness.VirtualCPEAccessDevice;
import lib.zte.router.virtualBusiness.VirtualCPEParentManage;
import lib.zte.router.virtualBusiness.VirtualCPEWANManage;
import lib.zte.router.virtualBusiness.VirtualCPEWlanManage;
import lib.zte.router.virtualBusiness.VirtualMainManger;
import lib.zte.router.virtualBusiness.VirtualRouterManage;
import lib.zte.router.virtualBusiness.VirtualRouterSecurityManage;

public class CPEBusinessAdapterAdapter {

    /**
     * In experience mode the cpeDevice argument is ignored and the virtual manager is bound to
     * CPEManage's current device instead; only the real branch uses the argument.
     */
    public static RouterManage getRouterManage(CPEDevice cpeDevice) {
        if (AppApplication.isExperience){
           return VirtualRouterManage.getInstance(CPEManage.getInstance().getCurrentCPEDeivce());
        }else {
            return new RouterManage(cpeDevice);
        }
    }


    public static CPEWLANManage getWlanManage() {
        if (AppApplication.isExperience){
            return VirtualCPEWlanManage.getInstance(CPEManage.getInstance().getCurrentCPEDeivce());
        }else {
            return new CPEWLANManage(CPEManage.getInstance().getCurrentCPEDeivce());
        }
    }

    /**
     * 获取路由器接入设备管理类
     * */
    public static CPEAccessDevice getCpeAccessDevice() {
        if (AppApplication.isExperience){
            return VirtualCPEAccessDevice.getInstance(CPEManage.getInstance().getCurrentCPEDeivce());
        }else {
            return new CPEAccessDevice(CPEManage.getInstance().getCurrentCPEDeivce());
        }
    }


    /**
     * 获取路由器CPEParentManage管理类
     * */
    public static CPEParentManage getParentManage() {
        //体验号获取CPEParentManage
        if (AppApplication.isExperience){
            return VirtualCPEParentManage.getInstance(CPEManage.getInstance().getCurrentCPEDeivce());
        }else {
            return new CPEParentManage(CPEManage.getInstance().getCurrentCPEDeivce());
        }
    }


    public static CPEWANManage getRouterWanManage() {
        if (AppApplication.isExperience){
            return VirtualCPEWANManage.getInstance(CPEManage.getInstance().getCurrentCPEDeivce());
        }else {
            return new CPEWANManage(CPEManage.getInstance().getCurrentCPEDeivce());
        }
    }


    public static RouterSecurityManage getSecurityManage() {
        if (AppApplication.isExperience){
            return VirtualRouterSecurityManage.getInstance(CPEManage.getInstance().getCurrentCPEDeivce());
        }else {
            return new RouterSecurityManage(CPEManage.getInstance().getCurrentCPEDeivce());
        }
    }

    /**
     * Despite its name this returns a MainActivityManger, or VirtualMainManger in experience mode,
     * and neither is given a device.
     */
    public static MainActivityManger getWanManage() {
        if (AppApplication.isExperience){
            return VirtualMainManger.getInstance();
        }else {
            return new MainActivityManger();
        }
    }

    /**
     * There is no isExperience check here, so a real CPEMeshManger is built even in experience
     * mode.
     */
    public static CPEMeshManger getMeshManage() {
        return new CPEMeshManger(CPEManage.getInstance().getCurrentCPEDeivce());
    }

    /**
     * Forwards to the SDK's clearVertualRouterData; none of the getters above call it themselves.
     */
    public static void clear(){
        ZTERouterSDK.clearVertualRouterData();
    }
}
