/*
 * Holds no fields; an instance is an empty marker object.
 */
package react.bridge.event;

/**
 * 刷新情景列表
 */
public class EVSceneRefresh {
    
    public EVSceneRefresh(){}
}
