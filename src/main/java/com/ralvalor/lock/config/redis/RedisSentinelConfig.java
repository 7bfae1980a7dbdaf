/*
 * Sentinel-mode Redis settings: the shared base fields plus a set of sentinel addresses.
 */
package com.ralvalor.lock.config.redis;

import java.util.Set;

public class RedisSentinelConfig extends BaseRedisConfig {

    /** 哨兵列表 */
    private Set<String> sentinelSet;

    public RedisSentinelConfig(){}
    /**
     * Copies the shared settings from a generic config. sentinelSet is not filled here, and
     * RedisSentinelBuilder reads sentinel addresses from the server list rather than from
     * sentinelSet.
     */
    public RedisSentinelConfig(BaseRedisConfig redisConfig){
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

    public Set<String> getSentinelSet() {
        return sentinelSet;
    }

    public void setSentinelSet(Set<String> sentinelSet) {
        this.sentinelSet = sentinelSet;
    }
}
