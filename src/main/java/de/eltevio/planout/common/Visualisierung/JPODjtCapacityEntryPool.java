/*
 * Hands out pre-built capacity entries from two bounded queues, each passed to a Creator thread
 * that the constructor starts. Callers take an entry and initialise it with their own values.
 * shutdown interrupts both threads, and a take that is interrupted falls back to building the
 * entry directly.
 */
package de.eltevio.planout.common.Visualisierung;

import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;

public class JPODjtCapacityEntryPool {

	/**
	 * The bound of 100 limits how many prepared entries can wait in the queue.
	 */
	private LinkedBlockingQueue<JPODjtCapacityEntry> capacityEntries = new LinkedBlockingQueue<JPODjtCapacityEntry>(100);
	private LinkedBlockingQueue<JPODjtCapacityEntryAbsolute> capacityEntriesAbsolut = new LinkedBlockingQueue<JPODjtCapacityEntryAbsolute>(100);
	private Creator<JPODjtCapacityEntry> capacityEntriesCreator = new Creator<JPODjtCapacityEntry>(JPODjtCapacityEntry.class, capacityEntries);

	private Creator<JPODjtCapacityEntryAbsolute> capacityEntriesCreatorAbsolute = new Creator<JPODjtCapacityEntryAbsolute>(JPODjtCapacityEntryAbsolute.class, capacityEntriesAbsolut);
	
	public JPODjtCapacityEntryPool() {
		// As daemons, these threads never keep the JVM alive, even if shutdown is never called.
		capacityEntriesCreator.setDaemon(true);
		capacityEntriesCreator.setName("PLANOUT-CapacityEntryCreator");
		
		capacityEntriesCreatorAbsolute.setDaemon(true);
		capacityEntriesCreatorAbsolute.setName("PLANOUT-CapacityEntryCreatorAbsolute");
		
		capacityEntriesCreator.start();
		capacityEntriesCreatorAbsolute.start();
	}
	
	public void shutdown() {
		// Only the Creator threads are interrupted; callers already blocked in take() are not
		// woken by this.
		capacityEntriesCreator.interrupt();
		capacityEntriesCreatorAbsolute.interrupt();
	}
	
	public JPODjtCapacityEntry getCapacityEntry(JPOInterfaceResource poRes, Calendar startTime, Calendar endTime, float capacity, float restDemand) {
		JPODjtCapacityEntry ent;
		try {
			// take() blocks until an entry is in the queue, so a caller waits while the pool is
			// empty.
			ent = capacityEntries.take();
			ent.init(poRes, startTime, endTime, capacity, restDemand);
			return ent;
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the exception cleared, so code further up the stack
			// still sees the interruption.
			Thread.currentThread().interrupt();
			// interrupted while waiting for the pool: create the entry directly
			ent = new JPODjtCapacityEntry();
			ent.init(poRes, startTime, endTime, capacity, restDemand);
			return ent;
		}
	}
	
	public JPODjtCapacityEntry getCapacityEntryAbsolut(JPOInterfaceResource jpoInterfaceResource, Calendar aStart, Calendar aEnd, float lnVal, int nCapacity, long lValue, int liRestCapacity) {
		JPODjtCapacityEntryAbsolute ent;
		try {
			ent = capacityEntriesAbsolut.take();
			ent.init(jpoInterfaceResource, aStart, aEnd, lnVal, nCapacity, lValue, liRestCapacity);
			return ent;
		} catch (InterruptedException e) {
			// Same fallback as getCapacityEntry: the caller always receives an initialised entry,
			// pooled or not.
			Thread.currentThread().interrupt();
			// interrupted while waiting for the pool: create the entry directly
			ent = new JPODjtCapacityEntryAbsolute();
			ent.init(jpoInterfaceResource, aStart, aEnd, lnVal, nCapacity, lValue, liRestCapacity);
			return ent;
		}
	}
	
}
