package unnamed;

/**
 * A purchase whose SMS is still to be sent, stored as itemId;payload;itemType.
 */
final class PostponedPayment {
    long itemId;
    String payload;
    int itemType;
}
