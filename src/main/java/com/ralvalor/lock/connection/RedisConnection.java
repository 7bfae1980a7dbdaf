/*
 * Holds one process-wide Redis client for the lock code. initPool turns a server config into a
 * cluster, standalone or sentinel client through ClientBuilder, while the setters let an existing
 * client be injected instead. The client is stored as a plain Object next to its RedisMode, so a
 * caller of getConnection can tell its type from getRedisMode.
 */
package com.ralvalor.lock.connection;

import com.ralvalor.lock.RedisDistributeLock;
import com.ralvalor.lock.common.Constants;
import com.ralvalor.lock.config.ServerConfig;
import com.ralvalor.lock.config.redis.BaseRedisConfig;
import com.ralvalor.lock.config.redis.RedisClusterConfig;
import com.ralvalor.lock.config.redis.RedisMode;
import com.ralvalor.lock.config.redis.RedisSentinelConfig;
import com.ralvalor.lock.config.redis.SingleRedisConfig;
import com.ralvalor.lock.exception.LockParamException;
import com.ralvalor.lock.exception.LockServerException;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisSentinelPool;

/**
 * @class: RedisConnection
 * @description: redis连接
 */
public class RedisConnection {

    /**
     * Created once when the class loads and returned unchanged by getUUID, so every caller in this
     * process sees the same id.
     */
    private static final UUID RANDOM_ID = UUID.randomUUID();

    private static final Logger log = LoggerFactory.getLogger(RedisDistributeLock.class);

    /**
     * One of JedisCluster, JedisPool, JedisSentinelPool or RedisTemplate, depending on which path
     * last set it; null until then.
     */
    private Object instance = null;

    private BaseRedisConfig baseRedisConfig;

    private RedisMode redisMode;

    /**
     * Kept at the constant default until initPool replaces it with the configured value.
     */
    private long watchDogTimeout = Constants.DEFAUT_WATCH_DOG_TIME;

    public void initPool(ServerConfig serverConfig) {
        // The cast runs outside the try, so a config that is not a BaseRedisConfig throws
        // ClassCastException instead of LockServerException. Mode and watchdog time stay set even
        // if the later steps fail.
        baseRedisConfig = (BaseRedisConfig) serverConfig;
        redisMode = baseRedisConfig.getRedisMode();
        watchDogTimeout = baseRedisConfig.getWatchDogTimeout().intValue();

        try {
            // A null or empty server list is thrown inside the try, so callers receive it wrapped
            // in LockServerException.
            if(baseRedisConfig.getServerList() ==null || baseRedisConfig.getServerList().isEmpty()){
                throw new LockParamException("server ips can not be empty");
            }
            if (redisMode == RedisMode.CLUSTER) {
                RedisClusterConfig clusterConfig = new RedisClusterConfig(baseRedisConfig);
                instance = ClientBuilder.redisCluster()
                        .setClusterConfig(clusterConfig)
                        .build();
            } else if (redisMode == RedisMode.SINGLE) {
                SingleRedisConfig singleRedisConfig = new SingleRedisConfig(baseRedisConfig);

                instance = ClientBuilder.redisStandalone()
                        .setSingleRedisConfig(singleRedisConfig)
                        .build();

            } else if (redisMode == RedisMode.SENTINEL) {
                RedisSentinelConfig sentinelConfig = new RedisSentinelConfig(baseRedisConfig);
                instance = ClientBuilder.redisSentinel()
                        .setSentinelConfig(sentinelConfig)
                        .build();
            } else {
                // MASTERSLAVE and a null mode both end here.
                throw new UnsupportedOperationException("redis mode is not empty or not supported!");
            }
            log.info("init redis success");

        } catch (Exception e) {
            log.error("init redis fail", e);
            throw new LockServerException("init redis server fail", e);
        }
    }

    public void setJedisPool(JedisPool jedisPool){
        instance = jedisPool;
        redisMode = RedisMode.SINGLE;
    }

    public void setJedisCluster(JedisCluster cluster) {
        instance = cluster;
        redisMode = RedisMode.CLUSTER;
    }

    public void setJedisSentinelPool(JedisSentinelPool jedisSentinelPool) {
        instance = jedisSentinelPool;
        redisMode = RedisMode.SENTINEL;
    }

    /**
     * Unlike the other setters, this leaves redisMode as it was.
     */
    public void setRedisTemplate(RedisTemplate redisTemplate) {
        instance = redisTemplate;
    }

    public RedisMode getRedisMode() {
        return redisMode;
    }

    public Object getConnection() {
        return instance;
    }

    public long getWatchDogTimeout() {
        return watchDogTimeout;
    }

    public UUID getUUID() {
        return RANDOM_ID;
    }

    /**
     * Class-holder idiom: the shared instance is created on the first newInstance call, and the
     * JVM's class initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static RedisConnection instance = new RedisConnection();
    }

    public static RedisConnection newInstance() {
        return SingletonHolder.instance;
    }
}
