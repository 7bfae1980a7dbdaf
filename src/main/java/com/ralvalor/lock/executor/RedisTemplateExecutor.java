/*
 * Adapts a Spring RedisTemplate to the command interface. Scripts run as a DefaultRedisScript.
 * Hash reads and existence checks go through the template's hash and key operations, so the
 * template's serializers decide how keys and values are encoded.
 */
package com.ralvalor.lock.executor;

import java.util.List;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;

/**
 * Redis模板式命令执行器（直接使用spring-data-redis中的模板类）
 */
public class RedisTemplateExecutor implements CommandExcutor  {

	private RedisTemplate redisTemplate;

	public RedisTemplateExecutor(RedisTemplate redisTemplate){
		this.redisTemplate = redisTemplate;
	}

	@Override
	public Object eval(String script, List<String> keys, List<String> args) {
		// Every lock script returns an integer; each arg is one ARGV entry.
		return redisTemplate.execute(new DefaultRedisScript<>(script, Long.class), keys, args.toArray());
	}

	@Override
	public String hget(String key, String field) {
		// The cast to String holds only when the template's hash value serializer produces
		// strings; a missing field gives null.
		return (String)redisTemplate.opsForHash().get(key,field);
	}

	@Override
	public boolean exists(String key) {
		// The template returns a Boolean, which is unboxed here to match the interface.
		return redisTemplate.hasKey(key);
	}

	@Override
	public boolean hexists(String key, String field) {
		return redisTemplate.opsForHash().hasKey(key,field);
	}
}
