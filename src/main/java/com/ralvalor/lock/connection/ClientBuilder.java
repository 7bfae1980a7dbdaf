/*
 * Static entry points that return a new, unconfigured builder on each call; the caller sets its
 * config before calling build.
 */
package com.ralvalor.lock.connection;

/**
 * @class: ClientBuilder
 * @description: 构造客户端的内容
 */
public class ClientBuilder {

    public static RedisClusterBuilder redisCluster(){
        return new RedisClusterBuilder();
    }

   public static RedisSentinelBuilder redisSentinel(){
        return new RedisSentinelBuilder();
   }

   public static RedisStandaloneBuilder redisStandalone(){
        return new RedisStandaloneBuilder();
   }

}
