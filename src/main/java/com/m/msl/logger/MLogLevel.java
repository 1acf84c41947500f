/*
 * Converts between MLogger's level numbers and log4j Levels by position in one fixed array. A
 * number outside 0 to 6 gives null, a Level not in the array gives -1, and getLevelStr shows null
 * as "UNKNOWN".
 */
package com.m.msl.logger;

import org.apache.log4j.Level;

public class MLogLevel {
    //MLogger level numbers: 0 OFF, 1 FATAL, 2 ERROR, 3 WARN, 4 INFO, 5 DEBUG, 6 TRACE
    private static final Level[] LEVELS = {
        Level.OFF, Level.FATAL, Level.ERROR, Level.WARN, Level.INFO, Level.DEBUG, Level.TRACE
    };

    public static Level getLevel(int mLogLevel) {
        if (mLogLevel < 0 || mLogLevel >= LEVELS.length) return null;
        return LEVELS[mLogLevel];
    }

    /**
     * Level.ALL is not in the table, so it yields -1.
     */
    public static int getMLogLevel(Level level) {
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i].equals(level)) return i;
        }
        return -1;
    }

    public static String getLevelStr(int mLogLevel) {
        Level level = getLevel(mLogLevel);
        return (level == null) ? "UNKNOWN" : level.toString();
    }
}
