/*
 * Holds one catalogue entry's fields and its child songs as a plain mutable record. The id and
 * image have setters but no getters, so toString is the only code here that reads them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Elemento de catálogo con nombre, número de canciones, icono y sus canciones. 
 */
public final class CatalogItem4
{
    private String name;
    private long songsCount;
    private long itemId;
    private int isIcon;
    private Image imageData;
    private Song[] children;

    public final String getName()
    {
        return name;
    }

    public final void setName(String name)
    {
        this.name=name;
    }

    public final long getSongsCount()
    {
        return songsCount;
    }

    public final void setSongsCount(long songsCount)
    {
        this.songsCount=songsCount;
    }

    public final void setItemId(long itemId)
    {
        this.itemId=itemId;
    }

    public final int getIsIcon()
    {
        return isIcon;
    }

    public final void setIsIcon(int isIcon)
    {
        this.isIcon=isIcon;
    }

    public final void setImageData(Image imageData)
    {
        this.imageData=imageData;
    }

    public final Song[] getChildren()
    {
        return children;
    }

    public final void setChildren(Song[] children)
    {
        this.children=children;
    }

    public final  String toString()
    {
        // Builds one line from the entry's own fields, then appends each child's text on its own
        // line. children must be set before this is called, since its length is read.
        String item="name = "+name+"; "+"songsCount = "+songsCount+";"+"id = "+itemId+";"+"isIcon = "+isIcon+";"+"imageData = "+imageData+";\n";
        for(int i=0; i < this.children.length; ++i)
        {
            item=item+this.children[i].toString()+"\n";
        }
        return item;
    }
}
