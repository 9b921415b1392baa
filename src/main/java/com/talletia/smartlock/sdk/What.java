/*
 * Defines integer constants only, with no behavior: result codes for registration, login,
 * password, captcha, feedback, backup and data-fetch outcomes, plus paired resend and timeout
 * codes and a few flow codes. Values are reused across groups, so a number alone does not identify
 * a constant. Constants that share a value cannot both label cases in one switch, because Java
 * rejects duplicate case labels.
 */
package com.talletia.smartlock.sdk;

public class What {

	/**
	 * 12 and 13 are also the values of REVISE_PWD_SUCCESS and REVISE_PWD_ERROR.
	 */
	public static final int REG_SEND_SUCCESS = 12;
	public static final int REG_SEND_EEROR = 13;

	// 注册发送验证码
	public static final int REGISTER_SUCCESS = 1;
	/**
	 * Registration outcomes run from 0 for a generic error, through 1 for success, up to 6.
	 */
	public static final int REGISTER_PHONE_REPEAT = 2;
	public static final int REGISTER_CAPTCHA_ERROR = 3;
	public static final int REGISTER_CAPTCHA_INVALID = 4;
	public static final int REGISTER_USERNAME_REPEAT = 5;
	public static final int REGISTER_DELAY = 6;
	public static final int REGISTER_ERROR = 0;

	// 修改密码

	public static final int REVISE_PWD_SUCCESS = 12;
	public static final int REVISE_PWD_ERROR = 13;

	// 忘记密码
	public static final int SUCCESS_REVISE_PWD = 5;
	/**
	 * 5 and 6 here coincide with REGISTER_USERNAME_REPEAT and REGISTER_DELAY, and 11 coincides
	 * with EFFECTIVELY.
	 */
	public static final int TIME_FAILURE = 6;
	public static final int FORGOG_CHECK_SUCCESS = 11;

	// 登录
	public static final int LOGIN_SUCCESS = 1;
	/**
	 * Login codes are 1 to 5 and then 7; this group does not use 6.
	 */
	public static final int LOGIN_LOCK = 2;
	public static final int LOGIN_AUTH_FAIL = 3;
	public static final int LOGIN_ERROR = 4;
	public static final int LOGIN_DELAY = 5;
	public static final int PLAT_AUTH_COMPLETE = 7;

	// 注册
	public static final int REG_SUCCESS = 3;
	public static final int REG_ERROR = 4;

	// 发送验证码
	public static final int SEND_ERROR = 4;
	public static final int SEND_SUCCESS = 3;
	/**
	 * NO_SAME_PHONE equals CAPTCHA_TIMEFAIL, and FAIL_PWD equals CAPTCHA_SUCCESS.
	 */
	public static final int FAIL_PWD = 1; // 密码错误
	public static final int NO_SAME_PHONE = 14; // 手机号码不一致

	// 忘记密码
	public static final int NO_USER_NAME = 1;
	/**
	 * CAPTCHA_EFFETIVE (3) and CAPTCHA_EFFECTIVE (8) are distinct constants, so the spelling
	 * chosen decides the value. 8 is also INPUT_PHONENUM, and NO_USER_NAME and CAPTCHA_SUCCESS
	 * both use 1.
	 */
	public static final int CAPTCHA_SUCCESS = 1;
	public static final int INPUT_PHONENUM = 8;
	public static final int CAPTCHA_REPEAT = 2;
	public static final int CAPTCHA_EFFETIVE = 3;
	public static final int CAPTCHA_PHONE_ERROR = 4;
	public static final int CAPTCHA_ERROR = 0;
	public static final int CAPTCHA_DELAY = 5;
	public static final int CAPTCHA_EFFECTIVE = 8;
	public static final int CAPTCHA_TIMEFAIL = 14;

	// 获取用户信息
	public static final int HAS_U_NAME = 1;
	public static final int NO_USRRNAME = 7;
	public static final int ALL_OUTLETS_RETURN_VERION_WHAT = 14;
	public static final int CHECK_PACKETS_LOSE_WHAT = 9;

	// 重置密码
	public static final int GET_CAPTCHA = 6;
	public static final int PHONE_ERROR = 7;

	// 修改密码
	public static final int NO_ORIGIN_PWD = 8;
	public static final int ERROR_ORIGIN_PWD = 2;
	public static final int NO_NEW_PWD = 4;
	public static final int ERROR_NEW_ANAGIN_PWD = 6;
	public static final int NO_AGAIN_PWD = 3;
	public static final int EFFECTIVELY = 11;

	// 其他
	public static final int SERVER_ERROR = -1;
	/**
	 * These are the only negative codes in the class, so they cannot collide with any other
	 * constant here.
	 */
	public static final int CLIENT_NET_ERROR = -2;
	public static final int DELETE_USERIFO = 6;

	public static final int HAS_HOME_USER = 2;

	public static final int ENTER_APP = 256;
	public static final int ENTER_GUIDE = 258;

	public static final int NET_NOT_CONNECTED = 257;

	/**
	 * Every RESEND constant in this class equals its matching TIMEOUT constant minus one, for
	 * example QA 1/2, RT 10/11 and DP 271/272.
	 */
	public static final int QA_TIMEOUT_WHAT = 2;
	public static final int QA_RESEND_WHAT = 1;
	public static final int QG_TIMEOUT_WHAT = 4;
	public static final int QG_RESEND_WHAT = 3;
	public static final int CL_TIMEOUT_WHAT = 6;
	public static final int CL_RESEND_WHAT = 5;
	/**
	 * LS, IC and DC all use 23 and 24, so their resend and timeout codes cannot be told apart by
	 * value.
	 */
	public static final int LS_TIMEOUT_WHAT = 24;
	public static final int LS_RESEND_WHAT = 23;
	public static final int IC_TIMEOUT_WHAT = 24;
	public static final int IC_RESEND_WHAT = 23;
	public static final int MP_TIMEOUT_WHAT = 28;
	public static final int MP_RESEND_WHAT = 27;

