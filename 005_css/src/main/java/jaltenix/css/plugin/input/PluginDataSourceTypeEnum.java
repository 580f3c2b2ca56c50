/*
 * Lists the three kinds of data source a plugin can receive.
 */
package jaltenix.css.plugin.input;

public enum PluginDataSourceTypeEnum {
    ENVIRONMENT, BASELINE_REQUEST, PLAN;
}
