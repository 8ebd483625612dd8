/*
 * Holds the StatReporter slot that AppStatistics.onCreate fills from its module manager.
 */
package app.report;

public class StatReporterHolder {
    public static volatile StatReporter statReporter;

    static {
        // 只创建实例，不赋值给字段
        new AcceleratorStatistics();
    }
}
