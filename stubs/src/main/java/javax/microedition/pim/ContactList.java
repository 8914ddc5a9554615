/* Stand-in for JSR-75 PIM: a list of contacts. */
package javax.microedition.pim;

public interface ContactList extends PIMList {

	Contact createContact();

	void removeContact(Contact contact) throws PIMException;
}
