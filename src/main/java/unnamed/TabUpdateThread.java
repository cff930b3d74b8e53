package unnamed;

final class TabUpdateThread extends Thread {
	private final int tabIndex;
	private final PageLoader owner;

	TabUpdateThread(final PageLoader owner, final int tabIndex) {
		super();
		this.owner = owner;
		this.tabIndex = tabIndex;
	}

	public void run() {
		PageLoader.getListener(owner).showSection(
		    PageLoader.getSection(owner),
		    tabIndex + 1,
		    17
		);
	}
}
