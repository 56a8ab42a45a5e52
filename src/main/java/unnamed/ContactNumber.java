/*
 * One contact number with its type, name and label, starting unselected.
 */
package unnamed;

public final class ContactNumber
{
	String number;
	int type;
	String name;
	String label;
	boolean selected;

    public ContactNumber()
	{
		selected = false;
	}
}
