package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

final class CountryListener implements ActionHandler
{   
	private final NetworkSettingsForm owner;
	
	CountryListener( final NetworkSettingsForm owner )
	{
		this.owner = owner;
	}
	
	public final void onCommand(final Command command, final ListItem2 item)
	{
		Logger.log( "Country selected ");
		if ( command == CommandRegistry.getInstance().getSelectCommand())
		{
			// The selected row value must parse as an integer. It is used as the index into the
			// category names.
			NetworkSettingsForm.setSelectedCategory(owner, Integer.parseInt(((ListBox) NetworkSettingsForm.getCategoryList(owner).getSelectedItem()).getSelectedItem().getValue().toString()));
			NetworkSettingsForm.getCategoryLink(owner).clear();
			NetworkSettingsForm.getCategoryLink(owner).addItem(NetworkSettingsForm.getCategoryNames(owner)[NetworkSettingsForm.getSelectedCategory(owner)], null);
		}
		// The form is shown again for any command, not only select.
		MobilBoom.getInstance().showForm( owner );
	}
}
