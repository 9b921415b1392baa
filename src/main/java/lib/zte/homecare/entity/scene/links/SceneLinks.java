/*
 * Link block attached to one scene, mapping each JSON key to an operation object for executing,
 * updating, deleting, reading itself or reading its members. The getters and setters only read or
 * replace the public fields, so a key missing from the JSON leaves its field null.
 */
package lib.zte.homecare.entity.scene.links;

import com.google.gson.annotations.SerializedName;

import lib.zte.homecare.entity.operate.OpDelete;
import lib.zte.homecare.entity.operate.OpSelf;
import lib.zte.homecare.entity.scene.operate.OpExcute;
import lib.zte.homecare.entity.scene.operate.OpSceneMembers;
import lib.zte.homecare.entity.scene.operate.OpUpdate;

public class SceneLinks{

	/**
	 * The annotation string "excute" must match the key exactly as the JSON spells it; changing it
	 * to anything else leaves this field null after parsing.
	 */
	@SerializedName("excute")
	public OpExcute excute;

	@SerializedName("update")
	public OpUpdate update;

	@SerializedName("delete")
	public OpDelete delete;

	@SerializedName("self")
	public OpSelf self;

	@SerializedName("sceneMembers")
	public OpSceneMembers sceneMembers;

	public OpExcute getExcute() {
		return excute;
	}

	public OpUpdate getUpdate() {
		return update;
	}

	public OpDelete getDelete() {
		return delete;
	}

	public OpSelf getSelf() {
		return self;
	}

	public OpSceneMembers getSceneMembers() {
		return sceneMembers;
	}

	public void setExcute(OpExcute excute) {
		this.excute = excute;
	}

	public void setUpdate(OpUpdate update) {
		this.update = update;
	}

	public void setDelete(OpDelete delete) {
		this.delete = delete;
	}

	public void setSelf(OpSelf self) {
		this.self = self;
	}

	public void setSceneMembers(OpSceneMembers sceneMembers) {
		this.sceneMembers = sceneMembers;
	}

}
