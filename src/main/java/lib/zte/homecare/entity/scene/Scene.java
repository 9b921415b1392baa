/*
 * Serializable scene record: id and name strings, a SceneType, an EmbeddedInfo and a SceneLinks
 * set of operation links, each with a plain getter and setter that do no copying or checks. No
 * import names EmbeddedInfo, so the type used here is the one in this same scene package, not the
 * home-host class of that name.
 */
package lib.zte.homecare.entity.scene;

import java.io.Serializable;
import lib.zte.homecare.entity.scene.links.SceneLinks;

/**
 * A scene (home, away, custom) with its members and operation links.
 */
public class Scene implements Serializable {
    public String id;
    public String name;
    public SceneType type;
    public EmbeddedInfo embedded;
    public SceneLinks links;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SceneType getType() {
        return type;
    }

    public void setType(SceneType type) {
        this.type = type;
    }

    public EmbeddedInfo getEmbedded() {
        return embedded;
    }

    public void setEmbedded(EmbeddedInfo embedded) {
        this.embedded = embedded;
    }

    public SceneLinks getLinks() {
        return links;
    }

    public void setLinks(SceneLinks links) {
        this.links = links;
    }
}
