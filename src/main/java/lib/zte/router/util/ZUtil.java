/*
 * Static helpers for string padding and byte length, the phone's wlan0 MAC address, dp/px
 * conversion, copying a JSONArray without one element, weighted character counts, IPv4 formatting,
 * typed Message payloads, a password key filter and a password strength rating. The static methods
 * keep no state between calls.
 */
package lib.zte.router.util;

import android.content.Context;
import android.os.Message;
import android.text.InputType;
import android.text.method.NumberKeyListener;

import com.peltelin.LogSwitch;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.welvitor.homecare.utils.Log.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Objective: 工具类，实现remove jsonarray、获取mac地址、dp与px换算等
 */

public class ZUtil {

	/**
	 * 单个字符时前面补0
	 *
	 * @return
	 */
	public static String format(String str) {
		// Requires a non-null string and pads only length 1, so "7" becomes "07" while "" or "12"
		// come back unchanged.
		if (str.length() == 1)
			return "0" + str;
		return str;
	}
	
	/**
	 * 得到字符串转码后的字节数
	 * @param str
	 * @return
	 */
	public static int getLengthStringToByte(String str) {
		if (null == str) {
			return 0;
		}
		byte[] databyte = str.getBytes();
		int stringLength;
		stringLength = databyte.length;
		return stringLength;
	}
	
	/*
	 * getMyMacAddr
	 * 获得当前手机wlan0的mac地址（以冒号分隔）
	 */
	public static String getMyMacAddr(Context ctx){
		String MacAddress = "";
		try {
	        List<NetworkInterface>  all = Collections.list(NetworkInterface.getNetworkInterfaces()); 
	        for (NetworkInterface nif:all) {

	            // Only the interface named wlan0, in any case, is used; if none exists or listing
	            // fails, the empty string is returned.
	            if (!nif.getName().equalsIgnoreCase("wlan0")){
	            	continue;
	            }

	        	byte macBytes[] = nif.getHardwareAddress();
	            if (macBytes == null) {
	            	return "";
	            }
	            
	            StringBuilder res1 = new StringBuilder();
	            for (byte b : macBytes) {               
	                // Each byte becomes two uppercase hex digits plus a colon, and the trailing
	                // colon is removed below, giving for example "0A:1B:2C:3D:4E:5F".
	                res1.append(String.format("%02X:",b));
	            }

	            if (res1.length() > 0) {
	                res1.deleteCharAt(res1.length() - 1);
	            }
	            return res1.toString();
	        }
		} catch (Exception e) {
			return MacAddress;
		}
	    return MacAddress;
	}
	
	/*
	 * dp转px
	 */
	public static  int dip2px(Context context, float dpValue) {  
		    final float scale = context.getResources().getDisplayMetrics().density;  
		    // Adding 0.5 before truncating rounds positive results: 3dp at density 1.5 is 4.5,
		    // plus 0.5 gives 5.
		    return (int) (dpValue * scale + 0.5f);  
	}  
	
	
	/*
	 * px转dp
	 */
	public static int px2dip(Context context, float pxValue) {  
		    final float scale = context.getResources().getDisplayMetrics().density;  
		    return (int) (pxValue / scale + 0.5f);  
	}

	
	/**
	 * @param jsonArrayIn
	 * @param removeIndex
	 * @return移除指定jsonarray下标处数据
	 */
	public static JSONArray JsonArrayRemove(JSONArray jsonArrayIn,int removeIndex)
	{
		JSONArray jsonArrayReturnValue = new JSONArray();
		// A negative index yields an empty array. An index equal to the length copies every
		// element, and one above it yields an empty array.
		if (removeIndex<0)
		{
			return jsonArrayReturnValue;
		}
		if(removeIndex>jsonArrayIn.length())
		{
			return jsonArrayReturnValue;
		}
		for (int i=0; i < removeIndex; i++   )   
		{   
			try {
				// getJSONObject throws for elements that are not JSON objects, so such elements
				// are dropped from the copy.
				jsonArrayReturnValue.put(jsonArrayIn.getJSONObject(i));
			} catch (JSONException e)
			{
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
			}
		}
		for (int i=removeIndex+1; i < jsonArrayIn.length(); i++   )   
		{   
			try {
				jsonArrayReturnValue.put(jsonArrayIn.getJSONObject(i));
			} catch (JSONException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
			}   
		}   
		return jsonArrayReturnValue;
	}


	/**
	 * Counts a mixed Chinese/English string in English characters.
	 * @param SrcStr
	 * @Description : 中文英文混合時通過這個得到英文數才是準
	 * @return the English number and (1 Chinese char = 4 English char)
	 */
	public static Integer transCn2En(String SrcStr ){
		Integer trueCount = 0;
		for (int currIndex = 0; currIndex < SrcStr.length(); currIndex++) {
			String nowStr =  SrcStr.substring(currIndex, currIndex+1);
			// Each character in the range U+0391 to U+FFE5 counts as 4 and any other as 1, so "ab"
			// plus two such characters gives 10.
			boolean b = nowStr.matches("[\u0391-\uFFE5]");
			if (b) {
				trueCount = trueCount + 4;
			} else {
				trueCount++;
			}
		}

		return trueCount;
	}


