/*
 * Link block for a set of scenes, holding the operation for adding a scene under "addScene" and
 * the set's own "self" link, with plain accessors.
 */
package lib.zte.homecare.entity.scene.links;

import com.google.gson.annotations.SerializedName;

import lib.zte.homecare.entity.operate.OpSelf;
import lib.zte.homecare.entity.scene.operate.OpAddScene;

public class SceneSetLinks {

	@SerializedName("addScene")
	public OpAddScene addScene;

	@SerializedName("self")
	public OpSelf self;

	public OpAddScene getAddScene() {
		return addScene;
	}

	public OpSelf getSelf() {
		return self;
	}

	public void setAddScene(OpAddScene addScene) {
		this.addScene = addScene;
	}

	public void setSelf(OpSelf self) {
		this.self = self;
	}
}
