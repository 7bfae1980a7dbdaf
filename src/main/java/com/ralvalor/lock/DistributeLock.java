package com.ralvalor.lock;

import java.util.concurrent.TimeUnit;

/**
 * @Description:分布式锁接口
 */
public interface DistributeLock {

    /**
     * 获得锁操作
     * 1.获取锁成功，lockKey作为Hashmap的key，真实的lockKey
     * 2.获取锁失败，
     * first:wait lock until get lock success
     *
     * @param expiredTime
     * @param timeInterval
     * @param timeUnit
     */
    void lock(long expiredTime,long timeInterval, TimeUnit timeUnit);

    /**
     * 获得锁操作，每200毫秒重试，直到获取锁成功
     *
     * @param expiredTime 锁过期时间，单位秒
     */
    void lock(long expiredTime);

    /**
     * Lock the lock, if it is interrupted, throw InterruptedException
     * first:wait lock until get lock success
     *
     * @param expiredTime
     * @param timeInterval
     * @param timeUnit
     */
    void lockInterruptibly(long expiredTime,long timeInterval, TimeUnit timeUnit) throws InterruptedException;

    /**
     * try to get lock
     * 如果获取锁失败，则等待指定时间后再尝试获取
     * first:在规定时间内轮询，如果没法获取锁
     *
     * @param expiredTime
     * @param waitTime
     * @param timeInterval
     * @param timeUnit
     * @return
     */
    boolean tryLock(long expiredTime,long waitTime,long timeInterval, TimeUnit timeUnit);

    /**
     * try to get lock, polling every 200 ms
     *
     * @param expiredTime 锁过期时间，单位秒
     * @param waitTime 最长等待时间，单位秒
     * @return
     */
    boolean tryLock(long expiredTime,long waitTime);


    /**
     * unlock the lock
     * 1.unlock success
     * 2.does not hold current key routine
     * @return
     * @throws LockServerException
     */
    boolean unLock();

    /**
     * unlock all
     * invoked by force
     * @return
     */
    boolean unLockAll();

    /**
     * hold lock count
     * @return
     */
    int getHoldCount();

    /**
     * does the key be locked
     * @return
     */
    boolean isLocked();

    /**
     * does this routine hold lockKey
     * @return
     */
    boolean isHeldByCurrentReq();

    /**
     * 设置日志ID
     * @param logId
     */
    void setLogId(long logId);
}
