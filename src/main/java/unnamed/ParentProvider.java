/*
 * Manages a row of tabbed screens that share one TabBar. Each addTab appends a TabbedScreen to
 * tabs and a matching tab to the bar, and currentTab tracks which one is current. A parallel
 * tabPanels array can hold an alternate panel for slot 1, which showTabScreen and handleKey show
 * in place of that tab's own screen. handleKey moves between active tabs, keeps the bar's
 * selection in step and fires the bar's command. Commands sent to this object itself are only
 * logged.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class ParentProvider implements ActionHandler {
	private ActionHandler parent;
	private TabBar tabBar;
	private final Vector tabs;
	/**
	 * -1 until the first tab is added, then an index into tabs.
	 */
	private int currentTab;
	/**
	 * Same length as tabs; a non-null entry replaces that tab's screen when it is shown. Every
	 * addTab reallocates the array, so createSecondPanel must come after the last addTab or its
	 * panel is dropped.
	 */
	private TabbedScreen[] tabPanels;

	public ParentProvider(Image icon) {
		currentTab = -1;
		tabBar = new TabBar(this);
		tabBar.setIcon(icon);
		tabs = new Vector();
	}

	public void addListener(ActionHandler listener)
	{
		tabBar.setCommandListenerFor(listener);
	}

	public void setParent(ActionHandler parent) {
		this.parent = parent;
	}

	public ActionHandler getParent() {
		return parent;
	}

	public TabbedScreen addTab(Image normalIcon, Image selectedIcon, String text) {
		return addTab(normalIcon,selectedIcon,text,false);
	}

	public TabBar getTabBar()
	{
		return tabBar;
	}

	/**
	 * Resizes every tab's screen to the canvas width and height, then lays each one out again.
	 */
	public void refreshLayout()
	{
		for(int i=0;i < tabs.size();i++)
		{
			((ListScreen)tabs.elementAt(i)).setLayoutWidth(FireCanvas.getInstance(null).getWidth());
			((ListScreen)tabs.elementAt(i)).setLayoutHeight(FireCanvas.getInstance(null).getHeight());
			((ListScreen)tabs.elementAt(i)).layout();
		}
	}

	public TabbedScreen addTab(Image normalIcon, Image selectedIcon, String text, boolean active) {
		TabbedScreen scr = new TabbedScreen();
		scr.setActionHandler(this);
		tabBar.addTab(normalIcon, selectedIcon, text);
		// tabs.size() is read before the new screen is appended, so it equals the new tab's index;
		// with two tabs already added, the text index becomes 2.
		if(active) tabBar.setTextIndex(tabs.size());
		scr.setTabBar(tabBar);

		scr.setCommandListenerFor(this);
		tabs.addElement(scr);
		tabPanels = new TabbedScreen[tabs.size()];

		// Only the first tab added becomes current and gets onKeyAction(0); later tabs leave the
		// current tab alone.
		if (currentTab == -1) {
			currentTab = 0;
			scr.onKeyAction(0);
		}

		return scr;
	}

	/**
	 * Out-of-range indexes are ignored. currentTab and the bar change even for an inactive tab; an
	 * inactive tab only skips the pointer reset.
	 */
	public void selectTab(int index) {
		if (index < 0 || index >= tabs.size()) {
			return;
		} else {
			currentTab = index;
			tabBar.setSelectedIndex(index);
			if (((TabbedScreen)(tabs.elementAt(index))).isActive())
			{
				ListScreen scr;
				// Only a screen whose selectedIndex is -1 has its pointer reset.
				if((scr = ((ListScreen)tabs.elementAt(index))).selectedIndex==-1)
					((ListScreen)tabs.elementAt(index)).resetPointer(false);
			}
		}
	}

	public ListScreen getCurrentScreen() {
		return (ListScreen)tabs.elementAt(currentTab);
	}

	public TabbedScreen getTab(int index) {
		return (TabbedScreen)(tabs.elementAt(index));
	}

	/**
	 * Shows the current tab's alternate panel when one exists, otherwise the tab's own screen,
	 * with the caller's transition direction.
	 */
	public void showTabScreen(int transitionDirection) {
		if (tabPanels[currentTab] == null) {
			((TabbedScreen)tabs.elementAt(currentTab)).isActive();
			MobilBoom.showForm((ListScreen)tabs.elementAt(currentTab), transitionDirection);
		} else {
			MobilBoom.showForm(tabPanels[currentTab], transitionDirection);
		}
	}

	public void clearSecondPanel(int idx)
	{
		// Needs at least two tabs: with one tab, 1 > 0 holds and nothing is cleared. Only slot 1
		// is ever touched.
		if (1 > tabs.size() - 1) {
			Logger.log("Illegal tab index in 'create SecondPanel'");
			return;
		}

		tabPanels[1] = null;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public void onCommand(Command c, ListItem2 item) {
		Logger.log("Command received in Tabmanager, skipping: " + c.toString());
	}

	/**
	 * The new panel shares the tab bar and sends its commands here, like the tabs made by addTab.
	 * It is stored in slot 1, so the second tab shows it.
	 */
	public TabbedScreen createSecondPanel(int tabIndex) {
		TabbedScreen scr;

		if (1 > tabs.size() - 1) {
			Logger.log("Illigal tab index in create SecondPanel");
			return null;
		}

		scr = new TabbedScreen();
		scr.setActionHandler(this);
		scr.setTabBar(tabBar);
		scr.setCommandListenerFor(this);
		tabPanels[1] = scr;
		return scr;
	}

	public boolean handleKey(int keyCode)
	{
		// Code 2 steps to the previous tab and 5 to the next. Both return false, as do unknown
		// codes and moves blocked at either end; only 8, which fires the tab bar's command,
		// returns true.
		switch(keyCode)
		{
		case 2:
			if(currentTab <= 0) break;
			// The bar moves first; if the target tab is inactive, the else branch moves it back so
			// the bar matches currentTab.
			tabBar.setSelectedIndex(currentTab-1);
			if (((TabbedScreen)tabs.elementAt(currentTab-1)).isActive()) {
				currentTab--;
				ListScreen scr;
				// A screen with selectedIndex -1 is flagged for reset and then reset. Otherwise,
				// if the shown screen has the tab bar selected, the bar is marked selected again.
				if((scr = (ListScreen)tabs.elementAt(currentTab)).selectedIndex==-1) {
					scr.setNeedsReset(true);
					scr.resetPointer(false);
				} else {
					if (tabPanels[currentTab] == null) {
						if (((ListScreen)tabs.elementAt(currentTab)).getSelectedItem() == tabBar) tabBar.selected = true;
					} else {
						if (tabPanels[currentTab].getSelectedItem() == tabBar) tabBar.selected = true;
					}
				}

				// Shows the tab's alternate panel if present, else its screen, with transition 0.
				if (tabPanels[currentTab] == null) {
					MobilBoom.showForm((ListScreen)tabs.elementAt(currentTab), 0);
				}
				else {
					MobilBoom.showForm(tabPanels[currentTab], 0);
				}
			} else {
				tabBar.setSelectedIndex(currentTab);
			}
			return false;
		case 5:
			if(currentTab >= tabs.size() - 1) break;
			tabBar.setSelectedIndex(currentTab+1);
			if (((TabbedScreen)tabs.elementAt(currentTab+1)).isActive()) {
				currentTab++;
				ListScreen scr;
				// Unlike the step to the previous tab, this branch resets the pointer without
				// calling setNeedsReset.
				if((scr = (ListScreen)tabs.elementAt(currentTab)).selectedIndex==-1) {
					scr.resetPointer(false);
				} else {
					if (tabPanels[currentTab] == null) {
						if (((ListScreen)tabs.elementAt(currentTab)).getSelectedItem() == tabBar) tabBar.selected = true;
					} else {
						if (tabPanels[currentTab].getSelectedItem() == tabBar) tabBar.selected = true;
					}
				}
				if (tabPanels[currentTab] == null) {
					MobilBoom.showForm((ListScreen)tabs.elementAt(currentTab), 0);
				}
				else {
					MobilBoom.showForm(tabPanels[currentTab], 0);
				}
			} else {
				tabBar.setSelectedIndex(currentTab);
			}
			return false;
		case 8:
			tabBar.fireCommand();
			return true;
		}
		return false;
	}
}
