package unnamed;

final class CatalogTimeoutHandler extends Task {
    private final CatalogClient client;
    private final boolean allCatalogs;

    CatalogTimeoutHandler(CatalogClient client, boolean allCatalogs) {
        this.client = client;
        this.allCatalogs = allCatalogs;
    }

    public final void execute() {
        CatalogClient.setTimedOut(client, true);
        if (allCatalogs) {
            CatalogClient.onAllCatalogsTimeout(client);
        } else {
            CatalogClient.handleError(client, ResourceStrings.getString(88), 0);
        }
    }
}
