package ralraro.speedtest;

import QMF_SERVICE.WnsReportTestIpInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Tests how fast each address of a list can be connected to, and reports the results under one
 * task id.
 */
public class SpeedTestManager {
	private static final int CONNECT_TIMEOUT_MS = 5000;

	final String tag = "SpeedTestManager";

	/** Tests the addresses on a new thread, which it returns; the list is emptied after the report. */
	public Thread startSpeedTest(ArrayList<WnsReportTestIpInfo> infos, long reportTaskId) {
		Thread thread = new Thread(new SpeedTestTask(this, infos, reportTaskId), tag);
		thread.start();
		return thread;
	}

	/** Connects to the address and records the time it took, or the failure, which it throws on. */
	void speedTest(WnsReportTestIpInfo info) throws IOException {
		Socket socket = new Socket();
		long start = System.nanoTime();
		try {
			socket.connect(new InetSocketAddress(info.ip, info.port), CONNECT_TIMEOUT_MS);
			info.costTime = (int) ((System.nanoTime() - start) / 1000000);
		} catch (IOException e) {
			info.error = e.toString();
			throw e;
		} finally {
			socket.close();
		}
	}
}
