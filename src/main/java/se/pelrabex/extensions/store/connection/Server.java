/*
 * Mutable bean holding a connection profile for a server repository: display name, user name,
 * host, HTTP port, description and an editable flag. A new profile starts with port 80 and
 * editable true, and the other fields null; toString returns the name, so a list showing the
 * profile shows its name.
 */
package se.pelrabex.extensions.store.connection;

/**
 * A server repository connection profile.
 */
public class Server
{
	private String name;
	private String username;
	private String hostname;
	/**
	 * Port 80 is the standard HTTP port and stays in effect until setHttpPort is called.
	 */
	private int httpPort = 80;
	private String description;
	private boolean editable = true;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getHostname()
	{
		return hostname;
	}

	public void setHostname(String hostname)
	{
		this.hostname = hostname;
	}

	public int getHttpPort()
	{
		return httpPort;
	}

	public void setHttpPort(int httpPort)
	{
		this.httpPort = httpPort;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
