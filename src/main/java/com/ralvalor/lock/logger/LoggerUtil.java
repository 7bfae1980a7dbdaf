/*
 * Wraps SLF4J so each message starts with the caller's file name and line, the current thread's
 * log id from LogIdGen, and a Class.method flag. Each level method prepends a four-placeholder
 * header to the format and places the four header values before the caller's arguments, so the
 * placeholders stay aligned. The caller is found by walking the current stack past this class's
 * frames. All output goes to one logger named after this class.
 */
package com.ralvalor.lock.logger;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志处理（支持占位，输出行号、日志id）
 */
public class LoggerUtil {

    private static final String LOG_HEADER = "[{}:{}] - [lid:{}][{}] ";

    public static Logger getLogger(){
        return LoggerFactory.getLogger(LoggerUtil.class);
    }

    private static String getCallerClassName(){
        return getCurrentStack().getClassName();
    }

    private static String getLogFlag(){
        StackTraceElement callerStack = getCurrentStack();
        // Takes the file name minus ".java" as the class name, so a nested class reports its
        // enclosing file's name.
        String callerSimpleClassName = callerStack.getFileName().replace(".java","");
        String callerMethodName = callerStack.getMethodName();
        return callerSimpleClassName + "." + callerMethodName;
    }

    private static StackTraceElement getCurrentStack(){
        StackTraceElement[] callerStacks = Thread.currentThread().getStackTrace();
        // The scan starts at 1 to skip the getStackTrace frame and returns the first frame outside
        // this class; if none is found, it falls back to frame 1.
        for (int i=1; i<callerStacks.length; i++) {
            if (!callerStacks[i].getClassName().equals(LoggerUtil.class.getName())) {
                return callerStacks[i];
            }
        }
        return callerStacks[1];
    }

    private static String generateFormatTemplate(String msg) {
        return LOG_HEADER + msg;
    }

    private static Object[] generateFormatArguments(Object... arguments) {
        StackTraceElement traceElement = getCurrentStack();
        Object[] logArguments = new Object[]{
                traceElement.getFileName(), traceElement.getLineNumber(), LogIdGen.currentLogIndex(), getLogFlag()
        };
        // For example, error("x {}", 7) logs the template "[{}:{}] - [lid:{}][{}] x {}" with the
        // arguments file, line, log id, flag and 7.
        return ArrayUtils.addAll(logArguments, arguments);
    }

    public static void warn(String format, Object... arguments) {
        getLogger().warn(generateFormatTemplate(format), generateFormatArguments(arguments));
    }

    public static void info(String format, Object... arguments) {
        getLogger().info(generateFormatTemplate(format), generateFormatArguments(arguments));
    }

    public static void debug(String format, Object... arguments) {
        getLogger().debug(generateFormatTemplate(format), generateFormatArguments(arguments));
    }

    public static void error(String format, Object... arguments) {
        getLogger().error(generateFormatTemplate(format), generateFormatArguments(arguments));
    }
}
