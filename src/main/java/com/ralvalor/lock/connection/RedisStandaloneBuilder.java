/*
 * Builds a single Jedis pool aimed at one Redis server from a standalone config.
 */
package com.ralvalor.lock.connection;

import com.ralvalor.lock.config.redis.SingleRedisConfig;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisStandaloneBuilder extends BaseBuilder {

    private SingleRedisConfig singleRedisConfig;

    public JedisPool build(){
        JedisPoolConfig poolConfig = createJedisPoolConfig(singleRedisConfig);
        String password =  singleRedisConfig.getPassword();
        int timeOut = singleRedisConfig.getTimeout();
        JedisPool jedisPool ;
        // A null or empty password selects the constructor without a password, so no
        // authentication is sent.
        if(password == null || "".equals(password)){
            // Only the first server is used and any others are ignored. An empty list would fail
            // here, which initPool rules out by checking the list first.
            jedisPool = new JedisPool(poolConfig,singleRedisConfig.getServerList().get(0).getIp(),
                    singleRedisConfig.getServerList().get(0).getPort(),timeOut);
        }else {
            jedisPool = new JedisPool(poolConfig,singleRedisConfig.getServerList().get(0).getIp(),
                    singleRedisConfig.getServerList().get(0).getPort(),timeOut,password);
        }

        return jedisPool;
    }

    public RedisStandaloneBuilder setSingleRedisConfig(SingleRedisConfig singleRedisConfig) {
        this.singleRedisConfig = singleRedisConfig;
        return this;
    }
}
