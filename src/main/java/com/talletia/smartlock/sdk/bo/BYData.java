/*
 * Encodes and decodes one typed attribute record: a 2-byte identifier, a 1-byte type tag, then a
 * value whose width follows the tag. Building from bytes runs convertValue, which fills
 * identifier, type and a Java value: a Boolean, a number, dotted text, a string, hex text, or a
 * HashMap of nested records. getOContext goes the other way and builds bytes from identifier, type
 * and value, but only while bytes is still null. getDataLength measures one record inside a buffer
 * so that structure payloads can be walked record by record.
 */
package com.talletia.smartlock.sdk.bo;

import android.annotation.SuppressLint;

import com.talletia.smartlock.sdk.ByteUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 属性数据，编码为 标识(2字节) + 类型(1字节) + 值
 * 
 */
@SuppressLint("NewApi")
public class BYData {
	/**
	 * -1 marks identifier and type as unset; getOContext builds bytes only when both are zero or
	 * more.
	 */
	public int identifier = -1;
	public int type = -1;
	public Object value;
	/**
	 * Once non-null, these bytes are what getOContext returns, unchanged even after setValue.
	 */
	public byte[] bytes;

	public static final String KEY_ATTRIBUTE_IDENTIFIER = "IDENTIFIER";
	public static final String KEY_ATTRIBUTE_DATA_TYPE = "DATA_TYPE";
	public static final String KEY_ATTRIBUTE_VALUE = "ATTRIBUTE_VALUE";

	/**
	 * 数据类型
	 */
	public static class BYDataType {

		public static final int BOOLEAN = 0x10;

		/**
		 * 无符号16位整型
		 */
		public static final int INT16_UNSIGNED = 0x21;
		/**
		 * 16位整型
		 */
		public static final int INT16 = 0x29;

		/**
		 * 无符号32位整型
		 */
		public static final int INT32_UNSIGNED = 0x23;

		/**
		 * 32位整型
		 */
		public static final int INT32 = 0x2b;

		/**
		 * 无符号8位整型
		 */
		public static final int INT8_UNSIGNED = 0x20;

		/**
		 * 8位整型
		 */
		public static final int INT8 = 0x28;

		/**
		 * 32位整数的表示
		 */
		public static final int BIT_ARRAY_32 = 0x61;

		/**
		 * 二进制字节串
		 */
		public static final int HEX_STRING = 0x60;
		/**
		 * 可变字符串
		 */
		public static final int STRING_LONG = 0x44;

		/**
		 * 结构体
		 */
		public static final int STRUCTURE = 0x4C;
		public static final int UTC_TIME = 0xE2;
	}

	public BYData() {

	}

	@Override
	public String toString() {
		return "id:" + identifier + "；类型：" + type + "；值：：" + value;
	}

	public BYData(byte[] bytes) {
		super();
		this.bytes = bytes;
		convertValue();
	}

	/**
	 * 获取data长度
	 */
	public static int getDataLength(byte[] bytes, int offset) {

		// 表明未到结构体结尾
		int length = 0;
		// Needs at least one byte past the 3-byte header; otherwise it returns 0, which ends the
		// structure walk in convertValue.
		if (bytes.length > offset + 3) {
			// The length includes the header. A BOOLEAN at offset 2 gives 4, and a STRING_LONG
			// whose 2-byte length field reads 5 gives 5 + 3 + 2 = 10.
			switch (bytes[offset + 2]) {
			case BYDataType.BOOLEAN:
			case BYDataType.INT8:
				length = 3 + 1;
				break;
			case BYDataType.INT16_UNSIGNED:
				length = 3 + 2;
				break;
			case BYDataType.INT16:
				length = 3 + 2;
				break;
			case BYDataType.INT32_UNSIGNED:
				length = 3 + 4;
				break;
			case BYDataType.INT32:
				length = 3 + 4;
				break;
			case BYDataType.BIT_ARRAY_32:
				length = 3 + 4;
				break;
			case BYDataType.INT8_UNSIGNED:
				length = 3 + 1;
				break;
			case BYDataType.STRING_LONG:
				length = ByteUtil.byte2Int2(bytes, offset + 3) + 3 + 2;
				break;
			case BYDataType.STRUCTURE:
				length = ByteUtil.byte2Int2(bytes, offset + 3) + 3 + 2;
				break;
			case BYDataType.HEX_STRING:
				length = ByteUtil.byte2Int2(bytes, offset + 3) + 3 + 2;
				break;

			default:
				// 未知类型只计头部长度
				length = 3;
				break;
			}
		}
		return length;
	}

