/*
 * Checks a speed test over two local addresses. Under the id 42 it must record, in list order, a
 * non-negative time and no error for a listening port, and -1 with an error for a closed one.
 */
package ralraro.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import QMF_SERVICE.WnsReportTestIpInfo;
import ralraro.report.SpeedTestReporter;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestManagerTest {

	@Test
	public void listeningPortReportsATimeAndClosedPortAFailure() throws Exception {
		// Binding port 0 and then closing leaves a free port that nothing listens on, so
		// connecting there fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		try (ServerSocket listening = new ServerSocket(0)) {
			ArrayList<WnsReportTestIpInfo> infos = new ArrayList<WnsReportTestIpInfo>();
			infos.add(new WnsReportTestIpInfo("127.0.0.1", listening.getLocalPort()));
			infos.add(new WnsReportTestIpInfo("127.0.0.1", closed.getLocalPort()));
			// join(10000) bounds the wait for the test to finish; the report is read only after
			// it.
			new SpeedTestManager().startSpeedTest(infos, 42).join(10000);

			List<WnsReportTestIpInfo> report = SpeedTestReporter.getInstance().getReport(42);
			assertEquals(2, report.size());
			assertTrue(report.get(0).costTime >= 0);
			assertNull(report.get(0).error);
			assertEquals(-1, report.get(1).costTime);
			assertNotNull(report.get(1).error);
		}
	}
}
