package unnamed;

/**
 * Reports a finished ed2k download.
 */
final class Ed2kReporter extends Ed2kAddReporter {
    Ed2kReporter(String fileName, String hash, String proxyIp, String proxyName, int contentType) {
        super("LogEd2kDownload.ashx?Success=1&", contentType, fileName, hash, proxyIp, proxyName);
    }
}
