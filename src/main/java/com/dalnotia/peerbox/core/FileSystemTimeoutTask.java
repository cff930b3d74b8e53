/*
 * When the timer fires, it cancels MobilBoom's file-system timer and flags the file-system
 * permission as missing.
 */
package com.dalnotia.peerbox.core;

import java.util.TimerTask;

import unnamed.Logger;

final class FileSystemTimeoutTask
		extends TimerTask {
	public final void run() {
		MobilBoom.getFileSystemTimer(null).cancel();
		Logger.log("Timeout for file system access, incorrect permissions");
		MobilBoom.setPermissionMissing(null, true);
	}
}
