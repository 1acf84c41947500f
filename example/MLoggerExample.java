/*
 * Runs one logging session into example.log in the folder named by the first argument: at INFO,
 * DEBUG is dropped, and after raising the level to DEBUG it is written.
 */
import com.m.msl.logger.MLogger;

public class MLoggerExample {
    public static void main(String[] args) {
        MLogger.setDir(args[0]);
        MLogger.setFileName("example.log");
        MLogger.setLogLevel(4); //INFO
        MLogger.start("M", "MLoggerExample", "1.0");

        MLogger.INFO("Written: INFO is at the level.");
        MLogger.WARN("Written: WARN is above it.");
        MLogger.DEBUG("Dropped: DEBUG is below INFO.");

        MLogger.setLogLevel(5); //DEBUG
        MLogger.DEBUG("Written: the level is now DEBUG.");

        MLogger.stop();
    }
}