	/**
	 * 数据转换
	 */
	public void convertValue() {
		if (bytes != null && bytes.length > 3) {
			identifier = ByteUtil.byte2Int2(bytes, 0);
			// bytes[2] is a signed byte, so tags of 0x80 and above, such as UTC_TIME, come out
			// negative, match no branch below and leave value null.
			type = bytes[2];
			byte[] value = new byte[bytes.length - 3];
			System.arraycopy(bytes, 3, value, 0, bytes.length - 3);
			// Each branch sets value only when the payload length fits its type exactly; otherwise
			// value stays null.
			if (type == BYDataType.BOOLEAN) {
				if (value.length == 1) {
					// Payload bytes other than 0 and 1 leave value null.
					if ((int) value[0] == 1) {
						this.value = true;
					} else if ((int) value[0] == 0) {
						this.value = false;
					}
				}
			} else if (type == BYDataType.INT16) {
				if (value.length == 2) {
					this.value = ByteUtil.byte2IntS(value, 0);
				}

			} else if (type == BYDataType.INT16_UNSIGNED) {

				if (value.length == 2) {
					this.value = ByteUtil.byte2Int2(value, 0);
				}

			} else if (type == BYDataType.INT32) {
				if (value.length == 4) {
					this.value = ByteUtil.bytes42Int2(value, 0);
				}

			} else if (type == BYDataType.BIT_ARRAY_32) {
				if (value.length == 4) {
					this.value = ((int) value[3]) + "." + ((int) value[2]) + "." + ((int) value[1]) + "." + (int) value[0];
				}

			} else if (type == BYDataType.INT32_UNSIGNED) {
				if (value.length == 4) {
					this.value = ByteUtil.byte42Long2(value, 0);
				}

			} else if (type == BYDataType.INT8) {
				if (value.length == 1) {
					this.value = value[0];
				}

			} else if (type == BYDataType.INT8_UNSIGNED) {
				if (value.length == 1) {
					this.value = ByteUtil.b1toi(value[0]);
				}

			} else if (type == BYDataType.STRING_LONG) {
				if (value.length > 2) {
					int l = ByteUtil.byte2Int2(value, 0);
					// The 2-byte prefix must match the rest exactly: text "ab" needs a 4-byte
					// payload, length 2 plus 2. The text is decoded with the platform default
					// charset.
					if (value.length == l + 2) {
						this.value = new String(value, 2, l);
					}
				}

			} else if (type == BYDataType.HEX_STRING) {

				if (value.length > 2) {
					int l = ByteUtil.byte2Int2(value, 0);
					if (value.length == l + 2) {
						this.value = ByteUtil.bytesToHexString(value, 2, l);
					}

				}

			} else if (type == BYDataType.STRUCTURE) {
				// The leading 2-byte length does not count itself. Children are decoded
				// recursively through the constructor and keyed by identifier, so a repeated
				// identifier keeps only the last child.
				if ((ByteUtil.byte2Int2(value, 0) + 2) == value.length) {
					HashMap<Integer, Object> hm = new HashMap<Integer, Object>();
					// 跳过2字节的结构体长度
					int index = 2;
					int length;
					while ((length = getDataLength(value, index)) > 0) {
						// If a child's computed length runs past the end, copyOfRange pads the
						// copy with zero bytes.
						byte[] onvifContex = Arrays.copyOfRange(value, index, index + length);
						BYData data = new BYData(onvifContex);
						hm.put(data.getId(), data);
						index += length;
					}
					this.value = hm;
				}
			}

		}
	}

