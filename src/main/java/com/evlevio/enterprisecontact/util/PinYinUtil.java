package com.evlevio.enterprisecontact.util;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 汉字转拼音工具：取拼音首字母，以及把输入的字母切分成可能的拼音音节用于查询
 */
public class PinYinUtil {

	private static final String[] INITIALS = { "", "b", "p", "m", "f", "d", "t", "n", "l", "g", "k", "h", "j", "q",
			"x", "zh", "ch", "sh", "r", "z", "c", "s", "y", "w" };

	private static final String[] FINALS = { "a", "o", "e", "i", "u", "v", "ai", "ei", "ui", "ao", "ou", "iu", "ie",
			"ve", "ue", "er", "an", "en", "in", "un", "vn", "ang", "eng", "ing", "ong", "ia", "iao", "ian", "iang",
			"iong", "ua", "uo", "uai", "uan", "uang" };

	/**
	 * 取汉字串的拼音首字母（小写），非汉字原样保留（字母转小写），如“张三”得到“zs”
	 */
	public static String getPinYinHeadChar(String str) {
		StringBuilder sb = new StringBuilder();
		if (str == null) {
			return "";
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
				sb.append(pinyin[0].charAt(0));
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	/**
	 * 把输入的字母切分成最少段数的拼音音节（每段是某个音节的开头），每段后接 separator。
	 * 如 ("zs","%") 得到 ["z%s%"]，("zhangs","%") 得到 ["zhang%s%"]
	 */
	public static List<String> getQueryString(String str, String separator) {
		List<String> result = new ArrayList<String>();
		String s = str.toLowerCase();
		int n = s.length();
		if (n == 0) {
			return result;
		}
		// minPieces[i]：从 i 开始到末尾最少能切成几段，-1 表示切不开
		int[] minPieces = new int[n + 1];
		minPieces[n] = 0;
		for (int i = n - 1; i >= 0; i--) {
			minPieces[i] = -1;
			for (int j = i + 1; j <= n; j++) {
				if (minPieces[j] >= 0 && isSyllablePrefix(s.substring(i, j))
						&& (minPieces[i] < 0 || minPieces[j] + 1 < minPieces[i])) {
					minPieces[i] = minPieces[j] + 1;
				}
			}
		}
		if (minPieces[0] > 0) {
			collect(s, 0, "", separator, minPieces, result);
		}
		return result;
	}

	private static void collect(String s, int start, String prefix, String separator, int[] minPieces,
			List<String> result) {
		if (start == s.length()) {
			result.add(prefix);
			return;
		}
		for (int j = start + 1; j <= s.length(); j++) {
			if (minPieces[j] >= 0 && minPieces[j] + 1 == minPieces[start] && isSyllablePrefix(s.substring(start, j))) {
				collect(s, j, prefix + s.substring(start, j) + separator, separator, minPieces, result);
			}
		}
	}

	private static boolean isSyllablePrefix(String piece) {
		for (String initial : INITIALS) {
			for (String fin : FINALS) {
				if ((initial + fin).startsWith(piece)) {
					return true;
				}
			}
		}
		return false;
	}
}
