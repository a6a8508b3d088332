/*
 * Writes log messages to Android's Log through a Timber-like API. Tree declares the
 * verbose-to-assert overloads and routes each to log; the companion Forest implements log with a
 * fixed default tag, while TaggedTree adds its own tag and an optional account prefix. Both share
 * format and write, so every message is formatted the same way, gets any throwable's stack trace
 * appended and reaches Log.println, or Log.wtf at assert priority.
 */
package com.brivirix.hd3

import android.util.Log
import so.rework.app.desktop.BuildConfig

/**
 * Timber-style logging onto [android.util.Log]: `LogTimber.i(...)` logs under the default tag,
 * `LogTimber.tag(tag[, accountId])` gives a [Tree] that logs under its own tag (and account).
 * Messages are formatted with [String.format] only when arguments are given.
 */
class LogTimber private constructor() {

    /**
     * Subclasses implement only log; each level has message-with-args, throwable-with-message and
     * throwable-only forms, and the throwable-only form passes a null message and no args.
     */
    abstract class Tree {
        /**
         * args is the vararg array as given; an empty array means message is logged without
         * formatting.
         */
        protected abstract fun log(priority: Int, t: Throwable?, message: String?, args: Array<out Any?>)

        open fun v(message: String?, vararg args: Any?) = log(Log.VERBOSE, null, message, args)
        open fun v(t: Throwable?, message: String?, vararg args: Any?) = log(Log.VERBOSE, t, message, args)
        /**
         * Logs just the stack trace, because write drops an empty message.
         */
        open fun v(t: Throwable?) = log(Log.VERBOSE, t, null, NO_ARGS)

        open fun d(message: String?, vararg args: Any?) = log(Log.DEBUG, null, message, args)
        open fun d(t: Throwable?, message: String?, vararg args: Any?) = log(Log.DEBUG, t, message, args)
        open fun d(t: Throwable?) = log(Log.DEBUG, t, null, NO_ARGS)

        open fun i(message: String?, vararg args: Any?) = log(Log.INFO, null, message, args)
        open fun i(t: Throwable?, message: String?, vararg args: Any?) = log(Log.INFO, t, message, args)
        open fun i(t: Throwable?) = log(Log.INFO, t, null, NO_ARGS)

        open fun w(message: String?, vararg args: Any?) = log(Log.WARN, null, message, args)
        open fun w(t: Throwable?, message: String?, vararg args: Any?) = log(Log.WARN, t, message, args)
        open fun w(t: Throwable?) = log(Log.WARN, t, null, NO_ARGS)

        open fun e(message: String?, vararg args: Any?) = log(Log.ERROR, null, message, args)
        open fun e(t: Throwable?, message: String?, vararg args: Any?) = log(Log.ERROR, t, message, args)
        open fun e(t: Throwable?) = log(Log.ERROR, t, null, NO_ARGS)

        /**
         * wtf uses Log.ASSERT, which write sends to Log.wtf rather than Log.println.
         */
        open fun wtf(message: String?, vararg args: Any?) = log(Log.ASSERT, null, message, args)
        open fun wtf(t: Throwable?, message: String?, vararg args: Any?) = log(Log.ASSERT, t, message, args)
        open fun wtf(t: Throwable?) = log(Log.ASSERT, t, null, NO_ARGS)
    }

    /** A logger with a fixed tag; [accountId] (when given) prefixes each message. */
    private class TaggedTree(private val tag: String, private val accountId: Long?) : Tree() {
        /**
         * E.g. accountId 42 with "sync %d" and 3 logs "[42] sync 3" under tag; with no accountId
         * the body is logged as is.
         */
        override fun log(priority: Int, t: Throwable?, message: String?, args: Array<out Any?>) {
            val body = format(message, args)
            write(priority, tag, if (accountId != null) "[$accountId] $body" else body, t)
        }
    }

