/*
 * Tests the @Lock annotation two ways: through Spring AOP, where LockAspect wraps the Orders bean,
 * and through DistributeLockProxy around a Reports implementation. Each annotated body reports
 * whether its own lock is held, so a true result shows the lock was taken before the body ran.
 * Checks made after each call show the lock was released, also when the body throws. One
 * SINGLE-mode connection on the plain node, set up once, serves every test.
 */
package com.ralvalor.lock;

import com.ralvalor.lock.aop.DistributeLockProxy;
import com.ralvalor.lock.aop.LockAspect;
import com.ralvalor.lock.aop.annotation.Lock;
import com.ralvalor.lock.config.redis.RedisMode;
import com.ralvalor.lock.connection.RedisConnection;
import com.ralvalor.lock.exception.LockParamException;
import com.ralvalor.lock.exception.UnsupportLockTypeException;
import com.ralvalor.lock.lockenum.LockMethod;
import com.ralvalor.lock.lockenum.LockType;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;

import redis.clients.jedis.Jedis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * {@code @Lock} applied by LockAspect in a Spring context and by DistributeLockProxy.
 */
public class LockAnnotationTest {

    private static AnnotationConfigApplicationContext context;
    private static Orders orders;

    @EnableAspectJAutoProxy
    @Import({LockAspect.class, Orders.class})
    static class Config {
    }

    public static class Orders {
        /**
         * Private and static, so calls to it never pass through the aspect; it builds a fresh lock
         * on the same key to ask Redis.
         */
        private static boolean orderLocked() {
            return new RedisDistributeLock("app", "order").isLocked();
        }

        @Lock(appId = "app", lockKey = "order")
        public boolean tryLocked() {
            return orderLocked();
        }

        @Lock(appId = "app", lockKey = "order", lockMethod = LockMethod.LOCK)
        public boolean locked() {
            return orderLocked();
        }

        @Lock(appId = "app", lockKey = "order")
        public void fails() {
            // The message captures the lock state at the moment of the throw, before the aspect
            // releases the lock.
            throw new IllegalStateException("held: " + orderLocked());
        }

        @Lock(appId = "app", lockKey = "order", lockType = LockType.DB_LOCK)
        public void dbLock() {
        }

        @Lock(appId = "app", lockKey = "order", maxWait = -1)
        public void negativeWait() {
        }

        @Lock(appId = "app", lockKey = "order", expiredTime = -1)
        public void negativeLease() {
        }
    }

    /**
     * The annotations sit on the interface; with no appId the key is built with an empty appId, as
     * threadLockKey("", "report") shows.
     */
    public interface Reports {
        /** The lease left on the key, in ms. */
        @Lock(lockKey = "report")
        long build();

        @Lock(lockKey = "report")
        void fail();
    }

    static class ReportsImpl implements Reports {
        public long build() {
            try (Jedis jedis = new Jedis("127.0.0.1", RedisServers.PLAIN)) {
                return jedis.pttl(RedisServers.threadLockKey("", "report"));
            }
        }

        public void fail() {
            // The single-argument lock names the same key as an annotation with no appId.
            throw new IllegalStateException("held: " + new RedisDistributeLock("report").isLocked());
        }
    }

    @BeforeClass
    public static void init() {
        // Set up before any locked call; RedisDistributeLock finds this connection without being
        // passed it.
        RedisConnection.newInstance().initPool(RedisServers.config(RedisMode.SINGLE, null, RedisServers.PLAIN));
        context = new AnnotationConfigApplicationContext(Config.class);
        orders = context.getBean(Orders.class);
    }

    @AfterClass
    public static void close() {
        context.close();
    }

    @Test
    public void aspectHoldsTheKeyWhileTheMethodRuns() {
        assertTrue(orders.tryLocked());
        // Called directly, not through the proxy, so false means the aspect released the key.
        assertFalse(Orders.orderLocked());
        assertTrue(orders.locked());
        assertFalse(Orders.orderLocked());
        IllegalStateException thrown = assertThrows(IllegalStateException.class, orders::fails);
        assertEquals("held: true", thrown.getMessage());
        assertFalse(Orders.orderLocked());
    }

    @Test
    public void aspectRejectsBadAnnotations() {
        assertThrows(UnsupportLockTypeException.class, orders::dbLock);
        assertThrows(LockParamException.class, orders::negativeWait);
        assertThrows(LockParamException.class, orders::negativeLease);
        // Rejected annotations must not leave the key held.
        assertFalse(Orders.orderLocked());
    }

    @Test
    public void proxyHoldsTheKeyWhileTheMethodRuns() {
        // The cast is needed because the result of factory is not typed as Reports.
        Reports reports = (Reports) DistributeLockProxy.factory(new ReportsImpl());
        // The default @Lock lease is 30000 ms.
        long pttl = reports.build();
        // The window allows up to one second between taking the lock and reading its time to live.
        assertTrue("pttl " + pttl, pttl > 29000 && pttl <= 30000);
        assertFalse(new RedisDistributeLock("report").isLocked());
        IllegalStateException thrown = assertThrows(IllegalStateException.class, reports::fail);
        assertEquals("held: true", thrown.getMessage());
        assertFalse(new RedisDistributeLock("report").isLocked());
    }
}
