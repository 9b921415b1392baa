// Stand-in for Cling 1.x (org.teleal.cling.model.meta.ActionArgument): one named IN or OUT
// argument of an action.
package org.teleal.cling.model.meta;

public class ActionArgument {

    public enum Direction {
        IN,
        OUT
    }

    private final String name;
    private final Direction direction;

    public ActionArgument(String name, Direction direction) {
        this.name = name;
        this.direction = direction;
    }

    public String getName() {
        return name;
    }

    public Direction getDirection() {
        return direction;
    }

    @Override
    public String toString() {
        return direction + " " + name;
    }
}
