/*
 * Bundles the cache meter binder provider and cache metrics registrar configurations, so importing
 * this one class registers both.
 */
package org.springframework.boot.actuate.autoconfigure.metrics.cache;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Declares no bean methods, so the proxy is not needed.
 */
@Configuration(proxyBeanMethods = false)
@Import({CacheMeterBinderProvidersConfiguration.class, CacheMetricsRegistrarConfiguration.class})
public class CacheMetricsContext {

}
