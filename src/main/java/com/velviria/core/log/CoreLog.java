package com.velviria.core.log;

/**
 * 核心模块的调试日志，跟随 Logger 的开关
 */
public class CoreLog {

    /**
     * Goes through Logger.d, so output follows Logger.enabled and the shared tag.
     */
    public static void d(String msg) {
        Logger.d(msg);
    }
}
