/*
 * Runs the shared reentrant lock cycle against Sentinel and cluster backends built by initPool. It
 * also runs the cycle against JedisPool, JedisCluster and JedisSentinelPool objects passed in
 * through setters. The cluster test also checks that a failing Redis command raises an exception.
 */
package com.ralvalor.lock;

import com.ralvalor.lock.config.redis.RedisMode;
import com.ralvalor.lock.connection.RedisConnection;
import com.ralvalor.lock.exception.LockServerException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.Test;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisSentinelPool;

import static org.junit.Assert.assertThrows;

/**
 * Locks through each backend: set up by initPool, or handed in by the application. Each test sets
 * the connection first, so their order does not matter. The Sentinel's master and the cluster
 * need RedisServers.PASSWORD.
 */
public class BackendTest {

    /**
     * RedisDistributeLock is not given a connection, so every lock below uses whatever this
     * instance was last given.
     */
    private static final RedisConnection CONNECTION = RedisConnection.newInstance();

    @Test
    public void sentinelModeLocks() {
        CONNECTION.initPool(RedisServers.config(RedisMode.SENTINEL, RedisServers.PASSWORD, RedisServers.SENTINEL));
        RedisServers.assertLockWorks("sentinel");
    }

    @Test
    public void clusterModeLocksSeveralCallsInARow() {
        CONNECTION.initPool(RedisServers.config(RedisMode.CLUSTER, RedisServers.PASSWORD, RedisServers.CLUSTER));
        RedisServers.assertLockWorks("cluster");
        RedisServers.assertLockWorks("cluster-again");
        // A failed command is thrown, not answered as "not held".
        ((JedisCluster) CONNECTION.getConnection()).set(RedisServers.threadLockKey("app", "not-a-hash"), "x");
        // In cluster mode the error arrives as a LockServerException, whereas SingleNodeLockTest
        // expects a raw JedisDataException for the same setup in SINGLE mode.
        assertThrows(LockServerException.class, () -> new RedisDistributeLock("app", "not-a-hash").getHoldCount());
    }

    @Test
    public void applicationJedisPoolLocks() {
        CONNECTION.setJedisPool(new JedisPool("127.0.0.1", RedisServers.PLAIN));
        RedisServers.assertLockWorks("own-pool");
    }

    @Test
    public void applicationJedisClusterLocks() {
        Set<HostAndPort> nodes = new HashSet<>();
        for (int port : RedisServers.CLUSTER) {
            nodes.add(new HostAndPort("127.0.0.1", port));
        }
        // Jedis arguments: connection and socket timeouts of 2000 ms, up to 5 attempts per
        // command, the password and a default pool config.
        CONNECTION.setJedisCluster(new JedisCluster(nodes, 2000, 2000, 5, RedisServers.PASSWORD,
                new GenericObjectPoolConfig<>()));
        RedisServers.assertLockWorks("own-cluster");
    }

    @Test
    public void applicationJedisSentinelPoolLocks() {
        // "mymaster" is the master name looked up through the one sentinel, which is given as a
        // host:port string.
        CONNECTION.setJedisSentinelPool(new JedisSentinelPool("mymaster",
                Collections.singleton("127.0.0.1:" + RedisServers.SENTINEL), RedisServers.PASSWORD));
        RedisServers.assertLockWorks("own-sentinel");
    }
}
