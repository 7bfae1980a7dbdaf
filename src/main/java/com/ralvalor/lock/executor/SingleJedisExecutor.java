/*
 * Runs each command on a single held Jedis connection and closes it in a finally block. A result
 * or exception from Jedis reaches the caller only after close has run, and errors are not wrapped.
 */
package com.ralvalor.lock.executor;

import java.util.List;

import redis.clients.jedis.Jedis;

/**
 * 单节点Jedis客户端命令执行器
 * Each command gives the connection back to its pool, also when the command fails.
 */
public class SingleJedisExecutor implements CommandExcutor {

	/**
	 * The one connection that all four commands share and close.
	 */
	private Jedis jedis;


	public SingleJedisExecutor(Jedis jedis){
		this.jedis = jedis;
	}

	@Override
	public Object eval(String script, List<String> keys, List<String> args) {
		try {
			// The eval result is computed before finally closes the connection, so the returned
			// object is already read.
			return jedis.eval(script, keys, args);
		} finally {
			jedis.close();
		}
	}

	@Override
	public String hget(String key, String field) {
		try {
			return jedis.hget(key, field);
		} finally {
			jedis.close();
		}
	}

	@Override
	public boolean exists(String key) {
		try {
			return jedis.exists(key);
		} finally {
			jedis.close();
		}
	}

	@Override
	public boolean hexists(String key, String field) {
		try {
			return jedis.hexists(key,field);
		} finally {
			jedis.close();
		}
	}
}
