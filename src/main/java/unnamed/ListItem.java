package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;

/**
 * Clase base para los elementos que se muestran en una página. 
 */
public abstract class ListItem
{
  /**
   * Index given at construction; it cannot change afterwards.
   */
  private int count;
  private String label;
  private boolean selected = false;

  /**
   * Instancia elemento. 
   * @param count el índice del elemento
   */
  public ListItem(int count)
  {
    this.count = count;
  }

  public final void setLabel(String label)
  {
    this.label = label;
  }

  public final String getLabel()
  {
    return this.label;
  }

  public final void select(boolean selected)
  {
    this.selected = selected;
  }

  /**
   * Retorna si el elemento está seleccionado. 
   * @return true si está seleccionado. 
   */
  public final boolean isSelected()
  {
    return this.selected;
  }

  public final int getCount()
  {
    return this.count;
  }

  public abstract int getCommandCode();

  /**
   * Añade las opciones posibles para el elemento. 
   * @param commands array de comandos de los que sacar el ítem deseado
   * @param mediaList la página misma
   */
  public abstract void addCommands(Command[] commands,
      ActionHandler mediaList);

  public abstract String toString();

  /**
   * Retorna si el elemento puede fusionarse con otro. 
   * @param listItem el elemento
   * @return true si es fusionable. 
   */
  public abstract boolean canMerge(ListItem listItem);

  /**
   * Retorna el tamaño del elemento.
   * @return el tamaño del ítem
   */
  public abstract long getSize();

  /**
   * Añade un sub-elemento al elemento.  
   * @param subItem ListItem a añadir
   */
  public abstract void addChild(ListItem subItem);

  /**
   * Retorna la descripción del elemento.
   * @return el {@link String} descripción
   */
  public abstract String getDescription();

  /**
   * Devuelve un XML con el {@link Hashtable}.
   * Devuelve un {@link String} que contiene el xml, precedido de su longitud. 
   */
  static String hashtableToXml(Hashtable values)
  {
    Enumeration keys=values.keys();
    StringBuffer buffer=new StringBuffer();
    while(keys.hasMoreElements())
    {
      String currentKey=keys.nextElement().toString();
      buffer.append("<");
      buffer.append(currentKey);
      buffer.append(">");
      buffer.append(values.get(currentKey));
      buffer.append("</");
      buffer.append(currentKey);
      buffer.append(">");
    }
    buffer.append("</itm>");
    return "<itm="+Integer.toString(buffer.toString().length()-4)+">"+buffer.toString();
  }

  /**
   * Default sort position; subclasses may return a lower value to come earlier.
   */
  public int getSortOrder()
  {
    return 999;
  }

  /**
   * Devuelve el orden del ítem.
   * @return el orden del ítem
   */
  public final int getRank()
  {
    // Maps command codes to display order. Codes 100..103 rank 1, 3, 2, 4. Codes 5, 6, 10 and 11
    // keep their own value. Any other code ranks -1.
    int code = getCommandCode();
    switch (code)
    {
      case 100:
        return 1;
      case 101:
        return 3;
      case 102:
        return 2;
      case 103:
        return 4;
      case 10:
        return 10;
      case 11:
        return 11;
      case 5:
        return 5;
      case 6:
        return 6;
    }
    return -1;
  }

  /**
   * Values under 1 MiB are shown in KB and larger ones in MB, keeping at most one digit after the
   * point without rounding. For example, 1536 becomes "1.5" plus the KB label, and 3,250,586
   * becomes "3.0" plus the MB label.
   */
  public static String formatSize(long size)
  {
    String result;
    boolean kb = size < 1024*1024;
    double scaled = kb ? size/1024.0 : size / (1024.0*1024.0);
    String digits = ""+scaled;
    int point = digits.indexOf('.');
    // With no decimal point, keep up to the first 5 characters.
    if (point==-1)
      point = 4;
    int end = point+2<digits.length() ? point+2 : digits.length();
    if (kb)
    {
      result = digits.substring(0,end)+" "+ResourceStrings.getInstance().getString(152);
    }
    else
    {
      result = digits.substring(0,end)+" "+ResourceStrings.getInstance().getString(166);
    }
    return result;
  }
}
