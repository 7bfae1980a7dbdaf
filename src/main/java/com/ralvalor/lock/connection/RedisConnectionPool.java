/*
 * Keeps one process-wide JedisPool built from a RedisServerConfig, lends Jedis connections from it
 * and exposes a UUID. initPool or setJedisPool must run before getJedis, because the pool starts
 * as null. The pool field is static, so a later initPool or setJedisPool replaces the pool for
 * every caller.
 */
package com.ralvalor.lock.connection;

import com.ralvalor.lock.RedisDistributeLock;
import com.ralvalor.lock.config.RedisServerConfig;
import com.ralvalor.lock.config.ServerConfig;
import com.ralvalor.lock.exception.LockServerException;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisConnectionPool {
    /**
     * Generated once when the class loads, so every caller in the same JVM gets the same value.
     */
    private static final UUID RANDOM_ID =  UUID.randomUUID();
    private static final Logger log = LoggerFactory.getLogger(RedisDistributeLock.class);
    /**
     * Redis连接池
     */
    private static JedisPool jedisPool = null;

    public void initPool(ServerConfig serverConfig) {
        // The cast sits outside the try, so a ServerConfig of another type escapes as
        // ClassCastException rather than LockServerException.
        RedisServerConfig redisServerConfig = (RedisServerConfig) serverConfig;
        try {
            JedisPoolConfig config = createJedisPoolConfig(redisServerConfig);

            String password = redisServerConfig.getPassword();
            int timeOut = redisServerConfig.getTimeout();

            // A null or empty password selects the constructor without authentication. Only the
            // first server in the list is used, and an empty list fails here and is reported as
            // LockServerException.
            if(password == null || "".equals(password)) {
                jedisPool = new JedisPool(config, redisServerConfig.getServerList().get(0).getIp(),
                        redisServerConfig.getServerList().get(0).getPort(), timeOut);
            } else {
                jedisPool = new JedisPool(config, redisServerConfig.getServerList().get(0).getIp(),
                        redisServerConfig.getServerList().get(0).getPort(), timeOut, password);
            }

            log.info("init redis pool success");
        } catch (Exception e) {
            // On failure jedisPool keeps its previous value, because the assignment never runs
            // when the constructor throws.
            log.error("init redis pool fail", e);
            throw new LockServerException("init redis server fail", e);
        }
    }

    private JedisPoolConfig createJedisPoolConfig(RedisServerConfig redisServerConfig) {
        JedisPoolConfig config = new JedisPoolConfig();

        config.setMaxIdle(redisServerConfig.getMaxIdle());
        // maxWait is read as milliseconds: a value of 3000 lets a borrow wait up to 3 seconds when
        // all maxTotal connections are out.
        config.setMaxWaitMillis(redisServerConfig.getMaxWait());
        config.setTestOnBorrow(redisServerConfig.isTestOnBorrow());
        config.setTestOnReturn(redisServerConfig.isTestOnReturn());
        config.setMaxTotal(redisServerConfig.getMaxTotal());

        return config;
    }

    public void setJedisPool(JedisPool pool) {
        jedisPool = pool;
    }

    public Jedis getJedis() {
        // Each Jedis borrowed here goes back to the pool only when the caller closes it.
        return jedisPool.getResource();
    }

    public UUID getUUID() {
        return RANDOM_ID;
    }

    // 用于获取连接池单例
    private static class SingletonHolder {
        private static RedisConnectionPool instance = new RedisConnectionPool();
    }

    public static RedisConnectionPool newInstance() {
        return SingletonHolder.instance;
    }
}
