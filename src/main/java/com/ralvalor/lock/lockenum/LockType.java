package com.ralvalor.lock.lockenum;

/**
 * Constant order fixes ordinal(); reordering changes anything relying on ordinal values.
 */
public enum LockType {
    /**
     * REDIS 锁类型
     */
    REDIS_LOCK,
    /**
     * DB 锁类型
     */
    DB_LOCK,
    /**
     * ZOOKEEPER 锁类型
     */
    ZOOKEEPER_LOCK
}
