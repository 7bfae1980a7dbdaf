/*
 * Builds a single-server Redis configuration and sets up the shared connection with it. It then
 * starts fifty threads that each try to take the same lock key, hold it for about 200 ms and
 * release it.
 */
package com.ralvalor.lock;

import com.ralvalor.lock.config.RedisServerConfig;
import com.ralvalor.lock.config.Server;
import com.ralvalor.lock.config.redis.RedisMode;
import com.ralvalor.lock.connection.RedisConnection;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 测试使用举例
 */
public class AppTest {
    private static final Logger log = LoggerFactory.getLogger(AppTest.class);

    public static void main(String[] args) throws InterruptedException {
        RedisServerConfig redisServerConfig = new RedisServerConfig();
        List<Server> serverList = new ArrayList<>();
        Server server = new Server();
        // System properties redis.host and redis.port point the run at another server.
        server.setIp(System.getProperty("redis.host", "203.0.113.10"));
        // Integer.getInteger falls back to 6374 when the property is absent or is not a parseable
        // integer.
        server.setPort(Integer.getInteger("redis.port", 6374));
        serverList.add(server);
        redisServerConfig.setServerList(serverList);
        redisServerConfig.setMaxIdle(20);
        redisServerConfig.setMaxWait(3000);
        redisServerConfig.setTestOnBorrow(true);
        redisServerConfig.setTestOnReturn(false);
        redisServerConfig.setTimeout(1000);
        redisServerConfig.setMaxTotal(5000);
        redisServerConfig.setRedisMode(RedisMode.SINGLE);
        // The connection must be set up before any lock call, because each call borrows a
        // connection from it.
        RedisConnection.newInstance().initPool(redisServerConfig);
        // Every thread uses the key "aa", so all fifty compete for one lock; main returns right
        // after starting them while the non-daemon threads keep the JVM running.
        for (int i = 0; i < 50; i++) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DistributeLock lock = new RedisDistributeLock("aa");
                    try {
                        // A false result is only logged as an error, and any exception from
                        // tryLock is ignored; in both cases the thread carries on to the sleep and
                        // the unlock.
                        if(!lock.tryLock(30,6)){
                            log.error("lock fail");
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // Simulates work done while the lock is held, so the threads overlap and
                        // contend.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                    lock.unLock();
                }
            }).start();
        }
    }
}
