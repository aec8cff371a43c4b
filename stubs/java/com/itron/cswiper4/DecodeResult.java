// Stands for the Itron audio swiper SDK's decode failure kinds (com.itron.cswiper4, SDK absent).
package com.itron.cswiper4;

public enum DecodeResult {
	DECODE_SWIPE_FAIL, DECODE_CRC_ERROR
}
