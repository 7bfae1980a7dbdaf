package com.ralvalor.lock.config.redis;

/**
 * RedisConnection.initPool builds clients only for SINGLE, SENTINEL and CLUSTER; MASTERSLAVE
 * throws.
 */
public enum RedisMode {
    /** redis单机模式 */
    SINGLE,
    /** redis哨兵模式 */
    SENTINEL,
    /** 目前还未支持 */
    MASTERSLAVE,
    /** redis集群模式 */
    CLUSTER
}
