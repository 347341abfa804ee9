/*
 * Sorts a string into one of the TYPE_ constants by testing precompiled patterns, and offers two
 * more yes/no pattern checks. Those checks compile their patterns on every call.
 */
package com.evlevio.enterprisecontact.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringTypeUtil
{
	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_CHAR = 2;
	public static final int TYPE_HANZI = 3;
	
	private static final String hanziReg = "";
	private static final String shuziReg = "";
	private static final String zimuReg = "";
	
	private static final Pattern pHanzi = Pattern.compile(hanziReg);
	private static final Pattern pShuzi = Pattern.compile(shuziReg);
	private static final Pattern pZimu = Pattern.compile(zimuReg);
	
	/**
	 * 依次按数字、字母、汉字匹配，返回首个命中的类型
	 */
	public static int getStringType(String str) {
		
		int searchType;
		
		// find() succeeds if a match occurs anywhere in str, not only when the whole string
		// matches.
		Matcher ms2=pShuzi.matcher(str);
		if (ms2.find()) {
			
			searchType = TYPE_NUMBER;
			
		}else {
			
			Matcher ms1=pZimu.matcher(str);
			// Runs only when the number pattern found nothing, so a string that several patterns
			// would hit still gets TYPE_NUMBER.
			if (ms1.find()) {
				
				searchType = TYPE_CHAR;
				
			}else{
				
				Matcher ms=pHanzi.matcher(str);
				if (ms.find()) {
					
					searchType = TYPE_HANZI;
				}else {
					
					searchType = TYPE_UNKNOWN;
				}
			}
		}
		return searchType;
		
	}
	
	public static boolean isNotHasMengwen(String str){
		
		boolean result = false;
		
		String noMengwenReg = "";
		// This pattern is compiled on each call, unlike the static patterns used by getStringType.
		Pattern pNoMengwen = Pattern.compile(noMengwenReg);
		
		Matcher msNoMengwen=pNoMengwen.matcher(str);
		
		if (msNoMengwen.find()) {
			
			result = true;
		}
		return result;
	}
	
	public static boolean isNotHasHanziAndHasMengwen(String str){
		
		boolean result = false;
		
		String noHanziReg = "";
		String hasMengwenReg = "";
		
		Pattern pNoHanzi = Pattern.compile(noHanziReg);
		
		Pattern pHasMengwen = Pattern.compile(hasMengwenReg);
		
		Matcher msNoHanzi=pNoHanzi.matcher(str);
		
		Matcher msHasMengwen=pHasMengwen.matcher(str);
		
		// Both patterns must find a match; because && short-circuits, the second find runs only
		// when the first succeeds.
		if (msNoHanzi.find() && msHasMengwen.find()) {
			
			System.out.println("");
			
			result = true;
		}
		return result;
	}
}
