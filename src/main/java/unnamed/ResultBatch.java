package unnamed;

import java.util.Vector;

/**
 * The "all catalogs" packet: its id and the catalogs it holds.
 */
public final class ResultBatch {
    private long batchId;
    private Vector entries;

    public final void setBatchId(long batchId) {
        this.batchId = batchId;
    }

    public final long getBatchId() {
        return batchId;
    }

    public final void setEntries(Vector entries) {
        this.entries = entries;
    }

    public final Vector getEntries() {
        return entries;
    }
}
