package com.ralvalor.lock.config;

/**
 * 锁服务器配置，initPool 按具体的配置类型使用
 */
public interface ServerConfig {
}
