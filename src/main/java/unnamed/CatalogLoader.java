package unnamed;

/**
 * Fetches the catalog root once and passes its batch id to the client as the root version.
 */
final class CatalogLoader {
    private final ResultBatch catalog;

    CatalogLoader(CatalogClient client, ScreenController listener) {
        catalog = client.fetchCatalogEntry(0L);
        if (catalog != null) {
            client.setRootVersion(catalog.getBatchId());
        }
    }

    final ResultBatch getCatalog() {
        return catalog;
    }
}
