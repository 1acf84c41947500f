/*
 * Wraps the log4j root logger in a static facade. Setters record the level, log directory, file
 * name and which outputs are wanted. start turns that state into root-level appenders, a console
 * appender and a daily rolling file (or a NullAppender at level 0), and then writes a banner.
 * Every logging call goes through log, which hands the numeric levels 1 to 6 used by the FATAL
 * through TRACE helpers to MLogLevel for the matching log4j level. stop writes a closing banner,
 * shuts log4j down and resets the output flags.
 */
package com.m.msl.logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.varia.NullAppender;
import org.apache.log4j.xml.DOMConfigurator;

public class MLogger {
	private static final String USER_HOME = System.getProperty("user.home");
    private static final String FILE_SEP = System.getProperty("file.separator");
    private static final String CLASS_NAME = MLogger.class.getName();
    private static final String CONSOLE_APPENDER_NAME = "MLogger.console.appender";
    private static final String LOGFILE_APPENDER_NAME = "MLogger.logfile.appender";
    /**
     * Sixty thousand milliseconds, so a watched configuration file is checked once a minute.
     */
    private static final long DEFAULT_CONFIG_FILE_RELOAD_TIME = 1 * 60 * 1000;
    
    //Default Logger Properties
    static String logViewFormat = "%5p[%d{ABSOLUTE}][%t]%C{1}.%M()(%L) %m%n";
    /**
     * Date pattern for DailyRollingFileAppender: it rolls once a day, and the closed file gets a
     * dot followed by the year, month and day appended to its name.
     */
    static String logFileDateFormat = "'.'yyyyMMdd";
    /**
     * All appenders and levels are set on the root logger, so every log4j logger in the process
     * inherits them.
     */
    static Logger logger = Logger.getRootLogger();

    /**
     * Guards startInternal so appenders are added once per start; stop clears it.
     */
    static boolean loggerStarted = false;
    /**
     * -1 means no level was chosen; startInternal then takes the level from log4j or falls back.
     */
    static int logLevel = -1;
    static String logDirPath = USER_HOME;
    static String logFileName = "log";
    /**
     * Output flags read by startInternal: printCA adds a console appender, printLFA the log file.
     */
    static boolean printCA = false;
    static boolean printLFA = true;
    
