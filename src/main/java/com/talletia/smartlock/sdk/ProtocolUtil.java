/*
 * Parses raw device frames into maps keyed by the constants declared here. resolevePrCmd reads a
 * fixed six-byte header, and resoleveTSCmd reads a header whose condition part varies by type.
 * Both pass the remaining bytes to resolveBYData, which cuts them into BYData records using each
 * record's own length. hasBytes guards each variable-length read in the TS path, so a short frame
 * yields null rather than an index exception.
 */
package com.talletia.smartlock.sdk;

import android.annotation.SuppressLint;

import com.peltelin.LogSwitch;
import com.talletia.smartlock.sdk.bo.BYData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ProtocolUtil {
	public static final String CMD_TYPE = "CMD_TYPE";
	public static final String CMD_STATUS = "CMD_STATUS";
	public static final String JSON_VALUES = "JSON_VALUES";
	public static final String PR_VALUES = "PR_VALUES";

	/**
	 * 设备透传指令，PR指令解析
	 * 
	 * @return
	 */
	public static Map<String, Object> resolevePrCmd(byte[] values) {
		Map<String, Object> data = null;
		// Frames under six bytes return null. Byte 2 is the command type, bytes 3-4 the cluster
		// type via ByteUtil.byte2Int2, and byte 5 the command identifier; the single bytes are
		// read signed.
		if (values != null && values.length >= 6) {
			data = new HashMap<String, Object>();
			byte[] cmdType = new byte[] { values[0], values[1] };
			data.put(CMD_TYPE, cmdType);
			int i = 2;
			int cmdType1 = values[i];
			int clusterType = ByteUtil.byte2Int2(values, 3);
			// Jumps from offset 2 past the two cluster bytes to the identifier at offset 5.
			i += 3;
			int commandIdentifierFiled = values[i];

			// For example, a 10-byte frame leaves a 4-byte body copied from offset 6.
			int len = values.length - 6;
			byte[] buffer = new byte[len];
			System.arraycopy(values, 6, buffer, 0, len);

			List<BYData> list = resolveBYData(buffer);
			data.put(PR_KEY.PR_CLUSTER_TYPE, clusterType);
			data.put(PR_KEY.PR_CMD_TYPE, cmdType1);
			data.put(PR_KEY.PR_COMMAND_IDENTIFIER_FIELD,
					commandIdentifierFiled);
			data.put(PR_VALUES, list);
		}

		return data;
	}

	/**
	 * table同步数据解析
	 * 
	 * @param values
	 * @return
	 */
	public static Map<String, Object> resoleveTSCmd(byte[] values) {
		Map<String, Object> data = null;
		if (values != null && values.length >= 3) {
			data = new HashMap<String, Object>();
			int i = 0;
			byte[] cmdType = new byte[] { values[i], values[i + 1] };
			i += 2;
			byte CLUSTERID = values[i];
			// Only cluster 0 is parsed further; for any other value the map holds just the command
			// type.
			if (CLUSTERID == 0) {
				i += 1;
				// Needs four bytes: two for the table number, one for the data property and one
				// for the condition type.
				if (!hasBytes(values, i, 4)) {
					return null;
				}
				int tableNo = ByteUtil.byte2Int2(values, i);
				i += 2;
				byte dataPro = values[i];
				i += 1;
				byte conditionType = values[i];
				i += 1;
				byte[] condition = null;
				// 0：无条件内容
				if (conditionType == 0) {
				}
				// 1：条件内容2字节
				else if (conditionType == 1) {
					// Types 1 and 2 both carry two condition bytes; a type outside 0-4 consumes
					// none and leaves condition null, as type 0 does.
					if (!hasBytes(values, i, 2)) {
						return null;
					}
					condition = new byte[] { values[i], values[i + 1] };
					i += 2;
				}
				// 2：条件内容2字节
				else if (conditionType == 2) {
					if (!hasBytes(values, i, 2)) {
						return null;
					}
					condition = new byte[] { values[i], values[i + 1] };
					i += 2;
				}
				// 3：条件内容4字节
				else if (conditionType == 3) {
					if (!hasBytes(values, i, 4)) {
						return null;
					}
					condition = new byte[] { values[i], values[i + 1],
							values[i + 2], values[i + 3] };
					i += 4;
				}
				// 4：条件长度(2字节) + 条件内容
				else if (conditionType == 4) {
					if (!hasBytes(values, i, 2)) {
						return null;
					}
					// Type 4 is a two-byte length followed by that many bytes, so a length of 3
					// consumes 5 bytes in all; a length that hasBytes rejects returns null.
					int conLen = ByteUtil.byte2Int2(values, i);
					i += 2;
					if (!hasBytes(values, i, conLen)) {
						return null;
					}
					condition = new byte[conLen];
					System.arraycopy(values, i, condition, 0, conLen);
					i += conLen;
				}

				int len = values.length - i;
				byte[] buffer = new byte[len];
				System.arraycopy(values, i, buffer, 0, len);

				List<BYData> list = resolveBYData(buffer);
				data.put(TS_KEY.TS_TABLE_NO, tableNo);
				data.put(TS_KEY.TS_DATA_PROPERTIEY, (int) dataPro);
				data.put(TS_KEY.TS_SEARCH_TYPE, (int) conditionType);
				data.put(TS_KEY.TS_SEARCH_CONDITION, condition);
				data.put(PR_VALUES, list);
			}

			// CMD_STATUS and CMD_TYPE hold the same array.
			data.put(CMD_STATUS, cmdType);
			data.put(CMD_TYPE, cmdType);
		}

		return data;
	}

	/**
	 * 设备属性PR、table同步数据TS公用
	 * 
	 * @param data
	 * @return
	 */
	public static List<BYData> resolveBYData(byte[] data) {
		List<BYData> byDatas = new ArrayList<BYData>();
		if (data != null) {
			int i = 0;
			while (true) {
				int len = BYData.getDataLength(data, i);
				// Stops at the first length that is not positive or exceeds what remains. With 10
				// bytes and records of 4 and 4, a third length of 5 ends the loop and the last 2
				// bytes are dropped.
				if (len > 0 && len <= data.length - i) {
					byte[] buffer = Arrays.copyOfRange(data, i, i + len);
					i = i + len;
					BYData byData = new BYData(buffer);
					if (LogSwitch.isLogOn) {
						System.out.println(byData);
					}
					byDatas.add(byData);
				} else {
					break;
				}
			}
		}
		return byDatas;
	}

	private static boolean hasBytes(byte[] values, int offset, int count) {
		// Compares the remaining length with count instead of adding offset and count, so a large
		// count cannot overflow. For length 8, offset 5 and count 4 it gives 3 < 4, which is
		// false.
		return offset >= 0 && count >= 0 && values.length - offset >= count;
	}

	public class PR_KEY {
		public static final String PR_CLUSTER_TYPE = "PR_CLUSTER_TYPE";
		public static final String PR_CMD_TYPE = "PR_CMD_TYPE";
		public static final String PR_COMMAND_IDENTIFIER_FIELD = "PR_COMMAND_IDENTIFIER_FIELD";
	}

	public class TS_KEY {
		public static final String TS_TABLE_NO = "TS_TABLE_NO";
		public static final String TS_DATA_PROPERTIEY = "TS_DATA_PROPERTIEY";
		public static final String TS_SEARCH_TYPE = "TS_SEARCH_TYPE";
		public static final String TS_SEARCH_CONDITION = "TS_SEARCH_CONDITION";
	}
}
