/*
 * Holds fixed catalog request settings and returns them through getters. The registration id and
 * the catalog URL are read from the settings singleton once, when an instance is created, so later
 * changes to those settings do not reach an existing instance.
 */
package unnamed;

import com.dalnotia.peerbox.core.SettingsManager;

public final class CatalogConfig {
    private String catalogId = "110";
    private String imei = SettingsManager.getInstance().getRegistrationId();
    private String language = "1";
    private int pageSize = 2;
    private String catalogUrl = new StringBuffer().append("http://").append(SettingsManager.serverPath).append("/Catalog/").toString();

    public final String getCatalogUrl() {
        return catalogUrl;
    }

    public final String getCatalogId() {
        return catalogId;
    }

    public final String getImei() {
        return imei;
    }

    public final String getLanguage() {
        return language;
    }

    public final int getPageSize() {
        return pageSize;
    }
}
