package com.ralvalor.lock.executor;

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
        Object val = null;
        // Any failure is logged and swallowed, so callers get null instead of an exception. The
        // client is shared by every lock, so it stays open.
        try {
            val = this.jedisCluster.eval(script, keys, args);
        }catch (Exception e){
            LoggerUtil.error("eval a script error!");
        }

        return val;
    }

    @Override
    public String hget(String key, String field) {
        String val = null;
        try {
            val = this.jedisCluster.hget(key, field);
        }catch (Exception e){
            LoggerUtil.error("eval a script error!");
        }

        return val;
    }

    @Override
    public boolean exists(String key) {
        // Both a missing key and a failed call yield false.
        boolean val = false;
        try {
            val = this.jedisCluster.exists(key);
        }catch (Exception e){
            LoggerUtil.error("eval a script error!");
        }

        return val;
    }

    @Override
    public boolean hexists(String key, String filed) {
        // Both a missing field and a failed call yield false.
        boolean val = false;
        try {
            val = this.jedisCluster.hexists(key, filed);
        }catch (Exception e){
            LoggerUtil.error("eval a script error!");
        }

        return val;
    }
}