    /**
     * Forest is itself a Tree, so the companion can be passed wherever a Tree is expected.
     */
    companion object Forest : Tree() {
        private const val DEFAULT_TAG = "LogTimber"
        private val NO_ARGS = emptyArray<Any?>()

        override fun log(priority: Int, t: Throwable?, message: String?, args: Array<out Any?>) {
            write(priority, DEFAULT_TAG, format(message, args), t)
        }

        // Static for Java callers: LogTimber.i(...), LogTimber.wtf(e, ...)
        @JvmStatic override fun v(message: String?, vararg args: Any?) = log(Log.VERBOSE, null, message, args)
        /**
         * The overrides behave exactly as the inherited Tree methods; they only add the static
         * entry points.
         */
        @JvmStatic override fun v(t: Throwable?, message: String?, vararg args: Any?) = log(Log.VERBOSE, t, message, args)
        @JvmStatic override fun v(t: Throwable?) = log(Log.VERBOSE, t, null, NO_ARGS)
        @JvmStatic override fun d(message: String?, vararg args: Any?) = log(Log.DEBUG, null, message, args)
        @JvmStatic override fun d(t: Throwable?, message: String?, vararg args: Any?) = log(Log.DEBUG, t, message, args)
        @JvmStatic override fun d(t: Throwable?) = log(Log.DEBUG, t, null, NO_ARGS)
        @JvmStatic override fun i(message: String?, vararg args: Any?) = log(Log.INFO, null, message, args)
        @JvmStatic override fun i(t: Throwable?, message: String?, vararg args: Any?) = log(Log.INFO, t, message, args)
        @JvmStatic override fun i(t: Throwable?) = log(Log.INFO, t, null, NO_ARGS)
        @JvmStatic override fun w(message: String?, vararg args: Any?) = log(Log.WARN, null, message, args)
        @JvmStatic override fun w(t: Throwable?, message: String?, vararg args: Any?) = log(Log.WARN, t, message, args)
        @JvmStatic override fun w(t: Throwable?) = log(Log.WARN, t, null, NO_ARGS)
        @JvmStatic override fun e(message: String?, vararg args: Any?) = log(Log.ERROR, null, message, args)
        @JvmStatic override fun e(t: Throwable?, message: String?, vararg args: Any?) = log(Log.ERROR, t, message, args)
        @JvmStatic override fun e(t: Throwable?) = log(Log.ERROR, t, null, NO_ARGS)
        @JvmStatic override fun wtf(message: String?, vararg args: Any?) = log(Log.ASSERT, null, message, args)
        @JvmStatic override fun wtf(t: Throwable?, message: String?, vararg args: Any?) = log(Log.ASSERT, t, message, args)
        @JvmStatic override fun wtf(t: Throwable?) = log(Log.ASSERT, t, null, NO_ARGS)

        /**
         * Each call builds a new TaggedTree and nothing is cached, so callers keep the returned
         * Tree.
         */
        @JvmStatic
        fun tag(tag: String): Tree = TaggedTree(tag, null)

        @JvmStatic
        fun tag(tag: String, accountId: Long): Tree = TaggedTree(tag, accountId)

        /** Logs a protocol element (request, response, sync element) at [priority]. */
        @JvmStatic
        fun protocolLog(priority: Int, element: Any?) = write(priority, "Protocol", element.toString(), null)

        /** Debug builds only. */
        @JvmStatic
        fun debugLog(message: String?, vararg args: Any?) {
            // When DEBUG is false neither format nor write runs, so the arguments are never
            // formatted.
            if (BuildConfig.DEBUG) write(Log.DEBUG, DEFAULT_TAG, format(message, args), null)
        }

        private fun format(message: String?, args: Array<out Any?>): String {
            // A null message is treated as empty.
            val text = message ?: ""
            // Only with args is the text a format pattern: "100%" alone is logged as is, while
            // with args a bad pattern makes String.format throw IllegalFormatException.
            return if (args.isEmpty()) text else String.format(text, *args)
        }

        private fun write(priority: Int, tag: String, message: String, t: Throwable?) {
            // With a throwable, its stack trace is logged alone when the message is empty,
            // otherwise after the message on a new line.
            val text = if (t == null) message
            else if (message.isEmpty()) Log.getStackTraceString(t)
            else message + "\n" + Log.getStackTraceString(t)
            // Log.println takes the priority directly; ASSERT goes to Log.wtf instead.
            if (priority == Log.ASSERT) Log.wtf(tag, text) else Log.println(priority, tag, text)
        }
    }
}

/** A logger bound to one sync job: tag and account. */
class LogTimberTree(val tag: String, val accountId: Long) {
    /**
     * Built once per LogTimberTree, so all its logging shares one TaggedTree with a fixed tag and
     * account prefix.
     */
    val logger: LogTimber.Tree = LogTimber.tag(tag, accountId)
}
