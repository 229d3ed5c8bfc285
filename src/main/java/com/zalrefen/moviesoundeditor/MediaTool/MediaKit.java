/*
 * Declares a native entry point that runs a media command from string arguments, and creates new
 * MediaKitSession objects.
 */
package com.zalrefen.moviesoundeditor.MediaTool;

import media.LogLevel;
import media.MediaSession;

public class MediaKit {

	public static native int RunNativeMediaCommand(String[] commandArgs) throws Exception;

	private LogLevel logLevel = LogLevel.NO_LOG;

	public MediaSession newSession() { return new MediaKitSession();}
}
