/*
 * Debug logging helpers that return -1 and write nothing while enabled is false, its initial
 * value, which nothing here changes. When enabled, logCaller prefixes the message with a
 * Class.method(File:line) location read from the current thread's stack, and logChunked splits
 * long text into MAXLINE pieces sent through logMessage to Log.d. LogThrowable formats a range of
 * its own stack trace as numbered lines.
 */
package com.dz.ad.dex.utils;

import android.util.Log;

public class DexLog {
	private static boolean enabled = false;
	@SuppressWarnings("unused")
	private static int logLevel = android.util.Log.ASSERT;

	/**
	 * 3072 characters per Log.d call.
	 */
	private static final int MAXLINE = 3 * 1024;

	/**
	 * Keeps only the part after the last dot, so "a.b.C" becomes "C"; a name starting or ending
	 * with a dot is left whole.
	 */
	private static void appendStackElement(StringBuilder eBuf,
			StackTraceElement element, boolean slimTrace) {
		String className = element.getClassName();
		int classNameStart = className.lastIndexOf(".");
		if (classNameStart > 0) {
			if (classNameStart + 1 < className.length()) {
				className = className.substring(classNameStart + 1);
			}
		}
		eBuf.append(className);
		eBuf.append('.');
		eBuf.append(element.getMethodName());
		if (!slimTrace) {
			if (element.isNativeMethod()) {
				eBuf.append("(Native Method)");
			} else {
				final String fName = element.getFileName();

				if (fName == null) {
					eBuf.append("(Unknown Source)");
				} else {
					final int lineNum = element.getLineNumber();
					eBuf.append('(').append(fName);
					if (lineNum >= 0) {
						eBuf.append(':').append(lineNum);
					}
					eBuf.append(')');
				}
			}
		}
	}

	public static int logCaller(Object msg) {
		if (!enabled) {
			return -1;
		}
		// enabled is true here, so slimTrace is false and the file and line number are included.
		String stack = callerLocation(1, !enabled);
		StringBuilder sb = new StringBuilder();
		sb.append("").append(stack);
		sb.append("   ");
		return logChunked(sb.toString(), msg);
	}

	/**
	 * 以 debug 等级输出日志
	 * 
	 * @param tag
	 * @param msg
	 * @return
	 */
	public static int logMessage(String tag, String msg) {
		if (!enabled) {
			return -1;
		}
		if (msg == null) {
			return logStub("*****d:msg=null*****");
		}
		return android.util.Log.d(tag, msg);
	}

	/**
	 * Reads the frame at index level + 3, so level 1 picks element 4; with too few frames the
	 * location is empty.
	 */
	private static String callerLocation(int level, boolean slimTrace) {
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		String result = "";
		if (elements.length > level + 3) {
			StringBuilder eBuf = new StringBuilder(256);
			appendStackElement(eBuf, elements[level + 3], slimTrace);
			result = eBuf.toString();
		}
		return result;
	}

	// 超过最大长度时分段输出
	public static int logChunked(String moduleName, Object msg) {
		String str = String.valueOf(msg);
		String stub = moduleName;
		int maxLength = MAXLINE;
		// A 7000-character message logs 3072 characters, then recurses on the remaining 3928,
		// which logs 3072 and then 856.
		if (str.length() > maxLength) {
			logMessage(stub, str.substring(0, maxLength));
			int len = str.length() - maxLength;
			if (len > maxLength)
				logChunked(stub, str.substring(maxLength, str.length()));
			else
				logMessage(stub, str.substring(maxLength, str.length()));
		} else {
			logMessage(stub, str);
		}
		// Always -1, whatever the Log.d calls returned.
		return -1;
	}

	/**
	 * 占位的日志调用，始终返回 -1
	 * 
	 * @param msg
	 */
	public static int logStub(Object msg) {
		if (!enabled) {
			return -1;
		}
		return -1;
	}

	public static class LogThrowable extends Throwable {

		/**
		 * 获得堆栈信息
		 * 
		 * @param start 起始层
		 * @param count 最多输出的层数
		 * @return
		 */
		public String getStackTraceStr(int start, int count) {
			StringBuffer buf = new StringBuffer();
			StackTraceElement[] stacks = getStackTrace();

			// Each line is "\n<index>,<frame>", covering at most count frames from start.
			for (int i = start; i < stacks.length && i < start + count; i++) {
				StackTraceElement link = stacks[i];

				buf.append("\n").append(i).append(",")
						.append(getStackStr(link));
			}

			// The footer states the shown range when frames were cut off, or the full range
			// otherwise.
			if (stacks.length > start + count) {
				buf.append("\n### stack at (").append(start).append("-")
						.append(start + count - 1).append("")
						.append(stacks.length - 1).append(") ###");
			} else {
				buf.append("\n### stack of (0-").append(stacks.length - 1)
						.append(") ###");
			}
			return buf.toString();
		}

		/**
		 * 返回一条堆栈信息
		 * 
		 * @param element
		 * @return
		 */
		private String getStackStr(StackTraceElement element) {

			StringBuilder eBuf = new StringBuilder(80);
			String className = element.getClassName();
			int classNameStart = className.lastIndexOf(".");
			if (classNameStart > 0) {
				if (classNameStart + 1 < className.length()) {
					className = className.substring(classNameStart + 1);
				}
			}
			eBuf.append(className);
			eBuf.append('.');
			eBuf.append(element.getMethodName());

			if (element.isNativeMethod()) {
				eBuf.append("(Native Method)");
			} else {
				final String fName = element.getFileName();

				if (fName == null) {
					eBuf.append("(Unknown Source)");
				} else {
					final int lineNum = element.getLineNumber();
					eBuf.append('(').append(fName);
					if (lineNum >= 0) {
						eBuf.append(':').append(lineNum);
					}
					eBuf.append(')');
				}
			}

			return eBuf.toString();
		}
	}

	/**
	 * 打印异常log
	 * 
	 * @param e
	 *            异常类
	 */
	public static void printException(Exception e) {
		// Silent while logging is disabled.
		if (enabled) {
			e.printStackTrace();
		}
	}
}
