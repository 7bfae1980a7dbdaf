/*
 * Implements the lock on Redis as a hash at a derived key, whose field is the request id and whose
 * value is the hold count, so the same id can lock again reentrantly. lock, lockInterruptibly and
 * tryLock all go through lockByLuaScript, which checks, sets and expires the key in one Lua
 * script; unLock lowers the count and deletes the key at zero. Each Redis call builds a fresh
 * executor from the shared RedisConnection according to its mode. The lock calls write expiredTime
 * in ms, and unLock and unLockAll read it back to refresh the lease.
 */
package com.ralvalor.lock;

import com.ralvalor.lock.aop.annotation.Lock;
import com.ralvalor.lock.config.redis.RedisMode;
import com.ralvalor.lock.connection.RedisConnection;
import com.ralvalor.lock.exception.LockParamException;
import com.ralvalor.lock.exception.LockServerException;
import com.ralvalor.lock.executor.CommandExcutor;
import com.ralvalor.lock.executor.JedisClusterExecutor;
import com.ralvalor.lock.executor.JedisSentinelExecutor;
import com.ralvalor.lock.executor.RedisTemplateExecutor;
import com.ralvalor.lock.executor.SingleJedisExecutor;
import com.ralvalor.lock.lockenum.BussinessType;
import com.ralvalor.lock.logger.LoggerUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisTemplate;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisSentinelPool;

public class RedisDistributeLock extends AbstractDistributeLock {

    /**
     * Results of the unlock scripts, compared with the toString of the eval result.
     */
    private static final String UNLOCK_FAIL = "0";
    private static final String UNLOCK_SUCCESS = "1";
    private static final String UNLOCK_REPEAT_DOWN = "2";
    /**
     * Poll interval in ms of the short forms, which take their times in seconds.
     */
    private static final long DEFAULT_TIME_INTERVAL = 200;

    /**
     * Per-thread lock with an empty appId, the default of the @Lock annotation.
     */
    public RedisDistributeLock(String lockKey) {
        this("", lockKey);
    }

    public RedisDistributeLock(String appId, String lockKey) {
        // The type must be set before generateKey, which hashes it into the key, so a THREAD_LOCK
        // and a TASK_LOCK with the same appId and lockKey land on different Redis keys.
        this.bussinessType = BussinessType.THREAD_LOCK;
        this.lockKey = generateKey(appId, lockKey);
        // The id comes from LockIdLocal, so locks built where an id is already stored share it and
        // can re-enter each other's keys; a new id has the form of the connection's UUID, an
        // underscore and the thread id.
        this.requestId = getRequestId();
    }

    public RedisDistributeLock(String appId, String lockKey, String lockId) {
        this.bussinessType = BussinessType.TASK_LOCK;
        this.lockKey = generateKey(appId, lockKey);
        // A task lock uses the caller's id as is, so any thread or process passing the same id
        // shares and re-enters the lock.
        this.requestId = lockId;
    }

    /**
     * The annotation's times are stored as given; lock and tryLock later overwrite expiredTime
     * with their own argument in ms.
     */
    public RedisDistributeLock(Lock lock) {
        this.waitTime = lock.maxWait();
        this.expiredTime = lock.expiredTime();
        if("".equals(lock.lockId())) {
            this.bussinessType = BussinessType.THREAD_LOCK;
            this.requestId = getRequestId();
        } else {
            this.bussinessType = BussinessType.TASK_LOCK;
            this.requestId = lock.lockId();
        }
        // Runs last so that the type chosen above becomes part of the hashed key.
        this.lockKey = generateKey(lock.appId(), lock.lockKey());
    }

    /**
     * Waits until the lock is held, polling every 200 ms.
     * @param expiredTime 锁过期时间，单位秒
     */
    @Override
    public void lock(long expiredTime) {
        // Example: lock(30) becomes a lease of 30000 ms with a 200 ms retry interval.
        lock(TimeUnit.SECONDS.toMillis(expiredTime), DEFAULT_TIME_INTERVAL, TimeUnit.MILLISECONDS);
    }

