// Stand-in for Hyperic HQ: only the members the job monitor agent calls.
package org.hyperic.hq.hqapi1.types;

/**
 * A resource the HQ server knows, as it answers the creation of a service.
 */
public class Resource
{
	private String _name;
	private Integer _id;
	private String _description;
	private String _location;
	private Integer _instanceId;
	private Integer _typeId;

	public String getName()
	{
		return _name;
	}

	public void setName(
		final String name)
	{
		_name = name;
	}

	public Integer getId()
	{
		return _id;
	}

	public void setId(
		final Integer id)
	{
		_id = id;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(
		final String description)
	{
		_description = description;
	}

	public String getLocation()
	{
		return _location;
	}

	public void setLocation(
		final String location)
	{
		_location = location;
	}

	public Integer getInstanceId()
	{
		return _instanceId;
	}

	public void setInstanceId(
		final Integer instanceId)
	{
		_instanceId = instanceId;
	}

	public Integer getTypeId()
	{
		return _typeId;
	}

	public void setTypeId(
		final Integer typeId)
	{
		_typeId = typeId;
	}
}
