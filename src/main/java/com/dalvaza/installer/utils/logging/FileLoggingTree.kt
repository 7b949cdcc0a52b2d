/*
 * Writes every Timber message without the API performance marker to daily, size-split log files
 * through the global SLF4J root logger. Construction resets the shared Logback context and
 * attaches one rolling file appender to its root. log captures the site-level flag on the calling
 * thread and hands the message to the executor, where logMessage adds the tag and, if wanted, the
 * site id, then forwards it at the matching level.
 */
package com.dalvaza.installer.utils.logging

import android.util.Log.ASSERT
import android.util.Log.DEBUG
import android.util.Log.ERROR
import android.util.Log.INFO
import android.util.Log.VERBOSE
import android.util.Log.WARN
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy
import ch.qos.logback.core.util.FileSize
import com.dalvaza.installer.utils.service.SiteDataManager
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import timber.log.Timber
import java.util.TimeZone
import java.util.concurrent.Executor

/**
 *  Subclass of Timber Tree for logging file with [date].###.log files in the log directory
 *  keeps 7 days of history with a 40MB total size cap
 *  file rotation for every [fileSize] of file size
 */
class FileLoggingTree(
    logDirectory: String,
    private val fileSize: String,
    private val executor: Executor
) : Timber.DebugTree() {

    private val logger: Logger = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)

    private fun configureLogger(logDir: String) {
        val lc = LoggerFactory.getILoggerFactory() as LoggerContext /*Log File Appender*/
        // reset drops every appender and level already set on the global context, so only the file
        // appender added below remains.
        lc.reset()

        val rfAppender = RollingFileAppender<ILoggingEvent>()
        rfAppender.context = lc
        rfAppender.name = "File"

        val rollingPolicy = SizeAndTimeBasedRollingPolicy<ILoggingEvent>()
        rollingPolicy.context = lc
        // Files are named by day in the device's default time zone plus an index within that day,
        // e.g. <day>.0.log, then <day>.1.log once fileSize is reached; archives older than 7 days
        // or beyond 40MB in total are deleted.
        rollingPolicy.fileNamePattern =
            "$logDir/%d{" + "yyyy-MM-dd," + TimeZone.getDefault().id + "}.%i.log"
        rollingPolicy.maxHistory = 7
        rollingPolicy.setMaxFileSize(FileSize.valueOf(fileSize))
        rollingPolicy.setTotalSizeCap(FileSize.valueOf("40MB"))
        rollingPolicy.setParent(rfAppender)
        rollingPolicy.start()

        val logEncoder = PatternLayoutEncoder()
        logEncoder.context = lc
        logEncoder.pattern = "%-27(%date{ISO8601}) [%-5level] %msg%n"
        logEncoder.start()
        rfAppender.encoder = logEncoder
        rfAppender.rollingPolicy = rollingPolicy
        // The size-and-time policy also decides when to roll, so it serves as the triggering
        // policy too.
        rfAppender.triggeringPolicy = rollingPolicy
        rfAppender.start()

        val firebaseRootLogger = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME) as ch.qos.logback.classic.Logger
        firebaseRootLogger.addAppender(rfAppender)
    }

    /**
     * Runs after the logger field above is set; both refer to the same root logger, so the
     * appender added here serves it.
     */
    init {
        configureLogger(logDirectory)
    }

    private fun logMessage(priority: Int, tag: String?, message: String, isSiteIdLog: Boolean) {
        if (message.contains("#apiPerformanceLog:")) return
        // Read when the task runs on the executor, not when log was called.
        val siteId: Long? = SiteDataManager.getInstance().siteId
        var msg = ""
        if (isSiteIdLog) {
            if(siteId != null)
                // For example site id 42, tag "Main:88" and message "x" give "[42] [Main:88] : x";
                // a null tag prints as null.
                msg = "[%s] [%s] : %s".format(siteId,tag,message)
            else
                msg = "[%s] : %s".format(tag,message)
        } else {
            msg = "[%s] : %s".format(tag,message)
        }

        when (priority) {
            VERBOSE -> logger.trace(msg)
            DEBUG -> logger.debug(msg)
            INFO -> logger.info(msg)
            WARN -> logger.warn(msg)
            ERROR -> logger.error(msg)
            ASSERT -> logger.error(msg)
            else -> {}
        }
    }

    override fun createStackElementTag(element: StackTraceElement): String {
        return super.createStackElementTag(element) + ":" + element.lineNumber
    }

    /**
     * Reads the site level flag on the calling thread, then writes the message on the executor
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val isSiteIdLog = LogUtils.isSiteLevelLog()
        //Log to file asynchronously
        executor.execute {
            logMessage(priority, tag,message,isSiteIdLog)//log to file
        }
    }
}
