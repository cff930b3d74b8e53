/*
 * Task that cancels its ProxySearch's running search and then, if a listener is set, passes null
 * to its showResults.
 */
package unnamed;

final class ResultsClearer extends Task {
	private final ProxySearch owner;

	ResultsClearer(final ProxySearch owner) {
		super();
		this.owner = owner;
	}

	public void execute() {
		owner.cancelSearch();

		if (ProxySearch.getListener(owner) != null) {
			ProxySearch.getListener(owner).showResults(null);
		}
	}
}
