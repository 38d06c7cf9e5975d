package com.alrevan.jsimplex.ui;

public class Tag
{
	protected String		_name;

	protected AttrSet	_attribs;

	public Tag(String name, AttrSet attribs)
	{
		_name = name;
		_attribs = attribs;
	}

	public String getName()
	{
		return _name;
	}

	public AttrSet getAttrs()
	{
		return _attribs;
	}

	/**
	 * Equality uses the name only and ignores attributes. A TagSet therefore keeps one tag per
	 * name.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof Tag)
		{
			Tag t = (Tag) o;
			return (this.getName()).equals(t.getName());
		}
		else
			return false;
	}

	// Consistent with equals, so tags with the same name share a hash key.
	public int hashCode()
	{
		return _name == null ? 0 : _name.hashCode();
	}
}
