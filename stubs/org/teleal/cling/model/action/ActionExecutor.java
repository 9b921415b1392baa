// Stand-in for Cling 1.x (org.teleal.cling.model.action.ActionExecutor): runs an invocation of a
// LocalService action, setting its outputs or its failure.
package org.teleal.cling.model.action;

public interface ActionExecutor {
    void execute(ActionInvocation actionInvocation);
}
