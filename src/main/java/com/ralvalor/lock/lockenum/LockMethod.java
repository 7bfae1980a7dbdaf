package com.ralvalor.lock.lockenum;

/**
 * 加锁方式选择
 */
public enum LockMethod {
    /**
     * 加锁并阻塞等待，释放锁后才能继续
     */
    LOCK,
    /**
     * 尝试加锁，不阻塞
     */
    TRY_LOCK
}
