// Stand-in for Hyperic HQ: only the members the job monitor agent calls.
package org.hyperic.hq.appdef.shared;

/**
 * Identifies an HQ resource by its type and its instance id.
 */
public class AppdefEntityID
{
	private final int _type;
	private final int _id;

	public AppdefEntityID(
		final int type,
		final int id)
	{
		_type = type;
		_id = id;
	}

	/**
	 * The string form "type:id", for example "3:12" for service 12.
	 */
	@Override
	public String toString()
	{
		return _type + ":" + _id;
	}
}
