/*
 * One query row: project status, summed burden and category for a resource-day.
 */
package reporttemplates.datasource.proderm;

class StatusMapper
{
    long mlStatus;
    long mlBurden;
	public String mlCategory;
}
