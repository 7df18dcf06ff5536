package se.zalredex.assist.linkage;

import java.util.List;
import java.util.Map;

/**
 * Base of LinkageManager: keeps the index of each link in the configuration list by its tag.
 */
public class LinkageSupport {

    /**
     * Puts each link's tag (its type) with its index in the list.
     */
    protected void updateLinkageIndex(List<LinkageConfigData> links, Map<Integer, Integer> index) {
        // A tag that appears twice keeps the index of its last occurrence; the map is not cleared
        // here.
        for (int i = 0; i < links.size(); i++) {
            index.put(links.get(i).type, i);
        }
    }
}
