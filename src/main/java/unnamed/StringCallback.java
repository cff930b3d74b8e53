package unnamed;

/**
 * Callback que recibe un {@link String}. 
 */
public interface StringCallback {
    /**
     * Consume el {@link String} recibido. 
     * @param s el String a consumir
     */
    void accept ( String s );
}
