package com.ralvalor.lock.executor;

import java.util.List;

import redis.clients.jedis.Jedis;

/**
 * 单节点Jedis客户端命令执行器
 */
public class SingleJedisExecutor implements CommandExcutor {

	private Jedis jedis;


	public SingleJedisExecutor(Jedis jedis){
		this.jedis = jedis;
	}

	@Override
	public Object eval(String script, List<String> keys, List<String> args) {
		Object val = jedis.eval(script, keys, args);
		jedis.close();
		return val;
	}

	@Override
	public String hget(String key, String field) {
		String val = jedis.hget(key, field);
		jedis.close();
		return val;
	}

	@Override
	public boolean exists(String key) {
		boolean val = jedis.exists(key);
		jedis.close();
		return val;
	}

	@Override
	public boolean hexists(String key, String filed) {
		boolean val = jedis.hexists(key,filed);
		jedis.close();
		return val;
	}
}
