package oracle.aps.aia.core.odop.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <p>
 * This class provides integration with the Apache log4j logging library.
 * This will provide access to log4j logging with a minimum of
 * configuration code. 
 * </p>
 * 
 * <p>
 * Calls without a class are associated with <code>oracle.aps.aia.core.odop.util.LogUtil</code>. 
 * The log4j configuration should be used to configure the logging
 * level.
 * </p>
 * 
 */
public final class LogUtil {

	/**
	 * Default logger class.
	 */
	private static Class DEFAULT_CLASS = oracle.aps.aia.core.odop.util.LogUtil.class;

	/**
	 * Issues a log message with a log level of <strong>DEBUG</strong>. Logs
	 * with the logger of the given class, or the default logger if the class
	 * is <code>null</code>.
	 * 
	 * @param aClass
	 *            the class that issued the message (can be <code>null</code>).
	 * @param message
	 *            the message you want to log.
	 */
	public static void debug(Class aClass, Object message) {
		// A null throwable makes log4j write the message without a stack trace.
		debug(aClass, message, null);
	}

	/**
	 * Issues a log message with a log level of <strong>DEBUG</strong>. Logs
	 * with the logger of the given class, or the default logger if the class
	 * is <code>null</code>.
	 * 
	 * @param aClass
	 *            the class that issued the message (can be <code>null</code>).
	 * @param message
	 *            the message you wish to log.
	 * @param throwable
	 *            an error or exception you wish to log (can be
	 *            <code>null</code>).
	 */
	public static void debug(Class aClass, Object message, Throwable throwable) {
		// The logger is looked up on every call instead of being kept in a field, so a null class
		// is resolved each time.
		Logger logger = getLogger(aClass);

		// The check skips only the log4j call. Callers have already built the message string, so
		// the concatenation cost is paid even when DEBUG is off.
		if (logger.isDebugEnabled()) {
			logger.debug(message, throwable);
		}
	}

	/**
	 * Issues a log message with a log level of <strong>INFO</strong>. Logs
	 * with the logger of the given class, or the default logger if the class
	 * is <code>null</code>.
	 * 
	 * @param aClass
	 *            the class that issued the message (can be <code>null</code>).
	 * @param message
	 *            the message you want to log.
	 */
	public static void info(Class aClass, Object message) {
		info(aClass, message, null);
	}

	/**
	 * Issues a log message with a log level of <strong>INFO</strong>. Logs
	 * with the logger of the given class, or the default logger if the class
	 * is <code>null</code>.
	 * 
	 * @param aClass
	 *            the class that issued the message (can be <code>null</code>).
	 * @param message
	 *            the message you wish to log.
	 * @param throwable
	 *            an error or exception you wish to log (can be
	 *            <code>null</code>).
	 */
	public static void info(Class aClass, Object message, Throwable throwable) {
		Logger logger = getLogger(aClass);

		// Same guard as debug, applied to INFO.
		if (logger.isInfoEnabled()) {
			logger.info(message, throwable);
		}
	}

	/**
	 * Issues a log message with a log level of <strong>ERROR</strong>. Logs
	 * with the logger of the given class, or the default logger if the class
	 * is <code>null</code>.
	 * 
	 * @param aClass
	 *            the class that issued the message (can be <code>null</code>).
	 * @param message
	 *            the message you want to log.
	 */
	public static void error(Class aClass, Object message) {
		// Delegates with a null throwable, as every two-argument method here does.
		error(aClass, message, null);
	}

	/**
	 * Issues a log message with a log level of <strong>ERROR</strong>. Logs
	 * with the logger of the given class, or the default logger if the class
	 * is <code>null</code>.
	 * 
	 * @param aClass
	 *            the class that issued the message (can be <code>null</code>).
	 * @param message
	 *            the message you wish to log.
	 * @param throwable
	 *            an error or exception you wish to log (can be
	 *            <code>null</code>).
	 */
	public static void error(Class aClass, Object message, Throwable throwable) {
		Logger logger = getLogger(aClass);

		// The org.apache.log4j Logger has no isErrorEnabled or isWarnEnabled, so ERROR, WARN and
		// FATAL are tested with isEnabledFor.
		if (logger.isEnabledFor(Level.ERROR)) {
			logger.error(message, throwable);
		}
	}

