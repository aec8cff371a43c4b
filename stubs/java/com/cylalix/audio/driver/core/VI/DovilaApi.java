// Stand-in for the Dovila modem core version VI (native core absent); the jack itself is DovilaReader.
package com.cylalix.audio.driver.core.VI;

import com.cylalix.audio.driver.core.DovilaReader;

public class DovilaApi extends DovilaReader {
}
