/*
 * Cluster-mode Redis settings, adding nothing to the shared base fields.
 */
package com.ralvalor.lock.config.redis;

public class RedisClusterConfig extends BaseRedisConfig {
    public RedisClusterConfig(){}
    /**
     * Copies each shared setting from a generic config, which is how RedisConnection turns the
     * parsed config into the cluster builder's input.
     */
    public RedisClusterConfig(BaseRedisConfig redisConfig){
        this.userName = redisConfig.getUserName();
        this.password = redisConfig.getPassword();
        this.timeout = redisConfig.getTimeout();
        this.maxIdle = redisConfig.getMaxIdle();
        this.maxTotal = redisConfig.getMaxTotal();
        this.maxWait = redisConfig.getMaxWait();
        this.testOnBorrow = redisConfig.isTestOnBorrow();
        this.testOnReturn = redisConfig.isTestOnReturn();
        this.redisMode = redisConfig.getRedisMode();
        this.watchDogTimeout = redisConfig.getWatchDogTimeout();
        this.serverList = redisConfig.getServerList();
    }
}
