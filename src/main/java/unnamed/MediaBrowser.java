/*
 * Lists the user's local video and image files so that one can be opened or requested for upload.
 * startScan empties entries and starts a DeferredCall on a lowest-priority thread. scanAll walks
 * platform-specific folders through scanDirectory, which collects matching files, can write 35x35
 * RGB thumbnails into a hidden preview/ subfolder, and reads them back while appending files to
 * entries. scanAll then builds the visible list and gives each row its index in entries as a
 * string value; onCommand and openSelected parse that value back. The cancelled flag is checked
 * between files, so a cancel ends the scan at the next check.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Lista de accesos a archivos multimediales del usuario. 
 */
public final class MediaBrowser 
extends ListScreen
implements ActionHandler
{
    //////////// Fields ////////////
    
    /**
     * Controlador de subidas del usuario. 
     */
    private final UploadController controller;
    /**
     * {@link Vector} de los archivos multimediales locales que posee el usuario.
     */
    private final Vector entries;
    /**
     * Comando para refrescar la lista. 
     */
    private Command refreshCommand;
    /**
     * Comando para seleccionar un elemento de la lista. 
     */
    private final Command selectCommand;
    /**
     * Indica si el usuario detuvo el escaneo de la lista. 
     */
    private boolean cancelled;
    /**
     * Indica si sólo se listan los archivos con previsualización. 
     */
    private boolean previewOnly = false;

    /**
     * List box con las opciones del menú. 
     */
    private CommandListScreen optionsMenu;
    
    //////////// Constructor ////////////

    /**
     * Instancia el file browser. 
     * Crea los comandos necesarios. 
     */
    public MediaBrowser(UploadController controller)
    {
      super();
      this.setTitle(ResourceStrings.getInstance().getString(250));
      this.controller = controller;
      this.entries = new Vector(30);
      this.setCommand(CommandRegistry.getInstance().getInfoCommand());
      this.setCommand(CommandRegistry.getInstance().getDetailsCommand());
      // The refresh command exists only in default mode 1. In any other mode it stays null, and
      // both the options menu and onCommand depend on that.
      if (SettingsManager.defaultMode == 1)
      {
        this.refreshCommand = new Command(ResourceStrings.getInstance().getString(225), 4, 2);
      }
      this.selectCommand = new Command(ResourceStrings.getInstance().getString(301), 4, 2);
      // The browser is its own listener, so every command on this screen arrives in onCommand.
      this.setCommandListenerFor(this);
    }
  
   /**
    * Rescans without forcing new thumbnails for folders that already hold a preview/ subfolder.
    */
   public final void reload()
    {
      startScan(false);
    }
    
    public final void setPreviewOnly(final boolean value)
    {
        this.previewOnly = value;
    }
    
    /**
     * Routes each command by identity, comparing it against the registry's shared commands and
     * this screen's own ones. The null-command test comes before the refresh test, so outside mode
     * 1 a null refresh command never matches a null command.
     */
    public final void onCommand(final Command cmd, final ListItem2 disp)
    {
       // The info command shows the channel list normally, or calls startUpload when previewOnly
       // is set.
       if (cmd == CommandRegistry.getInstance().getInfoCommand())
       {
         if (!previewOnly)
         {
             this.controller.showChannelList(false);
         }
         else
         {
             this.controller.startUpload(false);
         }
       }
       else if (cmd==null)
       {
    	   // A null command acts like select: it requests upload of the highlighted entry, whose
    	   // list value is its index in entries. The size check keeps an empty list from being
    	   // indexed.
    	   if (this.entries.size()>0)
    	   {
    		   this.controller.requestUpload((MenuItem)this.entries.elementAt(Integer.parseInt((String)((ListBox)getSelectedItem()).getSelectedItem().getValue())));
    	   }
       }
       else if (cmd == this.refreshCommand)
       {
          startScan(true);
       }
       else if (cmd == CommandRegistry.getInstance().getDownloadCommand())
       {
          // Download opens the highlighted file on the device instead of uploading it.
          openSelected();
       }
       else if (cmd == CommandRegistry.getInstance().getSelectCommand())
       {
    		   if (this.entries.size()>0)
    		   {
    			   this.controller.requestUpload((MenuItem)this.entries.elementAt(Integer.parseInt((String)((ListBox)getSelectedItem()).getSelectedItem().getValue())));
    		   }
       }
       else if (cmd == CommandRegistry.getInstance().getDetailsCommand())
       {
    	   // The options menu is built once and reused. refreshCommand is fixed by the
    	   // constructor, so the menu's contents never change afterwards; outside mode 1 it offers
    	   // only download.
    	   if (this.optionsMenu== null)
    	   {
	        this.optionsMenu = new CommandListScreen();
	        // The select and refresh items are added only when refresh exists, meaning mode 1.
	        if (this.refreshCommand!=null)
	        {
	        	this.optionsMenu.addCommandItem(this.selectCommand);
	        }
	        this.optionsMenu.addCommandItem(CommandRegistry.getInstance().getDownloadCommand());
	        if (this.refreshCommand!=null)
	        {
	        	this.optionsMenu.addCommandItem(this.refreshCommand);
	        }
	        this.optionsMenu.setCommand(CommandRegistry.getInstance().getSelectCommand());
	        ItemListCommandListener handler=new ItemListCommandListener(this);
	        this.optionsMenu.setCommandListenerFor(handler);         
       }
       // The menu is shown on every details command, whether it was just built or is being reused.
       FireCanvas.getInstance(null).setPanel(this.optionsMenu);
       }
    }

    /**
     * Starts a fresh scan; force is passed on unchanged to DeferredCall.
     */
    private void startScan(final boolean force)
    {
        // Entries and the view are cleared before the flag is reset and the thread starts, so the
        // new scan begins from an empty list.
        this.entries.removeAllElements();
        this.reset();
        this.cancelled = false;
        MobilBoom.getInstance().runInBackground(new UploadCancelListener(this));
        // The scan runs off the calling thread at the lowest priority, so the file work competes
        // as little as possible with the UI thread.
        Thread scanThread = new Thread(new DeferredCall(this, force));
        scanThread.setPriority(Thread.MIN_PRIORITY);
        scanThread.start();
    }
    
    /**
     * Adds this folder's video and image files to entries, making thumbnails first when needed. A
     * folder that cannot be opened or listed is logged and adds nothing.
     */
    private void scanDirectory(String directory, boolean forcePreview)
    {
      if (cancelled)
      {
        return;
      }
      try
      {
        boolean mustScanPreviewDir = false;
        boolean hasPictures = false;
        Vector fileList = new Vector();
        String directoryUrl="";
        // Accepts either a bare path such as "e:/Video/" or a full file URL. The result is the
        // prefix used to build every file URL in this folder.
        directoryUrl = directory.startsWith("file://localhost/") ? directory : "file://localhost/"+directory;
        Logger.log("Opening directory :"+directoryUrl);
        FileConnection con = (FileConnection)Connector.open(directoryUrl, Connector.READ);
        // Hidden entries are included so that the hidden preview/ folder is seen; its presence
        // means thumbnails already exist.
        Enumeration items = con.list("*", true);
        while (items.hasMoreElements())
        {
            if (cancelled)
            {
                return;
            }
            String item = (String)items.nextElement();
            if (item.equals("preview/"))
            {
                mustScanPreviewDir = true;
            }
            String lowerItem = item.toLowerCase();
            // Only these extensions are kept, compared in lower case, so "CLIP.MP4" matches too.
            // All other files are only logged.
            if (lowerItem.endsWith(".3gp") || lowerItem.endsWith(".mp4") || lowerItem.endsWith(".jpg") || lowerItem.endsWith(".jpeg") ||  lowerItem.endsWith(".png") || lowerItem.endsWith(".bmp"))
            {
                MenuItem f = new MenuItem(this, item,
                        directoryUrl+NetworkUtil.urlEncode(item));
                // state: 0 = vídeo, 1 = imagen
                if (lowerItem.endsWith(".3gp") || lowerItem.endsWith(".mp4"))
                {
                    f.state = 0;
                }
                else
                {
                	f.state = 1;
                }
                // extra keeps the extension with its dot; for example, "Photo.JPG" gives ".jpg".
                f.extra = lowerItem.substring(lowerItem.lastIndexOf('.'));
                if (f.state == 1)
                {
                    hasPictures = true;
                }
                fileList.addElement(f);
            }
            Logger.log("File : "+item);
        }

        // Thumbnails are written only in mode 1, only when the folder holds pictures, and only
        // when it has no preview/ folder yet or force is set. For example, with preview/ present
        // and force false, the existing thumbnails are just loaded.
        if ((!mustScanPreviewDir || forcePreview) && hasPictures && (SettingsManager.defaultMode==1))
        {
            prepareDirPreviews(directory, fileList);
        }
        // Runs whether or not thumbnails were just written, and this is the call that actually
        // fills entries.
        loadPreviews(directory, fileList);
      }
      catch (IOException e)
      {
        Logger.log("Error in file list reading "+e.toString());
      }
    }

	  /**
	   * Writes one thumbnail per image into the folder's preview/ subfolder, named like the image.
	   * Each is 35x35 pixels stored as four bytes each, 4900 bytes per file. If the preview folder
	   * cannot be opened this returns early, and loadPreviews then finds no thumbnails.
	   */
	  private void prepareDirPreviews(final String directory, final Vector fileList)
    {
        if (cancelled)
        {
            return;
        }
        Logger.log("Starting prepare preview files for directory: "+directory); 
        FileConnection fileConnection = null;
        InputStream imageInput = null;
        String urlreference="";
        urlreference = directory.startsWith("file://localhost/") || directory.startsWith("file:///file/") ? directory : "file://localhost/"+directory;
        String directoryURL;
        try
        { 
          directoryURL = urlreference+"preview/";
          Logger.log("Opening directory 2: "+directoryURL);
  				FileConnection previewDir = (FileConnection)Connector.open(directoryURL);
  				Logger.log("Checking if preview dir exists");
  				// A missing preview folder is created and hidden.
  				if (!previewDir.exists())
  				{
            previewDir.mkdir();
  				  previewDir.setHidden(true);
  				}
          previewDir.close();
        }
        catch (IOException ee)
        {
			         Logger.log("Can't open preview directory : "+directory);
			        return;
        }
        for (int i = 0; i < fileList.size(); i++)
        {	
          if (cancelled)
          {
              return;
          }
          if (((MenuItem)fileList.elementAt(i)).state==1)
          {
            Logger.log("Creating preview for : "+((MenuItem)fileList.elementAt(i)).subtitle);
            int[] scaledData=null;
  			  	try
  			  	{	
  			  		fileConnection=(FileConnection)Connector.open(((MenuItem)fileList.elementAt(i)).subtitle, Connector.READ);
  			  		Image img=Image.createImage(imageInput=fileConnection.openInputStream());
  			  		// Images whose width plus height exceed 1500 are skipped through the
  			  		// out-of-memory path. For example, 800x600 sums to 1400 and is scaled, while
  			  		// 1024x768 sums to 1792 and is skipped.
  			  		if ((img.getHeight()+img.getWidth())>1500)
  			  		{
  			  			Logger.log("The resolution is above the limit ! Skipping the preview ."+img.getHeight()+img.getWidth());
  			  			throw new java.lang.OutOfMemoryError();
  			  		}
  			  		int[] imageData=new int[img.getWidth()*img.getHeight()];
                img.getRGB(imageData, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
  			  		// Reduces the full pixel array to the 35 by 35 size that loadPreviews later
  			  		// rebuilds.
  			  		scaledData=ByteUtils.scaleRgb(imageData, img.getWidth(), img.getHeight(), 35, 35);
  			  		Logger.log("Preview created for : "+((MenuItem)fileList.elementAt(i)).subtitle);
  			  	 	fileConnection.close();
  			  	}
  			  	catch (java.lang.Exception ex)
  			  	{
  				    Logger.log("Exception on : "+ fileList.elementAt(i).toString()+" "+ex.toString());
  				    continue;
              } catch (OutOfMemoryError eee)
  			  	{
  			  		 Logger.log("Out of memory error on :"+fileList.elementAt(i).toString());
  				     // Asks for memory to be reclaimed before the next image is tried; the finally
  				     // block still closes this image's stream and connection.
  				     System.gc();
  					   continue;        
  				   }
  				   finally
  				   {
  					   try
  					   {
  						   // Runs after success and also after the continue in either catch, so
  						   // each image's stream and connection are closed before the next one is
  						   // opened.
  						   if (imageInput!=null)
  						   {
  						   	imageInput.close();
  						   	imageInput=null;
  						   }
  						   if (fileConnection!=null)
  						   {
  						   	fileConnection.close();
  						   	fileConnection=null;
  						   }
  					   }
  					   catch (IOException ee)
  					   {
  					   }
  				   }
  			  	try
  			  	{
  			  		// The thumbnail file takes the image's title inside preview/, which is the
  			  		// same name loadPreviews opens.
  			  		fileConnection=(FileConnection)Connector.open(new StringBuffer().append(directoryURL).append(((MenuItem)fileList.elementAt(i)).title).toString());
  				     try
  				     {
  					      // create fails when the file already exists. That failure is logged, and
  					      // writing then goes ahead into the existing file.
  					      fileConnection.create(); 
  					      fileConnection.setHidden(true);
  				     }
  				      catch (IOException e)
  				      {
  						Logger.log("Error in creating preview file. May be file already exists.");
  				      }
  					OutputStream os=fileConnection.openOutputStream();
  					// Each pixel is written as four bytes, in the order loadPreviews reads them
  					// back.
  					for(int j=0; j<scaledData.length; j++)
                    {
                        os.write(ByteUtils.toBytes(scaledData[j]), 0, 4);
  				     }               
            os.close(); 
  				     fileConnection.close();
                } 
                catch (IOException ee)
  				{
  					Logger.log("Exception on saving preview : "+((MenuItem)fileList.elementAt(i)).subtitle);
                }
  			}
  		}
    }
              
  	/**
  	 * Appends the folder's files to entries. In mode 1 each image gets its thumbnail read from
  	 * preview/ and is added even when that read fails. Every other file, including all files
  	 * outside mode 1, is added only when previewOnly is off.
  	 */
  	private void loadPreviews(final String directory, final Vector fileList)
    {
        FileConnection fileConnection = null;
        InputStream input = null;
        String urlreference="";
        urlreference = directory.startsWith("file://localhost/") ? directory : "file://localhost/"+directory;
        String directoryURL;
        directoryURL = urlreference+"preview/";
        int[] imageData;
        byte[] b=new byte[4];
        for (int i=0; i < fileList.size(); i++)
        {
            if (cancelled)
            {
                return;
            }
            if (((MenuItem)fileList.elementAt(i)).state==1 && (SettingsManager.defaultMode==1))
            {
			            try 
			            {
			    	         fileConnection = (FileConnection)Connector.open((new StringBuffer()).append(directoryURL).append(((MenuItem)fileList.elementAt(i)).title).toString(), Connector.READ);
			    	         input = fileConnection.openInputStream();
			    	         // The file size sets the pixel count: a 4900-byte thumbnail gives
			    	         // 1225 ints, exactly the 35x35 the image is built with.
			    	         int inputlength = (int)fileConnection.fileSize();
			    	         Logger.log("Going to read preview file with size : "+inputlength);
			    	         imageData = new int[inputlength/4];
			    	         int index = 0;
			    	         // Each group of four bytes becomes one pixel value.
			    	         while (input.read(b, 0, 4) != -1)
                   {
                       imageData[index++]=ByteUtils.readIntBigEndian(b);
                   }
			    	         Logger.log("File loaded. "+index+" integers were readed");
			    	         ((MenuItem)fileList.elementAt(i)).image = Image.createRGBImage(imageData, 35, 35, false);
			            } 
			            catch (IOException e)
			            {
                              Logger.log("Can't open preview file : "+((MenuItem)fileList.elementAt(i)).subtitle);
			            }
				          finally
				          {
					         // Adding the file in finally puts the image in the list whether or
					         // not its thumbnail loaded. When image is null, scanAll falls back to
					         // a stock icon.
					         this.entries.addElement(fileList.elementAt(i));
					         try
					         {
					             if (input!=null)
					             {
					                 input.close();
					                 input=null;
					             }
					             if (fileConnection!=null)
					             {
					                 fileConnection.close();
					                 fileConnection=null;
					             }
					         }
					         catch (IOException ee)
					         {
					         }
				          }
            } 
            else
            {  
		        	// In preview-only mode, videos and any images outside mode 1 are left out.
		        	if (!this.previewOnly)
		        	{ 
		        	    this.entries.addElement(fileList.elementAt(i));
		        	}
            }
        }
    }              

    //////////// Methods ////////////

    private void openSelected()
    {
      // There is nothing to open in an empty list.
      if (this.entries.size()==0)
      {
        return;
      }
      // The selected row's value is the entry's index as text, set by scanAll.
      MenuItem current = (MenuItem)this.entries.elementAt(Integer.parseInt((String)((ListBox)getSelectedItem()).getSelectedItem().getValue()));
      MediaLauncher player;
      // state picks the viewer: 1 opens the image in ImagePreview, and 0 plays the video through
      // MediaLauncher. Any other state is only logged.
      if (current.state==1)
      {
        ImagePreview preview = new ImagePreview(this);
        preview.loadImage(current.subtitle, true);
      }
      else if (current.state==0)
      { 
        player = new MediaLauncher(this, current.subtitle);
        player.requestPlay(false);
      }
      else
      {
         Logger.log("Unknown file type : "+current.state+" extension : "+current.extra);
      }
    }

    /**
     * These static accessors give other classes in the package access to this browser's private
     * fields and methods.
     */
    static Command getRefreshCommand(MediaBrowser browser)
    {
        return browser.refreshCommand;
    }

    /**
     * Starts a scan with thumbnail creation forced, clearing the current entries.
     */
    static void rescan(MediaBrowser browser, boolean force)
    {
        browser.startScan(true);
    }

    static void openSelectedEntry(MediaBrowser browser)
    {
        browser.openSelected();
    }

    static Command getSelectItemCommand(MediaBrowser browser)
    {
        return browser.selectCommand;
    }

    static Vector getEntries(MediaBrowser browser)
    {
        return browser.entries;
    }

    static UploadController getOwner(MediaBrowser browser)
    {
        return browser.controller;
    }

    /**
     * Sets the flag and returns true. Running scan loops see it at their next check and return,
     * leaving entries with whatever was found so far.
     */
    static boolean cancelScan(MediaBrowser browser, boolean value)
    {
        browser.cancelled = true;
        return true;
    }

    /**
     * Recorre los directorios multimedia según el tipo de dispositivo
     * y muestra la lista resultante. 
     */
    static void scanAll(MediaBrowser browser, boolean force)
    {
        // The platform type picks the folders to scan. Type 0 scans two media folders, every DCIM
        // subfolder and the output directory. Type 1 scans the video folder and the output
        // directory. Type 2 scans the video, picture and output folders, then the DCIM subfolders.
        // Any other type scans nothing, and an empty list is shown.
        if (SettingsManager.getInstance().getPlatformType() == 0)
        {
            browser.scanDirectory(NetworkUtil.urlEncode("e:/MSSEMC/Media files/video/"), force);
            browser.scanDirectory(NetworkUtil.urlEncode("e:/MSSEMC/Media files/image/"), force);
            try
            {
                FileConnection dcim = (FileConnection)Connector.open("file://localhost/e:/DCIM/", Connector.READ);
                // Only entries ending in "/" are subfolders, and each one is scanned in turn. A
                // DCIM read failure skips the remaining subfolders but not the rest of the scan;
                // the type 2 branch does the same.
                Enumeration folders = dcim.list();
                while (folders.hasMoreElements())
                {
                    String folder = (String)folders.nextElement();
                    if (folder.endsWith("/"))
                    {
                        browser.scanDirectory("file://localhost/e:/DCIM/"+folder, force);
                    }
                }
            }
            catch (IOException e)
            {
                Logger.log("Error reading DCIM directory "+e.toString());
            }
            browser.scanDirectory(SettingsManager.getOutputDirectory(), force);
        }
        else if (SettingsManager.getInstance().getPlatformType() == 1)
        {
            browser.scanDirectory(NetworkUtil.urlEncode("e:/Video clips/"), force);
            browser.scanDirectory(SettingsManager.getOutputDirectory(), force);
        }
        else if (SettingsManager.getInstance().getPlatformType() == 2)
        {
            browser.scanDirectory("e:/Video/", force);
            browser.scanDirectory(NetworkUtil.urlEncode("e:/Picture/"), force);
            browser.scanDirectory(SettingsManager.getOutputDirectory(), force);
            try
            {
                FileConnection dcim = (FileConnection)Connector.open("file://localhost/e:/DCIM/", Connector.READ);
                Enumeration folders = dcim.list();
                while (folders.hasMoreElements())
                {
                    String folder = (String)folders.nextElement();
                    if (folder.endsWith("/"))
                    {
                        browser.scanDirectory("file://localhost/e:/DCIM/"+folder, force);
                    }
                }
            }
            catch (IOException e)
            {
                Logger.log("Error reading DCIM directory "+e.toString());
            }
        }
        // The list is built after all folders have been scanned, even after a cancel, so it shows
        // whatever entries were collected.
        ItemListBuilder builder = new ItemListBuilder();
        for (int i = 0; i < browser.entries.size(); i++)
        {
            MenuItem entry = (MenuItem)browser.entries.elementAt(i);
            // Files without a loaded thumbnail get a stock image or video icon, chosen by state.
            Image image = entry.image == null
                    ? (entry.state == 1 ? ImageCache.getInstance().loadImage("/catalog_image.png")
                    : ImageCache.getInstance().loadImage("/catalog_video.png")) : entry.image;
            String typeLabel;
            if (entry.state == 0)
            {
                typeLabel = ResourceStrings.getInstance().getString(104);
            }
            else
            {
                typeLabel = ResourceStrings.getInstance().getString(100);
            }
            // The row value ""+i ties each row to its position in entries, which is what the
            // handlers parse. Reordering entries after this point would break that link.
            builder.addItem(new MediaListItem(entry.title, typeLabel, image, ""+i, false));
        }
        builder.setCommands(browser, CommandRegistry.getInstance().getSelectCommand());
        builder.buildVisuals(browser, true, true);
        builder.showVisuals(browser);
        browser.setNeedsReset(true);
        browser.resetPointer(false);
        MobilBoom.getInstance().showForm(browser);
    }

}
