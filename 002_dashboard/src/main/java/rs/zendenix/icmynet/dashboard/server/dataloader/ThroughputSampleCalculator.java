/*
 * Turns one stored traffic row, a volume counted over a duration in whole minutes, into a chart
 * point whose Y value is the per-second rate, multiplied by eight for byte counts and by the sign
 * the series kind reports.
 */
package rs.zendenix.icmynet.dashboard.server.dataloader;

import java.util.Date;

import rs.zendenix.icmynet.dashboard.shared.widget.DataSeriesKind;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;

public class ThroughputSampleCalculator {
    
    private static final double ONE_MINUTE_IN_SECONDS = 60;
    private static final double ONE_MINUTE_IN_MILIS = 60 * 1000;
    
    /**
     * Example: 7500 bytes over 5 minutes with a kind whose sign is 1 gives 8 * 7500 = 60000 over
     * 300 seconds, so Y is 200 and the sample spans 300000 ms.
     */
    public XYSample calculate(Date startTime, long volume, int duration, DataSeriesKind kind, Content content) {
        double deltaInMilis = duration * ONE_MINUTE_IN_MILIS;
        
        int factor = getFactor(content);
        
        double throughput = calculateThroughput(factor * kind.getSign() * volume, duration);

        return new XYSample(startTime, deltaInMilis, throughput);
    }


    private double calculateThroughput(long volume, int duration) {
        double durationInSeconds = duration * ONE_MINUTE_IN_SECONDS;
        // The division is done in double arithmetic, so a zero duration gives an infinite or NaN
        // rate instead of an exception.
        double throughput = volume / durationInSeconds;
        return throughput;
    }


    private int getFactor(Content content) {
        if (content == Content.BYTES) return 8;
        return 1;
    }
}
