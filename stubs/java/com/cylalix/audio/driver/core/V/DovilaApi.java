// Stand-in for the Dovila modem core version V (native core absent); the jack itself is DovilaReader.
package com.cylalix.audio.driver.core.V;

import com.cylalix.audio.driver.core.DovilaReader;

public class DovilaApi extends DovilaReader {
}
