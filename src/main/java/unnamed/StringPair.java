package unnamed;

/**
 * Both arrays are public and start out null.
 */
public final class StringPair {
	
    public String[] first;

    /**
     * The second element of this <code>Pair</code>
     */
    public String[] second;
}
