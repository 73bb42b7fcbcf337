/*
 * Records business metrics, one log line each with every label.
 */
package kd.bos.dms.servicehelper;

import java.util.Date;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class BizMetricsServiceHelper {
    private static final Log logger = LogFactory.getLog(BizMetricsServiceHelper.class);

    public static void bizMetrics(String name, Date time, Map<String, String> labels, long duration) {
        logger.info("metric {} at {} took {} ms, labels {}", name, time, duration, labels);
    }
}
