/*
 * An unchecked exception with no fields, thrown by plugins such as CachePlugin and JsonToObject to
 * end the flow once they have produced a result.
 */
package com.dramevex.pipe.plugin;

public class PipePluginStopException extends RuntimeException {

}
