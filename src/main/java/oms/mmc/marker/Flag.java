/*
 * Marker type: implementing it adds no methods, only the type itself.
 */
package oms.mmc.marker;

public interface Flag {   // 空接口

}