	public void setOContext(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getOContext() {
		// Encoding runs only while bytes is null and identifier, type and value are all set;
		// otherwise the stored bytes, possibly null, are returned.
		if (bytes == null && identifier >= 0 && type >= 0 && value != null) {
			if (type == BYDataType.BOOLEAN) {
				bytes = new byte[4];
				ByteUtil.int2byteReverse(bytes, identifier, 0);
				bytes[2] = (byte) type;
				boolean v = (Boolean) value;
				bytes[3] = (byte) (v ? 0x01 : 0x00);
			} else if (type == BYDataType.INT16 || type == BYDataType.INT16_UNSIGNED) {
				bytes = new byte[5];
				ByteUtil.int2byteReverse(bytes, identifier, 0);
				bytes[2] = (byte) type;
				// (int) on an Object value requires an Integer, or a ClassCastException is thrown;
				// the INT32 branch has the same requirement.
				ByteUtil.int2byteReverse(bytes, (int) (value), 3);
			} else if (type == BYDataType.BIT_ARRAY_32) {
				bytes = new byte[7];
				ByteUtil.int2byteReverse(bytes, identifier, 0);
				bytes[2] = (byte) type;
				String[] arr = value.toString().split("\\.");
				byte[] b = new byte[4];
				b[0] = (byte) Integer.parseInt(arr[3]);
				b[1] = (byte) Integer.parseInt(arr[2]);
				b[2] = (byte) Integer.parseInt(arr[1]);
				b[3] = (byte) Integer.parseInt(arr[0]);
				System.arraycopy(b, 0, bytes, 3, 4);
			} else if (type == BYDataType.INT32 || type == BYDataType.INT32_UNSIGNED) {

				bytes = new byte[7];
				ByteUtil.int2byteReverse(bytes, identifier, 0);
				bytes[2] = (byte) type;
				byte[] b = ByteUtil.intTo4byteR((int) (value));
				System.arraycopy(b, 0, bytes, 3, b.length);

			} else if (type == BYDataType.INT8 || type == BYDataType.INT8_UNSIGNED) {

				bytes = new byte[4];
				ByteUtil.int2byteReverse(bytes, identifier, 0);
				bytes[2] = (byte) type;
				// Any Number is narrowed to its low 8 bits, so 200 is stored as 0xC8.
				bytes[3] = ((Number) value).byteValue();

			} else if (type == BYDataType.HEX_STRING) {

				byte[] byteDate = ByteUtil.hexStringToBytes(value.toString());
				// When the hex text cannot be converted, bytes stays null and null is returned.
				if (byteDate != null) {
					bytes = new byte[byteDate.length + 5];
					ByteUtil.int2byteReverse(bytes, identifier, 0);
					bytes[2] = (byte) type;
					ByteUtil.int2byteReverse(bytes, byteDate.length, 3);
					System.arraycopy(byteDate, 0, bytes, 5, byteDate.length);
				}
			} else if (type == BYDataType.STRING_LONG) {

				// The length field counts encoded bytes, not characters, and uses the platform
				// default charset.
				byte[] byteDate = value.toString().getBytes();

				bytes = new byte[byteDate.length + 5];
				ByteUtil.int2byteReverse(bytes, identifier, 0);
				bytes[2] = (byte) type;
				ByteUtil.int2byteReverse(bytes, byteDate.length, 3);
				System.arraycopy(byteDate, 0, bytes, 5, byteDate.length);

			} else if (type == BYDataType.STRUCTURE) {

				@SuppressWarnings("unchecked")
				List<BYData> list = (List<BYData>) value;

				int length = 0;
				for (BYData data : list) {
					length += data.getOContext().length;
				}
				bytes = new byte[length];
				int index = 0;
				for (BYData data : list) {
					// Each child caches its bytes on its first getOContext call, so the repeated
					// calls here return the same array.
					System.arraycopy(data.getOContext(), 0, bytes, index, data.getOContext().length);
					index += data.getOContext().length;
				}
			}
			return bytes;
		} else {
			return bytes;
		}

	}

	public int getId() {
		return identifier;
	}

	public void setId(int id) {
		this.identifier = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public static void main(String[] args) {
	}

}
