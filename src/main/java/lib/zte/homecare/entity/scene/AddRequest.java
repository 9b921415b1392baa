/*
 * Request body for adding a scene, carrying its name under the short JSON key "n" and its list of
 * members.
 */
package lib.zte.homecare.entity.scene;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddRequest {

	@SerializedName("n")
	public String name;

	@SerializedName("sceneMembers")
	public List<SceneMember> sceneMembers;

	public String getName() {
		return name;
	}

	public List<SceneMember> getSceneMembers() {
		return sceneMembers;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The setter keeps the caller's list reference rather than a copy, so later changes to that
	 * list show up in the request.
	 */
	public void setSceneMembers(List<SceneMember> sceneMembers) {
		this.sceneMembers = sceneMembers;
	}

}
