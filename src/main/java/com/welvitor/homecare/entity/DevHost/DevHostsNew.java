/*
 * Holds a device list split into six per-kind lists of host objects and serves a merged view of
 * them. The constructor gives every list an empty ArrayList, so the getters return non-null lists
 * until a setter replaces one. getDevHosts joins the kinds in a fixed order. As a side step, it
 * binds or removes push tags for cameras, routers and locks, depending on whether those raw lists
 * hold anything.
 */
package com.welvitor.homecare.entity.DevHost;

import com.welvitor.homecare.utils.AliPushHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class DevHostsNew implements Serializable
{
    public List<CameraHost> cameras;
    public List<GroupCameraHost> groupcameras;
    public List<HomeHost> homehosts;
    public List<LockHost> locks;
    public List<RouterHost> routers;
    public List<ShareCameraHost> sharedcameras;

    public DevHostsNew()
    {
        setCameras(new ArrayList<CameraHost>());
        setRouters(new ArrayList<RouterHost>());
        setLocks(new ArrayList<LockHost>());
        setHomehosts(new ArrayList<HomeHost>());
        setSharedcameras(new ArrayList<ShareCameraHost>());
        setGroupcameras(new ArrayList<GroupCameraHost>());
    }

    /**
     * Builds a new list on each call holding only the cameras whose simulate flag is 0, so adding
     * to the result leaves the field unchanged.
     */
    public List<CameraHost> getCameras()
    {
        List<CameraHost> cameraHosts = new ArrayList<>();

        for(CameraHost cameraHost : cameras)
        {
            if (cameraHost.getSimulate() == 0) //simulated cameras are not listed
            {
                cameraHosts.add(cameraHost);
            }
        }
        return cameraHosts;
    }

    /**
     * The merged list keeps this order: real cameras, group cameras, shared cameras, routers,
     * locks, home hosts. Every list is added before any tag call, so a failing push call still
     * leaves a full result. A null list stops the adding at that point, and the caller gets only
     * what came before it.
     */
    public List<DevHost> getDevHosts()
    {
        List<DevHost> devHosts = new ArrayList<>();
        try
        {
            devHosts.addAll(getCameras());
            devHosts.addAll(getGroupcameras());
            devHosts.addAll(getSharedcameras());
            devHosts.addAll(getRouters());
            devHosts.addAll(getLocks());
            devHosts.addAll(getHomehosts());

            List<String> removeTags = new ArrayList<>();
            List<String> putTags = new ArrayList<>();

            // Tags follow the raw cameras field, not getCameras, so a list holding only simulated
            // cameras still binds HN1. Group cameras, shared cameras and home hosts set no tag.
            if(cameras.isEmpty())
            {
                removeTags.add("HN1");
            }
            else
            {
                putTags.add("HN1");
            }

            if(routers.isEmpty())
            {
                removeTags.add("HN5");
            }
            else
            {
                putTags.add("HN5");
            }

            if(locks.isEmpty())
            {
                removeTags.add("LOCK");
            }
            else
            {
                putTags.add("LOCK");
            }

            // Both calls run on every pass, even with an empty array, so each of the three kinds
            // ends up either removed or bound.
            AliPushHelper.removeTags(removeTags.toArray(new String[0]));
            AliPushHelper.bindDevHosts(putTags.toArray(new String[0]));
        }
        catch (Exception e)
        {
            e.getMessage();
        }
        return devHosts;
    }

    public List<GroupCameraHost> getGroupcameras()
    {
        return groupcameras;
    }

    public List<HomeHost> getHomehosts()
    {
        return homehosts;
    }

    public List<LockHost> getLocks()
    {
        return locks;
    }

    public List<RouterHost> getRouters()
    {
        return routers;
    }

    public List<ShareCameraHost> getSharedcameras()
    {
        return sharedcameras;
    }

    public void setCameras(List<CameraHost> cameras)
    {
        this.cameras = cameras;
    }

    public void setGroupcameras(List<GroupCameraHost> groupcameras)
    {
        this.groupcameras = groupcameras;
    }

    public void setHomehosts(List<HomeHost> homehosts)
    {
        this.homehosts = homehosts;
    }

    public void setLocks(List<LockHost> locks)
    {
        this.locks = locks;
    }

    public void setRouters(List<RouterHost> routers)
    {
        this.routers = routers;
    }

    public void setSharedcameras(List<ShareCameraHost> sharedcameras)
    {
        this.sharedcameras = sharedcameras;
    }
}
