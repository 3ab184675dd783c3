package com.seldabex.monitor.util;

/**
 * One value bound into a DataSourceMonitor's where clause, at the position of its '?'.
 */
public class StatementParameter {

    /**
     * 1-based, like PreparedStatement.
     */
    private int index;
    /**
     * One of String, int, double, Date or BigDecimal.
     */
    private String type;
    /**
     * The value as text, converted to the type when bound.
     */
    private String value;

    /**
     * @return Returns the index.
     */
    public int getIndex() {
        return index;
    }

    /**
     * @param index The index to set.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * @return Returns the type.
     */
    public String getType() {
        return type;
    }

    /**
     * @param type The type to set.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return Returns the value.
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value The value to set.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
