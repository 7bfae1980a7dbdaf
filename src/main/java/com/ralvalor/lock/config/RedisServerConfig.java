package com.ralvalor.lock.config;

import com.ralvalor.lock.config.redis.BaseRedisConfig;

/**
 * Older name of the redis settings, used by RedisConnectionPool.
 */
public class RedisServerConfig extends BaseRedisConfig {
}
