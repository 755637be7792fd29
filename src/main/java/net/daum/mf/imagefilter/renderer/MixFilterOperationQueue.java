/*
 * A single-thread executor whose backlog is a priority queue ordered by operation priority, lowest
 * first. Unguaranteed operations carry the minimum int priority, so they run ahead of waiting
 * work. Each new unguaranteed operation evicts any unguaranteed ones still waiting, so only the
 * latest remains. Guaranteed operations get rising priorities, so they run in the order they were
 * submitted.
 */
package net.daum.mf.imagefilter.renderer;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MixFilterOperationQueue extends ThreadPoolExecutor {
	private static MixFilterOperationQueue instance = new MixFilterOperationQueue();

	public static MixFilterOperationQueue getInstance() {
		return instance;
	}

	public MixFilterOperationQueue() {
		// One core thread and one maximum thread, so operations run one at a time; 2 is only the
		// starting capacity of the unbounded queue.
		super(1, 1, 60, TimeUnit.MINUTES, new PriorityBlockingQueue(2, new PriorityComparator()));
	}

	private static class PriorityComparator<T extends ImageFilteringOperation> implements Comparator<T> {
		@Override
		public int compare(T lhs, T rhs) {
			// Integer.compare avoids the overflow a subtraction would hit when one side is
			// Integer.MIN_VALUE.
			return Integer.compare(lhs.getPriority(), rhs.getPriority());
		}
	}

	private void removeUnguaranteedFilteringIfNeeded(ImageFilteringOperation imageOperation) {
		// Eviction runs only when the incoming operation is unguaranteed, and it happens before
		// that operation is queued, so the new one survives.
		if (imageOperation.getPriority() == ImageFilteringOperation.PriorityUnguaranteed) {
			Object[] objects = this.getQueue().toArray();
			for (Object object : objects) {
				if (object instanceof ImageFilteringOperation) {
					ImageFilteringOperation task = (ImageFilteringOperation) object;
					if (task.getPriority() <= ImageFilteringOperation.PriorityUnguaranteed) {
						this.remove(task);
					}
				}
			}
			this.purge();
		}
	}

	public void cancelAllOperations() {
		// Only waiting operations are removed; an operation already running goes on to finish.
		Object[] objects = this.getQueue().toArray();
		for (Object object : objects) {
			if (object instanceof ImageFilteringOperation) {
				ImageFilteringOperation task = (ImageFilteringOperation) object;
				this.remove(task);
			}
		}
		this.purge();
	}

	/**
	 * A guaranteed operation gets one more than the highest priority waiting, or 0 when none is
	 * waiting, e.g. with 1 and 2 waiting it gets 3, which keeps it behind earlier ones.
	 */
	public void addOperation(ImageFilteringOperation imageOprtation) {
		if (imageOprtation.getPriority() != ImageFilteringOperation.PriorityUnguaranteed) {
			int priority = ImageFilteringOperation.PriorityGuaranteed;
			for (Object object : this.getQueue().toArray()) {
				if (object instanceof ImageFilteringOperation) {
					priority = Math.max(priority, ((ImageFilteringOperation) object).getPriority() + 1);
				}
			}
			imageOprtation.setPriority(priority);
		}

		this.execute(imageOprtation);
	}

	@Override
	public void execute(Runnable command) {
		// Because the check lives in execute, direct execute calls get the same eviction rule as
		// addOperation.
		if (command instanceof ImageFilteringOperation) {
			this.removeUnguaranteedFilteringIfNeeded((ImageFilteringOperation)command);
		}
		super.execute(command);
	}
}
