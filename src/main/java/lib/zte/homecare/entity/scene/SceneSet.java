/*
 * Holds the list of Scene records and a SceneSetLinks object. getScenes returns the stored
 * ArrayList itself, so edits made through it change this set, and both fields are null until set.
 */
package lib.zte.homecare.entity.scene;

import java.io.Serializable;
import java.util.ArrayList;
import lib.zte.homecare.entity.scene.links.SceneSetLinks;

/**
 * The user's scenes and the links to add more.
 */
public class SceneSet implements Serializable {
    public ArrayList<Scene> scenes;
    public SceneSetLinks links;

    public ArrayList<Scene> getScenes() {
        return scenes;
    }

    public void setScenes(ArrayList<Scene> scenes) {
        this.scenes = scenes;
    }

    public SceneSetLinks getLinks() {
        return links;
    }

    public void setLinks(SceneSetLinks links) {
        this.links = links;
    }
}
