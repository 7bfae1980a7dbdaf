/*
 * Tests locks on the password-protected node through the SINGLE-mode connection set up once in
 * init. It covers reentry and hold counts, keeping other threads out, locks shared by a task id,
 * blocking waits and interrupts, and the short forms that take seconds. It also covers
 * RedisConnectionPool and DistributeLockFactory. A cached thread pool supplies a second thread
 * when a test needs a competing owner, and a raw Jedis client reads TTLs or plants bad data under
 * a lock's key.
 */
package com.ralvalor.lock;

import com.ralvalor.lock.config.redis.RedisMode;
import com.ralvalor.lock.connection.RedisConnection;
import com.ralvalor.lock.connection.RedisConnectionPool;
import com.ralvalor.lock.exception.LockServerException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisDataException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Locks through RedisConnection in SINGLE mode on the node with a password.
 */
public class SingleNodeLockTest {

    /**
     * Tasks run here on a thread other than the test's, which is what makes a per-thread lock
     * treat them as another owner.
     */
    private static final ExecutorService OTHER = Executors.newCachedThreadPool();

    @BeforeClass
    public static void init() {
        RedisConnection.newInstance().initPool(
                RedisServers.config(RedisMode.SINGLE, RedisServers.PASSWORD, RedisServers.WITH_PASSWORD));
    }

    @AfterClass
    public static void shutdown() {
        OTHER.shutdownNow();
    }

    private static <T> T inOtherThread(Callable<T> task) throws Exception {
        // The 10 second cap turns a stuck wait into a test failure instead of a hang.
        return OTHER.submit(task).get(10, TimeUnit.SECONDS);
    }

    private static Jedis jedis() {
        Jedis jedis = new Jedis("127.0.0.1", RedisServers.WITH_PASSWORD);
        // This node requires auth, so the raw client authenticates before any command.
        jedis.auth(RedisServers.PASSWORD);
        return jedis;
    }

    @Test
    public void singleNodeWithPasswordLocksAndReleases() {
        RedisServers.assertLockWorks("single");
        // Failed commands give their pooled connection back: more of them than the pool holds.
        try (Jedis jedis = jedis()) {
            jedis.set(RedisServers.threadLockKey("app", "not-a-hash"), "x");
        }
        // 60 failures exceed the 50 connections set by RedisServers.config. If a failed command
        // kept its connection, later borrows would time out and the closing assertLockWorks would
        // fail.
        for (int i = 0; i < 60; i++) {
            assertThrows(JedisDataException.class, () -> new RedisDistributeLock("app", "not-a-hash").getHoldCount());
        }
        RedisServers.assertLockWorks("single");
    }

    @Test
    public void threadLockReentersAndKeepsOtherThreadsOut() throws Exception {
        final DistributeLock lock = new RedisDistributeLock("app", "reentrant");
        assertTrue(lock.tryLock(5000, 0, 100, TimeUnit.MILLISECONDS));
        assertTrue(lock.tryLock(5000, 0, 100, TimeUnit.MILLISECONDS));
        assertEquals(2, lock.getHoldCount());

        long start = System.currentTimeMillis();
        // The other thread may wait up to 300 ms; the elapsed time check shows it really waited
        // before giving up.
        assertFalse(inOtherThread(() -> new RedisDistributeLock("app", "reentrant")
                .tryLock(5000, 300, 100, TimeUnit.MILLISECONDS)));
        assertTrue(System.currentTimeMillis() - start >= 300);

        assertTrue(lock.unLock());
        assertEquals(1, lock.getHoldCount());
        assertTrue(lock.isHeldByCurrentReq());
        assertTrue(lock.unLock());
        assertEquals(0, lock.getHoldCount());
        assertFalse(lock.isLocked());

        // lock() blocks instead of returning a result; two calls from one thread reenter, and one
        // unLockAll releases both.
        lock.lock(5000, 100, TimeUnit.MILLISECONDS);
        lock.lock(5000, 100, TimeUnit.MILLISECONDS);
        assertTrue(lock.unLockAll());
        assertFalse(lock.isLocked());

        // Releasing one of two holds keeps the lease, here given in seconds.
        assertTrue(lock.tryLock(30, 0, 1, TimeUnit.SECONDS));
        assertTrue(lock.tryLock(30, 0, 1, TimeUnit.SECONDS));
        assertTrue(lock.unLock());
        try (Jedis jedis = jedis()) {
            long pttl = jedis.pttl(RedisServers.threadLockKey("app", "reentrant"));
            // tryLock(30, 0, 1, SECONDS) gives a 30 s lease, so 29 to 30 s remaining shows that
            // releasing one hold did not shorten it.
            assertTrue("pttl " + pttl, pttl > 29000 && pttl <= 30000);
        }
        assertTrue(lock.unLockAll());
    }

    @Test
    public void taskLockIsSharedByLockId() throws Exception {
        // The third argument is a lock id: any thread using "job-1" shares the lock and adds to
        // its hold count, while "job-2" is kept out.
        DistributeLock lock = new RedisDistributeLock("app", "task", "job-1");
        assertTrue(lock.tryLock(5000, 0, 100, TimeUnit.MILLISECONDS));
        assertTrue(inOtherThread(() -> new RedisDistributeLock("app", "task", "job-1")
                .tryLock(5000, 0, 100, TimeUnit.MILLISECONDS)));
        // Two holds: this thread's and the other thread's, under the same id.
        assertEquals(2, lock.getHoldCount());
        assertFalse(inOtherThread(() -> new RedisDistributeLock("app", "task", "job-2")
                .tryLock(5000, 200, 100, TimeUnit.MILLISECONDS)));
        // The per-thread lock of the same name is another key.
        assertFalse(new RedisDistributeLock("app", "task").isLocked());
        assertTrue(lock.unLockAll());
    }

