package com.ralvalor.lock.connection;

import com.ralvalor.lock.config.redis.RedisClusterConfig;

import java.util.Set;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPoolConfig;

public class RedisClusterBuilder extends BaseBuilder {

    private RedisClusterConfig clusterConfig;

    /**
     * setClusterConfig must be called first. Only the pool settings and the server set reach
     * JedisCluster.
     */
    public JedisCluster build(){
        JedisPoolConfig poolConfig = createJedisPoolConfig(clusterConfig);
        Set<HostAndPort> hostAndPortSet = createHostPortSet(clusterConfig.getServerList());
        return  new JedisCluster(hostAndPortSet,poolConfig);
    }

    public RedisClusterBuilder setClusterConfig(RedisClusterConfig clusterConfig) {
        this.clusterConfig = clusterConfig;
        return this;
    }



}
