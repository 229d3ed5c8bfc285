/*
 * Implements the member-less MediaSession interface without adding anything.
 */
package com.zalrefen.moviesoundeditor.MediaTool;

import media.MediaSession;

public class MediaKitSession implements MediaSession {
}
