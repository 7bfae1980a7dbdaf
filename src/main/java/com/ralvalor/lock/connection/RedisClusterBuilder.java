package com.ralvalor.lock.connection;

import com.ralvalor.lock.config.redis.RedisClusterConfig;

import java.util.Set;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPoolConfig;

public class RedisClusterBuilder extends BaseBuilder {

    private RedisClusterConfig clusterConfig;

    /**
     * setClusterConfig must be called first. The pool settings, the server set, the timeout and the
     * password reach JedisCluster; a null or empty password connects without authentication.
     */
    public JedisCluster build(){
        JedisPoolConfig poolConfig = createJedisPoolConfig(clusterConfig);
        Set<HostAndPort> hostAndPortSet = createHostPortSet(clusterConfig.getServerList());
        String password = "".equals(clusterConfig.getPassword()) ? null : clusterConfig.getPassword();
        int timeOut = clusterConfig.getTimeout();
        return  new JedisCluster(hostAndPortSet,timeOut,timeOut,JedisCluster.DEFAULT_MAX_ATTEMPTS,password,poolConfig);
    }

    public RedisClusterBuilder setClusterConfig(RedisClusterConfig clusterConfig) {
        this.clusterConfig = clusterConfig;
        return this;
    }



}
