// Stand-in for Cling 1.x (org.teleal.cling.support.contentdirectory.callback.Browse): calls a
// ContentDirectory's Browse action and hands the parsed DIDL-Lite result to received().
package org.teleal.cling.support.contentdirectory.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;

public abstract class Browse extends ActionCallback {

    public enum Status {
        NO_CONTENT("No Content"),
        LOADING("Loading..."),
        OK("OK");

        private final String defaultMessage;

        Status(String defaultMessage) {
            this.defaultMessage = defaultMessage;
        }

        public String getDefaultMessage() {
            return defaultMessage;
        }
    }

    public Browse(Service service, String containerId, BrowseFlag flag) {
        this(service, containerId, flag, "*", 0, null);
    }

    /**
     * maxResults null asks for all children (RequestedCount 0). A null service, or one without a
     * Browse action, makes the invocation fail when it runs.
     */
    public Browse(Service service, String objectID, BrowseFlag flag, String filter, long firstResult,
                  Long maxResults, SortCriterion... orderBy) {
        super(new ActionInvocation(service == null ? null : service.getAction("Browse")));
        if (getActionInvocation().getAction() != null) {
            getActionInvocation().setInput("ObjectID", objectID);
            getActionInvocation().setInput("BrowseFlag", flag.toString());
            getActionInvocation().setInput("Filter", filter);
            getActionInvocation().setInput("StartingIndex", firstResult);
            getActionInvocation().setInput("RequestedCount", maxResults == null ? 0L : maxResults);
            getActionInvocation().setInput("SortCriteria", SortCriterion.toString(orderBy));
        }
    }

    @Override
    public void run() {
        updateStatus(Status.LOADING);
        super.run();
    }

    /** Reads "Result" (DIDL-Lite XML, or a DIDLContent from an in-process service). */
    @Override
    public void success(ActionInvocation invocation) {
        Object result = invocation.getOutput("Result");
        DIDLContent didl;
        try {
            // A DIDLContent object in "Result" is used as it is, with no parsing; Cling's Browse
            // always turns the Result value into a string and parses it with DIDLParser.
            if (result instanceof DIDLContent) {
                didl = (DIDLContent) result;
            } else {
                didl = new DIDLParser().parse(result == null ? null : result.toString());
            }
        } catch (Exception e) {
            invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED,
                    "Can't parse DIDL XML response: " + e, e));
            failure(invocation, null);
            return;
        }
        received(invocation, didl);
        updateStatus(didl.getCount() == 0 ? Status.NO_CONTENT : Status.OK);
    }

    public abstract void received(ActionInvocation actionInvocation, DIDLContent didl);

    public abstract void updateStatus(Status status);
}
