/*
 * Turns up to four positional strings (page, page size, sort field and sort order) into a map of
 * query parameters. Each value is checked in the constructor, and a value that fails its check is
 * left as an empty string. params is built once at the end of the constructor from whatever
 * survived, and every empty value is left out. The fields are never updated after construction.
 */
package lib.zte.homecare.entity.cloud;

import com.peltelin.LogSwitch;

import java.util.HashMap;
import java.util.Map;

public class CloudQuery {
    public String page = "";
    public String pageSize = "";
    public String sortBy = "";
    public String sortOrder = "";
    public Map<String,String> params;

    /**
     * For example, ("1","20","name","DESC") gives page=1, page_size=20, sort_by=name and
     * sort_order=DESC. Calling it with no arguments gives an empty map, and any argument after the
     * fourth is ignored.
     */
    public CloudQuery(String... strs) {
        if(null != strs) {
            if(strs.length >= 1) {
                try {
                    // Used only as a check that the string is an int; the original string is kept.
                    // Null, "two" or "99999999999" throws, so page stays empty. A negative value
                    // such as "-3" passes.
                    Integer.parseInt(strs[0]);
                    this.page = strs[0];
                } catch (NumberFormatException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
            if(strs.length >= 2) {
                try {
                    Integer.parseInt(strs[1]);
                    this.pageSize = strs[1];
                } catch (NumberFormatException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
            if(strs.length >= 3) {
                // Any non-empty string is kept; nothing checks it against known field names.
                if(null != strs[2] && strs[2].length() > 0){
                    this.sortBy = strs[2];
                }
            }
            if(strs.length >= 4) {
                // Only asc or desc in any letter case is kept, and in its original case, so "ASC"
                // is stored as "ASC". equalsIgnoreCase returns false for null instead of throwing.
                if("asc".equalsIgnoreCase(strs[3]) || "desc".equalsIgnoreCase(strs[3])){
                    this.sortOrder = strs[3];
                }
            }
        }


        params = new HashMap<>();
        if(page.length() > 0){
            params.put("page", page);
        }
        if(pageSize.length() > 0){
            params.put("page_size", pageSize);
        }
        if(sortBy.length() > 0){
            params.put("sort_by", sortBy);
        }
        if(sortOrder.length() > 0){
            params.put("sort_order", sortOrder);
        }
    }

    public String getPage() {
        return page;
    }

    public String getPageSize() {
        return pageSize;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getSortBy() {
        return sortBy;
    }

    public String getSortOrder() {
        return sortOrder;
    }
}