    /** Runs the wait in a new thread, interrupts it and returns what it threw. */
    private static Throwable interruptWhileWaiting(Callable<?> wait) throws Exception {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread waiting = new Thread(() -> {
            try {
                wait.call();
            } catch (Throwable e) {
                thrown.set(e);
            }
        });
        waiting.start();
        // The 200 ms pause lets the thread start waiting before it is interrupted; join is capped
        // at 5 s, and the result is null if nothing was thrown.
        Thread.sleep(200);
        waiting.interrupt();
        waiting.join(5000);
        return thrown.get();
    }

    @Test
    public void lockWaitsForTheHolderAndLockInterruptiblyEndsOnInterrupt() throws Exception {
        DistributeLock lock = new RedisDistributeLock("app", "blocking");
        lock.lock(5000, 100, TimeUnit.MILLISECONDS);

        // The waiter blocks until the test thread unlocks after the 300 ms check, then reports
        // whether it owned the lock.
        Future<Boolean> waiter = OTHER.submit(() -> {
            DistributeLock other = new RedisDistributeLock("app", "blocking");
            other.lock(5000, 50, TimeUnit.MILLISECONDS);
            boolean held = other.isHeldByCurrentReq();
            other.unLock();
            return held;
        });
        Thread.sleep(300);
        assertFalse(waiter.isDone());
        lock.unLock();
        assertTrue(waiter.get(5, TimeUnit.SECONDS));

        // Holds the lock again so both interrupted waiters below meet a held key.
        lock.lock(5000, 100, TimeUnit.MILLISECONDS);
        assertTrue(interruptWhileWaiting(() -> {
            new RedisDistributeLock("app", "blocking").lockInterruptibly(5000, 50, TimeUnit.MILLISECONDS);
            return null;
        }) instanceof InterruptedException);
        // lock() cannot report the interrupt by its result, so it throws instead of returning unlocked.
        assertTrue(interruptWhileWaiting(() -> {
            new RedisDistributeLock("app", "blocking").lock(5000, 50, TimeUnit.MILLISECONDS);
            return null;
        }) instanceof LockServerException);
        // The interrupted waiters neither took nor freed the holder's lock.
        assertTrue(lock.isHeldByCurrentReq());
        lock.unLock();
    }

    @Test
    public void shortFormsTakeSeconds() throws Exception {
        // No appId, so the key uses an empty one, as threadLockKey("", "short") shows.
        DistributeLock lock = new RedisDistributeLock("short");
        // The two-argument form takes seconds: a 30 s lease, as the pttl check confirms, and a 1 s
        // wait, as the other thread's elapsed time confirms.
        assertTrue(lock.tryLock(30, 1));
        try (Jedis jedis = jedis()) {
            long pttl = jedis.pttl(RedisServers.threadLockKey("", "short"));
            assertTrue("pttl " + pttl, pttl > 29000 && pttl <= 30000);
        }
        long start = System.currentTimeMillis();
        assertFalse(inOtherThread(() -> new RedisDistributeLock("short").tryLock(30, 1)));
        long waited = System.currentTimeMillis() - start;
        // The upper bound leaves 2 s of slack for thread hand-off and Redis round trips.
        assertTrue("waited " + waited, waited >= 1000 && waited < 3000);
        // lock(30) from the holding thread reenters at once, making the count 2.
        lock.lock(30);
        assertEquals(2, lock.getHoldCount());
        assertTrue(lock.unLockAll());
    }

    @Test
    public void connectionPoolHandsOutWorkingJedis() {
        RedisConnectionPool pool = RedisConnectionPool.newInstance();
        // The mode is null here. The same pool instance is then initialized again for the node
        // without a password, and each getJedis must answer PING.
        pool.initPool(RedisServers.config(null, RedisServers.PASSWORD, RedisServers.WITH_PASSWORD));
        try (Jedis jedis = pool.getJedis()) {
            assertEquals("PONG", jedis.ping());
        }
        pool.initPool(RedisServers.config(null, null, RedisServers.PLAIN));
        try (Jedis jedis = pool.getJedis()) {
            assertEquals("PONG", jedis.ping());
        }
    }

    @Test
    public void factoryBuildsTheClassOnce() {
        // The class has a private constructor and is built anyway; a second call must return the
        // same object, and built must stay at 1.
        DistributeLock first = DistributeLockFactory.createDistributeLock(FactoryLock.class);
        assertNotNull(first);
        assertTrue(first instanceof FactoryLock);
        assertSame(first, DistributeLockFactory.createDistributeLock(FactoryLock.class));
        assertEquals(1, FactoryLock.built);
    }

    static class FactoryLock extends RedisDistributeLock {
        /**
         * Counts constructor runs across the JVM, so the test assumes nothing else built a
         * FactoryLock.
         */
        static int built;

        private FactoryLock() {
            super("factory");
            built++;
        }
    }
}
