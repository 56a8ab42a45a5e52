package unnamed;

import java.util.Set;

/**
 * Plain holder of four id sets; each stays null until assigned.
 */
public final class ContactFilterSets
{
    public Set pinnedIds;
    public Set selectedIds;
    public Set hiddenIds;
    public Set blockedIds;

    public ContactFilterSets()
    {
    }
}
