/*
 * Captures standard error while a lock with log id 42 is taken and released. It then checks that
 * the success line names RedisDistributeLock.java with a line number, the log id, and the class
 * and method that logged.
 */
package com.ralvalor.lock;

import com.ralvalor.lock.config.redis.RedisMode;
import com.ralvalor.lock.connection.RedisConnection;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The lock's log lines carry the log id and the calling file, line and method.
 */
public class LoggerUtilTest {

    static {
        // Set in a static block so the debug level is in place before slf4j-simple reads its
        // settings.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "debug");
    }

    @Test
    public void lockLogLinesCarryLogIdAndCaller() {
        RedisConnection.newInstance().initPool(RedisServers.config(RedisMode.SINGLE, null, RedisServers.PLAIN));
        DistributeLock lock = new RedisDistributeLock("app", "logged");
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush is on, so each log line reaches the buffer as it is printed.
        System.setErr(new PrintStream(captured, true));
        try {
            lock.setLogId(42);
            lock.tryLock(5000, 0, 100, TimeUnit.MILLISECONDS);
            lock.unLock();
        } finally {
            System.setErr(err);
        }
        String log = captured.toString();
        // (?s) lets .* cross line breaks, since other log lines surround the one checked.
        assertTrue(log, log.matches("(?s).*\\[RedisDistributeLock\\.java:\\d+\\] - \\[lid:42\\]"
                + "\\[RedisDistributeLock\\.tryLock\\] get redis lock success.*"));
    }
}
