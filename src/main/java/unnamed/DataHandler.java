/*
 * Response handler that forwards the raw response bytes to BillingManager's static handler.
 */
package unnamed;

final class DataHandler extends ResponseHandler3 {
    public final void onResponse(byte[] result) {
        BillingManager.handleResponse(result);
    }
}