    /**
     * Formats the current time with milliseconds and pads the result with trailing zeros to twelve
     * characters, so an eleven-character string gains one 0 and a ten-character one gains two.
     */
    private static String getTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.S");
        String time = dateFormat.format(new Date());
        if (time.length() == 9) time += "000";
        else if (time.length() == 10) time += "00";
        else if (time.length() == 11) time += "0";
        return time;
    }
    
    /**
     * Builds the appenders from the current static settings and returns at once if already
     * started, so a second start call never adds duplicate appenders.
     */
    @SuppressWarnings("deprecation")
	private static void startInternal() {
        if (loggerStarted) return;
        
        Level level = MLogLevel.getLevel(logLevel);
        
        // A null level means logLevel is unset or unknown, so the root logger's own level, for
        // example one set by setConfigure, is used instead.
        if (level == null ) {
            //log4j log level
            Level l4jDefaultLevel = logger.getLevel();
            if (l4jDefaultLevel != null)
                logLevel = MLogLevel.getMLogLevel(l4jDefaultLevel);
            // fall back to INFO when no level could be determined
            if (logLevel == -1) {
                logLevel = 4;
            }
            level = MLogLevel.getLevel(logLevel);
        }
        logger.setLevel(level);
        
        Appender appender = null;
        String logFilePath = logDirPath + FILE_SEP + logFileName;
        PatternLayout layout = new PatternLayout(logViewFormat);
        // The console appender is added before the file appender, so it is already in place to
        // receive the failure message if the log file cannot be opened.
        if (printCA == true) {
            appender = new ConsoleAppender(layout);
            appender.setName(CONSOLE_APPENDER_NAME);
            logger.addAppender(appender);
        }
        try {
            if (printLFA == true) {
                // Level 0 gets a NullAppender, which discards events, so no log file is created.
                if (MLogLevel.getMLogLevel(logger.getLevel()) == 0) {
                    appender = new NullAppender();
                } else {
                    // The constructor opens the file at logDirPath, separator and logFileName, and
                    // throws IOException if it cannot, for example when the directory does not
                    // exist.
                    appender = new DailyRollingFileAppender(layout, logFilePath, logFileDateFormat);
                }
                appender.setName(LOGFILE_APPENDER_NAME);
                logger.addAppender(appender);
            }    
        } catch (IOException ioe) {
            // On failure, output falls back to the console unless a console appender was already
            // added above, which keeps it to a single console appender.
            if (printCA == false) {
                appender = new ConsoleAppender(layout);
                appender.setName(CONSOLE_APPENDER_NAME);
                logger.addAppender(appender);
            }
            MLogger.log(logLevel, "\n!Fail to access " + logFilePath + ".!\n", ioe);
        }
        
        // Set even after a file failure, so later start calls do not retry the file until stop
        // runs.
        loggerStarted = true;
    }
    
    /**
     * Starts with the current settings and writes a banner naming the calling thread; the banner
     * is logged at the active level, so it passes the root threshold just set.
     */
    public static void start() {
        startInternal();
        
        StringBuffer startLogMsg = new StringBuffer();
        startLogMsg.append("\n");
        startLogMsg.append("********************************************************************************\n");
        startLogMsg.append("*\n");
        startLogMsg.append("* Start Log from a default Logger\n");
        startLogMsg.append("*     Thread: " + Thread.currentThread().getName() + "\n");
        startLogMsg.append("*\n");
        startLogMsg.append("* Trace is started on " + getTime() + "\n");
        startLogMsg.append("*     Log level: " + MLogLevel.getLevelStr(logLevel) + "\n");
        startLogMsg.append("*\n");
        startLogMsg.append("********************************************************************************");
        log(logLevel, startLogMsg.toString(), null);
    }
    
    /**
     * Same as start() but the banner names the vendor, product and version passed in.
     */
    public static void start(String vendor, String product, String version) {
        startInternal();
        
        StringBuffer startLogMsg = new StringBuffer();
        startLogMsg.append("\n");
        startLogMsg.append("********************************************************************************\n");
        startLogMsg.append("*\n");
        startLogMsg.append("* Start Log for " + product + ".\n");
        startLogMsg.append("*     Vendor:  " + vendor + "\n");
        startLogMsg.append("*     Product: " + product + "\n");
        startLogMsg.append("*     Version: " + version + "\n");
        startLogMsg.append("*\n");
        startLogMsg.append("* Trace is started on " + getTime() + "\n");
        startLogMsg.append("*     Log level: " + MLogLevel.getLevelStr(logLevel) + "\n");
        startLogMsg.append("*\n");
        startLogMsg.append("********************************************************************************\n");
        log(logLevel, startLogMsg.toString(), null);
    }
    
    /**
     * With useMLoggerFormat false, no appenders are added and the started flag stays clear; the
     * level is read from whatever log4j configuration is already on the root logger, for example
     * one from setConfigure, and only stored.
     */
    public static void start(String vendor, String product, String version, boolean useMLoggerFormat) {
    	if (useMLoggerFormat == true) {
    		startInternal();
    	} else {
    		logLevel = MLogLevel.getMLogLevel(logger.getLevel());
    		setLogLevel(logLevel);
    	}
    	
        StringBuffer startLogMsg = new StringBuffer();
        startLogMsg.append("\n");
        startLogMsg.append("********************************************************************************\n");
        startLogMsg.append("*\n");
        startLogMsg.append("* Start Log for " + product + ".\n");
        startLogMsg.append("*     Vendor:  " + vendor + "\n");
        startLogMsg.append("*     Product: " + product + "\n");
        startLogMsg.append("*     Version: " + version + "\n");
        startLogMsg.append("*\n");
        startLogMsg.append("* Trace is started on " + getTime() + "\n");
        startLogMsg.append("*     Log level: " + MLogLevel.getLevelStr(logLevel) + "\n");
        startLogMsg.append("*\n");
        startLogMsg.append("********************************************************************************\n");
        log(logLevel, startLogMsg.toString(), null);
    }
    
    /**
     * Only a started logger gets the closing banner and a log4j shutdown, which closes its
     * appenders; the output flags return to their defaults while level, directory and file name
     * are kept for the next start.
     */
    public static void stop() {
        if (loggerStarted == true) {
            StringBuffer stopLogMsg = new StringBuffer();
            stopLogMsg.append("\n");
            stopLogMsg.append("********************************************************************************\n");
            stopLogMsg.append("*\n");
            stopLogMsg.append("* Trace is stoped on " + getTime() + "\n");
            stopLogMsg.append("*\n");
            stopLogMsg.append("********************************************************************************\n");
            log(logLevel, stopLogMsg.toString(), null);
            LogManager.shutdown();
        }
        
        loggerStarted = false;
        printCA = false;
        printLFA = true;
    }
    
    /**
     * An unknown level leaves the stored value unchanged; once started, the root threshold changes
     * right away, otherwise the stored level is applied by the next start.
     */
    public static void setLogLevel(int level) {
        if (null != MLogLevel.getLevel(level)) {
            logLevel = level;    
        }
        
        if (loggerStarted == true) {
            @SuppressWarnings("deprecation")
			Level log4jLevel = MLogLevel.getLevel(level);
            logger.setLevel(log4jLevel);
        }
    }
    
    public static int getLogLevel() {
        return logLevel;
    }
    
    /**
     * Read only by startInternal, so a change after start takes effect only after stop and a new
     * start.
     */
    public static void setDir(String dir) {
        logDirPath = dir;
    }

    public static String getDir() {
        return logDirPath;
    }

    /**
     * Like setDir, applies from the next start.
     */
    public static void setFileName(String fileName) {
        logFileName = fileName;
    }
    
    public static String getFileName() {
        return logFileName;
    }
    
    /**
     * The name check keeps a repeated call from adding a second console appender to a running
     * logger.
     */
    public static void printConsole() {
        printCA = true;
        
        if ((loggerStarted == true) && (null == logger.getAppender(CONSOLE_APPENDER_NAME))) {
            PatternLayout layout = new PatternLayout(logViewFormat);
            Appender appender = new ConsoleAppender(layout);
            appender.setName(CONSOLE_APPENDER_NAME);
            logger.addAppender(appender); 
        }
    }
    
    /**
     * The console flag is only cleared while file output is still wanted, so the next start keeps
     * at least one output; the running console appender is removed either way.
     */
    public static void unprintConsole() {
        if (printLFA == true) {
            printCA = false;
        }

        if (loggerStarted == true) {
            logger.removeAppender(CONSOLE_APPENDER_NAME);
        }
    }
  
    /**
     * Only sets the flag; the file appender is added at the next start.
     */
    public static void printLogFile() {
        printLFA = true;
    }

    /**
     * Turning off the file forces the console flag on, which takes effect at the next start or
     * through printConsole.
     */
    public static void unprintLogFile() {
        printLFA = false;
        printCA = true;
        
        if (loggerStarted == true) {
            logger.removeAppender(LOGFILE_APPENDER_NAME);
        }
    }
    
    /**
     * The configurator is chosen by file suffix, .properties or .xml; any other name throws before
     * log4j is touched.
     */
    public static void setConfigure(String configFile) throws Exception {
        if (configFile.endsWith(".properties"))
            PropertyConfigurator.configure(configFile);
        else if (configFile.endsWith(".xml"))
            DOMConfigurator.configure(configFile);
        else
            throw new Exception("Unsupported Configuration file type: " + configFile);
    }    
    
    /**
     * Validates and applies the file once through setConfigure, then has log4j recheck it every
     * reloadTime milliseconds.
     */
    public static void setConfigureAndWatch(String configFile, long reloadTime) throws Exception {
        setConfigure(configFile);
        
        if (configFile.endsWith(".properties"))
            PropertyConfigurator.configureAndWatch(configFile, reloadTime);
        else if (configFile.endsWith(".xml"))
            DOMConfigurator.configureAndWatch(configFile, reloadTime);
        else
            throw new Exception("Unsupported Configuration file type: " + configFile);
    }

    public static void setConfigureAndWatch(String configFile) throws Exception {
        setConfigureAndWatch(configFile, DEFAULT_CONFIG_FILE_RELOAD_TIME);
    }

    /**
     * Passing this class's name as the caller boundary lets log4j report the class, method and
     * line of the code that called MLogger, the %C, %M and %L fields of the layout, instead of
     * these wrappers.
     */
    public static void log (int mLogLevel, Object message, Throwable t) {
    	logger.log(CLASS_NAME, MLogLevel.getLevel(mLogLevel), message, t);
    }
    
    /**
     * The FATAL helpers log at level 1 and the groups below use 2 to 6; the no-argument forms log
     * a null message, and the Throwable-only forms log a null message with the stack trace.
     */
    public static void FATAL(Object message) {
        log(1, message, null);
    }
    public static void FATAL(Object message, Throwable t) {
        log(1, message, t);
    }    
    public static void FATAL() {
        log(1, null, null);
    }
    public static void FATAL(Throwable t) {
        log(1, null, t);
    }
    
    public static void ERROR(Object message) {
        log(2, message, null);
    }
    public static void ERROR(Object message, Throwable t) {
        log(2, message, t);
    }    
    public static void ERROR() {
        log(2, null, null);
    }
    public static void ERROR(Throwable t) {
        log(2, null, t);
    }
    
    public static void WARN(Object message) {
        log(3, message, null);
    }
    public static void WARN(Object message, Throwable t) {
        log(3, message, t);
    }
    public static void WARN() {
        log(3, null, null);
    }
    public static void WARN(Throwable t) {
        log(3, null, t);
    }
    
    public static void INFO(Object message) {
        log(4, message, null);
    }
    public static void INFO(Object message, Throwable t) {
        log(4, message, t);
    }
    public static void INFO() {
        log(4, null, null);
    }
    public static void INFO(Throwable t) {
        log(4, null, t);
    }
    
    public static void DEBUG(Object message) {
        log(5, message, null);
    }
    public static void DEBUG(Object message, Throwable t) {
        log(5, message, t);
    }
    public static void DEBUG() {
        log(5, null, null);
    }
    public static void DEBUG(Throwable t) {
        log(5, null, t);
    }

    public static void TRACE(Object message) {
        log(6, message, null);
    }
    public static void TRACE(Object message, Throwable t) {
        log(6, message, t);
    }
    public static void TRACE() {
        log(6, null, null);
    }
    public static void TRACE(Throwable t) {
        log(6, null, t);
    }

    /**
     * Asks the root logger directly, so the answer reflects any level set by setLogLevel or a
     * loaded configuration; callers can use it to skip building costly messages.
     */
    public static boolean isTraceEnabled() {
    	return logger.isTraceEnabled();
    }
    
    public static boolean isDebugEnabled() {
    	return logger.isDebugEnabled();
    }
    
    public static boolean isInfoEnabled() {
    	return logger.isInfoEnabled();
    }

}
