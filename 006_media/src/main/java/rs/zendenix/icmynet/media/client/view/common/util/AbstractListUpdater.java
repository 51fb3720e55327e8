/*
 * A list that batches change notifications: each overridden mutator updates the ArrayList, marks
 * it modified and calls flush. flush queues one shared command through GWT's scheduleFinally, so
 * the command runs after the current event-loop work has finished. flushPending lets only one
 * command be queued however many mutations happen before then. When the command runs it calls the
 * subclass's flushNow once, unless flushCancelled was set in the meantime.
 */
package rs.zendenix.icmynet.media.client.view.common.util;

import com.google.gwt.core.client.Scheduler;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractListUpdater<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	protected boolean flushPending;
	protected boolean flushCancelled;
	protected boolean modified;

	/**
	 * Clears flushPending first, so a mutation made inside flushNow schedules a fresh flush. A set
	 * flushCancelled is consumed here and suppresses only this one run.
	 */
	private Scheduler.ScheduledCommand flushCommand = new Scheduler.ScheduledCommand() {
		@Override
		public void execute() {
			// XXX: Can the command be executed asynchronously?
			flushPending = false;
			if (flushCancelled) {
				flushCancelled = false;
				return;
			}
			flushNow();
		}
	};

	@Override
	public T set(int index, T element) {
		T c = super.set(index, element);
		modified = true;
		flush();
		return c;
	}
	
	@Override
	public boolean add(T e) {
		boolean b = super.add(e);
		modified = true;
		flush();
		return b;
	}
	
	@Override
	public void add(int index, T element) {
		super.add(index, element);
		modified = true;
		flush();
	}
	
	@Override
	public T remove(int index) {
		T c = super.remove(index);
		modified = true;
		flush();
		return c;
	}
	
	@Override
	public boolean remove(Object o) {
		boolean b = super.remove(o);
		modified = true;
		flush();
		return b;
	}
	
	@Override
	public void clear() {
		super.clear();	
		modified = true;
		flush();
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		boolean b = super.addAll(c);	
		modified = true;
		flush();
		return b;
	}

	@Override
	public boolean addAll(int index, Collection<? extends T> c) {
		boolean b = super.addAll(index, c);	
		modified = true;
		flush();
		return b;
	}

	@Override
	protected void removeRange(int fromIndex, int toIndex) {
		super.removeRange(fromIndex, toIndex);
		modified = true;
		flush();
	}

	/**
	 * Schedules a flush event if the content has been modified and no flush it pending.
	 */
	private void flush() {
		if (!modified) {
			return;
		}
		// A new change overrides an earlier cancellation, so the queued command will run flushNow
		// after all.
		flushCancelled = false;
		if (!flushPending) {
			flushPending = true;
			Scheduler.get().scheduleFinally(flushCommand);
		}
	}

	/**
	 * Executes the callback which implements the behavior expected to be executed upon the content's change.
	 */
	protected abstract void flushNow();
}
