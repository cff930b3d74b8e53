/*
 * Class with no fields or methods, so it carries no state.
 */
package unnamed;

final class Holder {
}
