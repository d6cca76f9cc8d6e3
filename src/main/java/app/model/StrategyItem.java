/*
 * Plain holder for a key, a value and a type string, with no behavior.
 */
package app.model;

public class StrategyItem {

    public String key;

    public String value;

    public String type;
}
