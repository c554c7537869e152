package com.mojang.logging;
// Stand-in for Mojang's LogUtils: loggers from slf4j.

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {
    /** The logger named after the calling class. */
    public static Logger getLogger() {
        return LoggerFactory.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
    }
}
