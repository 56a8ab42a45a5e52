package unnamed;

import java.util.Set;

/**
 * Plain holder of a contact's groups, organizations, positions and locations; each set stays
 * null until assigned.
 */
public final class ContactFilterSets
{
    public Set locations;
    public Set groups;
    public Set organizations;
    public Set positions;

    public ContactFilterSets()
    {
    }
}
