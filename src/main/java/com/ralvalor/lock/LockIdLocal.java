/*
 * Holds one string per thread in a static ThreadLocal reached through a lazily created singleton;
 * each thread sees only its own value, which is null until set and again after removeData.
 */
package com.ralvalor.lock;

public class LockIdLocal {

    private static final ThreadLocal<String> DATA = new ThreadLocal<String>() {
        protected String initialValue() {
            return null;
        }
    };

    public synchronized void setData(String obj) {
        DATA.set(obj);
    }

    public String getData() {
        return DATA.get();
    }

    public void removeData() {
       DATA.remove();
    }

    // 用于获取单例
    private static class SingletonHolder {
        private static LockIdLocal instance = new LockIdLocal();
    }

    public static LockIdLocal newInstance() {
        return SingletonHolder.instance;
    }
}
