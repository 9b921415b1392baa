package com.talletia.smartlock.sdk;

/**
 * 协议指令头
 */

public class CmdHead {

    /**
     * These values are the strings sent on the wire. Renaming a constant changes nothing, but
     * changing a value changes the command sent.
     */
    public static final String PR = "pr";//协议版本
    public static final String QG = "qg";//查询网关
    public static final String CL = "cl";//登陆网关
    public static final String DC = "dc";//设备控制 开关控制
    public static final String BD = "bd";//扫描绑定
    public static final String SS = "ss";//设备码上连接
    public static final String QA = "qa";//移动报警查询
    public static final String LC = "lc";//门锁开关指令
    public static final String SD = "sd";//修改门锁信息
    public static final String LS = "ls";//门锁状态查询 门锁查询
    public static final String NS = "ns";//网关状态查询
    public static final String DP = "dp";//网关扫描出门锁列表
    public static final String TS = "ts";//查询手机号状态
    public static final String LD = "ld";//删除门锁
    public static final String UA = "ua";//添加用户到当前家庭
    public static final String US = "us";//查找设备用户 设备用户查询
    public static final String HB = "hb";//移动报警推送、取消
    public static final String JR = "jr";//挂机后注册推送
    public static final String CD = "cd";//智能门锁开锁超时提示
    public static final String RT = "rt";//网关重启
    public static final String DN = "dn";//修改网关名字
    public static final String TM = "tm";//差中途跳帧
    public static final String GE = "ge";//电梯门锁
    public static final String RB = "rb";//重绑定网关
    /**
     * The value is "t2", which does not follow the constant's name.
     */
    public static final String TW = "t2";//温度警告通知
    public static final String TO = "to";//WIFI门锁密码是否被同步
    public static final String SF = "sf";//WIFI门锁添加卡或指纹
    public static final String DF = "df";//删除wifi门锁卡或指纹
    public static final String MT = "mt";//修改wifi门锁卡或指纹名称
    public static final String MP = "mp";//修改wifi门锁密码
    public static final String RS = "rs";//重新开启一次指令失败
    public static final String MD = "md";//从网关删除绑定
    public static final String IC = "ic";//查询用户摄像机的详细信息
    public static final String CS = "cs";//设置Wifi超级猫眼的参数
    public static final String JN = "jn";//设置 Wifi 超级猫眼入网的方式
    /**
     * The only code made of digits.
     */
    public static final String BDDEVICE = "03";//通过网关绑定设备
}
