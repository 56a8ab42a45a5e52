/*
 * A contact holding its phone numbers in an array of PhoneNumberEntry. getPrimary returns the
 * preferred entry when preferredIndex is set, and otherwise the primary one. The array starts with
 * one slot and grows by two slots when full.
 */
package unnamed;

public final class PhoneNumber
{
	public long id;
	public long lastLogId;
	public long photoId;
	public long date;
	public int type;
	String name;
	public String lookupKey;
	public String displayName;
	public PhoneNumberEntry entries[];
	int primaryIndex;
	int preferredIndex;
    int matchStart;
    int matchEnd;
    int starred;

	PhoneNumber()
	{
		matchStart = -1;
		matchEnd = -1;
		starred = 0;
		entries = new PhoneNumberEntry[1];
		primaryIndex = 0;
		preferredIndex = -1;
	}

	/**
	 * Keeps only dialable characters; for example, "+1 (234) 56-78" becomes "+12345678".
	 */
	static String normalize(String s)
	{
		StringBuilder stringbuilder = new StringBuilder();
		int i = s.length();
		for(int j = 0; j < i; j++)
		{
			if(isDialable(s.charAt(j)))
			{
				stringbuilder.append(s.charAt(j));
			}
		}

		return stringbuilder.toString();
	}

	static boolean isDialable(char c)
	{
		return c == '+' || c == '#' || c == '*' || c >= '0' && c <= '9' || c == ',' || c == ';';
	}

	/**
	 * Falls back to displayName, then to an empty string; never returns null.
	 */
	final String getDisplayName()
	{
        String s;
		if(name == null)
		{
			if(displayName == null)
			{
				s = "";
			} else
			{
				s = displayName;
			}
		} else
		{
			s = name;
		}
		return s;
	}

	/**
	 * Overwrites slot 0 and makes it the primary entry again.
	 */
	public final void setEntry(String s, int i, CharSequence charsequence)
	{
		primaryIndex = 0;
		entries[primaryIndex] = new PhoneNumberEntry(this, s, i, charsequence);
	}

	/**
	 * Uses the first null slot, which assumes filled slots run on from 0. When all slots are full,
	 * the array grows by two; for example, a full array of length 1 becomes length 3 and the entry
	 * goes into slot 1. A true flag makes this entry primary.
	 */
	final void addEntry(String s, int i, CharSequence charsequence, boolean flag)
	{
		int j = 0;
		do
		{
			if(entries[j] == null)
			{
				break;
			}
			j++;
			if(j == entries.length)
			{
                PhoneNumberEntry aphonenumberentry[] = new PhoneNumberEntry[2 + entries.length];
				System.arraycopy(entries, 0, aphonenumberentry, 0, entries.length);
				entries = aphonenumberentry;
				break;
			}
		} while(true);
		if(flag)
		{
			primaryIndex = j;
		}
		entries[j] = new PhoneNumberEntry(this, s, i, charsequence);
	}

	public final PhoneNumberEntry getPrimary()
	{
		PhoneNumberEntry phonenumberentry;
		if(preferredIndex >= 0)
		{
			phonenumberentry = entries[preferredIndex];
		} else
		{
			phonenumberentry = entries[primaryIndex];
		}
		return phonenumberentry;
	}

	/**
	 * Only slot 0 is checked, since entries fill from there.
	 */
	final boolean hasEntries()
	{
		boolean flag;
		if(entries[0] != null)
		{
			flag = true;
		} else
		{
			flag = false;
		}
		return flag;
	}
}
