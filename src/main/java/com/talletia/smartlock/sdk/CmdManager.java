/*
 * Builds command strings for the device: each is a two-byte prefix followed by a body, copied
 * through a ByteBuffer and returned as hex text by StringUtil.bytes2HexString.
 */
package com.talletia.smartlock.sdk;

import android.text.TextUtils;

import com.peltelin.LogSwitch;
import com.talletia.smartlock.sdk.bo.ReadTableParam;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public class CmdManager {
	/**
	 * 组织透传指令
	 * 
	 * @param UID 设备UID
	 * @param P2CmdJsonstr 要发送的指令
	 * @return String
	 * @throws UnsupportedEncodingException
	 */
	public static String deviceProperty(String UID, String P2CmdJsonstr)
			throws UnsupportedEncodingException {
		String str = null;
		// An empty UID or command yields null instead of a hex string.
		if (!TextUtils.isEmpty(UID) && !TextUtils.isEmpty(P2CmdJsonstr)) {
			byte[] b2 = P2CmdJsonstr.getBytes("utf-8");
			// Room is reserved for exactly two prefix bytes, so the UID's default-charset bytes
			// must be two: more makes put throw BufferOverflowException, fewer makes get throw
			// BufferUnderflowException after flip.
			byte[] b = new byte[b2.length + 2];
			ByteBuffer buffer = ByteBuffer.allocate(b.length);
			buffer.put(UID.getBytes());
			buffer.put(b2);
			buffer.flip();
			buffer.get(b);
			str = StringUtil.bytes2HexString(b);
		}
		return str;
	}

    /**
     * 重置设备
     * @return
     */
	public static String reset(){
		byte[] rs = new byte[2];
		ByteBuffer bf = ByteBuffer.allocate(2);
		bf.put("rs".getBytes());
		bf.flip();
		bf.get(rs);
		
		return StringUtil.bytes2HexString(rs);
	}
	
	/**
	 * 读某个表
	 * @param uid
	 * @param data
	 * @return
	 */
	public static String readTableCmd(String uid,ReadTableParam data){
		try {
			JSONObject obj = new JSONObject();
			// The uid argument goes under the "Timestamp" key; any exception, including one from a
			// null data, is caught and null is returned.
			obj.put("Timestamp", uid);
			obj.put("C", 1);
			obj.put("N", data.getTableNo());
			obj.put("D", data.getPageSize());
			obj.put("S", data.getTimeStamp());
			byte[] b2 = obj.toString().getBytes("utf-8");
			byte[] b = new byte[b2.length + 2];
			ByteBuffer buffer = ByteBuffer.allocate(b.length);
			buffer.put("t1".getBytes());
			buffer.put(b2);
			buffer.flip();
			buffer.get(b);
			return StringUtil.bytes2HexString(b);
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
}
