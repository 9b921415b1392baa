// Stand-in for Cling 1.x (org.teleal.cling.model.action.ActionInvocation): one call of an action,
// with its input values, and after execution its output values or its failure.
package org.teleal.cling.model.action;

import org.teleal.cling.model.meta.Action;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActionInvocation {

    private final Action action;
    private final Map<String, Object> input = new LinkedHashMap<>();
    private final Map<String, Object> output = new LinkedHashMap<>();
    private volatile ActionException failure;

    /** action may be null when the service lacks it; executing such an invocation fails. */
    public ActionInvocation(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    /** Sets an IN argument; the action must declare it. */
    public synchronized void setInput(String argumentName, Object value) {
        if (action != null && action.getInputArgument(argumentName) == null) {
            throw new IllegalArgumentException("Action " + action.getName()
                    + " has no input argument " + argumentName);
        }
        input.put(argumentName, value);
    }

    public synchronized Object getInput(String argumentName) {
        return input.get(argumentName);
    }

    public synchronized Map<String, Object> getInputMap() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(input));
    }

    public synchronized void setOutput(String argumentName, Object value) {
        output.put(argumentName, value);
    }

    public synchronized Object getOutput(String argumentName) {
        return output.get(argumentName);
    }

    public synchronized Map<String, Object> getOutputMap() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(output));
    }

    public ActionException getFailure() {
        return failure;
    }

    public void setFailure(ActionException failure) {
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + (action == null ? "<no action>" : action.getName());
    }
}
