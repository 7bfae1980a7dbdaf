/*
 * Shared helpers for the Redis client builders: they turn the configured server list into address
 * sets and map pool settings onto a Jedis pool config.
 */
package com.ralvalor.lock.connection;

import com.ralvalor.lock.config.Server;
import com.ralvalor.lock.config.redis.BaseRedisConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPoolConfig;

public class BaseBuilder {

    /**
     * Duplicate ip and port pairs collapse into one entry because the result is a set, and order
     * is not kept.
     */
    protected Set<HostAndPort> createHostPortSet(List<Server> serverList){
        Set<HostAndPort> set = new HashSet<>();
        for(Server server : serverList){
            HostAndPort hostAndPort =  new HostAndPort(server.getIp(), server.getPort());
            set.add(hostAndPort);
        }
        return set;
    }

    protected Set<String> createHostPortStringSet(List<Server> serverList){
        Set<String> set = new HashSet<>();
        for(Server server : serverList){
            // A server with ip h and port 6379 becomes "h:6379", the string form the sentinel pool
            // takes.
            String hostAndPort =  server.getIp()+":"+ server.getPort();
            set.add(hostAndPort);
        }
        return set;
    }

    protected JedisPoolConfig createJedisPoolConfig(BaseRedisConfig baseRedisConfig){
        JedisPoolConfig config = new JedisPoolConfig();
        config.setMaxIdle(baseRedisConfig.getMaxIdle());
        // maxWait is narrowed through intValue, so a value outside int range wraps before it
        // becomes the pool's wait in milliseconds.
        config.setMaxWaitMillis(baseRedisConfig.getMaxWait().intValue());
        config.setTestOnBorrow(baseRedisConfig.isTestOnBorrow());
        config.setTestOnReturn(baseRedisConfig.isTestOnReturn());
        config.setMaxTotal(baseRedisConfig.getMaxTotal());
        return config;
    }
}
