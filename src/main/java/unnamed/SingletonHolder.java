/*
 * Lazily created, stateless singleton whose constructor also records itself as the shared
 * instance.
 */
package unnamed;

public final class SingletonHolder {
   private static  SingletonHolder instance;

   private SingletonHolder() {
      instance = this;
   }

    public static SingletonHolder getInstance() {
      if (instance == null) {
         instance = new SingletonHolder();
      }

      return instance;
   }
}
