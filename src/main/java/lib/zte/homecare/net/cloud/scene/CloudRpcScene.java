/*
 * Declares scene operations: create and update a scene from a name and member list, delete, run,
 * list all scenes, and fetch one scene or its members by id.
 */
package lib.zte.homecare.net.cloud.scene;

import android.support.annotation.NonNull;

import java.util.List;

import lib.zte.homecare.entity.scene.SceneMember;
import lib.zte.homecare.net.cloud.CloudCall;

public interface CloudRpcScene {

    public CloudCall add(@NonNull String name, @NonNull List<SceneMember> members);

    public CloudCall del(@NonNull String sceneId);

    public CloudCall query();

    public CloudCall queryMembers(@NonNull String sceneId);

    public CloudCall set(@NonNull String sceneId, @NonNull String name, @NonNull List<SceneMember> members);

    public CloudCall execute(@NonNull String sceneId);

    /**
     * Overloads query(); this one targets a single scene by id.
     */
    public CloudCall query(@NonNull String sceneId);
}
