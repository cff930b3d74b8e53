/*
 * Puts a tab bar in a list screen's header and lets a matcher decide the screen's active check
 * when back is disabled.
 */
package unnamed;

public final class TabbedScreen extends ListScreen {

	private TabBar tabBar;
	private boolean backEnabled = true;
	private ItemMatcher backHandler;

	public TabbedScreen() {
	}

	public final void setTabBar(final TabBar bar) {
		this.tabBar = bar;
		this.setHeader(this.tabBar);
	}

	public final void setBackEnabled(final boolean enabled) {
		this.backEnabled = enabled;
	}

	public final void setLabelAt(final String label, final int index) {
		this.tabBar.replaceLabel(label, index);
	}

	public final void setBackHandler(final ItemMatcher handler) {
		this.backHandler = handler;
	}

	@Override
	public final boolean isActive() {
		// With back enabled or no handler, the screen lays itself out and reports active;
		// otherwise the handler decides, with no layout.
		if (this.backEnabled || (this.backHandler == null)) {
			this.layout();
			return true;
		}
		return this.backHandler.matches(this);
	}

	public final void onKeyAction(final int keyCode) {
		// Any key action returns the bar to the first tab.
		this.tabBar.setSelectedIndex(0);
	}

	public final boolean isBackEnabled() {
		return this.backEnabled;
	}

	@Override
	public final int getExtraHeight() {
		// Laying the bar out first also reloads its text and marquee start before its height is
		// read.
		this.tabBar.layout();
		return this.tabBar.getLayoutHeight();
	}

	@Override
	public final void resetToFirst() {
		this.reset();
	}
}
