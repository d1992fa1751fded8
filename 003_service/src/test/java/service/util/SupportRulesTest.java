/*
 * Each test calls a static helper directly with fixed inputs, so no shared state or test order is
 * involved.
 */
package service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import service.all.support.InfoMavBuilder;
import service.all.support.Md5Utils;
import service.util.data.Convert;

/**
 * Rules the handlers rest on: Convert's defaults, the pay gateway signature, and quick-cash serial numbers.
 */
public class SupportRulesTest {

	@Test
	public void convertFallsBackToDefaultsAndPlainFormsThrow() throws Exception {
		assertEquals(-1, Convert.getInt(null, -1));
		assertEquals(5, Convert.getInt("abc", 5));
		// "3.9" gives 3, so the fraction is cut off rather than rounded.
		assertEquals(3, Convert.getInt("3.9", 0));
		assertEquals(0.0, Convert.getDouble("x", 0.0), 0);
		// A leading space is accepted, while the empty string on the next line falls back to the
		// default.
		assertEquals(7L, Convert.getLong(" 7", 0L));
		assertEquals(0L, Convert.getLong("", 0L));
		assertEquals("d", Convert.getString(null, "d"));
		// MenuAction searches by id when the text converts, else by first letters
		try {
			// The form without a default throws on text that is not a number instead of returning
			// one.
			Convert.getInt("gbjd");
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void infoViewUsesTheViewFileSet() {
		InfoMavBuilder builder = new InfoMavBuilder();
		builder.setViewFile("register_msg");
		assertEquals("register_msg", builder.getView().getViewName());
	}

	@Test
	public void signIsMd5OfSortedNonEmptyParamsFollowedByKey() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("trade_no", "T1");
		params.put("mchnt_cd", "1001");
		// The empty sub_openid drops out entirely; the rest are sorted by key and joined with &,
		// and the key follows with no separator.
		params.put("sub_openid", "");
		params.put("act", "refund");
		// md5("act=refund&mchnt_cd=1001&trade_no=T1KEY")
		assertEquals("7c7d096fddb7ef80401ce5a91da914b7", Md5Utils.createSign("KEY", params));
	}

	@Test
	public void serialNumbersInOneSecondDifferAndParseAsInt() {
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < 3; i++) {
			// Three calls in quick succession must give three distinct values that each fit in an
			// int.
			ids.add(Integer.parseInt(RandomUtils.getRandom()));
		}
		assertEquals(3, ids.size());
	}
}
