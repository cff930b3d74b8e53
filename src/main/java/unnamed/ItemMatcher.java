/*
 * Callback that reports whether a given TabbedScreen satisfies a condition.
 */
package unnamed;

public abstract interface ItemMatcher
{
	public abstract boolean matches(TabbedScreen tabbedscreen);
}
