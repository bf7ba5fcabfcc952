/*
 * Measures how alike two token lists are as the share of distinct tokens they have in common.
 * Strings are first split into tokens by the separator, which is a regular expression. The count
 * of shared distinct tokens is then divided by the count of all distinct tokens from both sides.
 * The boolean overloads compare that ratio against a threshold.
 */
package net.velteza.infoextract.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串比较类，实现两个分割后的字符串比较
 * 
 */
public class StrCompare {

	/**
	 * 判断输入的两字符串是否符合要求
	 * 
	 * @param pipString
	 *            模式串
	 * @param inputString
	 *            输入串
	 * @param separator
	 *            分隔符
	 * @param appealValue
	 *            阈值
	 * @return
	 */
	public static boolean CalculateRate(String pipString, String inputString,
			String separator, double appealValue) {
		// The result is true when the ratio reaches the threshold or exceeds it; the ratio lies
		// between 0 and 1.
		return CalculateRate(pipString, inputString, separator) >= appealValue;
	}

	/**
	 * 判断两个字符串是否符合要求
	 * 
	 * @param pipString
	 *            模式串
	 * @param inputString
	 *            输入串
	 * @param appealValue
	 *            阈值
	 * @return
	 */
	public static boolean CalculateRate(String[] pipString,
			String[] inputString, double appealValue) {
		return CalculateRate(pipString, inputString) >= appealValue;
	}

	/**
	 * 计算两字符串的相似度
	 * 
	 * @param input
	 *            模式串
	 * @param input1
	 *            输入串
	 * @param separator
	 *            分割符
	 * @return
	 */
	public static double CalculateRate(String input, String input1,
			String separator) {
		if (separator == null || separator.length() == 0) {
			// With an empty separator, split breaks each string apart between every character, so
			// single characters are compared.
			separator = "";
		}
		String[] str = input.split(separator);
		String[] str1 = input1.split(separator);
		double rate = CalculateRate(str, str1);
		return rate;
	}

	/**
	 * 计算两字符串所得数组的相似度
	 * 
	 * @param input
	 *            模式串数组
	 * @param input1
	 *            输入的目标字符串
	 * @return
	 */
	public static double CalculateRate(String[] input, String[] input1) {
		// Example: "a,b,b" and "b,c" with "," share {b} out of {a,b,c}, giving 1/3. Two empty
		// arrays give 0.0/0, which is NaN, so any threshold test is false.
		return (double) getStrsIntersect(input, input1).length
				/ getStrsUnion(input, input1).length;
	}

	// 数组去重复
	private static String[] removeRepeat(String[] input) {
		List<String> list = getNoRepeatStrs(input);
		String[] rs = new String[list.size()];
		return list.toArray(rs);
	}

	// 数组去重复
	private static List<String> getNoRepeatStrs(String[] input) {
		ArrayList<String> list = new ArrayList<String>();
		// Scanning from the end keeps the last occurrence of each token first; order does not
		// affect the counts.
		for (int i = input.length - 1; i >= 0; i--) {
			if (!list.contains(input[i])) {
				list.add(input[i]);
			}
		}
		return list;
	}

	// 查找两字符串数组的交集
	private static String[] getStrsIntersect(String[] input, String[] input1) {
		// Only the first array is deduplicated, and the break below stops repeats in the second
		// array from adding the token twice.
		input = removeRepeat(input);
		int length = input.length;
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			String str1 = input[i];
			for (int j = input1.length - 1; j >= 0; j--) {
				if (str1.equals(input1[j])) {
					result.add(str1);
					break;
				}
			}
		}
		String[] rs = new String[result.size()];
		return result.toArray(rs);
	}

	// 合并两个数组并去除重复
	private static String[] getStrsUnion(String[] input, String[] input1) {
		ArrayList<String> list = new ArrayList<String>();
		list.addAll(getNoRepeatStrs(input));
		list.addAll(getNoRepeatStrs(input1));
		// The combined list can hold tokens present in both arrays twice, so it is deduplicated
		// once more.
		return removeRepeat(list.toArray(new String[list.size()]));
	}
}
