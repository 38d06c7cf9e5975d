/*
 * Holds tags keyed by themselves. Because Tag equality uses the name, adding a same-named tag
 * replaces the stored one and returns the previous. getTag scans linearly by name.
 */
package com.alrevan.jsimplex.ui;

import java.util.Enumeration;
import java.util.Hashtable;

public class TagSet
{
	protected Hashtable	_tags	= new Hashtable();

	public Tag addTag(Tag t)
	{
		return (Tag) _tags.put(t, t);
	}

	public void removeTag(Tag t)
	{
		_tags.remove(t);
	}

	public int size()
	{
		return _tags.size();
	}

	public Tag getTag(String name)
	{
		Enumeration e = _tags.elements();
		Tag current;

		while (e.hasMoreElements())
		{
			current = (Tag) e.nextElement();
			if (current.getName().equals(name))
			{
				return current;
			}
		}

		return null;
	}
}