    /**
     * 获得锁的操作，如果获取锁失败，则进行等待，支持锁的多次重入。
     * 需要设置唯一的id标识该操作，同一操作重入，需要保证id一致。
     * @param expiredTime 锁过期时间
     * @param timeInterval 锁重试间隔
     * @param timeUnit 时间单位
     */
    @Override
    public void lock(long expiredTime,long timeInterval, TimeUnit timeUnit) {
        try {
            this.lockInterruptibly(expiredTime,  timeInterval,  timeUnit);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see it; the method then throws,
            // as it cannot return without the lock.
            Thread.currentThread().interrupt();
            throw new LockServerException("lock is interrupted, lock key is " + lockKey, e);
        }
    }

    /**
     * Lock the lock, if it is interrupted, throw InterruptedException
     *
     * @param expiredTime
     * @param timeUnit
     * @throws InterruptedException
     */
    @Override
    public void lockInterruptibly(long expiredTime,long timeInterval, TimeUnit timeUnit) throws InterruptedException {
        checkParam();
        if(timeUnit == null) throw new LockParamException("timeUnit can not be null");
        // Stored in ms so that unLock can refresh a still-held reentrant lock with the same lease;
        // the original value and unit still go to the script helper, which converts them itself.
        this.expiredTime = timeUnit.toMillis(expiredTime);
        // -1 means the lock is now held, whether new or re-entered; any other value is the
        // holder's remaining lease in ms, which this method does not use.
        Long remainTime = lockByLuaScript(expiredTime, timeUnit);
        if (remainTime == -1) {
            LoggerUtil.debug("get redis lock success, lock key is " + lockKey);
            return;
        }
        while (true) {
            // Thread.interrupted clears the flag while checking it; an interrupt during sleep
            // surfaces as InterruptedException from sleep instead.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            // After a failed first attempt the loop retries once more straight away, then sleeps
            // timeInterval in timeUnit between attempts, with no deadline.
            remainTime = lockByLuaScript(expiredTime, timeUnit);
            if(remainTime == -1) {
                LoggerUtil.debug("get redis lock success, lock key is " + lockKey);
                return;
            }
            sleep(timeUnit, timeInterval);
        }
    }

    /**
     * use lua script to ensure the atomicity
     *
     *
     * @param expiredTime
     * @param timeUnit
     * @return
     */
    private Long lockByLuaScript(long expiredTime, TimeUnit timeUnit) {
        // Example: expiredTime 30 in SECONDS gives leaseTime 30000, passed as ARGV[1] for pexpire,
        // while ARGV[2] is the request id used as the hash field.
        long leaseTime = timeUnit.toMillis(expiredTime);
        // The script runs atomically in Redis: an absent key is created with count 1, a key
        // already holding this id has its count raised and lease reset, and a key held by another
        // id returns its remaining time in ms from pttl.
        String script = "if (redis.call('exists', KEYS[1]) == 0) then "
                + "redis.call('hset', KEYS[1], ARGV[2], 1); "
                + "redis.call('pexpire', KEYS[1], ARGV[1]); "
                + "return -1; "
                + "end; "
                + "if (redis.call('hexists', KEYS[1], ARGV[2]) == 1) then "
                + "redis.call('hincrby', KEYS[1], ARGV[2], 1); "
                + "redis.call('pexpire', KEYS[1], ARGV[1]); "
                + "return -1; "
                + "end; "
                + "return redis.call('pttl', KEYS[1]);";
        Object result = getCommandExcutor().eval(script, Collections.singletonList(lockKey), Arrays.asList(String.valueOf(leaseTime), requestId));
        LoggerUtil.debug("reqId is :{}", requestId);
        // The cast relies on the executor returning the script's integer reply as a Long.
        return (Long) result;
    }

