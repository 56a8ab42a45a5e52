/*
 * One number of a PhoneNumber, with its dialable-only form and a highlight range over the raw
 * text; -1 in matchStart or matchEnd means nothing is highlighted.
 */
package unnamed;

public final class PhoneNumberEntry
{
    public String number;
    public String normalized;
    int type;
    public CharSequence label;
    final PhoneNumber owner;
    int matchStart;
    int matchEnd;

    PhoneNumberEntry(PhoneNumber phonenumber, String s, int i, CharSequence charsequence)
    {
        owner = phonenumber;
        matchStart = -1;
        matchEnd = -1;
        number = s;
        type = i;
        label = charsequence;
        if(s == null)
        {
            normalized = null;
        } else
        {
            normalized = PhoneNumber.normalize(s);
        }
    }

    /**
     * i and j count dialable characters only, but the range is stored as raw positions. For
     * "12-34", highlight(1, 2) gives start 1 and end 4, covering "2-3". If the number runs out
     * first, matchEnd stays -1.
     */
    final void highlight(int i, int j)
    {
        matchStart = -1;
        matchEnd = -1;
        if(i < 0 || j <= 0)
        {
            return;
        }
        int k = -1;
        int matched = 0;
        for(int i1 = 0; i1 < number.length() && matchEnd == -1; i1++)
        {
            char c = number.charAt(i1);
            if(PhoneNumber.isDialable(c) && matchStart == -1 && ++k == i)
            {
                matchStart = i1;
            }
            if(matchStart >= 0 && PhoneNumber.isDialable(c) && ++matched == j)
            {
                matchEnd = i1 + 1;
            }
        }

    }
}
