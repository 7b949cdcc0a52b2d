/*
 * Writes only API performance messages logged through Timber to size-rotated files. Construction
 * builds a private Logback context whose root logger gets one rolling file appender. log hands
 * each message to the executor, and logMessage keeps only messages carrying the
 * #apiPerformanceLog: marker, strips it and forwards the text at the matching level.
 * FileLoggingTree drops the same marked messages, so the two trees split the log stream between
 * them.
 */
package com.dalvaza.installer.utils.logging

import android.util.Log.ASSERT
import android.util.Log.DEBUG
import android.util.Log.ERROR
import android.util.Log.INFO
import android.util.Log.VERBOSE
import android.util.Log.WARN
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy
import ch.qos.logback.core.util.FileSize
import timber.log.Timber
import java.util.concurrent.Executor

/**
 *  Subclass of Timber Tree for logging API performance messages to [logFileName].N.log files
 *  file rotation when a file reaches [fileSize], keeping up to 4 rolled files
 */
class ApiLoggingTree(
    private val logFileName: String,
    private val logDirectory: String,
    private val fileSize: String,
    private val executor: Executor
) : Timber.DebugTree() {

    /**
     * Built during construction from the constructor properties; the "Api-Logger" logger has no
     * appender of its own and reaches the file through the root logger of its private context.
     */
    private val logger: Logger = getLoggerContext().getLogger("Api-Logger")

    private fun getAppender(
        loggerContext: LoggerContext,
        logDir: String
    ): RollingFileAppender<ILoggingEvent> {
        val rollingFileAppender = RollingFileAppender<ILoggingEvent>()
        rollingFileAppender.context = loggerContext
        // The active file is index 0; with the window 1 to 4, a rollover deletes .4, shifts .3 to
        // .4 down to .1 to .2, and renames .0 to .1, so at most five files exist.
        rollingFileAppender.file = "$logDir/$logFileName.0.log"

        val fixedWindowRollingPolicy = FixedWindowRollingPolicy()
        fixedWindowRollingPolicy.context = loggerContext
        fixedWindowRollingPolicy.minIndex = 1
        fixedWindowRollingPolicy.maxIndex = 4
        fixedWindowRollingPolicy.setParent(rollingFileAppender)
        fixedWindowRollingPolicy.fileNamePattern = "$logDir/$logFileName.%i.log"
        fixedWindowRollingPolicy.start()

        val sizeDelimiterPolicy = SizeBasedTriggeringPolicy<ILoggingEvent>()
        sizeDelimiterPolicy.context = loggerContext
        // fileSize is a Logback size text such as "5MB"; once the active file passes it, the
        // fixed-window rollover runs.
        sizeDelimiterPolicy.maxFileSize = FileSize.valueOf(fileSize)
        sizeDelimiterPolicy.start()

        val encoder = PatternLayoutEncoder()
        encoder.context = loggerContext
        encoder.pattern = "%-27(%date{ISO8601}) %msg%n"
        encoder.start()
        rollingFileAppender.encoder = encoder
        rollingFileAppender.triggeringPolicy = sizeDelimiterPolicy
        rollingFileAppender.rollingPolicy = fixedWindowRollingPolicy
        // Started last, once the encoder and both policies are attached.
        rollingFileAppender.start()
        return rollingFileAppender
    }

    private fun getLoggerContext(): LoggerContext {
        val context = LoggerContext()
        val rootLogger = context.getLogger("ROOT")
        rootLogger.isAdditive = false
        rootLogger.addAppender(getAppender(context, logDirectory))
        return context
    }

    private fun logMessage(priority: Int, tag: String?, message: String) {
        if (!message.contains("#apiPerformanceLog:")) return
        val _message = String.format("%s", message)
        val formattedMessage = _message.replace("#apiPerformanceLog:", "")
        when (priority) {
            VERBOSE -> logger.trace(formattedMessage)
            DEBUG -> logger.debug(formattedMessage)
            INFO -> logger.info(formattedMessage)
            WARN -> logger.warn(formattedMessage)
            ERROR -> logger.error(formattedMessage)
            // SLF4J has no level above error, so ASSERT shares it.
            ASSERT -> logger.error(formattedMessage)
            else -> {}
        }
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        //Log to file asynchronously
       executor.execute {
           logMessage(priority, tag, message)
       }
    }

    companion object
}
