/*
 * Tests MLogger's static session lifecycle: start, level changes, console and file switches,
 * outside log4j configuration, and stop. The tests read what it writes from two places: a log file
 * under a JUnit temporary folder, and System.out redirected into an in-memory buffer. MLogger
 * keeps its settings in static state and log4j keeps its root logger globally, so setUp clears
 * both before each test. tearDown stops any session that is still open and puts the real
 * System.out back.
 */
package com.m.msl.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MLoggerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File logFile;
    private PrintStream systemOut;
    /**
     * Collects everything the console appender prints, since System.out is pointed at it in setUp.
     */
    private ByteArrayOutputStream console = new ByteArrayOutputStream();

    @Before
    public void setUp() throws IOException {
        // Ends any session a previous test left open and drops log4j's appenders and root level,
        // so no output or level leaks between tests.
        MLogger.stop();
        LogManager.resetConfiguration();
        MLogger.logLevel = -1; //as in a new program: no level set
        // The "logs" subfolder does not exist yet, so the tests also check that start creates it.
        logFile = new File(tmp.getRoot(), "logs/test.log");
        MLogger.setDir(logFile.getParent());
        MLogger.setFileName(logFile.getName());
        // The real System.out is kept so tearDown can restore it after every test.
        systemOut = System.out;
        System.setOut(new PrintStream(console, true));
    }

    @After
    public void tearDown() {
        MLogger.stop();
        System.setOut(systemOut);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private File write(String name, String text) throws IOException {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void startWritesBannerAtSetLevelIntoDailyFileInDir() throws IOException {
        MLogger.setLogLevel(3);
        MLogger.start("Vendor", "Product", "2.1");
        // The default file appender rolls once a day, adding a dot and an eight-digit
        // year-month-day suffix to the file name.
        assertEquals("'.'yyyyMMdd", ((DailyRollingFileAppender) Logger.getRootLogger()
                .getAppender("MLogger.logfile.appender")).getDatePattern());
        MLogger.stop();

        String log = read(logFile);
        assertTrue(log.contains("* Start Log for Product."));
        // The banner lines are joined with a bare "\n", so the check expects exactly these line
        // breaks and the padding before each value.
        assertTrue(log.contains("*     Vendor:  Vendor\n*     Product: Product\n*     Version: 2.1"));
        assertTrue(log.contains("*     Log level: WARN"));
    }

    @Test
    public void startTakesRootLevelWhenNoneSetAndInfoWhenRootHasNoNumber() throws IOException {
        // With no MLogger level set, start takes the root level: ERROR sits at index 2 of
        // MLogLevel's table, so getLogLevel returns 2.
        Logger.getRootLogger().setLevel(Level.ERROR);
        MLogger.start();
        assertEquals(2, MLogger.getLogLevel());
        MLogger.stop();
        String log = read(logFile);
        assertTrue(log.contains("* Start Log from a default Logger\n*     Thread: "
                + Thread.currentThread().getName()));
        assertTrue(log.contains("*     Log level: ERROR"));

        // The first start stored 2, so the level is cleared again to test the fallback.
        MLogger.logLevel = -1;
        // Level.ALL has no number in MLogLevel, so getMLogLevel gives -1 and start falls back to
        // 4, which is INFO.
        Logger.getRootLogger().setLevel(Level.ALL);
        MLogger.start();
        assertEquals(4, MLogger.getLogLevel());
        MLogger.stop();
        assertTrue(read(logFile).contains("*     Log level: INFO"));
    }

    @Test
    public void startFallsBackToConsoleWhenFolderCannotBeMade() throws IOException {
        // newFile makes "plain" a regular file, so the folder "plain/sub" cannot be created and
        // opening the log file fails.
        String path = new File(tmp.newFile("plain"), "sub").getPath();
        MLogger.setDir(path);
        MLogger.start("Vendor", "Product", "2.1");

        String out = console.toString("UTF-8");
        // The console shows the failing path as folder, separator and file name, then the
        // exception, then the banner, which shows that output switched to the console.
        assertTrue(out.contains("!Fail to access " + path + File.separator + "test.log.!"));
        assertTrue(out.contains("java.io.FileNotFoundException"));
        assertTrue(out.contains("* Start Log for Product."));
    }

    @Test
    public void startOnOwnSetupUsesConfiguredLevelAndAppenders() throws Exception {
        File out = new File(tmp.getRoot(), "configured.log");
        // Backslashes are turned into slashes because a properties file reads a backslash as an
        // escape, which would corrupt a Windows path.
        MLogger.setConfigure(write("log4j.properties",
                "log4j.rootLogger=WARN, F\n"
                + "log4j.appender.F=org.apache.log4j.FileAppender\n"
                + "log4j.appender.F.File=" + out.getPath().replace('\\', '/') + "\n"
                + "log4j.appender.F.layout=org.apache.log4j.PatternLayout\n"
                + "log4j.appender.F.layout.ConversionPattern=%p %m%n\n").getPath());
        // With the fourth argument false, the test expects the root level and appender from the
        // properties file to stay in place. Both the banner and later lines go to configured.log.
        MLogger.start("Vendor", "Product", "2.1", false);
        MLogger.INFO("dropped");
        MLogger.WARN("kept");

        String log = read(out);
        assertTrue(log.contains("*     Log level: WARN"));
        assertTrue(log.contains("WARN kept"));
        assertFalse(log.contains("dropped"));
        // The default test.log is never made, so no daily appender was added.
        assertFalse(logFile.exists());
    }

    @Test
    public void logWritesLinesAtOrAboveLevelWithCallerAndStackTrace() throws IOException {
        MLogger.setLogLevel(4);
        MLogger.start("Vendor", "Product", "2.1");
        MLogger.INFO("info line");
        MLogger.DEBUG("debug line");
        MLogger.TRACE("trace line");
        MLogger.ERROR("error line", new IllegalStateException("boom"));
        // FATAL with no arguments and WARN with only an exception are both written, because both
        // are at or above INFO.
        MLogger.FATAL();
        MLogger.WARN(new IllegalArgumentException("bad"));
        // Level number 3 is WARN in MLogLevel's table, and a null throwable writes the message
        // alone.
        MLogger.log(3, "warn line", null);
        assertTrue(MLogger.isInfoEnabled());
        assertFalse(MLogger.isDebugEnabled());
        assertFalse(MLogger.isTraceEnabled());
        MLogger.stop();

        String log = read(logFile);
        // Each line carries the thread in brackets, the simple class name and the calling method
        // with its parentheses, followed by more text in parentheses before the message.
        String caller = "[main]MLoggerTest.logWritesLinesAtOrAboveLevelWithCallerAndStackTrace()(";
        assertTrue(log.contains(" INFO[") && log.contains(caller) && log.contains(") info line\n"));
        // The exception's toString and its stack frames come right after the message line.
        assertTrue(log.contains(") error line\njava.lang.IllegalStateException: boom\n\tat "));
        assertTrue(log.contains("FATAL["));
        assertTrue(log.contains("java.lang.IllegalArgumentException: bad"));
        assertTrue(log.contains(" WARN[") && log.contains(") warn line\n"));
        assertFalse(log.contains("debug line"));
        assertFalse(log.contains("trace line"));
    }

    @Test
    public void setLogLevelTakesEffectDuringSessionAndIgnoresNumberWithNoLevel() throws IOException {
        MLogger.setLogLevel(4);
        MLogger.start("Vendor", "Product", "2.1");
        MLogger.DEBUG("before change");
        MLogger.setLogLevel(5);
        MLogger.DEBUG("after change");
        // 42 is outside 0 to 6, so getLevel finds no Level and the earlier level 5 stays in force.
        MLogger.setLogLevel(42);
        assertEquals(5, MLogger.getLogLevel());
        MLogger.DEBUG("after bad number");
        MLogger.stop();

        String log = read(logFile);
        assertFalse(log.contains("before change"));
        assertTrue(log.contains("DEBUG[") && log.contains("after change"));
        assertTrue(log.contains("after bad number"));
    }

    @Test
    public void levelOffWritesNoFile() {
        // Level 0 is OFF, so neither the banner nor a FATAL line passes the threshold and no file
        // is ever created.
        MLogger.setLogLevel(0);
        MLogger.start("Vendor", "Product", "2.1");
        MLogger.FATAL("fatal line");
        MLogger.stop();
        assertFalse(logFile.exists());
    }

    @Test
    public void printConsoleBeforeAndDuringSessionAndUnprintConsole() throws IOException {
        MLogger.printConsole();
        MLogger.start("Vendor", "Product", "2.1");
        MLogger.INFO("first");
        MLogger.unprintConsole();
        MLogger.INFO("second");
        MLogger.printConsole();
        MLogger.INFO("third");

        String out = console.toString("UTF-8");
        assertTrue(out.contains("* Start Log for Product."));
        assertTrue(out.contains("first"));
        assertFalse(out.contains("second"));
        assertTrue(out.contains("third"));
        assertTrue(read(logFile).contains("second"));
    }

    @Test
    public void unprintLogFileBeforeAndDuringSession() throws IOException {
        // Before start, unprintLogFile means the session writes only to the console.
        MLogger.unprintLogFile();
        MLogger.start("Vendor", "Product", "2.1");
        MLogger.INFO("console only");
        MLogger.stop();
        assertFalse(logFile.exists());
        assertTrue(console.toString("UTF-8").contains("console only"));

        // stop resets the choice, so this second session writes to the file again until
        // unprintLogFile is called during it.
        MLogger.start("Vendor", "Product", "2.1");
        MLogger.INFO("in file");
        MLogger.unprintLogFile();
        MLogger.INFO("not in file");
        String log = read(logFile);
        assertTrue(log.contains("in file"));
        assertFalse(log.contains("not in file"));
    }

    @Test
    public void setConfigureReadsXmlAndRefusesOtherEndings() throws Exception {
        File out = new File(tmp.getRoot(), "xml.log");
        // An XML attribute keeps backslashes as they are, so the path needs no rewriting here,
        // unlike the properties test.
        MLogger.setConfigure(write("log4j.xml",
                "<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">\n"
                + "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">\n"
                + "<appender name=\"F\" class=\"org.apache.log4j.FileAppender\">\n"
                + "<param name=\"File\" value=\"" + out.getPath() + "\"/>\n"
                + "<layout class=\"org.apache.log4j.PatternLayout\">"
                + "<param name=\"ConversionPattern\" value=\"%p %m%n\"/></layout>\n"
                + "</appender>\n"
                + "<root><level value=\"ERROR\"/><appender-ref ref=\"F\"/></root>\n"
                + "</log4j:configuration>\n").getPath());
        // No start is called: setConfigure alone sets up log4j, and MLogger's calls go through the
        // root logger at ERROR.
        MLogger.WARN("dropped");
        MLogger.ERROR("kept");
        // The layout's %n uses the platform line separator, so "\r" is removed to compare the same
        // way on every system.
        assertEquals("ERROR kept\n", read(out).replace("\r", ""));

        try {
            // Only names ending in .properties and .xml are accepted here. Any other ending throws
            // before any file is opened.
            MLogger.setConfigure("log4j.conf");
            fail("a .conf file was taken");
        } catch (Exception e) {
            assertEquals("Unsupported Configuration file type: log4j.conf", e.getMessage());
        }
    }

    @Test
    public void setConfigureAndWatchReloadsChangedFile() throws Exception {
        File config = write("watched.properties", "log4j.rootLogger=WARN\n");
        // log4j checks the file every 50 ms for changes.
        MLogger.setConfigureAndWatch(config.getPath(), 50);
        assertFalse(MLogger.isInfoEnabled());

        write("watched.properties", "log4j.rootLogger=INFO\n");
        // The modification time is moved 10 seconds ahead so the watcher sees a change even when
        // the rewrite lands within the file system's timestamp resolution.
        assertTrue(config.setLastModified(config.lastModified() + 10000));
        // This waits at most 100 × 50 ms, which is 5 seconds, for the reload to raise the root
        // level to INFO.
        for (int i = 0; i < 100 && !MLogger.isInfoEnabled(); i++) {
            Thread.sleep(50);
        }
        assertTrue(MLogger.isInfoEnabled());
    }

    @Test
    public void stopWritesBannerAndResetsChoicesForFreshSession() throws IOException {
        // With file output off, the closing banner from stop still reaches the console.
        MLogger.unprintLogFile();
        MLogger.start("Vendor", "Product", "2.1");
        MLogger.stop();
        assertTrue(console.toString("UTF-8").contains("* Trace is stoped on "));
        assertFalse(logFile.exists());

        MLogger.start("Vendor", "Product", "2.1");
        MLogger.INFO("second session");
        MLogger.stop();
        // Console output is off by default, so after stop resets the choices, the second session's
        // lines go only to the file.
        assertFalse(console.toString("UTF-8").contains("second session"));
        String log = read(logFile);
        assertTrue(log.contains("second session"));
        assertTrue(log.contains("* Trace is stoped on "));
    }
}
