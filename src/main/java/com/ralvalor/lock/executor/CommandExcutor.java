package com.ralvalor.lock.executor;

import java.util.List;

/**
 * 定义redis命令统一执行器
 * @see SingleJedisExecutor
 * @see JedisClusterExecutor
 * @see JedisSentinelExecutor
 * @see RedisTemplateExecutor
 */
public interface CommandExcutor {

	/**
	 * Runs a Lua script; keys and args reach the script as KEYS and ARGV.
	 */
	public Object eval(String script, List<String> keys, List<String> args);
	
	public String hget(String key, String field);
	
	public boolean exists(String key);
	
	public boolean hexists(String key, String field);
}
