/*
 * Wraps an embedded "sceneMembers" array, and its getter returns the stored list itself; the list
 * stays null when the key is absent.
 */
package lib.zte.homecare.entity.scene;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmbeddedInfo {

	@SerializedName("sceneMembers")
	public List<SceneMember> sceneMembers;

	public List<SceneMember> getSceneMembers() {
		return sceneMembers;
	}

	public void setSceneMembers(List<SceneMember> sceneMembers) {
		this.sceneMembers = sceneMembers;
	}

}
