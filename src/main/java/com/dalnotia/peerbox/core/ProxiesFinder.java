/*
 * Relies on the file list stored through SettingsManager.setFiles and stops at the first entry
 * that matches.
 */
package com.dalnotia.peerbox.core;

import unnamed.LabelValue;
import unnamed.Logger;

/**
 * Finds the "proxies.met" entry among the cached files and hands it to parseProxyList.
 */
final class ProxiesFinder implements Runnable {

    ProxiesFinder(MobilBoom boom) {}

    public final void run() {
        int i;
        SettingsManager.getInstance();
        // No search happens while canUseNetwork is false.
        if (!SettingsManager.canUseNetwork()) {
            return;
        }

        LabelValue[] files = SettingsManager.getInstance().getFiles();
        for (i = 0; i < files.length; ++i) {
            // The match ignores case and looks for a substring, so any title containing
            // proxies.met counts.
            if (files[i].getTitle().toLowerCase().indexOf("proxies.met") != -1) {
                SettingsManager.getInstance().parseProxyList(files[i]);
                return;
            }
        }
        Logger.log("Critical error ! Can't find proxies.met file !");
    }
}
