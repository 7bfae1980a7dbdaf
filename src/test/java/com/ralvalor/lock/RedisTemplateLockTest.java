/*
 * Builds a StringRedisTemplate on the plain node, gives it to RedisConnection and runs the shared
 * lock cycle through it.
 */
package com.ralvalor.lock;

import com.ralvalor.lock.connection.RedisConnection;

import org.junit.Test;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * An application's StringRedisTemplate, with no mode set, so RedisTemplateExecutor runs the locks.
 */
public class RedisTemplateLockTest {

    @Test
    public void applicationRedisTemplateLocks() {
        JedisConnectionFactory factory = new JedisConnectionFactory(
                new RedisStandaloneConfiguration("127.0.0.1", RedisServers.PLAIN));
        // Outside a Spring container the factory must be initialized by hand before the template
        // can connect.
        factory.afterPropertiesSet();
        RedisConnection.newInstance().setRedisTemplate(new StringRedisTemplate(factory));
        RedisServers.assertLockWorks("template");
        factory.destroy();
    }
}
