/*
 * Wraps javax.crypto.Cipher with a transformation string that is fetched once from CylaRo when the
 * class loads. It offers encryption and decryption over byte arrays and strings, plus helpers for
 * hex conversion, reading and saving files, and JPEG-encoding bitmaps. Every cipher method
 * right-pads the key with zero bytes to a multiple of 16, and the encrypt methods also right-pad
 * the plaintext with zeros to the cipher's block size. Failures are swallowed and reported as
 * null, or as 16 from getBlockSize. Several helpers can add a trailing 0x01 flag byte, and
 * saveFile can strip a tail marked by a count byte before writing.
 */
package lib.zte.homecare.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import com.peltelin.LogSwitch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lib.zte.homecare.znative.CylaRo;

/**
 * 该类是调用AES加解密接口的工具类
 */
public class AESUtils {
    /**
     * Read once during class initialisation. Every method creates a new Cipher from this string on
     * each call.
     */
    public static final String DEFAULT_CIPHER_ALGORITHM = CylaRo.getInstence().getAes();//默认的加密算法

    /**
     * AES 加密接口，返回加密后的byte[]数组。
     *
     * @param content 要加密的数据byte[]
     * @param pwd     key密码
     * @return
     */
    public static byte[] encrypt(byte[] content, byte[] pwd) {
        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            int blockSize = cipher.getBlockSize();
            int plaintextLength = content.length;
            // A block size of 0 means no rounding. Otherwise the length is rounded up with zeros:
            // with a block size of 16, 20 bytes become 32, and 16 bytes stay 16.
            if (blockSize != 0 && plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength
                        + (blockSize - (plaintextLength % blockSize));
            }
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(content, 0, plaintext, 0, content.length);
            byte[] raw = pwd;
            // 正式开始加密
            if (raw.length % 16 != 0) {
                byte[] rawNew = new byte[raw.length
                        + (16 - (raw.length % 16))];
                System.arraycopy(raw, 0, rawNew, 0, raw.length);
                raw = rawNew;
            }
            SecretKeySpec secret = new SecretKeySpec(raw, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secret);
            return cipher.doFinal(plaintext);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * AES 加密接口，key为字符串，返回加密后的byte[]数组。
     *
     * @param content 要加密的数据byte[]
     * @param pwd     key密码
     * @return
     */
    public static byte[] encrypt(byte[] content, String pwd) {
        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            int blockSize = cipher.getBlockSize();
            int plaintextLength = content.length;
            if (blockSize != 0 && plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength
                        + (blockSize - (plaintextLength % blockSize));
            }
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(content, 0, plaintext, 0, content.length);
            // getBytes uses the platform default charset, so a non-ASCII password can give
            // different key bytes on different devices.
            byte[] raw = pwd.getBytes();
            int rawLen = raw.length;
            if(rawLen % 16 != 0){
                rawLen = rawLen + (16 - (rawLen % 16));
            }

            // Same rounding as in the byte[] overload: for example, a 10-byte password becomes a
            // 16-byte key with 6 trailing zeros.
            byte[] newRaw = new byte[rawLen];
            System.arraycopy(pwd.getBytes(), 0, newRaw, 0, pwd.getBytes().length);
            // 正式开始加密
            SecretKeySpec secret = new SecretKeySpec(newRaw, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secret);
            return cipher.doFinal(plaintext);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static String encrypt(String content, String pwd){
        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            int blockSize = cipher.getBlockSize();
            // The content uses the default charset. The zero padding added here is removed again
            // by decrypt(String, String).
            byte[] bContent = content.getBytes();
            int plaintextLength = bContent.length;
            if (blockSize != 0 && plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength
                        + (blockSize - (plaintextLength % blockSize));
            }
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(bContent, 0, plaintext, 0, bContent.length);
            byte[] raw = pwd.getBytes();
            int rawLen = raw.length;
            if(rawLen % 16 != 0){
                rawLen = rawLen + (16 - (rawLen % 16));
            }

            byte[] newRaw = new byte[rawLen];
            System.arraycopy(pwd.getBytes(), 0, newRaw, 0, pwd.getBytes().length);
            // 正式开始加密
            SecretKeySpec secret = new SecretKeySpec(newRaw, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secret);
            byte[] encryptedBytes= cipher.doFinal(plaintext);
            // Base64.DEFAULT output can contain line breaks. decrypt(String, String) accepts that
            // output as it is.
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * AES 解密接口，返回解密后的byte[]数组。
     *
     * @param content 要解密的数据byte[]
     * @param pwd     key密码
     * @return
     */
    public static byte[] decrypt(byte[] content, byte[] pwd) {
        try {

            SecretKeySpec skeySpec;
            byte[] raw = pwd;
            // 正式开始解密
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            // Only the key is padded. The content must already have a length the transformation
            // accepts, or doFinal throws and null is returned.
            if (raw.length % 16 != 0) {
                byte[] rawNew = new byte[raw.length
                        + (16 - (raw.length % 16))];
                System.arraycopy(raw, 0, rawNew, 0, raw.length);
                raw = rawNew;
            }

            skeySpec = new SecretKeySpec(raw, "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] original = cipher.doFinal(content);
            // Any zero padding added by encrypt is still in the result, so the caller has to strip
            // it.
            return original;
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * AES 解密接口，key为字符串，返回解密后的byte[]数组。
     *
     * @param content 要解密的数据byte[]
     * @param pwd     key密码
     * @return
     */
    public static byte[] decrypt(byte[] content, String pwd) {
        try {
            SecretKeySpec skeySpec;
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            // 正式开始解密
            byte[] raw = pwd.getBytes();
            int rawLen = raw.length;
            if(rawLen % 16 != 0){
                rawLen = rawLen + (16 - (rawLen % 16));
            }
            byte[] newRaw = new byte[rawLen];
            // Keys are padded exactly as in encrypt(byte[], String), so a password only decrypts
            // data encrypted with that same string.
            System.arraycopy(pwd.getBytes(), 0, newRaw, 0, pwd.getBytes().length);
            skeySpec = new SecretKeySpec(newRaw, "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            return cipher.doFinal(content);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return null;
        }
    }


    public static String decrypt(String content, String pwd){
        try {
            SecretKeySpec skeySpec = null;
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            int blockSize = cipher.getBlockSize();
            byte[] bContent = content.getBytes();
            int plaintextLength = bContent.length;
            if (blockSize != 0 && plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength
                        + (blockSize - (plaintextLength % blockSize));
            }
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(bContent, 0, plaintext, 0, bContent.length);

            // 正式开始解密
            byte[] raw = pwd.getBytes();
            int rawLen = raw.length;
            if(rawLen % 16 != 0){
                rawLen = rawLen + (16 - (rawLen % 16));
            }
            byte[] newRaw = new byte[rawLen];
            System.arraycopy(pwd.getBytes(), 0, newRaw, 0, pwd.getBytes().length);
            skeySpec = new SecretKeySpec(newRaw, "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // The content is treated as Base64 ciphertext, such as the output of encrypt(String,
            // String), and decoded here.
            byte[] bContnet = Base64.decode(content, Base64.DEFAULT);
            byte[] original = cipher.doFinal(bContnet);
            int originalLen = original.length;
            // Trailing zero bytes are dropped to undo the zero padding from encryption. For
            // example, "hi" padded to 16 bytes comes back as "hi". Real text that ends in NUL
            // characters loses those characters too.
            while (originalLen > 0 && original[originalLen - 1] == 0) {
                originalLen--;
            }
            // The text is decoded as UTF-8.
            String originalString = new String(original, 0, originalLen, "utf-8");
            return originalString;
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * 获取加密算法的块大小，获取失败时返回16。
     *
     * @return
     */
    public static int getBlockSize() {
        // This 16 is returned when the Cipher cannot be created. Otherwise the value is whatever
        // the transformation reports.
        int blockSize = 16;
        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            blockSize = cipher.getBlockSize();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return blockSize;
    }

    /**
     * 将16进制字符串转换成byte[]数组
     *
     * @param data
     * @param hasFlag
     * @return
     */
    public static byte[] hexStrToByteArr(String data, boolean hasFlag) {
        byte[] b = data.getBytes();
        int n = b.length;
        // Each two characters become one byte. When hasFlag is set, one extra slot holds the 0x01
        // flag, so "0aff" with the flag gives {10, -1, 1}.
        byte[] result = new byte[n / 2 + (hasFlag ? 1 : 0)];
        String item = null;
        for (int i = 0; i < n; i += 2) {
            // The input must have an even length and only hex digits. An odd length makes the last
            // pair run past the end and throw, and a non-hex character throws
            // NumberFormatException.
            item = new String(b, i, 2);
            result[i / 2] = (byte) Integer.parseInt(item, 16);
        }
        if (hasFlag) {
            result[result.length - 1] = 0x1;
        }
        return result;
    }

    /**
     * 将byte[]数组转换成16进制的字符串。
     *
     * @param data
     * @return
     */
    public static String byteArrToHexStr(byte[] data) {
        String stmp = "";
        StringBuffer sb = new StringBuffer(data.length * 2);
        int n;
        for (int i = 0; i < data.length; i++) {
            n = data[i];
            // Negative bytes are shifted into the range 0 to 255, so -1 becomes 255, which prints
            // as "ff".
            while (n < 0) {
                n += 256;
            }
            stmp = Integer.toString(n, 16);
            // Values below 16 get a leading zero, so 10 becomes "0a". Output is always two
            // lowercase digits per byte.
            if (n < 16) {
                sb.append("0");
            }
            sb.append(stmp);
        }
        return sb.toString();
    }

    /**
     * 从手机读取文件，并返回byte[]。
     *
     * @param filePath
     * @param hasFlag  是否拼接标志位
     */
    public static byte[] readLocalFile(String filePath, boolean hasFlag) {
        File file = new File(filePath);
        FileInputStream stream = null;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int length = 0;
        try {
            stream = new FileInputStream(file);

            // Reads in 1024-byte chunks until read returns -1.
            while ((length = stream.read(buffer, 0, 1024)) > 0) {
                bos.write(buffer, 0, length);
            }
            if (hasFlag) {
                // The flag reuses the first slot of the buffer to write a single 0x01 after the
                // file's bytes.
                buffer[0] = 0x1;
                bos.write(buffer, 0, 1);
            }
            byte[] startArray = bos.toByteArray();
            return startArray;
        } catch (IOException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException, for example when the file is missing.
        return null;
    }

    /**
     * 保存文件，返回的数据不一定按块对齐，通过尾字节
     * 判断返回的数据块大小，去除多余的字节。
     *
     * @param data     返回的数据块
     * @param path
     * @param hasRound 是否去除尾部多余的字节。
     */
    public static void saveFile(byte[] data, String path, boolean hasRound) {
        File file = new File(path);
        int writeLen = 0;
        FileOutputStream outStream = null;
        // Missing parent directories and the file itself are created first. A failure to create
        // the file is only logged, and the write below then fails as well.
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        try {
            int tail = 0;
            int dataLen = data.length;
            byte b = 0;
            // Trailing zeros are counted within the last getBlockSize() bytes, and b becomes the
            // first non-zero byte before them. The write happens only if b equals that count. For
            // example, data ending in 03 00 00 00 gives tail 3 and writes all but the last 4
            // bytes. If all 16 bytes are zero, b is 0 and tail is 16, so nothing is written. Data
            // shorter than the block size that is all zeros causes a caught index error.
            if (hasRound) {
                int i;
                for (i = 0; i < getBlockSize(); i++) {
                    b = data[dataLen - i - 1];
                    if (b != 0) {
                        break;
                    }
                }
                tail = i;
                dataLen = dataLen - tail - 1;
            }
            // Without hasRound, tail and b are both 0, so the whole array is written.
            if (b == (byte) tail) {
                outStream = new FileOutputStream(file);
                outStream.write(data, 0, dataLen);
                outStream.flush();
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 将图片转化为byte[]。
     *
     * @param bitmap
     * @param hasFlag 是否拼接标志位
     * @return
     */
    public static byte[] getBitmapByte(Bitmap bitmap, boolean hasFlag) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 100. The optional 0x01 flag is appended after the image bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        if (hasFlag) {
            out.write(0x01);
        }
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns everything
        // written.
        return out.toByteArray();
    }
}
