/*
 * Exercises CollectorThread through the static Client queue: each test starts threads on small
 * collectors, joins them, then drains the queue and checks what was queued. Because the queue
 * outlives each test, emptyQueue drains it first.
 */
package com.ibm.scm.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jac.SynchronizableCollector;
import com.ibm.scm.common.Client;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;

public class CollectorThreadTest {

	/** Returns one TEST table, or throws, or returns null, as its mode says. */
	static class TestCollector extends CollectorV2 {
		private String mode;

		TestCollector(String mode) {
			this.mode = mode;
		}

		/**
		 * Any mode other than "throw" or "null" yields one TEST message holding only a header row.
		 */
		public Message[] executeV2() {
			if (mode.equals("throw")) throw new IllegalStateException("boom");
			if (mode.equals("null")) return null;
			Message message = new Message("TEST");
			message.getDataVector().add(new String[] { "COL" });
			return new Message[] { message };
		}

		public CollectorTable[] getTables() {
			return new CollectorTable[0];
		}

		public String[] getCompatibleOS() {
			return new String[] { "Linux" };
		}
	}

	/** Counts how many collectors run at once; two classes share one synchronization string. */
	static AtomicInteger running = new AtomicInteger();
	static AtomicInteger mostRunning = new AtomicInteger();

	static class SlowCollector extends TestCollector implements SynchronizableCollector {
		SlowCollector() {
			super("ok");
		}

		public String getSynchronizationString() {
			return "shared";
		}

		public Message[] executeV2() {
			// Counts this run in and records the peak, so if two runs overlapped the peak would
			// reach 2.
			mostRunning.set(Math.max(mostRunning.get(), running.incrementAndGet()));
			try {
				// The 200 ms pause makes the runs overlap unless the thread keeps them apart.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			running.decrementAndGet();
			return super.executeV2();
		}
	}

	/**
	 * A different class, so only the shared string, not the class name, can keep it apart from
	 * SlowCollector.
	 */
	static class OtherSlowCollector extends SlowCollector {
	}

	@Before
	public void emptyQueue() {
		Client.dequeue_messages();
	}

	private static CollectorThread start(CollectorV2 collector, int id, boolean local) {
		CollectorThread thread = new CollectorThread();
		// The class name is passed as the collector's name, which the error-log test expects in
		// the COMPONENT column.
		thread.setCollector(collector, collector.getClass().getName(), new Integer(id), local);
		thread.start();
		return thread;
	}

	@Test
	public void queuesTheResultsWithTheInstanceId() throws Exception {
		start(new TestCollector("ok"), 7, false).join();

		Message[] queued = Client.dequeue_messages();
		assertEquals(1, queued.length);
		assertEquals("TEST", queued[0].getTable());
		// The id given to setCollector is expected on the queued message.
		assertEquals(new Integer(7), queued[0].getCollectorInstanceId());
	}

	@Test
	public void aCollectorThatThrowsOrReturnsNothingGivesTheErrorLog() throws Exception {
		start(new TestCollector("throw"), 1, false).join();
		start(new TestCollector("null"), 2, false).join();

		Message[] queued = Client.dequeue_messages();
		// Each failure still queues one message, in run order because each thread is joined before
		// the next starts.
		assertEquals(2, queued.length);
		String component = TestCollector.class.getName();
		assertEquals("ERROR_LOG", queued[0].getTable());
		assertArrayEquals(new Object[] { "ERROR_MESSAGE", "COMPONENT" }, (Object[]) queued[0].getDataVector().get(0));
		assertArrayEquals(new Object[] { "java.lang.IllegalStateException: boom", component },
				(Object[]) queued[0].getDataVector().get(1));
		// A null result is expected to be reported as the text <null>.
		assertArrayEquals(new Object[] { "<null>", component }, (Object[]) queued[1].getDataVector().get(1));
		assertEquals(new Integer(2), queued[1].getCollectorInstanceId());
	}

	@Test
	public void aLocalCollectorQueuesNothing() throws Exception {
		start(new TestCollector("ok"), 1, true).join();

		assertEquals(0, Client.dequeue_messages().length);
	}

	@Test
	public void collectorsSharingASynchronizationStringRunOneAtATime() throws Exception {
		// The counters are static, so they are reset before use.
		running.set(0);
		mostRunning.set(0);
		CollectorThread first = start(new SlowCollector(), 1, false);
		CollectorThread second = start(new OtherSlowCollector(), 2, false);
		first.join();
		second.join();

		// A peak of 1 means the runs never overlapped, and both results are still queued.
		assertEquals(1, mostRunning.get());
		assertEquals(2, Client.dequeue_messages().length);
	}
}
