package com.evlevio.enterprisecontact.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinYinUtilTest {

	/** Each Chinese character gives the first letter of its pinyin; other characters stay (lower case). */
	@Test
	public void headCharsOfNames() {
		assertEquals("zw", PinYinUtil.getPinYinHeadChar("张伟"));
		assertEquals("oyx", PinYinUtil.getPinYinHeadChar("欧阳小"));
		assertEquals("a8ln", PinYinUtil.getPinYinHeadChar("A8李娜"));
	}

	/** Typed letters split into the fewest syllable starts, each followed by the separator. */
	@Test
	public void queryStringsSplitIntoSyllables() {
		assertEquals("[z%w%]", PinYinUtil.getQueryString("zw", "%").toString());
		assertEquals("[zhang%w%]", PinYinUtil.getQueryString("zhangw", "%").toString());
		assertEquals("[xian%]", PinYinUtil.getQueryString("xian", "%").toString());
		assertEquals("[]", PinYinUtil.getQueryString("", "%").toString());
	}
}
