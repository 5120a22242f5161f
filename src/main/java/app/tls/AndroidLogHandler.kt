/*
 * Forwards each java.util.logging record's logger name, its level as mapped by
 * AndroidLogLevel.from, its message and its throwable to AndroidLog. close and flush do nothing.
 */
package app.tls

import java.util.logging.Handler
import java.util.logging.LogRecord

object AndroidLogHandler : Handler() {
    override fun close() = Unit
    override fun publish(record: LogRecord) {
        val loggerName: String = record.loggerName
        val level: Int = AndroidLogLevel.from(record)
        val message = record.message
        val throwable = record.thrown
        AndroidLog.log(loggerName, level, message, throwable)
    }

    override fun flush() = Unit
}
