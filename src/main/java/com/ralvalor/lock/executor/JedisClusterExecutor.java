package com.ralvalor.lock.executor;

import com.ralvalor.lock.exception.LockServerException;
import com.ralvalor.lock.logger.LoggerUtil;

import java.util.List;

import redis.clients.jedis.JedisCluster;

/**
 * Jedis Cluster命令执行器
 */
public class JedisClusterExecutor implements CommandExcutor {

    private JedisCluster jedisCluster;

    public JedisClusterExecutor(JedisCluster jedisCluster){
        this.jedisCluster = jedisCluster;
    }

    @Override
    public Object eval(String script, List<String> keys, List<String> args) {
        // Any failure is logged and rethrown as LockServerException with its cause. The client is
        // shared by every lock, so it stays open.
        try {
            return this.jedisCluster.eval(script, keys, args);
        }catch (Exception e){
            LoggerUtil.error("eval a script error!");
            throw new LockServerException("redis cluster command failed", e);
        }
    }

    @Override
    public String hget(String key, String field) {
        try {
            return this.jedisCluster.hget(key, field);
        }catch (Exception e){
            LoggerUtil.error("eval a script error!");
            throw new LockServerException("redis cluster command failed", e);
        }
    }

    @Override
    public boolean exists(String key) {
        // A missing key yields false; a failed call throws.
        try {
            return this.jedisCluster.exists(key);
        }catch (Exception e){
            LoggerUtil.error("eval a script error!");
            throw new LockServerException("redis cluster command failed", e);
        }
    }

    @Override
    public boolean hexists(String key, String field) {
        // A missing field yields false; a failed call throws.
        try {
            return this.jedisCluster.hexists(key, field);
        }catch (Exception e){
            LoggerUtil.error("eval a script error!");
            throw new LockServerException("redis cluster command failed", e);
        }
    }
}
