/*
 * Tests that the context from Example.start binds cache meters. With caches present, per-cache get
 * counters reflect hits and misses. Without a cache manager the context still starts and no
 * cache.gets meters exist.
 */
package org.springframework.boot.actuate.autoconfigure.metrics.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.micrometer.core.instrument.MeterRegistry;

import org.junit.Test;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class CacheMetricsContextTest {

    @Test
    public void bindsMetersOfEachCache() {
        try (AnnotationConfigApplicationContext context = Example.start(true)) {
            Cache users = context.getBean(CacheManager.class).getCache("users");
            users.put("alice", "Alice");
            users.get("alice");
            // One put, then three gets: alice hits, while bob and carol miss. So users counts 1
            // hit and 2 misses, and the untouched roles cache counts 0 hits.
            users.get("bob");
            users.get("carol");
            MeterRegistry registry = context.getBean(MeterRegistry.class);
            assertEquals(1.0, registry.get("cache.gets").tags("cache", "users", "result", "hit")
                    .functionCounter().count(), 0.0);
            assertEquals(2.0, registry.get("cache.gets").tags("cache", "users", "result", "miss")
                    .functionCounter().count(), 0.0);
            assertEquals(0.0, registry.get("cache.gets").tags("cache", "roles", "result", "hit")
                    .functionCounter().count(), 0.0);
        }
    }

    @Test
    public void startsWithoutCaches() {
        try (AnnotationConfigApplicationContext context = Example.start(false)) {
            // find returns an empty result where get would throw, so it can show that no meter
            // exists.
            assertTrue(context.getBean(MeterRegistry.class).find("cache.gets").meters().isEmpty());
        }
    }
}
