/*
 * Encodes a drawn lock pattern as one byte per cell and passes those bytes to Utils.pattern,
 * returning its string, or an empty string when UTF-8 encoding fails.
 */
package lib.zte.homecare.utils;

import com.haibison.android.lockpattern.widget.LockPatternView.Cell;
import com.peltelin.LogSwitch;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 此类描述的是：密码锁
 */
public class PatternUtils {

	public static final String UTF8 = "UTF-8";

	public static String pattern(List<Cell> cells) {
		try {
			return Utils.pattern(PatternUtils.patternToString(cells).getBytes(UTF8));
		} catch (UnsupportedEncodingException e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public static String patternToString(List<Cell> pattern) {
		if (pattern == null) {
			// A null list gives an empty string.
			return "";
		}
		final int patternSize = pattern.size();

		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			Cell cell = pattern.get(i);
			// Cells are numbered row by row with three columns, so row 1 column 2 is 5; a
			// four-cell pattern gives four bytes.
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			return new String(res, UTF8);
		} catch (UnsupportedEncodingException e) {
		}
		return "";
	}
}
