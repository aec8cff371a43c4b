// Stand-in for the Dovila modem core version II (native core absent); the jack itself is DovilaReader.
package com.cylalix.audio.driver.core.II;

import com.cylalix.audio.driver.core.DovilaReader;

public class DovilaApi extends DovilaReader {
}
