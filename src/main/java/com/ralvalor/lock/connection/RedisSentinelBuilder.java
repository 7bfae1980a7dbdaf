/*
 * Builds a Jedis sentinel pool from a sentinel config, treating every configured server as a
 * sentinel address.
 */
package com.ralvalor.lock.connection;

import com.ralvalor.lock.config.redis.RedisSentinelConfig;

import java.util.Set;

import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisSentinelPool;

public class RedisSentinelBuilder extends BaseBuilder {

    private RedisSentinelConfig sentinelConfig;

    /**
     * Master name passed to every pool built here; it is fixed and not read from the config.
     */
    private final static String MASTER_NAME ="mymaster";

    /**
     * setSentinelConfig must be called first, since build reads the pool settings, server list,
     * timeout and password from it.
     */
    public JedisSentinelPool build(){
        JedisPoolConfig poolConfig = createJedisPoolConfig(sentinelConfig);
        Set<String> hostPortSet =  createHostPortStringSet(sentinelConfig.getServerList());
        // The password is the master's; a null or empty one connects without authentication.
        String password = "".equals(sentinelConfig.getPassword()) ? null : sentinelConfig.getPassword();
        return new JedisSentinelPool(MASTER_NAME,hostPortSet,poolConfig,sentinelConfig.getTimeout(),password);
    }

    public RedisSentinelBuilder setSentinelConfig(RedisSentinelConfig sentinelConfig) {
        this.sentinelConfig = sentinelConfig;
        return this;
    }
}
