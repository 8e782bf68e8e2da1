/*
 * Tests each address in a list through SpeedTestManager.speedTest, then reports the whole list
 * with the task id through the shared SpeedTestReporter.
 */
package ralraro.speedtest;

import QMF_SERVICE.WnsReportTestIpInfo;

import android.util.Log;

import ralraro.log.LogUtil;
import ralraro.report.SpeedTestReporter;

import java.util.ArrayList;

class SpeedTestTask implements Runnable {
    
    SpeedTestTask(SpeedTestManager parent, ArrayList<WnsReportTestIpInfo> infos, long reportTaskId)
    {
        owner = parent;
        this.infos = infos;
        taskId = reportTaskId;
    }
    
    @Override
    public void run()
    {
        Log.i(owner.tag, "speed test begin size = " + infos.size());
        
        // A failed test is logged and the remaining addresses are still tested
        for (WnsReportTestIpInfo info : infos) {
            try {
                owner.speedTest(info);
            } catch (Exception e) {
                LogUtil.error(owner.tag, "speed test fail");
            }
        }
                
        Log.i(owner.tag, "speed test end and report speed test result ");
        // The report runs after every address has been tried, including ones whose test threw.
        SpeedTestReporter.getInstance().report(taskId, infos);
        // The constructor keeps the caller's list reference, so clearing it here also empties the
        // caller's list once reporting has finished.
        infos.clear();
    }
    
    final SpeedTestManager owner;
    final ArrayList<WnsReportTestIpInfo> infos;
    final long taskId;
}
