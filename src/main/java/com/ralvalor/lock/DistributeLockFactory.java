/*
 * Builds one DistributeLock instance by reflection from a given class and caches it in a static
 * field. createDistributeLock is synchronized, so the first successful call creates the instance
 * and every later call returns it, even when a different class is passed. The instance comes from
 * the class's no-argument constructor, which is made accessible for the call. If creation fails
 * with a reflection error, null is returned and nothing is cached.
 */
package com.ralvalor.lock;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class DistributeLockFactory {

    private static DistributeLock distributeLock = null;

    private DistributeLockFactory(){}

    /**
     * 根据类的类型创建实例，加入缓存
     * @param implClass 具体的实现类
     * @return
     */
    public static synchronized DistributeLock createDistributeLock(Class<?> implClass) {
        if(distributeLock == null) {
            distributeLock = createDistributeLockWithClass(implClass);
        }
        return distributeLock;
    }

    private static DistributeLock createDistributeLockWithClass(Class<?> klass) {
        try {
            Constructor constructor = klass.getDeclaredConstructor();
            if(constructor == null) {
                throw new RuntimeException(klass
                        + "'s implement class must have a parametric-free construction method !");
            }
            //设置构造方法运行为public
            boolean isAccessible = constructor.isAccessible();
            // Lets private constructors be used; the previous accessibility is restored right
            // after.
            constructor.setAccessible(true);
            Object obj = constructor.newInstance();
            constructor.setAccessible(isAccessible);
            // The constructor has already run by the time this type check happens.
            if(!(obj instanceof DistributeLock)) {
                throw new RuntimeException(klass + "must implement "
                        + DistributeLock.class.getName() + " interface");
            }
            return (DistributeLock)obj;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(klass
                    + "'s implement class must have a parametric-free construction method !", e);
        } catch (IllegalAccessException e) {
            // Other reflection failures are printed and null is returned; the cache stays null, so
            // the next call tries again.
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
