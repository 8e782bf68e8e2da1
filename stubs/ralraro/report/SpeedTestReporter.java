/*
 * Stand-in for the connection library's reporter, which sends speed-test results to its server
 * and can't be had here: it keeps each task's results instead. The caller clears its list after
 * report returns, so the list is copied.
 */
package ralraro.report;

import QMF_SERVICE.WnsReportTestIpInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpeedTestReporter {
	private static final SpeedTestReporter INSTANCE = new SpeedTestReporter();

	private final Map<Long, List<WnsReportTestIpInfo>> mReports = new ConcurrentHashMap<Long, List<WnsReportTestIpInfo>>();

	public static SpeedTestReporter getInstance() {
		return INSTANCE;
	}

	@SuppressWarnings("unchecked")
	public void report(long taskId, ArrayList infos) {
		mReports.put(taskId, new ArrayList<WnsReportTestIpInfo>(infos));
	}

	/** The results reported for the task, or null. */
	public List<WnsReportTestIpInfo> getReport(long taskId) {
		return mReports.get(taskId);
	}
}
