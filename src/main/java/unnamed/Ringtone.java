/*
 * Represents a ringtone list entry whose title, size, id, duration, artist and seq values are
 * stored as strings in a property table. The table can be filled from an XML-like byte record and
 * is written back through hashtableToXml in toString. A further set of plain fields holds setter
 * values, and addChild copies all of them when detailed data arrives. addCommands opens a
 * RingtoneDetailsScreen for this entry.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class Ringtone extends ListItem implements CatalogItem2
{
    /**
     * Values are strings. The numeric getters parse them on each call and return 0 when the key is
     * absent.
     */
    private Hashtable properties;
    private String sourceUrl;
    private int listIndex;
    private boolean selected;
    private boolean newFlag;
    private int rank;
    private int sequence;
    private int duration;
    private boolean detailsLoaded = false;

    public Ringtone()
    {
        // canMerge compares against this same 6, and getCommandCode returns it.
        super(6);
        properties = new Hashtable();
    }

    public final void addChild( ListItem other )
    {
        // Copies every field from the other ringtone, which must be a Ringtone. The properties
        // table is shared by reference, so later puts through either object show up in both.
        Ringtone ringtone = (Ringtone)other;

        properties = ringtone.properties;
        listIndex  = ringtone.listIndex;
        sourceUrl  = ringtone.sourceUrl;
        selected   = ringtone.selected;
        newFlag    = ringtone.newFlag;
        rank       = ringtone.rank;
        sequence   = ringtone.sequence;
        duration   = ringtone.duration;
        detailsLoaded = ringtone.detailsLoaded;
    }

    public final int getSequence()
    {
        // Returns the value stored by setSequence, or by a seq tag during parsing.
        return duration;
    }

    public final void setNewFlag( boolean b )
    {
        newFlag = b;
    }

    public Ringtone( byte data[] )
    {
        super(6);
        properties = new Hashtable();
        // The bytes are decoded with the platform's default charset before parsing, and a record
        // not in the expected form throws IllegalArgumentException.
        parseXml( new String( data ) );
    }


    public final void setRank( int sequence )
    {
        this.sequence = sequence;
    }

    public final int getType()
    {
        // Returns the value stored by setDuration.
        return listIndex;
    }

    public final void setSourceUrl( String s )
    {
        sourceUrl = s;
    }

    public final void setSequence( int i )
    {
        duration = i;
        // Sets both the field read by getSequence and the seq property, so toString carries the
        // value as well.
        properties.put( "seq", "" + i );
    }

    public final void setRankValue( int r )
    {
        rank = r;
    }

    public final int getCommandCode()
    {
        return 6;
    }

    public final void addCommands( Command commands[], ActionHandler h )
    {
        // A new details screen is made on each call; its show method either fetches the details or
        // displays them.
        RingtoneDetailsScreen detailsScreen = new RingtoneDetailsScreen( this );

        for (int i = 0; i < commands.length; i++)
        {
            // Null slots are skipped, and the screen itself also drops the back and buy commands.
            if( commands[i] != null )
                detailsScreen.addCommand( commands[i] );
        }

        detailsScreen.setCommandListenerFor( h );
        detailsScreen.show();
    }

    public final String toString()
    {
        return hashtableToXml( properties );
    }

    public final boolean canMerge( ListItem toadd )
    {
        // Merges only with another kind-6 item that has the same id. Two items with no id both
        // report 0, so they match as well.
        if ( toadd.getCount() == 6 &&
             ((Ringtone)toadd).getId() == getId() )
            return true;
        return false;
    }

    /**
     * The flag argument is ignored; this always sets detailsLoaded, which isDetailsLoaded then
     * reports.
     */
    public final void markDetailsLoaded( boolean flag )
    {
        detailsLoaded = true;
    }

    public final void setId( long l )
    {
        properties.put( "id", "" + l );
    }

    public final long getId()
    {
        Object ob;
        // A missing id yields 0, and a non-numeric id throws NumberFormatException.
        if (  ( ob = properties.get( "id" ) ) != null )
            return Long.parseLong( ob.toString() );
        return 0l;
    }

    public final String getDescription()
    {
        // Reads the same titl property as getTitle.
        return (String) properties.get( "titl" );
    }

    public final boolean isDetailsLoaded()
    {
        return detailsLoaded;
    }

    public final String getTitle()
    {
        return (String) properties.get( "titl" );
    }

    public final void setTitle( String s )
    {
        properties.put( "titl", s );
    }

    public final void setDuration( int i )
    {
        listIndex = i;
    }

    public final long getSize()
    {
        Object ob;
        if (  ( ob = properties.get( "siz" ) ) != null )
            return Long.parseLong( ob.toString() );
        return 0l;
    }

    public final void setSize( long l )
    {
        properties.put( "siz", "" + l );
    }

    public final void setArtist( String s )
    {
        properties.put( "art", s );
    }

    public final String getArtist()
    {
        return (String) properties.get( "art" );
    }

    public final String getSubtitle()
    {
        // Combines resource string 267 with the formatted size, using a size of 0 when none is
        // stored.
        return ResourceStrings.getString( 267 ) + formatSize( getSize() );
    }

    public final Image getImage()
    {
        return ImageCache.getInstance().loadImage( "/ringtone_com.png" );
    }

    public final void setSelected( boolean f )
    {
        selected = f;
    }

    public final void setDurationSeconds( int i )
    {
        properties.put( "dur", "" + i );
    }

    public final int getDurationSeconds()
    {
        Object ob;
        if (  ( ob = properties.get( "dur" ) ) != null )
            return Integer.parseInt( ob.toString() );
        return 0;
    }

    private void parseXml( String input )
    {
        // Input must start with the five characters <itm=. Shorter input makes substring throw
        // StringIndexOutOfBoundsException.
        if ( !input.substring( 0, 5 ).equals( "<itm=" ) )
        {
            Logger.log( "Cant load object from array" );
            throw new IllegalArgumentException();
        }

        // Parsing starts just after the first > that follows the opening marker. If there is none,
        // indexOf gives -1 and parsing starts at 0.
        int k = input.indexOf(">", 5);
        int j = k + 1;
        XmlTag  taginfo;

        // Tags must follow one another with no gap, because j advances by the exact tag length.
        // For example, <titl>Song</titl> advances 4*2+4+5 = 17. The loop ends when parseTag
        // returns null.
        while( ( taginfo = TagParser.parseTag( input, j ) ) != null )
        {
            // skip "<name>value</name>": the name twice plus five delimiter characters
            j += ( taginfo.name.length() << 1 ) + taginfo.value.length() + 5;

            if ( taginfo.name.equals( "titl" ) )
                properties.put( "titl", taginfo.value );
            else if ( taginfo.name.equals( "siz" ) )
                properties.put( "siz", taginfo.value );
            else if ( taginfo.name.equals( "id" ) )
                properties.put( "id", taginfo.value );
            else if ( taginfo.name.equals( "dur" ) )
                properties.put( "dur", taginfo.value );
            else if ( taginfo.name.equals( "art" ) )
                properties.put( "art", taginfo.value );
            else if ( taginfo.name.equals( "seq" ) )
                setSequence( Integer.parseInt( taginfo.value ) );
            else
                Logger.log( "Error in xml ! Unknown tag is found : " + taginfo.value );
        }
    }
}
