/*
 * Message carrying a type string; built with no argument, type stays null unless the public field
 * is assigned.
 */
package com.welvitor.homecare.utils.eventbus;

/**
 * 路由器配置
 */
public class ConfigRouterMessage {

    public String type;



    public ConfigRouterMessage()
    {

    }

    public String getType() {
        return type;
    }



    public ConfigRouterMessage(String ttype )
    {
        this.type = ttype;



    }


}
