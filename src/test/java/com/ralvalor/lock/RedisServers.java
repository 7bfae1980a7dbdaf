/*
 * Helpers shared by the Redis tests. config turns a mode, a password and ports into a
 * RedisServerConfig, and assertLockWorks runs one reentrant take-and-release cycle. threadLockKey
 * rebuilds the Redis key of a per-thread lock so tests can read or corrupt it with a plain client.
 */
package com.ralvalor.lock;

import com.ralvalor.lock.common.Md5Util;
import com.ralvalor.lock.config.RedisServerConfig;
import com.ralvalor.lock.config.Server;
import com.ralvalor.lock.config.redis.RedisMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The servers that redis-servers.sh starts on 127.0.0.1, and configs pointing at them.
 */
public class RedisServers {
    public static final int PLAIN = 16379;
    public static final int WITH_PASSWORD = 16380;
    public static final String PASSWORD = "lockpass";
    public static final int SENTINEL = 26381;
    public static final int[] CLUSTER = {17001, 17002, 17003};

    public static RedisServerConfig config(RedisMode mode, String password, int... ports) {
        RedisServerConfig config = new RedisServerConfig();
        List<Server> serverList = new ArrayList<>();
        for (int port : ports) {
            Server server = new Server();
            server.setIp("127.0.0.1");
            server.setPort(port);
            serverList.add(server);
        }
        config.setServerList(serverList);
        config.setRedisMode(mode);
        config.setPassword(password);
        config.setMaxIdle(10);
        config.setMaxTotal(50);
        config.setMaxWait(2000);
        config.setTimeout(2000);
        return config;
    }

    /** Takes, reenters and releases a lock through whatever RedisConnection holds now. */
    public static void assertLockWorks(String lockKey) {
        DistributeLock lock = new RedisDistributeLock("app", lockKey);
        // Lease 5000 ms and no waiting; the second call from the same thread reenters and raises
        // the count to 2.
        assertTrue(lock.tryLock(5000, 0, 100, TimeUnit.MILLISECONDS));
        assertTrue(lock.tryLock(5000, 0, 100, TimeUnit.MILLISECONDS));
        assertTrue(lock.isLocked());
        assertEquals(2, lock.getHoldCount());
        assertTrue(lock.unLock());
        // One unLock leaves one hold, so this request still owns the lock.
        assertTrue(lock.isHeldByCurrentReq());
        assertTrue(lock.unLock());
        assertFalse(lock.isLocked());
        assertTrue(lock.tryLock(5000, 0, 100, TimeUnit.MILLISECONDS));
        // unLockAll frees the lock whatever the hold count.
        assertTrue(lock.unLockAll());
        assertFalse(lock.isLocked());
    }

    /** The Redis key of a per-thread lock, as RedisDistributeLock builds it. */
    public static String threadLockKey(String appId, String lockKey) {
        // For example, appId "app" and lockKey "x" give "Lock_app_" followed by the MD5 hex of
        // "THREAD_LOCK_x".
        return "Lock_" + appId + "_" + Md5Util.md5("THREAD_LOCK_" + lockKey);
    }
}
