/*
 * States of the local motion view: working, result query and login.
 */
package com.welvitor.homecare;

public enum ENUM_LOCAL_MONTION_VIEW_STATUS {
    ENUM_LOCAL_MONTION_WORKING,     //工作中
    ENUM_LOCAL_MONTION_RESULT,      //结果查询
    ENUM_LOCAL_MONTION_LOGIN;       //登录界面
}