    /**
     * try to get lock
     * 如果获取锁失败，则等待指定时间后再尝试获取
     *
     * @param expiredTime
     * @param waitTime
     * @param timeInterval
     * @param timeUnit
     * @return
     */
    @Override
    public boolean tryLock(long expiredTime,long waitTime,long timeInterval, TimeUnit timeUnit) {
        checkParam();
        if(timeUnit == null) throw new LockParamException("timeUnit can not be null");
        this.expiredTime = timeUnit.toMillis(expiredTime);
        // Absolute wall-clock deadline in ms; it is checked only after a failed retry, so the last
        // attempt can come up to one sleep after it.
        long waitTimeMoment = System.currentTimeMillis() + timeUnit.toMillis(waitTime);
        Long remainTime = lockByLuaScript(expiredTime, timeUnit);
        if(remainTime == -1) {
            LoggerUtil.debug("get redis lock success, lock key is  " + lockKey + " reqId is " + requestId);
            return true;
        }
        try {
            while(true) {
                remainTime = lockByLuaScript(expiredTime, timeUnit);
                if(remainTime == -1) {
                    LoggerUtil.debug("get redis lock success, lock key is  " + lockKey + " reqId is " + requestId);
                    return true;
                }
                //判断是否加锁超时
                if(waitTimeMoment <= System.currentTimeMillis()){
                    LoggerUtil.debug("wait time is passed,stop lock! lockKey is  " + lockKey + " reqId is " + requestId);
                    return false;
                }
                // Sleeps the shorter of the interval and the holder's remaining lease: with an
                // interval of 200 ms and remainTime 150 it sleeps 150 ms, and with remainTime 5000
                // it sleeps 200 ms.
                if(TimeUnit.MILLISECONDS.convert(timeInterval, timeUnit) >= remainTime) {
                    sleep(TimeUnit.MILLISECONDS, remainTime);
                } else {
                    sleep(timeUnit, timeInterval);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait and is reported to the caller like a timeout, as false.
            LoggerUtil.error("try lock is interrupted");
            return false;
        }
    }

    /**
     * try to get lock, polling every 200 ms
     * @param expiredTime 锁过期时间，单位秒
     * @param waitTime 最长等待时间，单位秒
     * @return 是否获得锁
     */
    @Override
    public boolean tryLock(long expiredTime, long waitTime) {
        // Both times are in seconds here and are converted to ms so the full form runs in
        // MILLISECONDS; tryLock(10, 3) leases 10000 ms and waits up to 3000 ms.
        return tryLock(TimeUnit.SECONDS.toMillis(expiredTime), TimeUnit.SECONDS.toMillis(waitTime),
                DEFAULT_TIME_INTERVAL, TimeUnit.MILLISECONDS);
    }

    /**
     * 释放指定的锁
     * @return 是否释放成功
     */
    @Override
    public boolean unLock() {
        checkParam();
        // An absent key, or one not held by this id, returns 1, so unLock reports true. Otherwise
        // the count drops by one: a count still above zero refreshes the lease and returns 2, and
        // a count of zero deletes the key. Example: held twice, the first unLock leaves 1 and
        // returns 2, and the second deletes the key.
        String script = "if (redis.call('exists', KEYS[1]) == 0) then "
                + "return 1; "
                + "end;"
                + "if (redis.call('hexists', KEYS[1], ARGV[2]) == 0) then "
                + "return 1;"
                + "end; "
                + "local counter = redis.call('hincrby', KEYS[1], ARGV[2], -1); "
                + "if (counter > 0) then "
                + "redis.call('pexpire', KEYS[1], ARGV[1]); "
                + "return 2; "
                + "else "
                + "redis.call('del', KEYS[1]); "
                + "return 1; "
                + "end; "
                + "return 0;";
        // ARGV[1] is the lease in ms stored by the last lock or tryLock call.
        Object result = getCommandExcutor().eval(script, Collections.<String>singletonList(lockKey),Arrays.asList(String.valueOf(expiredTime), requestId));
        if(UNLOCK_FAIL.equals(result.toString())) throw new LockServerException("unlock failed, result is null");
        // Both a full release and a lowered count count as success; any other reply string gives
        // false.
        if(UNLOCK_SUCCESS.equals(result.toString()) || UNLOCK_REPEAT_DOWN.equals(result.toString())) {
            LoggerUtil.debug("unlock success,lockKey is:{}", lockKey);
            return true;
        }
        return false;
    }

    /**
     * unlock all
     * @return
     */
    @Override
    public boolean unLockAll () {
        checkParam();
        // Deletes the whole hash when this id holds it, whatever its count; an absent key or one
        // not held by this id also returns 1.
        String script = "if (redis.call('exists', KEYS[1]) == 0) then "
                + "return 1; "
                + "end;"
                + "if (redis.call('hexists', KEYS[1], ARGV[2]) == 0) then "
                + "return 1;"
                + "else "
                + "redis.call('del', KEYS[1]); "
                + "return 1; "
                + "end; "
                + "return 0;";
        Object result = getCommandExcutor().eval(script, Collections.<String>singletonList(lockKey),Arrays.asList(String.valueOf(expiredTime), requestId));
        if(UNLOCK_FAIL.equals(result.toString())) throw new LockServerException("unlockAll failed, result is 0");
        if(UNLOCK_SUCCESS.equals(result.toString())) {
            return true;
        }
        return false;
    }

    /**
     * 根据key获得锁的锁定次数
     *
     * @return
     */
    @Override
    public int getHoldCount() {
        checkParam();
        // The field for this id holds the reentry count; it is null when the key is absent or held
        // by another id, which gives 0.
        String result = getCommandExcutor().hget(lockKey, requestId);
        return (result == null) ? 0 : Integer.parseInt(result);
    }

    /**
     * 查询是否被锁定
     *
     * @return
     */
    @Override
    public boolean isLocked() {
        checkParam();
        // True when any id holds the key, not only this one.
        return getCommandExcutor().exists(lockKey);
    }

    /**
     * 根据ID查询锁是否被业务持有
     *
     * @param lockId
     * @return
     */
    private boolean isHeldByReq(String lockId) {
        // For thread locks the given value is treated as a thread id and turned into a full
        // request id with the connection's UUID prefix; task locks use it as the id directly.
        if(bussinessType == BussinessType.THREAD_LOCK)
            return getCommandExcutor().hexists(lockKey, generateRequestId(lockId));
        else
            return getCommandExcutor().hexists(lockKey, lockId);
    }

    /**
     * 查询是否被当前请求线程持有
     *
     * @return
     */
    @Override
    public boolean isHeldByCurrentReq() {
        checkParam();
        return getCommandExcutor().hexists(lockKey, requestId);
    }

    /**
     * 根据key强制删除锁
     *
     * @return
     */
    private boolean forceUnlock() {
        //del lockKey
        String script = "if (redis.call('del', KEYS[1]) == 1) then return 1 else return 0 end";
        // Deletes the key whatever ids or counts it holds; the result is true only when a key was
        // actually removed.
        String result = getCommandExcutor().eval(script, Collections.<String>singletonList(lockKey), null).toString();
        return UNLOCK_SUCCESS.equals(result);
    }

    private CommandExcutor getCommandExcutor() {
        // Each call builds a new executor; the sentinel and single modes borrow a Jedis from the
        // pool through getResource.
        Object obj = getInstance().getConnection();
        CommandExcutor commandExcutor;
        RedisMode mode = getInstance().getRedisMode();
        // A missing mode with a RedisTemplate connection selects the Spring executor; otherwise
        // the mode picks the Jedis client type, and any mode other than CLUSTER or SENTINEL is
        // treated as a single-node pool.
        if(mode == null && obj instanceof RedisTemplate)
            commandExcutor = new RedisTemplateExecutor((RedisTemplate)obj);
        else {
            switch (mode) {
                case CLUSTER:
                    commandExcutor = new JedisClusterExecutor((JedisCluster)obj);
                    break;
                case SENTINEL:
                    commandExcutor = new JedisSentinelExecutor(((JedisSentinelPool)obj).getResource());
                    break;
                default:
                    commandExcutor = new SingleJedisExecutor(((JedisPool)obj).getResource());
            }
        }
        return commandExcutor;
    }

    /**
     * 获取redis连接实例
     * @return
     */
    private RedisConnection getInstance() {
        // Checks that the shared connection is set up before handing back the singleton, so each
        // Redis call throws a LockServerException when the lock was never initialised.
        Object redisClient = RedisConnection.newInstance().getConnection();
        if (redisClient == null) {
            throw new LockServerException("redis lock is not init or the spring boot config <distribute.lock.isOpen is false>");
        }
        return RedisConnection.newInstance();
    }

}
