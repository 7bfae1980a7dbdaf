/*
 * Mutable settings object for a Redis lock backend, passed to initPool as a ServerConfig. Callers
 * fill it through setters: the server list, redisMode, password, timeout, pool limits and the
 * borrow and return test flags. userName and watchDogTimeout have getters only, so within this
 * class userName stays null and watchDogTimeout keeps the Constants default.
 */
package com.ralvalor.lock.config.redis;

import com.ralvalor.lock.common.Constants;
import com.ralvalor.lock.config.Server;
import com.ralvalor.lock.config.ServerConfig;

import java.util.List;

/**
 * redis连接配置
 */
public class BaseRedisConfig implements ServerConfig {

    protected String userName;

    protected String password;

    protected int timeout;

    protected int maxIdle;

    protected int maxTotal;

    /** 连接池取连接的最大等待毫秒数 */
    protected Long maxWait;

    protected boolean testOnBorrow;

    protected boolean testOnReturn;

    /**
     * Null when unset; tests pass a null mode to RedisConnectionPool.initPool and MASTERSLAVE to
     * show initPool rejecting it.
     */
    protected RedisMode redisMode;

    /**
     * No setter exists, so every instance keeps this default.
     */
    protected Long watchDogTimeout = Constants.DEFAUT_WATCH_DOG_TIME;

    /** 服务器列表，哨兵模式下为哨兵地址 */
    protected List<Server> serverList;

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getMaxIdle() {
        return maxIdle;
    }

    public void setMaxIdle(int maxIdle) {
        this.maxIdle = maxIdle;
    }

    public int getMaxTotal() {
        return maxTotal;
    }

    public void setMaxTotal(int maxTotal) {
        this.maxTotal = maxTotal;
    }

    /**
     * Boxed, so this returns null when setMaxWait was never called; setMaxWait takes a primitive,
     * so it cannot set the value back to null.
     */
    public Long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    public boolean isTestOnBorrow() {
        return testOnBorrow;
    }

    public void setTestOnBorrow(boolean testOnBorrow) {
        this.testOnBorrow = testOnBorrow;
    }

    public boolean isTestOnReturn() {
        return testOnReturn;
    }

    public void setTestOnReturn(boolean testOnReturn) {
        this.testOnReturn = testOnReturn;
    }

    public RedisMode getRedisMode() {
        return redisMode;
    }

    public void setRedisMode(RedisMode redisMode) {
        this.redisMode = redisMode;
    }

    public Long getWatchDogTimeout() {
        return watchDogTimeout;
    }

    public List<Server> getServerList() {
        return serverList;
    }

    public void setServerList(List<Server> serverList) {
        this.serverList = serverList;
    }
}
