// Stand-in for Cling 1.x (org.teleal.cling.model.meta.Action): a named action of a service with
// its arguments.
package org.teleal.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

public class Action {

    private final String name;
    private final ActionArgument[] arguments;
    private Service service;

    public Action(String name, ActionArgument... arguments) {
        this.name = name;
        this.arguments = arguments == null ? new ActionArgument[0] : arguments.clone();
    }

    public String getName() {
        return name;
    }

    public ActionArgument[] getArguments() {
        return arguments.clone();
    }

    public ActionArgument[] getInputArguments() {
        return filter(ActionArgument.Direction.IN);
    }

    public ActionArgument[] getOutputArguments() {
        return filter(ActionArgument.Direction.OUT);
    }

    /**
     * Matches the argument's name only, because this stub's ActionArgument has no aliases; Cling's
     * lookup also matches an argument by its aliases.
     */
    public ActionArgument getInputArgument(String name) {
        return find(name, ActionArgument.Direction.IN);
    }

    public ActionArgument getOutputArgument(String name) {
        return find(name, ActionArgument.Direction.OUT);
    }

    private ActionArgument[] filter(ActionArgument.Direction direction) {
        List<ActionArgument> result = new ArrayList<>();
        for (ActionArgument a : arguments) {
            if (a.getDirection() == direction) {
                result.add(a);
            }
        }
        return result.toArray(new ActionArgument[0]);
    }

    private ActionArgument find(String name, ActionArgument.Direction direction) {
        for (ActionArgument a : arguments) {
            if (a.getDirection() == direction && a.getName().equals(name)) {
                return a;
            }
        }
        return null;
    }

    public Service getService() {
        return service;
    }

    void setService(Service service) {
        if (this.service != null && this.service != service) {
            throw new IllegalStateException("Action " + name + " already belongs to a service");
        }
        this.service = service;
    }

    @Override
    public String toString() {
        return "(Action) " + name;
    }
}
