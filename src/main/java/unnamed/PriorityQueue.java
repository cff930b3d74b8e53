/*
 * Stores objects in a Vector kept in descending weight order, each wrapped in a TimedValue. peek
 * and poll work on the heaviest entry, and elements walks the live Vector in that order.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class PriorityQueue
{
    private final Vector entries;

    public PriorityQueue()
    {
        entries = new Vector();
    }

    public final void add ( Object object, long weight )
    {
        int i = 0;

        // Walks past every entry whose weight is greater or equal, so ties keep arrival order. For
        // example, with weights 500, 400 and 300, a new 400 lands at index 2.
        while ( i < entries.size() && ( (TimedValue)entries.elementAt( i ) ).timestamp >= weight )
            i++;

        if ( i == entries.size() )
            entries.addElement( new TimedValue( this, object, weight ) );
        else
            entries.insertElementAt( new TimedValue( this, object, weight ), i );
    }

    public final int size()
    {
        return entries.size();
    }

    public final Object poll()
    {
        // On an empty queue, firstElement throws NoSuchElementException, so callers check size
        // first.
        Object o = entries.firstElement();
        entries.removeElement( o );
        return ( (TimedValue) o ).value;
    }

    public final Object peek()
    {
        Object o = entries.firstElement();
        return ( (TimedValue) o ).value;
    }

    public final void remove( TimedValue value )
    {
        entries.removeElement( value );
    }

    public final Enumeration elements()
    {
        return entries.elements();
    }
}
