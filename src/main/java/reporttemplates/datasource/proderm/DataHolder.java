/*
 * Holds one report row: a resource with its summed capacity, burden and calendar time.
 */
package reporttemplates.datasource.proderm;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;

class DataHolder {

	long mlRealCap;
	long mlBurden;
	long llTimeOfWorkCalendar;
	JPOInterfaceResource moRes;

}
