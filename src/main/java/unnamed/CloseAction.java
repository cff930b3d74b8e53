/*
 * Matcher that reloads the menu's stats, enables Back on the screen, then always matches.
 */
package unnamed;

final class CloseAction implements ItemMatcher {
	private final MainMenu target;

	CloseAction(MainMenu owner) {
		target = owner;
	}

	public final boolean matches(TabbedScreen screen) {
		MainMenu.loadStats(target);
		screen.setBackEnabled(true);
		return true;
	}
}
