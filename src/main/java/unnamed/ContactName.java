package unnamed;

public final class ContactName {
   public String key;
   public int rank;
   public CharSequence displayName;
   /**
    * After addDuplicate shares this object, owner may differ from the contact that holds it.
    */
   final Contact owner;
   
   ContactName(Contact contact) {
     owner = contact;
   }
}
