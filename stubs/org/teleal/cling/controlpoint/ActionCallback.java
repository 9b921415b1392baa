// Stand-in for Cling 1.x (org.teleal.cling.controlpoint.ActionCallback): executes one action
// invocation and reports success() or failure(). A LocalService's ActionExecutor runs in process;
// a RemoteService is called with a SOAP request to its control URL, so a device without a reachable
// server fails.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionExecutor;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;

public abstract class ActionCallback implements Runnable {

    protected final ActionInvocation actionInvocation;
    protected ControlPoint controlPoint;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    protected ActionCallback(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        this.actionInvocation = actionInvocation;
        this.controlPoint = controlPoint;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public ActionCallback setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
        return this;
    }

    /** Executes the invocation on the calling thread. */
    @Override
    public void run() {
        Action action = actionInvocation.getAction();
        Service service = action == null ? null : action.getService();
        UpnpResponse response = null;
        if (action == null) {
            actionInvocation.setFailure(new ActionException(ErrorCode.INVALID_ACTION,
                    "The service offers no such action"));
        } else if (service instanceof LocalService) {
            ActionExecutor executor = ((LocalService) service).getExecutor();
            if (executor == null) {
                actionInvocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED,
                        "Local service has no implementation"));
            } else {
                try {
                    executor.execute(actionInvocation);
                } catch (RuntimeException e) {
                    actionInvocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED,
                            e.toString(), e));
                }
            }
        } else if (service instanceof RemoteService) {
            // Unlike Cling, which sends remote actions through the control point and throws
            // IllegalStateException when there is none, this stub calls SOAPActionInvoker
            // directly, so controlPoint may stay null.
            response = SOAPActionInvoker.invoke((RemoteService) service, actionInvocation);
        } else {
            actionInvocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED,
                    "Action does not belong to a device service"));
        }
        if (actionInvocation.getFailure() != null) {
            failure(actionInvocation, response);
        } else {
            success(actionInvocation);
        }
    }

    protected String createDefaultFailureMessage(ActionInvocation invocation, UpnpResponse operation) {
        String message = "Error: ";
        ActionException exception = invocation.getFailure();
        if (exception != null) {
            message = message + exception.getMessage();
        }
        if (operation != null) {
            message = message + " (HTTP response was: " + operation.getResponseDetails() + ")";
        }
        return message;
    }

    protected void failure(ActionInvocation invocation, UpnpResponse operation) {
        failure(invocation, operation, createDefaultFailureMessage(invocation, operation));
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

    @Override
    public String toString() {
        return "(ActionCallback) " + actionInvocation;
    }
}
