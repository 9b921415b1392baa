/*
 * Three scene kinds, whose declaration order fixes each constant's ordinal().
 */
package lib.zte.homecare.entity.scene;

public enum SceneType {

	Custom, Away, Home;
}
