package com.vallanor.impay.encoder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The amount field the app posts: yuan as typed, shown as "￥…", sent as 12-digit fen. */
public class MoneyEncoderTest {

	@Test
	public void yuanAsShownBecomesTheTwelveDigitFenFieldAndBack() {
		assertEquals("000000123450", MoneyEncoder.encodeToPost("￥1,234.5"));
		assertEquals("￥1,234.50", MoneyEncoder.decodeFormat("123450"));
	}
}