	/**
	 * Issues a log message with a log level of <strong>FATAL</strong>. Logs
	 * with the logger of the given class, or the default logger if the class
	 * is <code>null</code>.
	 * 
	 * @param aClass
	 *            the class that issued the message (can be <code>null</code>).
	 * @param message
	 *            the message you want to log.
	 */
	public static void fatal(Class aClass, Object message) {
		fatal(aClass, message, null);
	}

	/**
	 * Issues a log message with a log level of <strong>FATAL</strong>. Logs
	 * with the logger of the given class, or the default logger if the class
	 * is <code>null</code>.
	 * 
	 * @param aClass
	 *            the class that issued the message (can be <code>null</code>).
	 * @param message
	 *            the message you wish to log.
	 * @param throwable
	 *            an error or exception you wish to log (can be
	 *            <code>null</code>).
	 */
	public static void fatal(Class aClass, Object message, Throwable throwable) {
		Logger logger = getLogger(aClass);

		// FATAL is the highest level, so it is skipped only when logging is set to OFF.
		if (logger.isEnabledFor(Level.FATAL)) {
			logger.fatal(message, throwable);
		}
	}

	/**
	 * Issues a log message with a log level of <strong>TRACE</strong>. Logs
	 * with the logger of the given class, or the default logger if the class
	 * is <code>null</code>.
	 * 
	 * @param aClass
	 *            the class that issued the message (can be <code>null</code>).
	 * @param message
	 *            the message you want to log.
	 */
	public static void trace(Class aClass, Object message) {
		trace(aClass, message, null);
	}

	/**
	 * Issues a log message with a log level of <strong>TRACE</strong>. Logs
	 * with the logger of the given class, or the default logger if the class
	 * is <code>null</code>.
	 * 
	 * @param aClass
	 *            the class that issued the message (can be <code>null</code>).
	 * @param message
	 *            the message you wish to log.
	 * @param throwable
	 *            an error or exception you wish to log (can be
	 *            <code>null</code>).
	 */
	public static void trace(Class aClass, Object message, Throwable throwable) {
		Logger logger = getLogger(aClass);

		// TRACE is below DEBUG, so it is written only when the effective level is TRACE or ALL.
		if (logger.isTraceEnabled()) {
			logger.trace(message, throwable);
		}
	}

	/**
	 * Issues a log message with a log level of <strong>WARN</strong>. Logs
	 * with the logger of the given class, or the default logger if the class
	 * is <code>null</code>.
	 * 
	 * @param aClass
	 *            the class that issued the message (can be <code>null</code>).
	 * @param message
	 *            the message you want to log.
	 */
	public static void warn(Class aClass, Object message) {
		warn(aClass, message, null);
	}

	/**
	 * Issues a log message with a log level of <strong>WARN</strong>. Logs
	 * with the logger of the given class, or the default logger if the class
	 * is <code>null</code>.
	 * 
	 * @param aClass
	 *            the class that issued the message (can be <code>null</code>).
	 * @param message
	 *            the message you wish to log.
	 * @param throwable
	 *            an error or exception you wish to log (can be
	 *            <code>null</code>).
	 */
	public static void warn(Class aClass, Object message, Throwable throwable) {
		Logger logger = getLogger(aClass);

		// WARN is written whenever the effective level is WARN or lower.
		if (logger.isEnabledFor(Level.WARN)) {
			logger.warn(message, throwable);
		}
	}

	/**
	 * Convenience method that handles obtaining an appropriate Logger for a
	 * specific class -- or the default Logger.
	 * 
	 * @param aClass
	 *            the class to get a Logger for (can be
	 *            <code>null</code>).
	 * @return Logger instance
	 */
	private static Logger getLogger(Class aClass) 
	{

		Logger logger;
		if (aClass == null) 
		{
			// A null class falls back to LogUtil's own logger, so those messages are configured
			// under LogUtil's name.
			aClass = DEFAULT_CLASS;
			
		}
		// log4j keeps one Logger per name, so calling this for every message returns the same
		// instance. The logger name is the class's fully qualified name.
		logger = Logger.getLogger(aClass);
		return logger;
	}

	/**
	 * Hide the constructor.
	 */
	private LogUtil() 
	{
	}

}
