/*
 * Carries a list of SecHost entries by reference; the final field fixes the list object, not its
 * contents.
 */
package com.welvitor.homecare.utils.eventbus;

import com.welvitor.homecare.entity.sechost.SecHost;

import java.util.List;

//安防主机列表消息
public class ListSecHostMessage {
    public final List<SecHost> secHostList;

    public ListSecHostMessage(List<SecHost> secHostList)
    {

        this.secHostList = secHostList;
    }
}