	/**
	 * RE has a timeout constant but no resend constant, and 25 is also CLOCK_SYNCHRONIZATION_WHAT.
	 */
	public static final int RE_TIMEOUT_WHAT = 25;

	public static final int RT_TIMEOUT_WHAT = 11;
	public static final int RT_RESEND_WHAT = 10;

	public static final int TM_TIMEOUT_WHAT = 22;
	public static final int TM_RESEND_WHAT = 21;

	public static final int DC_TIMEOUT_WHAT = 24;
	public static final int DC_RESEND_WHAT = 23;

	// 重连
	public static final int RECONNECT = 29;

	public static final int US_TIMEOUT_WHAT = 32;
	public static final int US_RESEND_WHAT = 31;

	public static final int DM_TIMEOUT_WHAT = 35;
	public static final int DM_RESEND_WHAT = 34;

	public static final int DF_TIMEOUT_WHAT = 37;
	public static final int DF_RESEND_WHAT = 36;

	public static final int MD_TIMEOUT_WHAT = 39;
	public static final int MD_RESEND_WHAT = 38;

	/**
	 * QG_WHAT (40) is separate from the QG resend and timeout pair, 3 and 4.
	 */
	public static final int QG_WHAT = 40;

	public static final int JN_TIMEOUT_WHAT = 42;
	public static final int JN_RESEND_WHAT = 41;

	public static final int RS_TIMEOUT_WHAT = 44;
	public static final int RS_RESEND_WHAT = 43;

	// 验证码
	public static final int CS_TIMEOUT_WHAT = 18;
	public static final int CS_RESEND_WHAT = 17;

	// 倒计时
	public static final int QUERY_COUNTDOWN_TIMEOUT_WHAT = 20;
	public static final int QUERY_COUNTDOWN_REQUERY_WHAT = 19;

	public static final int CD_TIMEOUT_WHAT = 16;
	public static final int CD_RESEND_WHAT = 15;

	public static final int DP_TIMEOUT_WHAT = 272;
	public static final int DP_RESEND_WHAT = 271;

	public static final int TO_RESEND_WHAT = 261;
	public static final int TO_TIMEOUT_WHAT = 262;

	// 时间同步
	public static final int CLOCK_SYNCHRONIZATION_WHAT = 25;

	public static final int READ_VERSION_RESEND_WHAT = 7;
	public static final int READ_VERSION_TIMEOUT_WHAT = 8;

	/**
	 * FEEDBACK and IMPROVE results share 1, 2 and 3 pairwise, and NO_UPDATE (2) and EXIST_UPDATE
	 * (1) overlap them too.
	 */
	public static final int FEEDBACK_DELAY = 3;
	public static final int IMPROVE_DELAY = 3;
	public static final int FEEDBACK_ERROR = 2;
	public static final int FEEDBACK_SUCCESS = 1;
	public static final int IMPROVE_SUCCESS = 1;
	public static final int IMPROVE_ERROR = 2;
	/**
	 * Backup and reduction results form one run from 0 to 5, with success and failure alternating
	 * for the first four.
	 */
	public static final int DATA_BACKUPS_SUCCESSED = 0;
	public static final int DATA_BACKUPS_FAILED = 1;
	public static final int DATA_REDUCTION_SUCCESSED = 2;
	public static final int DATA_REDUCTION_FAILED = 3;
	public static final int DATA_HOME_BACKUP_EMPTY = 4;
	public static final int DATA_HOME_BACKUP_ERROR = 5;
	public static final int SHOW_COUNTDOWN = 30;
	public static final int NO_UPDATE = 2;
	public static final int NO_PHONENUM = 5;
	public static final int NO_CODE = 5;
	public static final int ERROR_PHONENUM = 7;
	public static final int REFRESH = 26;
	/**
	 * 0xfc to 0xff are 252 to 255, the largest values that fit in one unsigned byte, just below
	 * the 256-and-up codes above.
	 */
	public static final int DO_NEXT_SOCKET_WHAT = 0xfd;
	public static final int READ_NEXT_OUTLET_WHAT = 0xfe;
	public static final int READ_FINISH_WHAT = 0xff;
	public static final int NET_CHANGED_WHAT = 0xfc;
	public static final int READ_FAIL_WHAT = 259;
	public static final int READ_OFFLINE_WHAT = 260;

	public static final int EXIST_UPDATE = 1;
	public static final int ERROR_CAPTCHA = 9;
	/**
	 * Fetch, parse and database results interleave: the success codes are 1, 2 and 5 and the
	 * failure codes are 3, 4 and 6.
	 */
	public static final int GET_DATA_SUCCESS = 1;
	public static final int GET_DATA_FAIL = 3;
	public static final int ERROR_USERNAME_OR_PHONENUM = 2;
	public static final int PARSE_DATA_SUCCESS = 2;
	public static final int PARSE_DATA_FAIL = 4;
	public static final int DBOPER_DATA_SUCCESS = 5;
	public static final int DBOPER_DATA_FAIL = 6;

}