	/**
	 * ip地址转换成字符串
	 * @param ip
	 * @return
	 */
	public static String intToIp(int ip) {
		StringBuilder result = new StringBuilder();
		result.append(ip & 0xff).append(".");
		result.append((ip >> 8) & 0xff).append(".");
		result.append((ip >> 16) & 0xff).append(".");
		result.append((ip >> 24) & 0xff);
		return result.toString();
	}

	/*
	* getEventFromMsg
	*/
	public static EventObject getEventFromMsg(Message msg) {
		// Returns msg.obj only when it is an EventObject or a subclass; otherwise returns null.
		if (null != msg && null != msg.obj
				&& EventObject.class.isAssignableFrom(msg.obj.getClass())) {
			return ((EventObject) msg.obj);
		} else {
			return null;
		}
	}

	/*
	* getZNetResultFromMsg
	*/
	public static ZNetResult getZNetResultFromMsg(Message msg) {
		if (null != msg && null != msg.obj
				&& ZNetResult.class.isAssignableFrom(msg.obj.getClass())) {
			return ((ZNetResult) msg.obj);
		} else {
			return null;
		}
	}

	/*
	* getUserTipsFromMsg
	*/
	public static ZUserTips getUserTipsFromMsg(Message msg) {
		if (null != msg && null != msg.obj) {
			// Unlike the two methods above, obj is cast without a type check, so a non-null
			// payload of another type raises ClassCastException.
			return ((ZUserTips) msg.obj);
		} else {
			return null;
		}
	}
	
	/**
	 * 限制密码框可输入的字符
	 */
	 public static class MyPasswordCheckListenter extends NumberKeyListener {

		public int getInputType() {
			return inputType;
		}

		/**
		 * The default is masked password text; the two-argument constructor replaces both this and
		 * the accepted character set.
		 */
		public int inputType = InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD;

		/**
		 * 密码可输入的范围，这里为ASCII表从33-126的字符
		 */
		public String acceptedChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ~!@#$%^&*()_+`-={}|[]\\:\";',./<>?";

		@Override
		public char[] getAcceptedChars() {
			// NumberKeyListener accepts only the characters returned here, so typing anything
			// outside acceptedChars is filtered out.
			return acceptedChars.toCharArray();
		}

		public MyPasswordCheckListenter() {

		}

		public MyPasswordCheckListenter(int inputType, String acceptedChars) {
			this.inputType = inputType;
			this.acceptedChars = acceptedChars;
		}

	 }

	/**
	 * 判断密码强度（存在1个数字、1个字母以及1个特殊字符，判定其为高强度密码）
	 * @param str
	 */
	public static int getPasswordStrength(String str,int minPasswordLenth){
		int strength = 0;

		// A null string, or one shorter than minPasswordLenth, is rated 0 without matching.
		if(   str != null
				&& str.length() >= minPasswordLenth ){

			str = str.replace('+', '@');
			str = str.replace('[', '@');
			str = str.replace(']', '@');
			str = str.replace('\\', '@');
			str = str.replace('|', '@');
			str = str.replace('{', '@');
			str = str.replace('}', '@');
			str = str.replace('_', '@');
			str = str.replace('^', '@');

			// Strong requires at least one letter, one digit and one special character, where
			// special means printable ASCII punctuation (0x21-0x2F, 0x3A-0x40, 0x5B-0x60,
			// 0x7B-0x7E). Any other character, such as a space or a non-ASCII letter, fails the
			// match.
			String strStrong = "^(?![a-zA-Z]+$)(?!\\d+$)(?![\\x21-\\x2F\\x3A-\\x40\\x5B-\\x60\\x7B-\\x7E]+$)(?![a-zA-Z\\d]+$)(?![a-zA-Z\\x21-\\x2F\\x3A-\\x40\\x5B-\\x60\\x7B-\\x7E]+$)(?![\\d\\x21-\\x2F\\x3A-\\x40\\x5B-\\x60\\x7B-\\x7E]+$)[a-zA-Z\\d\\x21-\\x2F\\x3A-\\x40\\x5B-\\x60\\x7B-\\x7E]+$";
			// Medium requires at least two of the three classes, drawn from the same allowed
			// character set.
			String strMid = "^(?![a-zA-Z]+$)(?!\\d+$)(?![\\x21-\\x2F\\x3A-\\x40\\x5B-\\x60\\x7B-\\x7E]+$)[a-zA-Z\\d\\x21-\\x2F\\x3A-\\x40\\x5B-\\x60\\x7B-\\x7E]+$";

			Pattern patternStrong = Pattern.compile(strStrong);
			Matcher matcherStrong = patternStrong.matcher(str);
			boolean isMatchStrong = matcherStrong.matches();

			Pattern patternMid = Pattern.compile(strMid);
			Matcher matcherMid = patternMid.matcher(str);
			boolean isMatchMid = matcherMid.matches();


			// Checked from strongest down: "abc123!" rates 2, "abc123" rates 1, and "abcdef" or
			// any string with a space rates 0.
			if(isMatchStrong && str.length() >= minPasswordLenth){//高强度密码
				LogUtils.logd("tltest","密码强");
				strength = 2;

			}else if(isMatchMid && str.length() >= minPasswordLenth){//中强度密码
				LogUtils.logd("tltest","密码中");
				strength = 1;

			}else{
				LogUtils.logd("tltest","密码弱");
				strength = 0;

			}
		}
		return strength;

	}
}
