/*
 * Stand-in for the push/connection service's speed-test record, from a library that can't be
 * had here: one address to test, and the outcome the test writes into it.
 */
package QMF_SERVICE;

public class WnsReportTestIpInfo {
	public String ip;
	public int port;
	/** Milliseconds the connection took; -1 until a test connects. */
	public int costTime = -1;
	/** Why the connection failed; null when it did not. */
	public String error;

	public WnsReportTestIpInfo(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}
}
