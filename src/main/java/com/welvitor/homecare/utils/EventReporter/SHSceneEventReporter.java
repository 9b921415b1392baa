/*
 * Reports smart-home scene add, delete and modify events; each method calls the one-argument
 * BaseEventReporter.onEvent with its constant, so no parameter map is built or sent.
 */
package com.welvitor.homecare.utils.EventReporter;

/**
 * 智能家居-情景
 */
public class SHSceneEventReporter {

    public static final String  SCENE_ADD_EVENT =  "SHSceneAdd";    //情景添加
    public static final String SCENE_DELETE_EVENT = "SHSceneDelete";  //情景删除
    public static final String SCENE_MODIFY_EVENT = "SHSceneModify";  //情景修改/编辑

    public static void setEVENT_SHSceneAdd() {

        BaseEventReporter.onEvent(SCENE_ADD_EVENT);
    }

    public static void setEVENT_SHSceneDelete() {

        BaseEventReporter.onEvent(SCENE_DELETE_EVENT);
    }

    public static void setEVENT_SHSceneModify() {

        BaseEventReporter.onEvent(SCENE_MODIFY_EVENT);
    }

}
