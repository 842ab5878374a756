/*
 * Nests a DriverProperties under driverInfo with a chaining setter, and prints it through its own
 * toString.
 */
package com.zensadex.jdbc.plugin.pool.properties;

public class PoolProperties {
    
    private DriverProperties driverInfo;
    
    public DriverProperties getDriverInfo() {
        return driverInfo;
    }
    
    public PoolProperties setDriverInfo(final DriverProperties driverInfo) {
        this.driverInfo = driverInfo;
        return this;
    }
    
    @Override
    public String toString() {
        // An unset driverInfo prints as null, because string concatenation renders a null
        // reference that way.
        return "PoolProperties(" +
                "driverInfo=" + getDriverInfo() +
                ")";
    }
}
