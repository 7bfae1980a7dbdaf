/*
 * Checks that misuse fails with typed exceptions: locking with no connection, initPool with no
 * servers or with MASTERSLAVE mode, and a null time unit.
 */
package com.ralvalor.lock;

import com.ralvalor.lock.config.redis.RedisMode;
import com.ralvalor.lock.connection.RedisConnection;
import com.ralvalor.lock.exception.LockParamException;
import com.ralvalor.lock.exception.LockServerException;

import org.junit.Test;

import static org.junit.Assert.assertThrows;

/**
 * Bad settings, and locks used while no connection is set up (this JVM never gets one).
 */
public class ConnectionErrorTest {

    @Test
    public void lockBeforeInitThrows() {
        // isLocked must throw instead of answering false when there is nothing to ask.
        assertThrows(LockServerException.class, () -> new RedisDistributeLock("app", "none").isLocked());
    }

    @Test
    public void emptyServerListThrows() {
        // Passing no ports gives an empty server list, not a null one.
        assertThrows(LockServerException.class, () -> RedisConnection.newInstance()
                .initPool(RedisServers.config(RedisMode.SINGLE, null)));
    }

    @Test
    public void unsupportedModeThrows() {
        assertThrows(LockServerException.class, () -> RedisConnection.newInstance()
                .initPool(RedisServers.config(RedisMode.MASTERSLAVE, null, RedisServers.PLAIN)));
    }

    @Test
    public void nullTimeUnitThrows() {
        // A bad argument is a LockParamException, not a server error.
        assertThrows(LockParamException.class,
                () -> new RedisDistributeLock("app", "unit").tryLock(1, 1, 1, null));
    }
}
