package unnamed;

/**
 * Conjunto de {@link String}s localizados. 
 */
public final class LocalizedStrings
{	
    
    /**
     * Strings are fetched once when the class loads; later language changes do not update them.
     */
    public final static String localizedText26;
    public final static String localizedText17;
    public final static String localizedText128;
    public final static String localizedText201;
    public final static String localizedText34;
    public final static String localizedText31;
    public final static  String localizedText95;
    public final static String localizedText179;
    public final static String localizedText37;
    public final static String localizedText136;
    
    //////////// Static initialization ////////////
    
    static
    {
      localizedText26 = ResourceStrings.getInstance().getString(26);
      localizedText17 = ResourceStrings.getInstance().getString(17);
      localizedText128 = ResourceStrings.getInstance().getString(128);
      localizedText201 = ResourceStrings.getInstance().getString(201);
      localizedText34 = ResourceStrings.getInstance().getString(34);
      localizedText31 = ResourceStrings.getInstance().getString(31);
      localizedText95 = ResourceStrings.getInstance().getString(95);
      localizedText179 = ResourceStrings.getInstance().getString(179);
      localizedText37 = ResourceStrings.getInstance().getString(37);
      localizedText136 = ResourceStrings.getInstance().getString(136);
    }

}
