package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

public final class ResultScreen extends ListScreen implements ActionHandler {
   private final MobilBoom app;
   private final String resultText;
   private Command backCommand;


   /**
    * The flag is not used; this behaves the same as the two-argument constructor.
    */
   public ResultScreen(MobilBoom app, String resultText, boolean flag) {
      ResourceStrings.getInstance();
      this.setTitle(ResourceStrings.getString(86));
      this.app = app;
      this.resultText = resultText;
      this.buildLayout();
   }

   public ResultScreen(MobilBoom app, String resultText) {
       ResourceStrings.getInstance();
      this.setTitle(ResourceStrings.getString(86));
      this.app = app;
      this.resultText = resultText;
      this.buildLayout();
   }

   /**
    * Shows a fixed header item, then a selectable item with the given result text in red text,
    * plus a single back command.
    */
   private void buildLayout() {
       ResourceStrings.getInstance();
      this.backCommand = new Command(ResourceStrings.getString(89), 2, 1);
      ResourceStrings.getInstance();
      this.addItem(new ImageTextPanel(ResourceStrings.getString(88)));
      ImageTextPanel panel = new ImageTextPanel(this.resultText);
      panel.setBackgroundColor(new Integer(FireCanvas.fillColor));
      panel.setTextColor(16711680);
      panel.showSelection(true);
      this.addItem(panel);

      this.setCommand(this.backCommand);
      this.setCommandListenerFor(this);
   }

   /**
    * Back exits the whole application rather than returning to a previous screen; other commands
    * are ignored.
    */
   public final void onCommand(Command command, ListItem2 item) {
      if(command == this.backCommand) {
         this.app.exit();
      }
   }
}
