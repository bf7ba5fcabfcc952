/*
 * Callback that receives and acts on a nested string-to-count map.
 */
package net.velteza.infoextract.tendency;

import java.util.Map;

public interface OperationInterface {

    public void mapOperation(Map<String, Map<String, Integer>> m);
}
