/*
 * Reuses the single-node executor unchanged, so every command goes through its inherited Jedis
 * calls.
 */
package com.ralvalor.lock.executor;

import redis.clients.jedis.Jedis;

/**
 * Jedis Sentinel命令执行器
 */
public class JedisSentinelExecutor extends SingleJedisExecutor {

    public JedisSentinelExecutor(Jedis jedis) {
        super(jedis);
    }
}
