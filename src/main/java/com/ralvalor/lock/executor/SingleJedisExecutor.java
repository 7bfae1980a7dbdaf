package com.ralvalor.lock.executor;

import java.util.List;

import redis.clients.jedis.Jedis;

/**
 * 单节点Jedis客户端命令执行器
 * Each command gives the connection back to its pool, also when the command fails.
 */
public class SingleJedisExecutor implements CommandExcutor {

	private Jedis jedis;


	public SingleJedisExecutor(Jedis jedis){
		this.jedis = jedis;
	}

	@Override
	public Object eval(String script, List<String> keys, List<String> args) {
		Object val;
		try {
			val = jedis.eval(script, keys, args);
		} finally {
			jedis.close();
		}
		return val;
	}

	@Override
	public String hget(String key, String field) {
		String val;
		try {
			val = jedis.hget(key, field);
		} finally {
			jedis.close();
		}
		return val;
	}

	@Override
	public boolean exists(String key) {
		boolean val;
		try {
			val = jedis.exists(key);
		} finally {
			jedis.close();
		}
		return val;
	}

	@Override
	public boolean hexists(String key, String filed) {
		boolean val;
		try {
			val = jedis.hexists(key,filed);
		} finally {
			jedis.close();
		}
		return val;
	}
}
