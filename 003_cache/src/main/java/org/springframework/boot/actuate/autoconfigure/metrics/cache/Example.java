/*
 * Runs a small program that starts a context with a simple meter registry, a Caffeine cache
 * manager that records statistics, and CacheMetricsContext. It then puts and gets entries in two
 * caches and prints the meters of each cache. start builds the context and registers the cache
 * manager only when asked, so a test can also cover the case with no caches. describe turns a
 * meter into its name, result tag and measured values.
 */
package org.springframework.boot.actuate.autoconfigure.metrics.cache;

import io.micrometer.core.instrument.Meter;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.caffeine.CaffeineCacheManager;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.github.benmanes.caffeine.cache.Caffeine;

/**
 * Does the host's part for CacheMetricsContext: a registry, a cache manager with two caches, and
 * the registrar that binds each cache's meters.
 */
public final class Example {

    public static void main(final String[] args) {
        try (AnnotationConfigApplicationContext context = start(true)) {
            CacheManager cacheManager = context.getBean(CacheManager.class);
            Cache users = cacheManager.getCache("users");
            users.put("alice", "Alice");
            // For users there is one put, then a hit for alice and a miss for bob; for roles, one
            // put and two hits for admin.
            users.get("alice");
            users.get("bob");
            Cache roles = cacheManager.getCache("roles");
            roles.put("admin", "Admin");
            roles.get("admin");
            roles.get("admin");
            MeterRegistry registry = context.getBean(MeterRegistry.class);
            for (String name : new String[] {"users", "roles"}) {
                System.out.println("cache " + name + ":");
                // Meters are picked by their cache tag and sorted by the text of their id, so the
                // output order is the same on every run.
                registry.getMeters().stream()
                        .filter(meter -> name.equals(meter.getId().getTag("cache")))
                        .sorted((a, b) -> a.getId().toString().compareTo(b.getId().toString()))
                        .forEach(meter -> System.out.println("  " + describe(meter)));
            }
        }
    }

    /**
     * Starts a context with a registry and CacheMetricsContext, and with the two caches if asked.
     */
    public static AnnotationConfigApplicationContext start(final boolean withCaches) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(MeterRegistry.class, SimpleMeterRegistry::new);
        if (withCaches) {
            context.registerBean(CacheManager.class, () -> {
                CaffeineCacheManager cacheManager = new CaffeineCacheManager("users", "roles");
                // recordStats turns on Caffeine's statistics; without it the cache counters would
                // stay at zero.
                cacheManager.setCaffeine(Caffeine.newBuilder().recordStats());
                return cacheManager;
            });
        }
        context.register(CacheMetricsContext.class);
        // Beans are registered before refresh, which creates them and lets CacheMetricsContext
        // find the registry and the cache manager.
        context.refresh();
        return context;
    }

    private static String describe(final Meter meter) {
        StringBuilder text = new StringBuilder(meter.getId().getName());
        String result = meter.getId().getTag("result");
        // Only meters with a result tag show it in brackets, for example cache.gets[hit] followed
        // by its count.
        if (result != null) {
            text.append("[").append(result).append("]");
        }
        meter.measure().forEach(measurement -> text.append(" ").append(measurement.getValue()));
        return text.toString();
    }

    private Example() {
    }
}
