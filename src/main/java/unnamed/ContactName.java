/*
 * Holds the number, type and label for the contact that owns it.
 */
package unnamed;

public final class ContactName {
   public String number;
   public int type;
   public CharSequence label;
   final Contact owner;
   
   ContactName(Contact contact) {
     owner = contact;
   }
}
