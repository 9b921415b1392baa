/*
 * Message whose outType is OUT_TYPE_SINGOUT (0) by default or OUT_TYPE_CANCLE (1) when passed in;
 * any other int is stored unchecked.
 */
package com.welvitor.homecare.utils.eventbus;

/**
 * 注销消息
 */
public class SignoutMessage{
    public static final int  OUT_TYPE_SINGOUT = 0;
    public static final int  OUT_TYPE_CANCLE = 1;

    public  int outType;

    public SignoutMessage()
    {
        setOutType(OUT_TYPE_SINGOUT);
    }


    public int getOutType() {
        return outType;
    }

    public void setOutType(int outType) {
        this.outType = outType;
    }


    public SignoutMessage(int inoutType  )
    {
        setOutType(inoutType);
    }


}
