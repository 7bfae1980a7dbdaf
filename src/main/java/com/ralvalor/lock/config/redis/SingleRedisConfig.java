/*
 * Standalone Redis settings, adding nothing to the shared base fields.
 */
package com.ralvalor.lock.config.redis;

public class SingleRedisConfig extends BaseRedisConfig {
    public SingleRedisConfig(){}

    /**
     * Copies each shared setting from a generic config so RedisConnection can hand
     * RedisStandaloneBuilder a typed config; only the first server in the list is used later.
     */
    public SingleRedisConfig(BaseRedisConfig redisConfig){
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
