package com.garsadex.ssl.service.utils.logger;

/**
 * Log facade of the SDK's service layer: the same platform log as the Java layer's facade.
 */
public class Log extends com.garsadex.bugreport.logger.Log {
}
